/*
 * Wraps the page sorter remote-view button layout, a LinearLayout root that holds one required
 * TextView. inflate builds the view tree and passes it to bind, which finds the TextView under the
 * root and throws an exception naming the ID when it is absent.
 */
package com.norletor.iqplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norletor.iqplayer.R;

/**
 * This class allows access to the following IDs:
 * <ul>
 * <li>{@code open_page}: {@link TextView}</li>
 * </ul>
 * <p>
 * Generated from:
 * <ul>
 * <li>{@code navigation_page_sorter_button_remote_view.xml}</li>
 * </ul>
 */
public final class NavigationPageSorterButtonRemoteViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView openPage;

  private NavigationPageSorterButtonRemoteViewBinding(@NonNull LinearLayout rootView,
      @NonNull TextView openPage) {
    this.rootView = rootView;
    this.openPage = openPage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavigationPageSorterButtonRemoteViewBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavigationPageSorterButtonRemoteViewBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching lets the parent supply layout params, while bind still receives
    // the layout's root rather than the parent.
    View root = inflater.inflate(R.layout.navigation_page_sorter_button_remote_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavigationPageSorterButtonRemoteViewBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block turns a failed lookup into a jump to the error code after it, with id
    // still holding the ID that was not found.
    missingId: {
      id = R.id.open_page;
      // findChildViewById searches the views below rootView and returns null when none of them has
      // the ID.
      TextView openPage = ViewBindings.findChildViewById(rootView, id);
      if (openPage == null) {
        break missingId;
      }

      return new NavigationPageSorterButtonRemoteViewBinding((LinearLayout) rootView, openPage);
    }
    // Turns the numeric ID into its resource name, so the exception message says which view was
    // absent from the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the sorter group row layout, a LinearLayout root with one required title TextView. inflate
 * creates the view tree and passes it to bind. bind finds the title under the root and either
 * builds the binding or throws an exception naming the missing ID.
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
 * <li>{@code navigation_page_sorter_group_title}: {@link TextView}</li>
 * </ul>
 * <p>
 * Generated from:
 * <ul>
 * <li>{@code navigation_page_sorter_group_view.xml}</li>
 * </ul>
 */
public final class NavigationPageSorterGroupViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView navigationPageSorterGroupTitle;

  private NavigationPageSorterGroupViewBinding(@NonNull LinearLayout rootView,
      @NonNull TextView navigationPageSorterGroupTitle) {
    this.rootView = rootView;
    this.navigationPageSorterGroupTitle = navigationPageSorterGroupTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavigationPageSorterGroupViewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is neither given container layout params nor attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavigationPageSorterGroupViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately so bind receives this layout's root, not the parent. The parent
    // only shapes the layout params.
    View root = inflater.inflate(R.layout.navigation_page_sorter_group_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavigationPageSorterGroupViewBinding bind(@NonNull View rootView) {
    int id;
    // If the title is missing, break skips the constructor and leaves id set for the error message
    // below.
    missingId: {
      id = R.id.navigation_page_sorter_group_title;
      TextView navigationPageSorterGroupTitle = ViewBindings.findChildViewById(rootView, id);
      if (navigationPageSorterGroupTitle == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout. getRoot then returns it with
      // that type.
      return new NavigationPageSorterGroupViewBinding((LinearLayout) rootView,
          navigationPageSorterGroupTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the inflated sorter background popup layout, whose root view is itself a RecyclerView, so
 * getRoot and the public list field return the same object. Both inflate overloads inflate the
 * layout and hand the result to bind, which checks it for null and casts it.
 */
package com.norletor.iqplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.norletor.iqplayer.R;

/**
 * This class allows access to the following IDs:
 * <ul>
 * <li>{@code navigation_page_sorter_popup}: {@link RecyclerView}</li>
 * </ul>
 * <p>
 * Generated from:
 * <ul>
 * <li>{@code navigation_page_sorter_background_popup.xml}</li>
 * </ul>
 */
public final class NavigationPageSorterBackgroundPopupBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView navigationPageSorterPopup;

  private NavigationPageSorterBackgroundPopupBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView navigationPageSorterPopup) {
    this.rootView = rootView;
    this.navigationPageSorterPopup = navigationPageSorterPopup;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static NavigationPageSorterBackgroundPopupBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflated root gets no layout params from a container and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavigationPageSorterBackgroundPopupBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is only used here to build layout params. Attaching is done separately below, so
    // bind always receives the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.navigation_page_sorter_background_popup, parent, false);
    if (attachToParent) {
      // If attachToParent is true while parent is null, this call throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavigationPageSorterBackgroundPopupBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup is needed because the list is the root. A root of any other type fails here
    // with ClassCastException.
    RecyclerView navigationPageSorterPopup = (RecyclerView) rootView;

    return new NavigationPageSorterBackgroundPopupBinding((RecyclerView) rootView,
        navigationPageSorterPopup);
  }
}

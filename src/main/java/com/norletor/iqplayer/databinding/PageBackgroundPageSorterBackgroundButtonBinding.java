/*
 * Wraps a layout whose root view is itself a PageBackgroundButton, so the binding holds no child
 * views at all. Callers either inflate the layout through one of the inflate overloads, both of
 * which end in bind, or pass an existing view straight to bind. Either path yields an object whose
 * getRoot and getRootView return that same root.
 */
package com.norletor.iqplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norletor.iqplayer.R;
import com.norletor.iqplayer.pagebackground.ui.PageBackgroundButton;

public final class PageBackgroundPageSorterBackgroundButtonBinding {
  @NonNull
  private final PageBackgroundButton rootView;

  /**
   * Returns the same object as getRootView, typed as a plain View.
   */
  public View getRoot() {
    return getRootView();
  }

  private PageBackgroundPageSorterBackgroundButtonBinding(@NonNull PageBackgroundButton rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public PageBackgroundButton getRootView() {
    return rootView;
  }

  @NonNull
  public static PageBackgroundPageSorterBackgroundButtonBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PageBackgroundPageSorterBackgroundButtonBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent set to false still lets a non-null parent supply layout
    // parameters. The view is attached separately below, so bind always receives the layout's own
    // root rather than the parent.
    View root = inflater.inflate(R.layout.page_background_page_sorter_background_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageBackgroundPageSorterBackgroundButtonBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the view passed in is not a PageBackgroundButton.
    return new PageBackgroundPageSorterBackgroundButtonBinding((PageBackgroundButton) rootView);
  }
}

/*
 * Binds a layout whose root view is a PageBackgroundButton with no child views to look up. inflate
 * creates the view and passes it to bind, which only checks for null and casts the root.
 */
package com.norletor.iqplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norletor.iqplayer.R;
import com.norletor.iqplayer.pagebackground.ui.PageBackgroundButton;

/**
 * Generated from:
 * <ul>
 * <li>{@code page_background_new_page_background_button.xml}</li>
 * </ul>
 */
public final class PageBackgroundNewPageBackgroundButtonBinding implements ViewBinding {
  @NonNull
  private final PageBackgroundButton rootView;

  private PageBackgroundNewPageBackgroundButtonBinding(@NonNull PageBackgroundButton rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public PageBackgroundButton getRoot() {
    return rootView;
  }

  @NonNull
  public static PageBackgroundNewPageBackgroundButtonBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PageBackgroundNewPageBackgroundButtonBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params here. Attaching is separate so bind receives the
    // button, not the parent.
    View root = inflater.inflate(R.layout.page_background_new_page_background_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageBackgroundNewPageBackgroundButtonBinding bind(@NonNull View rootView) {
    // Rejects null explicitly, since there are no child lookups that would otherwise fail on it.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other class fails with ClassCastException.
    return new PageBackgroundNewPageBackgroundButtonBinding((PageBackgroundButton) rootView);
  }
}

/*
 * Binds the templates_default_item_placeholder_view layout, whose only exposed view is its
 * LinearLayout root. bind does no child lookups, so it fails only on a null or wrongly typed root.
 * rootView and templatesItemContainer end up holding the same object.
 */
package com.norletor.iqplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norletor.iqplayer.R;

public final class TemplatesDefaultItemPlaceholderViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout templatesItemContainer;

  private TemplatesDefaultItemPlaceholderViewBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout templatesItemContainer) {
    this.rootView = rootView;
    this.templatesItemContainer = templatesItemContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplatesDefaultItemPlaceholderViewBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplatesDefaultItemPlaceholderViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that bind gets the inflated root; addView below attaches it when
    // asked.
    View root = inflater.inflate(R.layout.templates_default_item_placeholder_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplatesDefaultItemPlaceholderViewBinding bind(@NonNull View rootView) {
    // With no child lookups, this is the only null check, and its message is the parameter name
    // rather than a resource name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException when the root is not a LinearLayout.
    LinearLayout templatesItemContainer = (LinearLayout) rootView;

    return new TemplatesDefaultItemPlaceholderViewBinding((LinearLayout) rootView,
        templatesItemContainer);
  }
}

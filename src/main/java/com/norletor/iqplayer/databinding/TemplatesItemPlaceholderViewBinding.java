/*
 * Binds the templates_item_placeholder_view layout, exposing only its LinearLayout root, which
 * fills both rootView and templatesItemContainer. bind does no child lookups, so it fails only
 * when the root is null or not a LinearLayout.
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

public final class TemplatesItemPlaceholderViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout templatesItemContainer;

  private TemplatesItemPlaceholderViewBinding(@NonNull LinearLayout rootView,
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
  public static TemplatesItemPlaceholderViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplatesItemPlaceholderViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that bind gets the inflated root rather than the parent.
    View root = inflater.inflate(R.layout.templates_item_placeholder_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplatesItemPlaceholderViewBinding bind(@NonNull View rootView) {
    // This is the only null check here, and the message is the parameter name, not a resource name
    // as in the lookup-based bindings.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException when the root is not a LinearLayout.
    LinearLayout templatesItemContainer = (LinearLayout) rootView;

    return new TemplatesItemPlaceholderViewBinding((LinearLayout) rootView, templatesItemContainer);
  }
}

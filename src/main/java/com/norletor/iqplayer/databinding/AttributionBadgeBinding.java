/*
 * Wraps the badge layout, whose root is its only view. bind therefore needs no child lookups, and
 * getRoot returns that TextView itself.
 */
package com.norletor.iqplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norletor.iqplayer.R;

/**
 * Binding for attribution_badge: a participant's initial on a shape background that takes the
 * participant's colour.
 */
public final class AttributionBadgeBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private AttributionBadgeBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static AttributionBadgeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, leaving the badge unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AttributionBadgeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so the parent only supplies layout params; a true attachToParent needs
    // a non-null parent for addView.
    View root = inflater.inflate(R.layout.attribution_badge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AttributionBadgeBinding bind(@NonNull View rootView) {
    // Fails with the message rootView, since casting null to TextView would not throw.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The layout is a single TextView; any other root type throws ClassCastException.
    return new AttributionBadgeBinding((TextView) rootView);
  }
}

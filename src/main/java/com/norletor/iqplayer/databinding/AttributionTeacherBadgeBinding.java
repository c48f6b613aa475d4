/*
 * Wraps the teacher badge layout, whose single ImageView root is the whole binding; bind checks
 * only for null and casts.
 */
package com.norletor.iqplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norletor.iqplayer.R;

/**
 * Binding for attribution_teacher_badge: the icon shown in place of a teacher's initial.
 */
public final class AttributionTeacherBadgeBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  private AttributionTeacherBadgeBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    // Typed as ImageView, so callers need no cast.
    return rootView;
  }

  @NonNull
  public static AttributionTeacherBadgeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, leaving the icon unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AttributionTeacherBadgeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so the parent only supplies layout params. addView attaches it
    // afterwards, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.attribution_teacher_badge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AttributionTeacherBadgeBinding bind(@NonNull View rootView) {
    // Checked explicitly, because casting null to ImageView would succeed and leave getRoot
    // returning null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The layout is a single ImageView; any other root type throws ClassCastException.
    return new AttributionTeacherBadgeBinding((ImageView) rootView);
  }
}

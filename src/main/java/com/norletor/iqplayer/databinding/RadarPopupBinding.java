/*
 * Holds a layout whose FrameLayout root contains a RadarView and an ImageView. Inflating goes
 * through bind, which requires both children to be present. If either is absent, bind throws
 * NullPointerException naming the first absent one. On success, callers reach both views through
 * public final fields and the root through getRoot or getRootView.
 */
package com.norletor.iqplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.norletor.iqplayer.R;
import com.norletor.iqplayer.radar.ui.RadarView;

public final class RadarPopupBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView radarMoreSpaceCheckmark;

  @NonNull
  public final RadarView radarView;

  /**
   * Returns the same FrameLayout as getRootView, typed as a plain View.
   */
  public View getRoot() {
    return getRootView();
  }

  private RadarPopupBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView radarMoreSpaceCheckmark, @NonNull RadarView radarView) {
    this.rootView = rootView;
    this.radarMoreSpaceCheckmark = radarMoreSpaceCheckmark;
    this.radarView = radarView;
  }

  @NonNull
  public FrameLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static RadarPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RadarPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached and only added to parent below when attachToParent is true.
    View root = inflater.inflate(R.layout.radar_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RadarPopupBinding bind(@NonNull View rootView) {
    int id;
    // The ImageView is looked up before the RadarView, so if both are absent the error names
    // radar_more_space_checkmark.
    missingId: {
      id = R.id.radar_more_space_checkmark;
      ImageView radarMoreSpaceCheckmark = ViewBindings.findChildViewById(rootView, R.id.radar_more_space_checkmark);
      if (radarMoreSpaceCheckmark == null) {
        break missingId;
      }

      id = R.id.radar_view;
      RadarView radarView = ViewBindings.findChildViewById(rootView, R.id.radar_view);
      if (radarView == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails on this cast with ClassCastException, after both
      // lookups have already succeeded.
      return new RadarPopupBinding((FrameLayout) rootView, radarMoreSpaceCheckmark, radarView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

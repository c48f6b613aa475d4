/*
 * Binds a layout with a FrameLayout root that holds an ImageView, a ConstraintLayout and a
 * TextView. inflate creates the tree and passes its root to bind. bind requires all three children
 * and reports the first missing one by resource name. shareSaveToastLayout is filled from the root
 * itself, so it and rootView are the same object.
 */
package com.norletor.iqplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.norletor.iqplayer.R;

public final class SharePanelSaveToastBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView shareSaveToastDiamond;

  /**
   * Always the root view, never a separate child; it exists alongside getRootView as a second
   * typed handle to the same FrameLayout.
   */
  @NonNull
  public final FrameLayout shareSaveToastLayout;

  @NonNull
  public final ConstraintLayout shareSaveToastRectangle;

  @NonNull
  public final TextView shareSaveToastText;

  public View getRoot() {
    return getRootView();
  }

  private SharePanelSaveToastBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView shareSaveToastDiamond, @NonNull FrameLayout shareSaveToastLayout,
      @NonNull ConstraintLayout shareSaveToastRectangle, @NonNull TextView shareSaveToastText) {
    this.rootView = rootView;
    this.shareSaveToastDiamond = shareSaveToastDiamond;
    this.shareSaveToastLayout = shareSaveToastLayout;
    this.shareSaveToastRectangle = shareSaveToastRectangle;
    this.shareSaveToastText = shareSaveToastText;
  }

  @NonNull
  public FrameLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static SharePanelSaveToastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SharePanelSaveToastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching so that bind gets the layout's own root, whatever
    // attachToParent is.
    View root = inflater.inflate(R.layout.share_panel_save_toast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SharePanelSaveToastBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order ImageView, ConstraintLayout, TextView, with id set before each one.
    // If, say, share_save_toast_rectangle is absent, the exception names it and the text lookup is
    // skipped.
    missingId: {
      id = R.id.share_save_toast_diamond;
      ImageView shareSaveToastDiamond = ViewBindings.findChildViewById(rootView, R.id.share_save_toast_diamond);
      if (shareSaveToastDiamond == null) {
        break missingId;
      }

      // No id is set for this step because the root is used directly. A root of another type fails
      // on this cast with ClassCastException.
      FrameLayout shareSaveToastLayout = (FrameLayout) rootView;

      id = R.id.share_save_toast_rectangle;
      ConstraintLayout shareSaveToastRectangle = ViewBindings.findChildViewById(rootView, R.id.share_save_toast_rectangle);
      if (shareSaveToastRectangle == null) {
        break missingId;
      }

      id = R.id.share_save_toast_text;
      TextView shareSaveToastText = ViewBindings.findChildViewById(rootView, R.id.share_save_toast_text);
      if (shareSaveToastText == null) {
        break missingId;
      }

      // The root fills both rootView and shareSaveToastLayout; every other argument comes from a
      // lookup already checked against null.
      return new SharePanelSaveToastBinding((FrameLayout) rootView, shareSaveToastDiamond,
          shareSaveToastLayout, shareSaveToastRectangle, shareSaveToastText);
    }
    // Reached only after a break, so id names a view that findChildViewById did not find under the
    // root.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

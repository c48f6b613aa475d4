/*
 * Collects the eleven child views of the class_panel_flyout_panel_view layout into public final
 * fields, so callers skip repeated id lookups. They are text, image and progress-bar views under a
 * ConstraintLayout root. Creation always runs through bind, called directly or through either
 * inflate overload. bind checks the ids in a fixed order and stops at the first one absent, so a
 * holder is only built with every field set. Nothing is changed after construction.
 */
package com.norletor.classpanel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norletor.classpanel.R;

public final class ClassPanelFlyoutPanelViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView flyoutPanelBulletOne;

  @NonNull
  public final TextView flyoutPanelBulletTwo;

  @NonNull
  public final TextView flyoutPanelClassCode;

  @NonNull
  public final ProgressBar flyoutPanelClassCodeLoading;

  @NonNull
  public final TextView flyoutPanelGoToSite;

  @NonNull
  public final TextView flyoutPanelGoToText;

  @NonNull
  public final TextView flyoutPanelJoinClassText;

  @NonNull
  public final TextView flyoutPanelJoinQrText;

  @NonNull
  public final ImageView flyoutPanelPlatformsImage;

  @NonNull
  public final ImageView flyoutPanelQrCode;

  @NonNull
  public final ProgressBar flyoutPanelQrCodeLoading;

  /**
   * Only bind calls this, after proving each view non-null. Several parameters share the TextView
   * type, so swapping two of them in the call would still compile and bind the wrong views to
   * those fields.
   */
  private ClassPanelFlyoutPanelViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView flyoutPanelBulletOne, @NonNull TextView flyoutPanelBulletTwo,
      @NonNull TextView flyoutPanelClassCode, @NonNull ProgressBar flyoutPanelClassCodeLoading,
      @NonNull TextView flyoutPanelGoToSite, @NonNull TextView flyoutPanelGoToText,
      @NonNull TextView flyoutPanelJoinClassText, @NonNull TextView flyoutPanelJoinQrText,
      @NonNull ImageView flyoutPanelPlatformsImage, @NonNull ImageView flyoutPanelQrCode,
      @NonNull ProgressBar flyoutPanelQrCodeLoading) {
    this.rootView = rootView;
    this.flyoutPanelBulletOne = flyoutPanelBulletOne;
    this.flyoutPanelBulletTwo = flyoutPanelBulletTwo;
    this.flyoutPanelClassCode = flyoutPanelClassCode;
    this.flyoutPanelClassCodeLoading = flyoutPanelClassCodeLoading;
    this.flyoutPanelGoToSite = flyoutPanelGoToSite;
    this.flyoutPanelGoToText = flyoutPanelGoToText;
    this.flyoutPanelJoinClassText = flyoutPanelJoinClassText;
    this.flyoutPanelJoinQrText = flyoutPanelJoinQrText;
    this.flyoutPanelPlatformsImage = flyoutPanelPlatformsImage;
    this.flyoutPanelQrCode = flyoutPanelQrCode;
    this.flyoutPanelQrCodeLoading = flyoutPanelQrCodeLoading;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ClassPanelFlyoutPanelViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, no layout params come from a container and the root is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ClassPanelFlyoutPanelViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root rather than parent, which
    // bind needs. A parent, when given, still supplies layout params, and attaching is done
    // separately below.
    View root = inflater.inflate(R.layout.class_panel_flyout_panel_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClassPanelFlyoutPanelViewBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block turns every failed lookup into one break to the error path after it:
    // success returns from inside, failure falls through.
    missingId: {
      id = R.id.flyout_panel_bullet_one;
      TextView flyoutPanelBulletOne = ViewBindings.findChildViewById(rootView, id);
      if (flyoutPanelBulletOne == null) {
        break missingId;
      }

      id = R.id.flyout_panel_bullet_two;
      TextView flyoutPanelBulletTwo = ViewBindings.findChildViewById(rootView, id);
      if (flyoutPanelBulletTwo == null) {
        break missingId;
      }

      id = R.id.flyout_panel_class_code;
      TextView flyoutPanelClassCode = ViewBindings.findChildViewById(rootView, id);
      if (flyoutPanelClassCode == null) {
        break missingId;
      }

      // The lookup returns whatever view has this id, so a view of another class there fails this
      // assignment with ClassCastException instead of reaching the missing-view error.
      id = R.id.flyout_panel_class_code_loading;
      ProgressBar flyoutPanelClassCodeLoading = ViewBindings.findChildViewById(rootView, id);
      if (flyoutPanelClassCodeLoading == null) {
        break missingId;
      }

      id = R.id.flyout_panel_go_to_site;
      TextView flyoutPanelGoToSite = ViewBindings.findChildViewById(rootView, id);
      if (flyoutPanelGoToSite == null) {
        break missingId;
      }

      id = R.id.flyout_panel_go_to_text;
      TextView flyoutPanelGoToText = ViewBindings.findChildViewById(rootView, id);
      if (flyoutPanelGoToText == null) {
        break missingId;
      }

      id = R.id.flyout_panel_join_class_text;
      TextView flyoutPanelJoinClassText = ViewBindings.findChildViewById(rootView, id);
      if (flyoutPanelJoinClassText == null) {
        break missingId;
      }

      id = R.id.flyout_panel_join_qr_text;
      TextView flyoutPanelJoinQrText = ViewBindings.findChildViewById(rootView, id);
      if (flyoutPanelJoinQrText == null) {
        break missingId;
      }

      id = R.id.flyout_panel_platforms_image;
      ImageView flyoutPanelPlatformsImage = ViewBindings.findChildViewById(rootView, id);
      if (flyoutPanelPlatformsImage == null) {
        break missingId;
      }

      id = R.id.flyout_panel_qr_code;
      ImageView flyoutPanelQrCode = ViewBindings.findChildViewById(rootView, id);
      if (flyoutPanelQrCode == null) {
        break missingId;
      }

      id = R.id.flyout_panel_qr_code_loading;
      ProgressBar flyoutPanelQrCodeLoading = ViewBindings.findChildViewById(rootView, id);
      if (flyoutPanelQrCodeLoading == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded. The root cast throws ClassCastException if
      // the layout's top view is not a ConstraintLayout.
      return new ClassPanelFlyoutPanelViewBinding((ConstraintLayout) rootView,
          flyoutPanelBulletOne, flyoutPanelBulletTwo, flyoutPanelClassCode,
          flyoutPanelClassCodeLoading, flyoutPanelGoToSite, flyoutPanelGoToText,
          flyoutPanelJoinClassText, flyoutPanelJoinQrText, flyoutPanelPlatformsImage,
          flyoutPanelQrCode, flyoutPanelQrCodeLoading);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message. It
    // throws Resources.NotFoundException itself if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the class_panel_conversion_panel_view layout, a ConstraintLayout root holding two ripple
 * buttons with their images and texts, a page preview, a loading bar, a description and a button
 * layout, to typed final fields. inflate loads the layout, optionally adds it to a parent and
 * calls bind. bind looks up each of the ten children in a fixed order and hands them to the
 * private constructor only if all were found. The first missing id stops binding with a
 * NullPointerException that names it.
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
import com.norletor.commonplayer.view.RippleEffectButton;

public final class ClassPanelConversionPanelViewBinding implements ViewBinding {
  /**
   * The root given to bind is kept only here; no public field exposes it, so getRoot is the only
   * way to reach it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout classPanelConversionPanelButtonLayout;

  @NonNull
  public final RippleEffectButton classPanelConversionPanelHandoutButton;

  @NonNull
  public final ImageView classPanelConversionPanelHandoutButtonImage;

  @NonNull
  public final TextView classPanelConversionPanelHandoutButtonText;

  @NonNull
  public final TextView classPanelConversionPanelPageConversionDescription;

  @NonNull
  public final ImageView classPanelConversionPanelPagePreview;

  @NonNull
  public final ProgressBar classPanelConversionPanelPreviewLoading;

  @NonNull
  public final RippleEffectButton classPanelConversionPanelWorkspaceButton;

  @NonNull
  public final ImageView classPanelConversionPanelWorkspaceButtonImage;

  @NonNull
  public final TextView classPanelConversionPanelWorkspaceButtonText;

  /**
   * Private; bind is the only caller, and it has already checked each argument against null.
   */
  private ClassPanelConversionPanelViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout classPanelConversionPanelButtonLayout,
      @NonNull RippleEffectButton classPanelConversionPanelHandoutButton,
      @NonNull ImageView classPanelConversionPanelHandoutButtonImage,
      @NonNull TextView classPanelConversionPanelHandoutButtonText,
      @NonNull TextView classPanelConversionPanelPageConversionDescription,
      @NonNull ImageView classPanelConversionPanelPagePreview,
      @NonNull ProgressBar classPanelConversionPanelPreviewLoading,
      @NonNull RippleEffectButton classPanelConversionPanelWorkspaceButton,
      @NonNull ImageView classPanelConversionPanelWorkspaceButtonImage,
      @NonNull TextView classPanelConversionPanelWorkspaceButtonText) {
    this.rootView = rootView;
    this.classPanelConversionPanelButtonLayout = classPanelConversionPanelButtonLayout;
    this.classPanelConversionPanelHandoutButton = classPanelConversionPanelHandoutButton;
    this.classPanelConversionPanelHandoutButtonImage = classPanelConversionPanelHandoutButtonImage;
    this.classPanelConversionPanelHandoutButtonText = classPanelConversionPanelHandoutButtonText;
    this.classPanelConversionPanelPageConversionDescription = classPanelConversionPanelPageConversionDescription;
    this.classPanelConversionPanelPagePreview = classPanelConversionPanelPagePreview;
    this.classPanelConversionPanelPreviewLoading = classPanelConversionPanelPreviewLoading;
    this.classPanelConversionPanelWorkspaceButton = classPanelConversionPanelWorkspaceButton;
    this.classPanelConversionPanelWorkspaceButtonImage = classPanelConversionPanelWorkspaceButtonImage;
    this.classPanelConversionPanelWorkspaceButtonText = classPanelConversionPanelWorkspaceButtonText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Leaves the view unattached and without parent-based LayoutParams, so the caller must add
   * getRoot() where it belongs.
   */
  @NonNull
  public static ClassPanelConversionPanelViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ClassPanelConversionPanelViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can give the root matching LayoutParams; attaching
    // is done below so that the returned view is the panel root.
    View root = inflater.inflate(R.layout.class_panel_conversion_panel_view, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, or this call throws NullPointerException.
      parent.addView(root);
    }
    // Runs after any attach, so a failed bind leaves the inflated root already inside parent.
    return bind(root);
  }

  /**
   * Requires rootView to be a ConstraintLayout that holds all ten children; lookups search only
   * the views beneath rootView.
   */
  @NonNull
  public static ClassPanelConversionPanelViewBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first one missing ends in the exception below.
    int id;
    missingId: {
      // Unlike in the collaboration panel's bind, the root is not cast first, so every child is
      // looked up before the root's type is checked. id is updated before each lookup, so a break
      // leaves it at the failing id.
      id = R.id.class_panel_conversion_panel_button_layout;
      // The generic lookup casts on assignment, so a view with this id but a different type throws
      // ClassCastException here instead of reaching the null check.
      ConstraintLayout classPanelConversionPanelButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (classPanelConversionPanelButtonLayout == null) {
        break missingId;
      }

      id = R.id.class_panel_conversion_panel_handout_button;
      RippleEffectButton classPanelConversionPanelHandoutButton = ViewBindings.findChildViewById(rootView, id);
      if (classPanelConversionPanelHandoutButton == null) {
        break missingId;
      }

      id = R.id.class_panel_conversion_panel_handout_button_image;
      ImageView classPanelConversionPanelHandoutButtonImage = ViewBindings.findChildViewById(rootView, id);
      if (classPanelConversionPanelHandoutButtonImage == null) {
        break missingId;
      }

      id = R.id.class_panel_conversion_panel_handout_button_text;
      TextView classPanelConversionPanelHandoutButtonText = ViewBindings.findChildViewById(rootView, id);
      if (classPanelConversionPanelHandoutButtonText == null) {
        break missingId;
      }

      id = R.id.class_panel_conversion_panel_page_conversion_description;
      TextView classPanelConversionPanelPageConversionDescription = ViewBindings.findChildViewById(rootView, id);
      if (classPanelConversionPanelPageConversionDescription == null) {
        break missingId;
      }

      id = R.id.class_panel_conversion_panel_page_preview;
      ImageView classPanelConversionPanelPagePreview = ViewBindings.findChildViewById(rootView, id);
      if (classPanelConversionPanelPagePreview == null) {
        break missingId;
      }

      id = R.id.class_panel_conversion_panel_preview_loading;
      ProgressBar classPanelConversionPanelPreviewLoading = ViewBindings.findChildViewById(rootView, id);
      if (classPanelConversionPanelPreviewLoading == null) {
        break missingId;
      }

      id = R.id.class_panel_conversion_panel_workspace_button;
      RippleEffectButton classPanelConversionPanelWorkspaceButton = ViewBindings.findChildViewById(rootView, id);
      if (classPanelConversionPanelWorkspaceButton == null) {
        break missingId;
      }

      id = R.id.class_panel_conversion_panel_workspace_button_image;
      ImageView classPanelConversionPanelWorkspaceButtonImage = ViewBindings.findChildViewById(rootView, id);
      if (classPanelConversionPanelWorkspaceButtonImage == null) {
        break missingId;
      }

      id = R.id.class_panel_conversion_panel_workspace_button_text;
      TextView classPanelConversionPanelWorkspaceButtonText = ViewBindings.findChildViewById(rootView, id);
      if (classPanelConversionPanelWorkspaceButtonText == null) {
        break missingId;
      }

      // This cast is the only check on the root's type; a root of another type that has all ten
      // children fails here with ClassCastException, not with the missing-id message.
      return new ClassPanelConversionPanelViewBinding((ConstraintLayout) rootView,
          classPanelConversionPanelButtonLayout, classPanelConversionPanelHandoutButton,
          classPanelConversionPanelHandoutButtonImage, classPanelConversionPanelHandoutButtonText,
          classPanelConversionPanelPageConversionDescription, classPanelConversionPanelPagePreview,
          classPanelConversionPanelPreviewLoading, classPanelConversionPanelWorkspaceButton,
          classPanelConversionPanelWorkspaceButtonImage, classPanelConversionPanelWorkspaceButtonText);
    }
    // For example, a layout lacking class_panel_conversion_panel_preview_loading passes the first
    // six lookups and breaks on the seventh, and the message ends with that id's full name from
    // getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    // Nothing is returned on failure, and a second missing id further down the sequence is never
    // reported.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the collaboration panel layout, whose constraint layout root holds a button with an image,
 * a text and a layout named for it, two description texts, a hint icon, a page preview image, a
 * preview status bar image, a loading indicator and a nested hint view. Inflation and binding both
 * funnel into bind, which resolves the children in a fixed order and stops at the first one it
 * cannot find. The hint child is not stored as a plain view but wrapped in its own
 * ClassPanelHintViewBinding, so callers reach the hint's views through that nested object. A
 * binding is returned only when every child, including the hint, has been resolved.
 */
package com.norletor.classpanel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norletor.classpanel.R;
import com.norletor.commonplayer.view.RippleEffectButton;

public final class ClassPanelCollaborationPanelViewBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final RippleEffectButton collaborationPanelButton;

  public final ImageView collaborationPanelButtonImage;

  public final ConstraintLayout collaborationPanelButtonLayout;

  public final TextView collaborationPanelButtonText;

  public final TextView collaborationPanelConvertedDescription;

  public final TextView collaborationPanelDescription;

  /**
   * Nested binding for the hint child; its views are reached through this object rather than
   * through fields of this class.
   */
  public final ClassPanelHintViewBinding collaborationPanelHint;

  public final ImageView collaborationPanelHintIcon;

  public final ImageView collaborationPanelPagePreview;

  public final ImageView collaborationPanelPagePreviewStatusBar;

  public final ProgressBar collaborationPanelPreviewLoading;

  private ClassPanelCollaborationPanelViewBinding(ConstraintLayout rootView,
      RippleEffectButton collaborationPanelButton, ImageView collaborationPanelButtonImage,
      ConstraintLayout collaborationPanelButtonLayout, TextView collaborationPanelButtonText,
      TextView collaborationPanelConvertedDescription, TextView collaborationPanelDescription,
      ClassPanelHintViewBinding collaborationPanelHint, ImageView collaborationPanelHintIcon,
      ImageView collaborationPanelPagePreview, ImageView collaborationPanelPagePreviewStatusBar,
      ProgressBar collaborationPanelPreviewLoading) {
    this.rootView = rootView;
    this.collaborationPanelButton = collaborationPanelButton;
    this.collaborationPanelButtonImage = collaborationPanelButtonImage;
    this.collaborationPanelButtonLayout = collaborationPanelButtonLayout;
    this.collaborationPanelButtonText = collaborationPanelButtonText;
    this.collaborationPanelConvertedDescription = collaborationPanelConvertedDescription;
    this.collaborationPanelDescription = collaborationPanelDescription;
    this.collaborationPanelHint = collaborationPanelHint;
    this.collaborationPanelHintIcon = collaborationPanelHintIcon;
    this.collaborationPanelPagePreview = collaborationPanelPagePreview;
    this.collaborationPanelPagePreviewStatusBar = collaborationPanelPagePreviewStatusBar;
    this.collaborationPanelPreviewLoading = collaborationPanelPreviewLoading;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ClassPanelCollaborationPanelViewBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot is false so the returned view is the panel's root rather than parent, and the
   * root is added to parent only when attachToParent asks for it.
   */
  public static ClassPanelCollaborationPanelViewBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.class_panel_collaboration_panel_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ClassPanelCollaborationPanelViewBinding bind(View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Each lookup below either continues or breaks out of this block; only a complete set of
    // lookups reaches the return, so the throw after the block reports the id of the lookup that
    // broke out.
    missingId: {
      id = R.id.collaboration_panel_button;
      RippleEffectButton collaborationPanelButton = ViewBindings.findChildViewById(rootView, id);
      if (collaborationPanelButton == null) {
        break missingId;
      }

      id = R.id.collaboration_panel_button_image;
      ImageView collaborationPanelButtonImage = ViewBindings.findChildViewById(rootView, id);
      if (collaborationPanelButtonImage == null) {
        break missingId;
      }

      id = R.id.collaboration_panel_button_layout;
      ConstraintLayout collaborationPanelButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (collaborationPanelButtonLayout == null) {
        break missingId;
      }

      id = R.id.collaboration_panel_button_text;
      TextView collaborationPanelButtonText = ViewBindings.findChildViewById(rootView, id);
      if (collaborationPanelButtonText == null) {
        break missingId;
      }

      id = R.id.collaboration_panel_converted_description;
      TextView collaborationPanelConvertedDescription = ViewBindings.findChildViewById(rootView, id);
      if (collaborationPanelConvertedDescription == null) {
        break missingId;
      }

      id = R.id.collaboration_panel_description;
      TextView collaborationPanelDescription = ViewBindings.findChildViewById(rootView, id);
      if (collaborationPanelDescription == null) {
        break missingId;
      }

      // The hint is looked up as a plain View because only its presence is checked here; it is
      // then handed to ClassPanelHintViewBinding.bind to build the nested binding.
      id = R.id.collaboration_panel_hint;
      View collaborationPanelHint = ViewBindings.findChildViewById(rootView, id);
      if (collaborationPanelHint == null) {
        break missingId;
      }
      // Built before the remaining lookups, so an exception thrown from the nested bind leaves
      // this method here, before the hint icon and preview views are checked.
      ClassPanelHintViewBinding binding_collaborationPanelHint = ClassPanelHintViewBinding.bind(collaborationPanelHint);

      id = R.id.collaboration_panel_hint_icon;
      ImageView collaborationPanelHintIcon = ViewBindings.findChildViewById(rootView, id);
      if (collaborationPanelHintIcon == null) {
        break missingId;
      }

      id = R.id.collaboration_panel_page_preview;
      ImageView collaborationPanelPagePreview = ViewBindings.findChildViewById(rootView, id);
      if (collaborationPanelPagePreview == null) {
        break missingId;
      }

      id = R.id.collaboration_panel_page_preview_status_bar;
      ImageView collaborationPanelPagePreviewStatusBar = ViewBindings.findChildViewById(rootView, id);
      if (collaborationPanelPagePreviewStatusBar == null) {
        break missingId;
      }

      id = R.id.collaboration_panel_preview_loading;
      ProgressBar collaborationPanelPreviewLoading = ViewBindings.findChildViewById(rootView, id);
      if (collaborationPanelPreviewLoading == null) {
        break missingId;
      }

      // The cast assumes the layout's top view is a ConstraintLayout; any other root type throws
      // ClassCastException here, after every child lookup has already succeeded.
      return new ClassPanelCollaborationPanelViewBinding((ConstraintLayout) rootView,
          collaborationPanelButton, collaborationPanelButtonImage, collaborationPanelButtonLayout,
          collaborationPanelButtonText, collaborationPanelConvertedDescription,
          collaborationPanelDescription, binding_collaborationPanelHint, collaborationPanelHintIcon,
          collaborationPanelPagePreview, collaborationPanelPagePreviewStatusBar,
          collaborationPanelPreviewLoading);
    }
    // Reached only after a break. With the page preview image absent, for instance, id is
    // R.id.collaboration_panel_page_preview and the message ends in
    // package:id/collaboration_panel_page_preview.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds a ConstraintLayout-rooted panel layout to typed fields, so callers reach its children
 * without repeated lookups. Callers either call inflate, which loads
 * class_panel_conversion_and_collaboration_panel_view, optionally adds it to a parent and then
 * calls bind, or they call bind directly on a root they already hold. bind checks every required
 * child by id in a fixed order and passes them to the private constructor only if all are present,
 * so a finished instance never holds a null field. Three hint children are not kept as views but
 * are wrapped in ClassPanelHintViewBinding. The first missing id ends binding with a
 * NullPointerException that names that id.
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

public final class ClassPanelConversionAndCollaborationPanelViewBinding implements ViewBinding {
  /**
   * The inflated or supplied root, cast to ConstraintLayout in bind; getRoot hands back this same
   * object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Refers to the same object as rootView, because bind assigns the cast root to both, so a change
   * made through either field affects one view.
   */
  @NonNull
  public final ConstraintLayout classPanelConversionAndCollaborationPanelLayout;

  @NonNull
  public final ImageView collaborationPanelButtonImage;

  @NonNull
  public final TextView collaborationPanelButtonText;

  @NonNull
  public final ImageView collaborationPanelHandoutIcon;

  @NonNull
  public final TextView collaborationPanelHandoutText;

  @NonNull
  public final ImageView collaborationPanelHandoutsThumbnail;

  @NonNull
  public final ImageView collaborationPanelWorkspaceIcon;

  @NonNull
  public final TextView collaborationPanelWorkspaceText;

  @NonNull
  public final ImageView collaborationPanelWorkspacesThumbnail;

  @NonNull
  public final RippleEffectButton conversionAndCollaborationPanelCollaborationButton;

  /**
   * Holds the binding that ClassPanelHintViewBinding.bind built over the hint view, not the view
   * itself; the handout and workspace hint fields below are kept the same way.
   */
  @NonNull
  public final ClassPanelHintViewBinding conversionAndCollaborationPanelCollaborationHint;

  @NonNull
  public final TextView conversionAndCollaborationPanelConversionStatusDescription;

  @NonNull
  public final ConstraintLayout conversionAndCollaborationPanelConversionStatusLayout;

  @NonNull
  public final ImageView conversionAndCollaborationPanelConversionStatusPreview;

  @NonNull
  public final ProgressBar conversionAndCollaborationPanelConversionStatusPreviewLoading;

  @NonNull
  public final TextView conversionAndCollaborationPanelDescription;

  @NonNull
  public final RippleEffectButton conversionAndCollaborationPanelHandoutButton;

  @NonNull
  public final ClassPanelHintViewBinding conversionAndCollaborationPanelHandoutHint;

  @NonNull
  public final ImageView conversionAndCollaborationPanelHintIcon;

  @NonNull
  public final ImageView conversionAndCollaborationPanelPagePreview;

  @NonNull
  public final ImageView conversionAndCollaborationPanelPagePreviewBackground;

  @NonNull
  public final ImageView conversionAndCollaborationPanelPagePreviewStatusBar;

  @NonNull
  public final ProgressBar conversionAndCollaborationPanelPreviewLoading;

  @NonNull
  public final ConstraintLayout conversionAndCollaborationPanelSelectionLayout;

  @NonNull
  public final RippleEffectButton conversionAndCollaborationPanelWorkspaceButton;

  @NonNull
  public final ClassPanelHintViewBinding conversionAndCollaborationPanelWorkspaceHint;

  /**
   * Private, so instances come only from bind, which has already found every argument non-null;
   * the constructor just stores them and checks nothing itself.
   */
  private ClassPanelConversionAndCollaborationPanelViewBinding(
      @NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout classPanelConversionAndCollaborationPanelLayout,
      @NonNull ImageView collaborationPanelButtonImage,
      @NonNull TextView collaborationPanelButtonText,
      @NonNull ImageView collaborationPanelHandoutIcon,
      @NonNull TextView collaborationPanelHandoutText,
      @NonNull ImageView collaborationPanelHandoutsThumbnail,
      @NonNull ImageView collaborationPanelWorkspaceIcon,
      @NonNull TextView collaborationPanelWorkspaceText,
      @NonNull ImageView collaborationPanelWorkspacesThumbnail,
      @NonNull RippleEffectButton conversionAndCollaborationPanelCollaborationButton,
      @NonNull ClassPanelHintViewBinding conversionAndCollaborationPanelCollaborationHint,
      @NonNull TextView conversionAndCollaborationPanelConversionStatusDescription,
      @NonNull ConstraintLayout conversionAndCollaborationPanelConversionStatusLayout,
      @NonNull ImageView conversionAndCollaborationPanelConversionStatusPreview,
      @NonNull ProgressBar conversionAndCollaborationPanelConversionStatusPreviewLoading,
      @NonNull TextView conversionAndCollaborationPanelDescription,
      @NonNull RippleEffectButton conversionAndCollaborationPanelHandoutButton,
      @NonNull ClassPanelHintViewBinding conversionAndCollaborationPanelHandoutHint,
      @NonNull ImageView conversionAndCollaborationPanelHintIcon,
      @NonNull ImageView conversionAndCollaborationPanelPagePreview,
      @NonNull ImageView conversionAndCollaborationPanelPagePreviewBackground,
      @NonNull ImageView conversionAndCollaborationPanelPagePreviewStatusBar,
      @NonNull ProgressBar conversionAndCollaborationPanelPreviewLoading,
      @NonNull ConstraintLayout conversionAndCollaborationPanelSelectionLayout,
      @NonNull RippleEffectButton conversionAndCollaborationPanelWorkspaceButton,
      @NonNull ClassPanelHintViewBinding conversionAndCollaborationPanelWorkspaceHint) {
    this.rootView = rootView;
    this.classPanelConversionAndCollaborationPanelLayout = classPanelConversionAndCollaborationPanelLayout;
    this.collaborationPanelButtonImage = collaborationPanelButtonImage;
    this.collaborationPanelButtonText = collaborationPanelButtonText;
    this.collaborationPanelHandoutIcon = collaborationPanelHandoutIcon;
    this.collaborationPanelHandoutText = collaborationPanelHandoutText;
    this.collaborationPanelHandoutsThumbnail = collaborationPanelHandoutsThumbnail;
    this.collaborationPanelWorkspaceIcon = collaborationPanelWorkspaceIcon;
    this.collaborationPanelWorkspaceText = collaborationPanelWorkspaceText;
    this.collaborationPanelWorkspacesThumbnail = collaborationPanelWorkspacesThumbnail;
    this.conversionAndCollaborationPanelCollaborationButton = conversionAndCollaborationPanelCollaborationButton;
    this.conversionAndCollaborationPanelCollaborationHint = conversionAndCollaborationPanelCollaborationHint;
    this.conversionAndCollaborationPanelConversionStatusDescription = conversionAndCollaborationPanelConversionStatusDescription;
    this.conversionAndCollaborationPanelConversionStatusLayout = conversionAndCollaborationPanelConversionStatusLayout;
    this.conversionAndCollaborationPanelConversionStatusPreview = conversionAndCollaborationPanelConversionStatusPreview;
    this.conversionAndCollaborationPanelConversionStatusPreviewLoading = conversionAndCollaborationPanelConversionStatusPreviewLoading;
    this.conversionAndCollaborationPanelDescription = conversionAndCollaborationPanelDescription;
    this.conversionAndCollaborationPanelHandoutButton = conversionAndCollaborationPanelHandoutButton;
    this.conversionAndCollaborationPanelHandoutHint = conversionAndCollaborationPanelHandoutHint;
    this.conversionAndCollaborationPanelHintIcon = conversionAndCollaborationPanelHintIcon;
    this.conversionAndCollaborationPanelPagePreview = conversionAndCollaborationPanelPagePreview;
    this.conversionAndCollaborationPanelPagePreviewBackground = conversionAndCollaborationPanelPagePreviewBackground;
    this.conversionAndCollaborationPanelPagePreviewStatusBar = conversionAndCollaborationPanelPagePreviewStatusBar;
    this.conversionAndCollaborationPanelPreviewLoading = conversionAndCollaborationPanelPreviewLoading;
    this.conversionAndCollaborationPanelSelectionLayout = conversionAndCollaborationPanelSelectionLayout;
    this.conversionAndCollaborationPanelWorkspaceButton = conversionAndCollaborationPanelWorkspaceButton;
    this.conversionAndCollaborationPanelWorkspaceHint = conversionAndCollaborationPanelWorkspaceHint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the caller must place getRoot() in a view
   * hierarchy itself; without a parent, LayoutInflater builds no LayoutParams from the layout
   * root's own layout attributes.
   */
  @NonNull
  public static ClassPanelConversionAndCollaborationPanelViewBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the panel, optionally attaches it to parent, and binds the result; parent may be null
   * only when attachToParent is false.
   */
  @NonNull
  public static ClassPanelConversionAndCollaborationPanelViewBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build LayoutParams that suit that parent's type,
    // while the add is left to the explicit step below, so the returned view is the panel root
    // rather than the parent.
    View root = inflater.inflate(R.layout.class_panel_conversion_and_collaboration_panel_view, parent, false);
    if (attachToParent) {
      // parent must be non-null here; a null parent with attachToParent true ends in a
      // NullPointerException before any binding happens.
      parent.addView(root);
    }
    // Binding runs after attaching, so if a child is missing, the root has already been added to
    // parent when the exception is thrown.
    return bind(root);
  }

  /**
   * Builds the binding from an existing root whose children must all be present with the expected
   * ids and types; rootView must itself be a ConstraintLayout.
   */
  @NonNull
  public static ClassPanelConversionAndCollaborationPanelViewBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first one missing ends in the exception below.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root of another type fails at once with
      // ClassCastException rather than with the missing-id exception; the same root then fills
      // both rootView and this layout field.
      ConstraintLayout classPanelConversionAndCollaborationPanelLayout = (ConstraintLayout) rootView;

      // id is set before each lookup so that, after a break, it still holds the id that failed.
      // For example, if collaboration_panel_handout_text were absent, the first three lookups
      // would succeed, the fourth would return null, the break would leave id at that value, and
      // the message below would name it.
      id = R.id.collaboration_panel_button_image;
      // findChildViewById is generic, so this assignment casts the found view to ImageView; a view
      // with this id but another type throws ClassCastException here, while a null result falls
      // through to the check.
      ImageView collaborationPanelButtonImage = ViewBindings.findChildViewById(rootView, id);
      if (collaborationPanelButtonImage == null) {
        break missingId;
      }

      id = R.id.collaboration_panel_button_text;
      TextView collaborationPanelButtonText = ViewBindings.findChildViewById(rootView, id);
      if (collaborationPanelButtonText == null) {
        break missingId;
      }

      id = R.id.collaboration_panel_handout_icon;
      ImageView collaborationPanelHandoutIcon = ViewBindings.findChildViewById(rootView, id);
      if (collaborationPanelHandoutIcon == null) {
        break missingId;
      }

      id = R.id.collaboration_panel_handout_text;
      TextView collaborationPanelHandoutText = ViewBindings.findChildViewById(rootView, id);
      if (collaborationPanelHandoutText == null) {
        break missingId;
      }

      id = R.id.collaboration_panel_handouts_thumbnail;
      ImageView collaborationPanelHandoutsThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (collaborationPanelHandoutsThumbnail == null) {
        break missingId;
      }

      id = R.id.collaboration_panel_workspace_icon;
      ImageView collaborationPanelWorkspaceIcon = ViewBindings.findChildViewById(rootView, id);
      if (collaborationPanelWorkspaceIcon == null) {
        break missingId;
      }

      id = R.id.collaboration_panel_workspace_text;
      TextView collaborationPanelWorkspaceText = ViewBindings.findChildViewById(rootView, id);
      if (collaborationPanelWorkspaceText == null) {
        break missingId;
      }

      id = R.id.collaboration_panel_workspaces_thumbnail;
      ImageView collaborationPanelWorkspacesThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (collaborationPanelWorkspacesThumbnail == null) {
        break missingId;
      }

      id = R.id.conversion_and_collaboration_panel_collaboration_button;
      RippleEffectButton conversionAndCollaborationPanelCollaborationButton = ViewBindings.findChildViewById(rootView, id);
      if (conversionAndCollaborationPanelCollaborationButton == null) {
        break missingId;
      }

      id = R.id.conversion_and_collaboration_panel_collaboration_hint;
      // Fetched as a plain View because it is only handed to the hint binding, and that binding is
      // what the field keeps.
      View conversionAndCollaborationPanelCollaborationHint = ViewBindings.findChildViewById(rootView, id);
      if (conversionAndCollaborationPanelCollaborationHint == null) {
        break missingId;
      }
      // Only the resulting binding reaches the constructor; the raw hint view is not stored in any
      // field here.
      ClassPanelHintViewBinding binding_conversionAndCollaborationPanelCollaborationHint = ClassPanelHintViewBinding.bind(conversionAndCollaborationPanelCollaborationHint);

      id = R.id.conversion_and_collaboration_panel_conversion_status_description;
      TextView conversionAndCollaborationPanelConversionStatusDescription = ViewBindings.findChildViewById(rootView, id);
      if (conversionAndCollaborationPanelConversionStatusDescription == null) {
        break missingId;
      }

      id = R.id.conversion_and_collaboration_panel_conversion_status_layout;
      ConstraintLayout conversionAndCollaborationPanelConversionStatusLayout = ViewBindings.findChildViewById(rootView, id);
      if (conversionAndCollaborationPanelConversionStatusLayout == null) {
        break missingId;
      }

      id = R.id.conversion_and_collaboration_panel_conversion_status_preview;
      ImageView conversionAndCollaborationPanelConversionStatusPreview = ViewBindings.findChildViewById(rootView, id);
      if (conversionAndCollaborationPanelConversionStatusPreview == null) {
        break missingId;
      }

      id = R.id.conversion_and_collaboration_panel_conversion_status_preview_loading;
      ProgressBar conversionAndCollaborationPanelConversionStatusPreviewLoading = ViewBindings.findChildViewById(rootView, id);
      if (conversionAndCollaborationPanelConversionStatusPreviewLoading == null) {
        break missingId;
      }

      id = R.id.conversion_and_collaboration_panel_description;
      TextView conversionAndCollaborationPanelDescription = ViewBindings.findChildViewById(rootView, id);
      if (conversionAndCollaborationPanelDescription == null) {
        break missingId;
      }

      id = R.id.conversion_and_collaboration_panel_handout_button;
      RippleEffectButton conversionAndCollaborationPanelHandoutButton = ViewBindings.findChildViewById(rootView, id);
      if (conversionAndCollaborationPanelHandoutButton == null) {
        break missingId;
      }

      id = R.id.conversion_and_collaboration_panel_handout_hint;
      View conversionAndCollaborationPanelHandoutHint = ViewBindings.findChildViewById(rootView, id);
      if (conversionAndCollaborationPanelHandoutHint == null) {
        break missingId;
      }
      ClassPanelHintViewBinding binding_conversionAndCollaborationPanelHandoutHint = ClassPanelHintViewBinding.bind(conversionAndCollaborationPanelHandoutHint);

      id = R.id.conversion_and_collaboration_panel_hint_icon;
      ImageView conversionAndCollaborationPanelHintIcon = ViewBindings.findChildViewById(rootView, id);
      if (conversionAndCollaborationPanelHintIcon == null) {
        break missingId;
      }

      id = R.id.conversion_and_collaboration_panel_page_preview;
      ImageView conversionAndCollaborationPanelPagePreview = ViewBindings.findChildViewById(rootView, id);
      if (conversionAndCollaborationPanelPagePreview == null) {
        break missingId;
      }

      id = R.id.conversion_and_collaboration_panel_page_preview_background;
      ImageView conversionAndCollaborationPanelPagePreviewBackground = ViewBindings.findChildViewById(rootView, id);
      if (conversionAndCollaborationPanelPagePreviewBackground == null) {
        break missingId;
      }

      id = R.id.conversion_and_collaboration_panel_page_preview_status_bar;
      ImageView conversionAndCollaborationPanelPagePreviewStatusBar = ViewBindings.findChildViewById(rootView, id);
      if (conversionAndCollaborationPanelPagePreviewStatusBar == null) {
        break missingId;
      }

      id = R.id.conversion_and_collaboration_panel_preview_loading;
      ProgressBar conversionAndCollaborationPanelPreviewLoading = ViewBindings.findChildViewById(rootView, id);
      if (conversionAndCollaborationPanelPreviewLoading == null) {
        break missingId;
      }

      // The search covers every view beneath rootView, so a child nested inside another layout,
      // such as this selection layout, is still found directly from the root.
      id = R.id.conversion_and_collaboration_panel_selection_layout;
      ConstraintLayout conversionAndCollaborationPanelSelectionLayout = ViewBindings.findChildViewById(rootView, id);
      if (conversionAndCollaborationPanelSelectionLayout == null) {
        break missingId;
      }

      id = R.id.conversion_and_collaboration_panel_workspace_button;
      RippleEffectButton conversionAndCollaborationPanelWorkspaceButton = ViewBindings.findChildViewById(rootView, id);
      if (conversionAndCollaborationPanelWorkspaceButton == null) {
        break missingId;
      }

      id = R.id.conversion_and_collaboration_panel_workspace_hint;
      View conversionAndCollaborationPanelWorkspaceHint = ViewBindings.findChildViewById(rootView, id);
      if (conversionAndCollaborationPanelWorkspaceHint == null) {
        break missingId;
      }
      ClassPanelHintViewBinding binding_conversionAndCollaborationPanelWorkspaceHint = ClassPanelHintViewBinding.bind(conversionAndCollaborationPanelWorkspaceHint);

      // Reached only when every lookup above has succeeded. The arguments must follow the
      // constructor's parameter order exactly, because several neighbouring parameters share a
      // type and a swap would still compile.
      return new ClassPanelConversionAndCollaborationPanelViewBinding((ConstraintLayout) rootView,
          classPanelConversionAndCollaborationPanelLayout, collaborationPanelButtonImage,
          collaborationPanelButtonText, collaborationPanelHandoutIcon, collaborationPanelHandoutText,
          collaborationPanelHandoutsThumbnail, collaborationPanelWorkspaceIcon,
          collaborationPanelWorkspaceText, collaborationPanelWorkspacesThumbnail,
          conversionAndCollaborationPanelCollaborationButton,
          binding_conversionAndCollaborationPanelCollaborationHint,
          conversionAndCollaborationPanelConversionStatusDescription,
          conversionAndCollaborationPanelConversionStatusLayout,
          conversionAndCollaborationPanelConversionStatusPreview,
          conversionAndCollaborationPanelConversionStatusPreviewLoading,
          conversionAndCollaborationPanelDescription,
          conversionAndCollaborationPanelHandoutButton,
          binding_conversionAndCollaborationPanelHandoutHint,
          conversionAndCollaborationPanelHintIcon, conversionAndCollaborationPanelPagePreview,
          conversionAndCollaborationPanelPagePreviewBackground,
          conversionAndCollaborationPanelPagePreviewStatusBar,
          conversionAndCollaborationPanelPreviewLoading,
          conversionAndCollaborationPanelSelectionLayout,
          conversionAndCollaborationPanelWorkspaceButton,
          binding_conversionAndCollaborationPanelWorkspaceHint);
    }
    // Runs only after a break; getResourceName turns the saved id into its full name, in the form
    // package:id/entry, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Binding fails as a whole: no partial instance is returned, and only the first missing id in
    // lookup order is reported, even if several are absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

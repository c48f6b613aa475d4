/*
 * Binds the collaboration status bar layout, whose constraint layout root carries a pause toggle,
 * a title text and a label text for the toggle. The root is both returned by getRoot and stored in
 * collaborationStatusBar, so the two always refer to the same view. bind resolves the three
 * children in order and throws on the first absent one. Both inflate overloads pass their newly
 * inflated root to bind.
 */
package com.norletor.classpanel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norletor.classpanel.R;
import com.norletor.commonplayer.view.Toggle;

public final class ClassPanelCollaborationStatusBarViewBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView; bind assigns it from the root rather than finding it among the root's
   * children.
   */
  public final ConstraintLayout collaborationStatusBar;

  public final Toggle collaborationStatusBarPauseToggle;

  public final TextView collaborationStatusBarTitle;

  public final TextView collaborationStatusBarToggleLabel;

  private ClassPanelCollaborationStatusBarViewBinding(ConstraintLayout rootView,
      ConstraintLayout collaborationStatusBar, Toggle collaborationStatusBarPauseToggle,
      TextView collaborationStatusBarTitle, TextView collaborationStatusBarToggleLabel) {
    this.rootView = rootView;
    this.collaborationStatusBar = collaborationStatusBar;
    this.collaborationStatusBarPauseToggle = collaborationStatusBarPauseToggle;
    this.collaborationStatusBarTitle = collaborationStatusBarTitle;
    this.collaborationStatusBarToggleLabel = collaborationStatusBarToggleLabel;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ClassPanelCollaborationStatusBarViewBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot is passed as false so inflate returns the status bar root rather than parent;
   * parent gets the view only when attachToParent is true.
   */
  public static ClassPanelCollaborationStatusBarViewBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.class_panel_collaboration_status_bar_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ClassPanelCollaborationStatusBarViewBinding bind(View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // Taken from the root directly because findChildViewById searches only below the view it is
      // given and would not match the root itself. The cast throws ClassCastException for a root
      // that is not a ConstraintLayout, before any lookup runs.
      ConstraintLayout collaborationStatusBar = (ConstraintLayout) rootView;

      id = R.id.collaboration_status_bar_pause_toggle;
      Toggle collaborationStatusBarPauseToggle = ViewBindings.findChildViewById(rootView, id);
      if (collaborationStatusBarPauseToggle == null) {
        break missingId;
      }

      id = R.id.collaboration_status_bar_title;
      TextView collaborationStatusBarTitle = ViewBindings.findChildViewById(rootView, id);
      if (collaborationStatusBarTitle == null) {
        break missingId;
      }

      id = R.id.collaboration_status_bar_toggle_label;
      TextView collaborationStatusBarToggleLabel = ViewBindings.findChildViewById(rootView, id);
      if (collaborationStatusBarToggleLabel == null) {
        break missingId;
      }

      return new ClassPanelCollaborationStatusBarViewBinding((ConstraintLayout) rootView,
          collaborationStatusBar, collaborationStatusBarPauseToggle, collaborationStatusBarTitle,
          collaborationStatusBarToggleLabel);
    }
    // For example, a missing title leaves id as R.id.collaboration_status_bar_title, and the
    // message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the class_panel_follow_me_view layout, a ConstraintLayout root with a title TextView and a
 * Toggle, in a holder with one final field per view. The static inflate overloads build the view
 * tree and pass it to bind. bind checks the title first and the toggle second, and returns the
 * holder only when both are present.
 */
package com.norletor.classpanel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norletor.classpanel.R;
import com.norletor.commonplayer.view.Toggle;

public final class ClassPanelFollowMeViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView followMeTitle;

  @NonNull
  public final Toggle followMeToggle;

  /**
   * Private so that no holder exists with an unchecked view; bind is its only caller.
   */
  private ClassPanelFollowMeViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView followMeTitle, @NonNull Toggle followMeToggle) {
    this.rootView = rootView;
    this.followMeTitle = followMeTitle;
    this.followMeToggle = followMeToggle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ClassPanelFollowMeViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ClassPanelFollowMeViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.class_panel_follow_me_view, parent, false);
    // parent is dereferenced only on this branch, so a null parent is accepted as long as
    // attachToParent is false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClassPanelFollowMeViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.follow_me_title;
      TextView followMeTitle = ViewBindings.findChildViewById(rootView, id);
      if (followMeTitle == null) {
        break missingId;
      }

      id = R.id.follow_me_toggle;
      Toggle followMeToggle = ViewBindings.findChildViewById(rootView, id);
      if (followMeToggle == null) {
        break missingId;
      }

      return new ClassPanelFollowMeViewBinding((ConstraintLayout) rootView, followMeTitle,
          followMeToggle);
    }
    // Only reached via break, with id left at the first lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

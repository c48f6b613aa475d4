/*
 * Inflates or wraps a layout and looks up its title text view and toggle by id, keeping them
 * alongside the ConstraintLayout root. Both inflate overloads end in bind, which either returns a
 * binding with every view present or throws naming the first id it could not find.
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

import com.norletor.classpanel.R;
import com.norletor.commonplayer.ui.view.Toggle;

public final class ClassPanelCollaborativeWhiteboardViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView collaborativeWhiteboardTitle;

  @NonNull
  public final Toggle collaborativeWhiteboardToggle;

  private ClassPanelCollaborativeWhiteboardViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView collaborativeWhiteboardTitle,
      @NonNull Toggle collaborativeWhiteboardToggle) {
    this.rootView = rootView;
    this.collaborativeWhiteboardTitle = collaborativeWhiteboardTitle;
    this.collaborativeWhiteboardToggle = collaborativeWhiteboardToggle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ClassPanelCollaborativeWhiteboardViewBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build layout params from, so the root's own
    // layout attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ClassPanelCollaborativeWhiteboardViewBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is never attached by the inflater itself. When attachToParent is true it is added
    // below, so parent must then be non-null.
    View root = inflater.inflate(R.layout.class_panel_collaborative_whiteboard_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClassPanelCollaborativeWhiteboardViewBinding bind(@NonNull View rootView) {
    // Tracks the id of the view being looked up so a missing one can be reported by name.
    int id;
    // A failed lookup breaks out of this block, skipping the return and reaching the throw with id
    // still set to that view. The title is checked first, so when both views are missing the title
    // is reported.
    missingId: {
      id = R.id.collaborative_whiteboard_title;
      TextView collaborativeWhiteboardTitle = rootView.findViewById(id);
      if (collaborativeWhiteboardTitle == null) {
        break missingId;
      }

      id = R.id.collaborative_whiteboard_toggle;
      Toggle collaborativeWhiteboardToggle = rootView.findViewById(id);
      if (collaborativeWhiteboardToggle == null) {
        break missingId;
      }

      // The root is cast without checking, so a root that is not a ConstraintLayout fails here
      // with ClassCastException.
      return new ClassPanelCollaborativeWhiteboardViewBinding((ConstraintLayout) rootView,
          collaborativeWhiteboardTitle, collaborativeWhiteboardToggle);
    }
    // The full resource name is used in the message instead of the raw integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

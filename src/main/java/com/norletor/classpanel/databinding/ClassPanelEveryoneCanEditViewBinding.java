/*
 * Holds typed references to the views of the class_panel_everyone_can_edit_view layout: a
 * ConstraintLayout root, a title TextView and a Toggle. Both inflate overloads finish in bind.
 * bind resolves each child by id and either builds a holder whose fields never change or throws a
 * NullPointerException naming the first id it could not find.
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

public final class ClassPanelEveryoneCanEditViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView everyoneCanEditTitle;

  @NonNull
  public final Toggle everyoneCanEditToggle;

  private ClassPanelEveryoneCanEditViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView everyoneCanEditTitle, @NonNull Toggle everyoneCanEditToggle) {
    this.rootView = rootView;
    this.everyoneCanEditTitle = everyoneCanEditTitle;
    this.everyoneCanEditToggle = everyoneCanEditToggle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ClassPanelEveryoneCanEditViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ClassPanelEveryoneCanEditViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here because attachToRoot is false, and the view is
    // added by hand below. So attachToParent true with a null parent fails in addView.
    View root = inflater.inflate(R.layout.class_panel_everyone_can_edit_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClassPanelEveryoneCanEditViewBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup so that after a break it still names the missing view.
    // With the title present and the toggle absent, the message reports everyone_can_edit_toggle.
    missingId: {
      id = R.id.everyone_can_edit_title;
      TextView everyoneCanEditTitle = ViewBindings.findChildViewById(rootView, id);
      if (everyoneCanEditTitle == null) {
        break missingId;
      }

      id = R.id.everyone_can_edit_toggle;
      Toggle everyoneCanEditToggle = ViewBindings.findChildViewById(rootView, id);
      if (everyoneCanEditToggle == null) {
        break missingId;
      }

      return new ClassPanelEveryoneCanEditViewBinding((ConstraintLayout) rootView,
          everyoneCanEditTitle, everyoneCanEditToggle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Maps the class_panel_lesson_pace_view layout onto a holder with its ConstraintLayout root, a
 * title TextView and a Toggle. Both inflate overloads inflate the layout detached and hand its
 * root to bind. bind then yields the holder or fails on the first missing id.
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

public final class ClassPanelLessonPaceViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView lessonPacingTitle;

  @NonNull
  public final Toggle lessonPacingToggle;

  private ClassPanelLessonPaceViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView lessonPacingTitle, @NonNull Toggle lessonPacingToggle) {
    this.rootView = rootView;
    this.lessonPacingTitle = lessonPacingTitle;
    this.lessonPacingToggle = lessonPacingToggle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ClassPanelLessonPaceViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ClassPanelLessonPaceViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout root instead of parent. The optional
    // attach that follows is what adds it to parent.
    View root = inflater.inflate(R.layout.class_panel_lesson_pace_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClassPanelLessonPaceViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.lesson_pacing_title;
      TextView lessonPacingTitle = ViewBindings.findChildViewById(rootView, id);
      if (lessonPacingTitle == null) {
        break missingId;
      }

      id = R.id.lesson_pacing_toggle;
      // If a view of another type has the id lesson_pacing_toggle, this assignment throws
      // ClassCastException instead of reaching the missing-id error.
      Toggle lessonPacingToggle = ViewBindings.findChildViewById(rootView, id);
      if (lessonPacingToggle == null) {
        break missingId;
      }

      return new ClassPanelLessonPaceViewBinding((ConstraintLayout) rootView, lessonPacingTitle,
          lessonPacingToggle);
    }
    // The message uses the resource name, so it shows the id as written in the layout rather than
    // as a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the compact attribution panel. bind finds the expand button and four badge slots beneath
 * the root, binding each badge slot through its badge binding class as soon as it is found.
 * Creator and last editor each get both a student badge binding and a teacher badge binding. The
 * first missing id stops binding and is named in the thrown exception.
 */
package com.norletor.iqplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norletor.iqplayer.R;

/**
 * Binding for attribution_compact_view: creator and last-editor badges, student or teacher, and the
 * button that expands the panel.
 */
public final class AttributionCompactViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A badge binding whose root is a TextView, reached through getRoot().
   */
  @NonNull
  public final AttributionBadgeBinding attributionCreator;

  @NonNull
  public final ImageView attributionExpandButton;

  @NonNull
  public final AttributionBadgeBinding attributionLastEditor;

  /**
   * A teacher badge binding whose root is an ImageView, held alongside the student badge for the
   * same role.
   */
  @NonNull
  public final AttributionTeacherBadgeBinding attributionTeacherCreator;

  @NonNull
  public final AttributionTeacherBadgeBinding attributionTeacherLastEditor;

  /**
   * Private: only bind calls it, once every argument has been found.
   */
  private AttributionCompactViewBinding(@NonNull LinearLayout rootView,
      @NonNull AttributionBadgeBinding attributionCreator,
      @NonNull ImageView attributionExpandButton,
      @NonNull AttributionBadgeBinding attributionLastEditor,
      @NonNull AttributionTeacherBadgeBinding attributionTeacherCreator,
      @NonNull AttributionTeacherBadgeBinding attributionTeacherLastEditor) {
    this.rootView = rootView;
    this.attributionCreator = attributionCreator;
    this.attributionExpandButton = attributionExpandButton;
    this.attributionLastEditor = attributionLastEditor;
    this.attributionTeacherCreator = attributionTeacherCreator;
    this.attributionTeacherLastEditor = attributionTeacherLastEditor;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AttributionCompactViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AttributionCompactViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so layout params come from the parent. addView then attaches it,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.attribution_compact_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AttributionCompactViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.attribution_creator;
      // Kept as a View: AttributionBadgeBinding.bind casts it to TextView, so a wrong view type
      // under this id throws ClassCastException there.
      View attributionCreator = ViewBindings.findChildViewById(rootView, id);
      if (attributionCreator == null) {
        break missingId;
      }
      // Bound before the next lookup. If attribution_creator and attribution_expand_button are
      // both missing, the exception names attribution_creator.
      AttributionBadgeBinding binding_attributionCreator = AttributionBadgeBinding.bind(attributionCreator);

      id = R.id.attribution_expand_button;
      // Unlike the badges, the expand button is kept as the view itself, with no nested binding.
      ImageView attributionExpandButton = ViewBindings.findChildViewById(rootView, id);
      if (attributionExpandButton == null) {
        break missingId;
      }

      id = R.id.attribution_last_editor;
      View attributionLastEditor = ViewBindings.findChildViewById(rootView, id);
      if (attributionLastEditor == null) {
        break missingId;
      }
      AttributionBadgeBinding binding_attributionLastEditor = AttributionBadgeBinding.bind(attributionLastEditor);

      id = R.id.attribution_teacher_creator;
      View attributionTeacherCreator = ViewBindings.findChildViewById(rootView, id);
      if (attributionTeacherCreator == null) {
        break missingId;
      }
      // A teacher badge slot must be an ImageView for AttributionTeacherBadgeBinding.bind to
      // succeed.
      AttributionTeacherBadgeBinding binding_attributionTeacherCreator = AttributionTeacherBadgeBinding.bind(attributionTeacherCreator);

      id = R.id.attribution_teacher_last_editor;
      View attributionTeacherLastEditor = ViewBindings.findChildViewById(rootView, id);
      if (attributionTeacherLastEditor == null) {
        break missingId;
      }
      AttributionTeacherBadgeBinding binding_attributionTeacherLastEditor = AttributionTeacherBadgeBinding.bind(attributionTeacherLastEditor);

      // The root must be a LinearLayout. findChildViewById skipped the root itself, so none of the
      // ids above may sit on the root.
      return new AttributionCompactViewBinding((LinearLayout) rootView, binding_attributionCreator, attributionExpandButton, binding_attributionLastEditor, binding_attributionTeacherCreator, binding_attributionTeacherLastEditor);
    }
    // Reached only by a break, with id holding the last lookup attempted.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

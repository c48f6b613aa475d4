/*
 * Binds the expanded attribution panel: two row containers, two name texts and four badge slots,
 * all found beneath the root in a fixed order. Each badge slot is handed to its badge binding as
 * soon as it is found, while rows and names stay plain views. The rows and their badges and names
 * are separate fields, so a caller can reach a row as a whole or each part on its own. Any missing
 * id ends binding with an exception that names it.
 */
package com.norletor.iqplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norletor.iqplayer.R;

/**
 * Binding for attribution_expanded_view: a creator row and a last-editor row, each with its badge
 * (student initial or teacher icon) and the full name.
 */
public final class AttributionExpandedViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The creator row container. The same id in the compact panel names a badge, not a row, so each
   * binding resolves it only inside its own root.
   */
  @NonNull
  public final LinearLayout attributionCreator;

  /**
   * Student badge for the creator; its TextView root is reached through getRoot().
   */
  @NonNull
  public final AttributionBadgeBinding attributionCreatorBadge;

  @NonNull
  public final TextView attributionCreatorName;

  @NonNull
  public final LinearLayout attributionLastEditor;

  @NonNull
  public final AttributionBadgeBinding attributionLastEditorBadge;

  @NonNull
  public final TextView attributionLastEditorName;

  /**
   * Teacher badge for the creator, held apart from attributionCreatorBadge. Both are bound
   * whenever this binding exists.
   */
  @NonNull
  public final AttributionTeacherBadgeBinding attributionTeacherCreatorBadge;

  @NonNull
  public final AttributionTeacherBadgeBinding attributionTeacherLastEditorBadge;

  /**
   * Private; only bind builds it, once all eight lookups have succeeded.
   */
  private AttributionExpandedViewBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout attributionCreator,
      @NonNull AttributionBadgeBinding attributionCreatorBadge,
      @NonNull TextView attributionCreatorName,
      @NonNull LinearLayout attributionLastEditor,
      @NonNull AttributionBadgeBinding attributionLastEditorBadge,
      @NonNull TextView attributionLastEditorName,
      @NonNull AttributionTeacherBadgeBinding attributionTeacherCreatorBadge,
      @NonNull AttributionTeacherBadgeBinding attributionTeacherLastEditorBadge) {
    this.rootView = rootView;
    this.attributionCreator = attributionCreator;
    this.attributionCreatorBadge = attributionCreatorBadge;
    this.attributionCreatorName = attributionCreatorName;
    this.attributionLastEditor = attributionLastEditor;
    this.attributionLastEditorBadge = attributionLastEditorBadge;
    this.attributionLastEditorName = attributionLastEditorName;
    this.attributionTeacherCreatorBadge = attributionTeacherCreatorBadge;
    this.attributionTeacherLastEditorBadge = attributionTeacherLastEditorBadge;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AttributionExpandedViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AttributionExpandedViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so the parent only gives layout params. With attachToParent true,
    // addView attaches it and needs a non-null parent.
    View root = inflater.inflate(R.layout.attribution_expanded_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AttributionExpandedViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Breaking out of this block skips the constructor and reaches the throw, with id at the
    // failed lookup.
    missingId: {
      id = R.id.attribution_creator;
      // Assigned as a LinearLayout, so a view of another type under this id throws
      // ClassCastException instead of reaching the null check.
      LinearLayout attributionCreator = ViewBindings.findChildViewById(rootView, id);
      if (attributionCreator == null) {
        break missingId;
      }

      id = R.id.attribution_creator_badge;
      View attributionCreatorBadge = ViewBindings.findChildViewById(rootView, id);
      if (attributionCreatorBadge == null) {
        break missingId;
      }
      // The nested bind casts the badge to TextView; a failure there throws from
      // AttributionBadgeBinding, not from the missing-id path below.
      AttributionBadgeBinding binding_attributionCreatorBadge = AttributionBadgeBinding.bind(attributionCreatorBadge);

      id = R.id.attribution_creator_name;
      TextView attributionCreatorName = ViewBindings.findChildViewById(rootView, id);
      if (attributionCreatorName == null) {
        break missingId;
      }

      // Order decides the message: if the creator row is present but attribution_creator_name and
      // attribution_last_editor are both missing, the earlier lookup, attribution_creator_name, is
      // named.
      id = R.id.attribution_last_editor;
      LinearLayout attributionLastEditor = ViewBindings.findChildViewById(rootView, id);
      if (attributionLastEditor == null) {
        break missingId;
      }

      id = R.id.attribution_last_editor_badge;
      View attributionLastEditorBadge = ViewBindings.findChildViewById(rootView, id);
      if (attributionLastEditorBadge == null) {
        break missingId;
      }
      AttributionBadgeBinding binding_attributionLastEditorBadge = AttributionBadgeBinding.bind(attributionLastEditorBadge);

      id = R.id.attribution_last_editor_name;
      TextView attributionLastEditorName = ViewBindings.findChildViewById(rootView, id);
      if (attributionLastEditorName == null) {
        break missingId;
      }

      id = R.id.attribution_teacher_creator_badge;
      View attributionTeacherCreatorBadge = ViewBindings.findChildViewById(rootView, id);
      if (attributionTeacherCreatorBadge == null) {
        break missingId;
      }
      // The teacher badges come last, so a missing teacher badge is reported only after every
      // student-side view was found.
      AttributionTeacherBadgeBinding binding_attributionTeacherCreatorBadge = AttributionTeacherBadgeBinding.bind(attributionTeacherCreatorBadge);

      id = R.id.attribution_teacher_last_editor_badge;
      View attributionTeacherLastEditorBadge = ViewBindings.findChildViewById(rootView, id);
      if (attributionTeacherLastEditorBadge == null) {
        break missingId;
      }
      AttributionTeacherBadgeBinding binding_attributionTeacherLastEditorBadge = AttributionTeacherBadgeBinding.bind(attributionTeacherLastEditorBadge);

      // The root must be a LinearLayout; it is cast only now, after every child lookup succeeded.
      return new AttributionExpandedViewBinding((LinearLayout) rootView, attributionCreator, binding_attributionCreatorBadge, attributionCreatorName, attributionLastEditor, binding_attributionLastEditorBadge, attributionLastEditorName, binding_attributionTeacherCreatorBadge, binding_attributionTeacherLastEditorBadge);
    }
    // getResourceName gives the full package:type/entry form of the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

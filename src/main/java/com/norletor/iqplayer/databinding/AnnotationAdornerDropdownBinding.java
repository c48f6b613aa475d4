/*
 * Holds typed references to the views of the adorner dropdown layout, so callers need no
 * findViewById of their own. inflate builds the layout and hands its root to bind. bind looks up
 * each required child in a fixed order, stops at the first one it cannot find, and throws with
 * that view's resource name. The two attribution panels are bound through their own binding
 * classes, so their badges are reached through the attributionCompactView and
 * attributionExpandedView fields rather than as plain views.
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
 * Binding for annotation_adorner_dropdown: the menu shown beside a selection's adorner, with its
 * entries, the text-suggestion row (plain TextView children) and the two attribution panels.
 */
public final class AnnotationAdornerDropdownBinding implements ViewBinding {
  /**
   * Kept private and exposed as a LinearLayout through getRoot, the one method ViewBinding
   * declares.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView annotationAdornerDropdownBringToFront;

  @NonNull
  public final TextView annotationAdornerDropdownClone;

  @NonNull
  public final TextView annotationAdornerDropdownDelete;

  @NonNull
  public final TextView annotationAdornerDropdownGroup;

  @NonNull
  public final TextView annotationAdornerDropdownInfiniteClonerOff;

  @NonNull
  public final TextView annotationAdornerDropdownInfiniteClonerOn;

  @NonNull
  public final TextView annotationAdornerDropdownLock;

  @NonNull
  public final TextView annotationAdornerDropdownSendToBack;

  @NonNull
  public final TextView annotationAdornerDropdownTextConversion;

  /**
   * A container rather than a TextView; the suggestions themselves are its children, not fields of
   * this binding.
   */
  @NonNull
  public final LinearLayout annotationAdornerDropdownTextSuggestions;

  @NonNull
  public final TextView annotationAdornerDropdownUngroup;

  @NonNull
  public final TextView annotationAdornerDropdownUnlock;

  /**
   * A nested binding, not a view: its root is reached with getRoot() and its badges through its
   * own fields.
   */
  @NonNull
  public final AttributionCompactViewBinding attributionCompactView;

  /**
   * Its attribution_creator and attribution_last_editor ids also occur in the compact panel. Each
   * nested bind searched only inside its own panel's root, so the two sets do not collide.
   */
  @NonNull
  public final AttributionExpandedViewBinding attributionExpandedView;

  /**
   * Private, because instances come only from bind once every lookup there has found its view.
   */
  private AnnotationAdornerDropdownBinding(@NonNull LinearLayout rootView,
      @NonNull TextView annotationAdornerDropdownBringToFront,
      @NonNull TextView annotationAdornerDropdownClone,
      @NonNull TextView annotationAdornerDropdownDelete,
      @NonNull TextView annotationAdornerDropdownGroup,
      @NonNull TextView annotationAdornerDropdownInfiniteClonerOff,
      @NonNull TextView annotationAdornerDropdownInfiniteClonerOn,
      @NonNull TextView annotationAdornerDropdownLock,
      @NonNull TextView annotationAdornerDropdownSendToBack,
      @NonNull TextView annotationAdornerDropdownTextConversion,
      @NonNull LinearLayout annotationAdornerDropdownTextSuggestions,
      @NonNull TextView annotationAdornerDropdownUngroup,
      @NonNull TextView annotationAdornerDropdownUnlock,
      @NonNull AttributionCompactViewBinding attributionCompactView,
      @NonNull AttributionExpandedViewBinding attributionExpandedView) {
    this.rootView = rootView;
    this.annotationAdornerDropdownBringToFront = annotationAdornerDropdownBringToFront;
    this.annotationAdornerDropdownClone = annotationAdornerDropdownClone;
    this.annotationAdornerDropdownDelete = annotationAdornerDropdownDelete;
    this.annotationAdornerDropdownGroup = annotationAdornerDropdownGroup;
    this.annotationAdornerDropdownInfiniteClonerOff = annotationAdornerDropdownInfiniteClonerOff;
    this.annotationAdornerDropdownInfiniteClonerOn = annotationAdornerDropdownInfiniteClonerOn;
    this.annotationAdornerDropdownLock = annotationAdornerDropdownLock;
    this.annotationAdornerDropdownSendToBack = annotationAdornerDropdownSendToBack;
    this.annotationAdornerDropdownTextConversion = annotationAdornerDropdownTextConversion;
    this.annotationAdornerDropdownTextSuggestions = annotationAdornerDropdownTextSuggestions;
    this.annotationAdornerDropdownUngroup = annotationAdornerDropdownUngroup;
    this.annotationAdornerDropdownUnlock = annotationAdornerDropdownUnlock;
    this.attributionCompactView = attributionCompactView;
    this.attributionExpandedView = attributionExpandedView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AnnotationAdornerDropdownBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AnnotationAdornerDropdownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false, so the parent is used only for layout params.
    // When attachment is asked for, addView does it next, so a true attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.annotation_adorner_dropdown, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind receives the layout's own root, whether or not it was attached.
    return bind(root);
  }

  @NonNull
  public static AnnotationAdornerDropdownBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A labelled block: any break skips the constructor call and falls through to the throw below,
    // with id still holding the lookup that failed.
    missingId: {
      id = R.id.annotation_adorner_dropdown_bring_to_front;
      // findChildViewById searches below rootView, not rootView itself. Its generic result is cast
      // to TextView on assignment, so a view of another type under this id throws
      // ClassCastException rather than returning null.
      TextView annotationAdornerDropdownBringToFront = ViewBindings.findChildViewById(rootView, id);
      if (annotationAdornerDropdownBringToFront == null) {
        break missingId;
      }

      id = R.id.annotation_adorner_dropdown_clone;
      TextView annotationAdornerDropdownClone = ViewBindings.findChildViewById(rootView, id);
      if (annotationAdornerDropdownClone == null) {
        break missingId;
      }

      // Order decides the message: if delete and lock are both missing, delete is looked up first,
      // so the exception names only annotation_adorner_dropdown_delete.
      id = R.id.annotation_adorner_dropdown_delete;
      TextView annotationAdornerDropdownDelete = ViewBindings.findChildViewById(rootView, id);
      if (annotationAdornerDropdownDelete == null) {
        break missingId;
      }

      id = R.id.annotation_adorner_dropdown_group;
      TextView annotationAdornerDropdownGroup = ViewBindings.findChildViewById(rootView, id);
      if (annotationAdornerDropdownGroup == null) {
        break missingId;
      }

      id = R.id.annotation_adorner_dropdown_infinite_cloner_off;
      TextView annotationAdornerDropdownInfiniteClonerOff = ViewBindings.findChildViewById(rootView, id);
      if (annotationAdornerDropdownInfiniteClonerOff == null) {
        break missingId;
      }

      id = R.id.annotation_adorner_dropdown_infinite_cloner_on;
      TextView annotationAdornerDropdownInfiniteClonerOn = ViewBindings.findChildViewById(rootView, id);
      if (annotationAdornerDropdownInfiniteClonerOn == null) {
        break missingId;
      }

      id = R.id.annotation_adorner_dropdown_lock;
      TextView annotationAdornerDropdownLock = ViewBindings.findChildViewById(rootView, id);
      if (annotationAdornerDropdownLock == null) {
        break missingId;
      }

      id = R.id.annotation_adorner_dropdown_send_to_back;
      TextView annotationAdornerDropdownSendToBack = ViewBindings.findChildViewById(rootView, id);
      if (annotationAdornerDropdownSendToBack == null) {
        break missingId;
      }

      id = R.id.annotation_adorner_dropdown_text_conversion;
      TextView annotationAdornerDropdownTextConversion = ViewBindings.findChildViewById(rootView, id);
      if (annotationAdornerDropdownTextConversion == null) {
        break missingId;
      }

      id = R.id.annotation_adorner_dropdown_text_suggestions;
      // Looked up as a LinearLayout; its child suggestion views are not checked here.
      LinearLayout annotationAdornerDropdownTextSuggestions = ViewBindings.findChildViewById(rootView, id);
      if (annotationAdornerDropdownTextSuggestions == null) {
        break missingId;
      }

      id = R.id.annotation_adorner_dropdown_ungroup;
      TextView annotationAdornerDropdownUngroup = ViewBindings.findChildViewById(rootView, id);
      if (annotationAdornerDropdownUngroup == null) {
        break missingId;
      }

      id = R.id.annotation_adorner_dropdown_unlock;
      TextView annotationAdornerDropdownUnlock = ViewBindings.findChildViewById(rootView, id);
      if (annotationAdornerDropdownUnlock == null) {
        break missingId;
      }

      id = R.id.attribution_compact_view;
      // Kept as a plain View: the nested bind below casts it to LinearLayout and looks up the
      // compact panel's own children inside it.
      View attributionCompactView = ViewBindings.findChildViewById(rootView, id);
      if (attributionCompactView == null) {
        break missingId;
      }
      // Bound straight away, so a view missing inside the compact panel throws from the nested
      // bind with that inner id, before the expanded panel is looked up.
      AttributionCompactViewBinding binding_attributionCompactView = AttributionCompactViewBinding.bind(attributionCompactView);

      id = R.id.attribution_expanded_view;
      View attributionExpandedView = ViewBindings.findChildViewById(rootView, id);
      if (attributionExpandedView == null) {
        break missingId;
      }
      // Binding the expanded panel last means its inner ids are checked only after every dropdown
      // entry and the compact panel were found.
      AttributionExpandedViewBinding binding_attributionExpandedView = AttributionExpandedViewBinding.bind(attributionExpandedView);

      // Casts the root to LinearLayout; a layout whose root is another type throws
      // ClassCastException here, after all children were found.
      return new AnnotationAdornerDropdownBinding((LinearLayout) rootView, annotationAdornerDropdownBringToFront, annotationAdornerDropdownClone, annotationAdornerDropdownDelete, annotationAdornerDropdownGroup, annotationAdornerDropdownInfiniteClonerOff, annotationAdornerDropdownInfiniteClonerOn, annotationAdornerDropdownLock, annotationAdornerDropdownSendToBack, annotationAdornerDropdownTextConversion, annotationAdornerDropdownTextSuggestions, annotationAdornerDropdownUngroup, annotationAdornerDropdownUnlock, binding_attributionCompactView, binding_attributionExpandedView);
    }
    // Reached only through a break. getResourceName turns the int id into its package:type/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

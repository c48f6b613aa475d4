/*
 * Turns the class_panel_hint_view layout into a holder exposing two ImageViews and a TextView
 * beneath a ConstraintLayout root. Callers either inflate a fresh tree, optionally attached to a
 * parent, or hand an existing root to bind. In both cases bind performs the three id lookups in
 * field order and throws if any view is absent.
 */
package com.norletor.classpanel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norletor.classpanel.R;

public final class ClassPanelHintViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView hintBase;

  @NonNull
  public final ImageView hintCaret;

  @NonNull
  public final TextView hintText;

  /**
   * Stores the views as given; bind guarantees none is null.
   */
  private ClassPanelHintViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView hintBase, @NonNull ImageView hintCaret, @NonNull TextView hintText) {
    this.rootView = rootView;
    this.hintBase = hintBase;
    this.hintCaret = hintCaret;
    this.hintText = hintText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ClassPanelHintViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and attachToParent false, this one-argument form can never reach the
    // addView branch.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ClassPanelHintViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.class_panel_hint_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClassPanelHintViewBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup overwrites id before searching. So if hint_caret is missing after hint_base was
    // found, the error names hint_caret, not hint_base.
    missingId: {
      id = R.id.hint_base;
      ImageView hintBase = ViewBindings.findChildViewById(rootView, id);
      if (hintBase == null) {
        break missingId;
      }

      id = R.id.hint_caret;
      ImageView hintCaret = ViewBindings.findChildViewById(rootView, id);
      if (hintCaret == null) {
        break missingId;
      }

      id = R.id.hint_text;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout or this cast throws ClassCastException.
      return new ClassPanelHintViewBinding((ConstraintLayout) rootView, hintBase, hintCaret,
          hintText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

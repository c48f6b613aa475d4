/*
 * Holds direct references to the three child views of the class info layout (a class code text, a
 * progress bar for that code and a class name text) under a constraint layout root. Both inflate
 * overloads end in bind, which finds each child once and either returns a fully populated binding
 * or throws, so callers never see a null field.
 */
package com.norletor.classpanel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norletor.classpanel.R;

public final class ClassPanelClassInfoViewBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final TextView classInfoClassCode;

  public final ProgressBar classInfoClassCodeLoading;

  public final TextView classInfoClassName;

  private ClassPanelClassInfoViewBinding(ConstraintLayout rootView, TextView classInfoClassCode,
      ProgressBar classInfoClassCodeLoading, TextView classInfoClassName) {
    this.rootView = rootView;
    this.classInfoClassCode = classInfoClassCode;
    this.classInfoClassCodeLoading = classInfoClassCodeLoading;
    this.classInfoClassName = classInfoClassName;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ClassPanelClassInfoViewBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater gets parent only for layout parameters, and attachToRoot stays false so it
   * returns the new layout's root instead of parent. The root is then added by hand, so bind
   * always receives the inflated layout itself.
   */
  public static ClassPanelClassInfoViewBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.class_panel_class_info_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ClassPanelClassInfoViewBinding bind(View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Breaking out of this labeled block is the only way to reach the throw below, since the
    // success path returns from inside it; id then names the first missing child in lookup order.
    missingId: {
      id = R.id.class_info_class_code;
      TextView classInfoClassCode = ViewBindings.findChildViewById(rootView, id);
      if (classInfoClassCode == null) {
        break missingId;
      }

      id = R.id.class_info_class_code_loading;
      ProgressBar classInfoClassCodeLoading = ViewBindings.findChildViewById(rootView, id);
      if (classInfoClassCodeLoading == null) {
        break missingId;
      }

      id = R.id.class_info_class_name;
      TextView classInfoClassName = ViewBindings.findChildViewById(rootView, id);
      if (classInfoClassName == null) {
        break missingId;
      }

      return new ClassPanelClassInfoViewBinding((ConstraintLayout) rootView, classInfoClassCode,
          classInfoClassCodeLoading, classInfoClassName);
    }
    // For a missing name text, the message ends in package:id/class_info_class_name, the form
    // getResourceName returns.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

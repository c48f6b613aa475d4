/*
 * Gives typed access to the conversion progress layout: a progress bar, its text and an inner
 * container. inflate builds the tree from R.layout.lab_conversion_progress_view and passes the
 * root to bind. bind finds the three children under the root in a fixed order and builds the
 * binding only when all are present; otherwise it throws with the first missing resource name.
 */
package com.norletor.iqplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norletor.iqplayer.R;

public final class LabConversionProgressViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar conversionProgress;

  @NonNull
  public final TextView conversionProgressText;

  /**
   * Found by id among the root's descendants, unlike rootView, so it refers to a ConstraintLayout
   * inside the tree rather than to the root.
   */
  @NonNull
  public final ConstraintLayout pageConversionProgressContainer;

  private LabConversionProgressViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar conversionProgress, @NonNull TextView conversionProgressText,
      @NonNull ConstraintLayout pageConversionProgressContainer) {
    this.rootView = rootView;
    this.conversionProgress = conversionProgress;
    this.conversionProgressText = conversionProgressText;
    this.pageConversionProgressContainer = pageConversionProgressContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LabConversionProgressViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LabConversionProgressViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides LayoutParams. Attaching happens at addView, which throws on a null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.lab_conversion_progress_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LabConversionProgressViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.conversion_progress;
      // If two children are missing, this order decides the message: without both the progress bar
      // and the container, bind reports conversion_progress.
      ProgressBar conversionProgress = ViewBindings.findChildViewById(rootView, id);
      if (conversionProgress == null) {
        break missingId;
      }

      id = R.id.conversion_progress_text;
      TextView conversionProgressText = ViewBindings.findChildViewById(rootView, id);
      if (conversionProgressText == null) {
        break missingId;
      }

      id = R.id.page_conversion_progress_container;
      // The assignment casts to ConstraintLayout, so a view with this id but of another class
      // throws ClassCastException instead of being reported as missing.
      ConstraintLayout pageConversionProgressContainer = ViewBindings.findChildViewById(rootView, id);
      if (pageConversionProgressContainer == null) {
        break missingId;
      }

      // The root cast comes last, after all three lookups have succeeded.
      return new LabConversionProgressViewBinding((ConstraintLayout) rootView, conversionProgress,
          conversionProgressText, pageConversionProgressContainer);
    }
    // For example, "com.norletor.iqplayer:id/page_conversion_progress_container".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

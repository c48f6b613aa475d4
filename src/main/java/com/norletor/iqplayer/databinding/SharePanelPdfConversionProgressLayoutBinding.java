/*
 * Binds a layout rooted at a FrameLayout that holds a ProgressBar, three TextViews, a plain
 * divider View, a ConstraintLayout and a LinearLayout. inflate creates the tree and passes its
 * root to bind. bind finds seven children by ID in the order the fields are declared and throws
 * NullPointerException on the first one absent. Otherwise it returns a binding with every field
 * set, where shareConversionProgressLayout is the root itself, not a child.
 */
package com.norletor.iqplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.norletor.iqplayer.R;

public final class SharePanelPdfConversionProgressLayoutBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar shareConversionProgress;

  @NonNull
  public final ConstraintLayout shareConversionProgressContainer;

  @NonNull
  public final TextView shareConversionProgressFileName;

  /**
   * The same object as rootView. bind fills it from the root cast rather than from a lookup.
   */
  @NonNull
  public final FrameLayout shareConversionProgressLayout;

  @NonNull
  public final TextView shareConversionProgressSaving;

  /**
   * Declared as a plain View, so the layout may use any view class for this ID.
   */
  @NonNull
  public final View shareConversionProgressSplit;

  @NonNull
  public final TextView shareConversionProgressTitle;

  @NonNull
  public final LinearLayout shareConversionSavingTextLayout;

  /**
   * Returns the same FrameLayout as getRootView, typed as a plain View.
   */
  public View getRoot() {
    return getRootView();
  }

  private SharePanelPdfConversionProgressLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressBar shareConversionProgress,
      @NonNull ConstraintLayout shareConversionProgressContainer,
      @NonNull TextView shareConversionProgressFileName,
      @NonNull FrameLayout shareConversionProgressLayout,
      @NonNull TextView shareConversionProgressSaving, @NonNull View shareConversionProgressSplit,
      @NonNull TextView shareConversionProgressTitle,
      @NonNull LinearLayout shareConversionSavingTextLayout) {
    this.rootView = rootView;
    this.shareConversionProgress = shareConversionProgress;
    this.shareConversionProgressContainer = shareConversionProgressContainer;
    this.shareConversionProgressFileName = shareConversionProgressFileName;
    this.shareConversionProgressLayout = shareConversionProgressLayout;
    this.shareConversionProgressSaving = shareConversionProgressSaving;
    this.shareConversionProgressSplit = shareConversionProgressSplit;
    this.shareConversionProgressTitle = shareConversionProgressTitle;
    this.shareConversionSavingTextLayout = shareConversionSavingTextLayout;
  }

  @NonNull
  public FrameLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static SharePanelPdfConversionProgressLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SharePanelPdfConversionProgressLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets it supply layout parameters, while false defers attaching to the
    // explicit addView below.
    View root = inflater.inflate(R.layout.share_panel_pdf_conversion_progress_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SharePanelPdfConversionProgressLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its ID in id, so a break reports exactly the view that was missing.
    // For example, if the ProgressBar and ConstraintLayout exist but
    // share_conversion_progress_file_name does not, id holds that ID at the break, and the
    // remaining lookups never run.
    missingId: {
      id = R.id.share_conversion_progress;
      ProgressBar shareConversionProgress = ViewBindings.findChildViewById(rootView, R.id.share_conversion_progress);
      if (shareConversionProgress == null) {
        break missingId;
      }

      id = R.id.share_conversion_progress_container;
      ConstraintLayout shareConversionProgressContainer = ViewBindings.findChildViewById(rootView, R.id.share_conversion_progress_container);
      if (shareConversionProgressContainer == null) {
        break missingId;
      }

      id = R.id.share_conversion_progress_file_name;
      TextView shareConversionProgressFileName = ViewBindings.findChildViewById(rootView, R.id.share_conversion_progress_file_name);
      if (shareConversionProgressFileName == null) {
        break missingId;
      }

      // The root is taken as this field without a lookup and without changing id. A root that is
      // not a FrameLayout fails here with ClassCastException instead of the missing-view error.
      FrameLayout shareConversionProgressLayout = (FrameLayout) rootView;

      id = R.id.share_conversion_progress_saving;
      TextView shareConversionProgressSaving = ViewBindings.findChildViewById(rootView, R.id.share_conversion_progress_saving);
      if (shareConversionProgressSaving == null) {
        break missingId;
      }

      id = R.id.share_conversion_progress_split;
      View shareConversionProgressSplit = ViewBindings.findChildViewById(rootView, R.id.share_conversion_progress_split);
      if (shareConversionProgressSplit == null) {
        break missingId;
      }

      id = R.id.share_conversion_progress_title;
      TextView shareConversionProgressTitle = ViewBindings.findChildViewById(rootView, R.id.share_conversion_progress_title);
      if (shareConversionProgressTitle == null) {
        break missingId;
      }

      id = R.id.share_conversion_saving_text_layout;
      LinearLayout shareConversionSavingTextLayout = ViewBindings.findChildViewById(rootView, R.id.share_conversion_saving_text_layout);
      if (shareConversionSavingTextLayout == null) {
        break missingId;
      }

      // Three arguments are TextViews and two are FrameLayouts, so their order must match the
      // constructor exactly; swapping two of them would compile but bind the wrong views.
      return new SharePanelPdfConversionProgressLayoutBinding((FrameLayout) rootView,
          shareConversionProgress, shareConversionProgressContainer, shareConversionProgressFileName,
          shareConversionProgressLayout, shareConversionProgressSaving, shareConversionProgressSplit,
          shareConversionProgressTitle, shareConversionSavingTextLayout);
    }
    // Converts the failing numeric ID into its resource name so the exception says which view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the views of the share_panel_toolbar_layout resource in one object, so callers reach each
 * required child through a final field instead of looking it up again. Either inflate overload
 * builds the view tree and hands its root to bind. bind finds each required child by id and throws
 * a NullPointerException naming the first one it cannot find. When every child is found, bind
 * passes them all to the private constructor. The root must be a FrameLayout.
 */
package com.norletor.iqplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norletor.iqplayer.R;

public final class SharePanelToolbarLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout exportPdfButton;

  @NonNull
  public final FrameLayout moreShareOptionsButton;

  @NonNull
  public final FrameLayout saveCopyButton;

  @NonNull
  public final LinearLayout sharePanelOptionsLayout;

  @NonNull
  public final View sharePanelPopupSplit;

  @NonNull
  public final TextView sharePanelTitle;

  @NonNull
  public final ConstraintLayout sharePanelToolbar;

  /**
   * Not looked up by id: bind casts the root itself into this field, so it is the same view that
   * getRoot returns.
   */
  @NonNull
  public final FrameLayout sharePanelToolbarLayout;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so no argument is null.
   */
  private SharePanelToolbarLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout exportPdfButton, @NonNull FrameLayout moreShareOptionsButton,
      @NonNull FrameLayout saveCopyButton, @NonNull LinearLayout sharePanelOptionsLayout,
      @NonNull View sharePanelPopupSplit, @NonNull TextView sharePanelTitle,
      @NonNull ConstraintLayout sharePanelToolbar, @NonNull FrameLayout sharePanelToolbarLayout) {
    this.rootView = rootView;
    this.exportPdfButton = exportPdfButton;
    this.moreShareOptionsButton = moreShareOptionsButton;
    this.saveCopyButton = saveCopyButton;
    this.sharePanelOptionsLayout = sharePanelOptionsLayout;
    this.sharePanelPopupSplit = sharePanelPopupSplit;
    this.sharePanelTitle = sharePanelTitle;
    this.sharePanelToolbar = sharePanelToolbar;
    this.sharePanelToolbarLayout = sharePanelToolbarLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and does not attach; the caller adds getRoot to a container if it
   * needs one.
   */
  @NonNull
  public static SharePanelToolbarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SharePanelToolbarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the parent only supplies the root's layout params.
    // Attaching is left to the explicit addView below, which keeps the inflated root, not the
    // parent that inflate returns when attaching, as the view that bind receives.
    View root = inflater.inflate(R.layout.share_panel_toolbar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SharePanelToolbarLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block holds the success path. Each failed lookup breaks out with id still set to
    // the missing view, while a complete set returns from inside, so the code after the block runs
    // only on failure.
    missingId: {
      id = R.id.export_pdf_button;
      // findChildViewById returns null when no view with this id sits under rootView; the lookups
      // run in the order below and stop at the first miss.
      FrameLayout exportPdfButton = ViewBindings.findChildViewById(rootView, id);
      if (exportPdfButton == null) {
        break missingId;
      }

      id = R.id.more_share_options_button;
      FrameLayout moreShareOptionsButton = ViewBindings.findChildViewById(rootView, id);
      if (moreShareOptionsButton == null) {
        break missingId;
      }

      id = R.id.save_copy_button;
      FrameLayout saveCopyButton = ViewBindings.findChildViewById(rootView, id);
      if (saveCopyButton == null) {
        break missingId;
      }

      id = R.id.share_panel_options_layout;
      LinearLayout sharePanelOptionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (sharePanelOptionsLayout == null) {
        break missingId;
      }

      id = R.id.share_panel_popup_split;
      View sharePanelPopupSplit = ViewBindings.findChildViewById(rootView, id);
      if (sharePanelPopupSplit == null) {
        break missingId;
      }

      id = R.id.share_panel_title;
      TextView sharePanelTitle = ViewBindings.findChildViewById(rootView, id);
      if (sharePanelTitle == null) {
        break missingId;
      }

      id = R.id.share_panel_toolbar;
      ConstraintLayout sharePanelToolbar = ViewBindings.findChildViewById(rootView, id);
      if (sharePanelToolbar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view passed to bind is not a FrameLayout.
      FrameLayout sharePanelToolbarLayout = (FrameLayout) rootView;

      return new SharePanelToolbarLayoutBinding((FrameLayout) rootView, exportPdfButton,
          moreShareOptionsButton, saveCopyButton, sharePanelOptionsLayout, sharePanelPopupSplit,
          sharePanelTitle, sharePanelToolbar, sharePanelToolbarLayout);
    }
    // getResourceName turns the int id into package:type/entry form. For example, if only the save
    // copy button is missing, the message is "Missing required view with ID:
    // com.norletor.iqplayer:id/save_copy_button"; the two buttons before it were found, and the
    // later ids were never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

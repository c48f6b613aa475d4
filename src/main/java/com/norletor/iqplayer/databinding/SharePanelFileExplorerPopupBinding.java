/*
 * Collects the views of a layout under a FrameLayout root: a title TextView, an EditText, a
 * RecyclerView, two Buttons, a plain divider View and two container layouts. inflate builds the
 * layout and hands its root to bind. bind looks up eight children by ID in a fixed order and stops
 * at the first one that is absent, throwing NullPointerException with that ID's resource name. On
 * success every field is non-null, and shareFileExplorerLayout is the root itself rather than a
 * child.
 */
package com.norletor.iqplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.norletor.iqplayer.R;

public final class SharePanelFileExplorerPopupBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout shareFileExplorerButtonsContainer;

  @NonNull
  public final Button shareFileExplorerCancelButton;

  @NonNull
  public final ConstraintLayout shareFileExplorerContainer;

  @NonNull
  public final EditText shareFileExplorerFileName;

  /**
   * Only the RecyclerView is bound here; its adapter and layout manager are not set by this class.
   */
  @NonNull
  public final RecyclerView shareFileExplorerFoldersContainer;

  /**
   * Refers to the same object as rootView. bind sets it from a cast of the root, not from a
   * lookup, so it can never be reported missing.
   */
  @NonNull
  public final FrameLayout shareFileExplorerLayout;

  @NonNull
  public final Button shareFileExplorerSaveButton;

  /**
   * Typed as a plain View, so any view class placed under this ID satisfies the lookup.
   */
  @NonNull
  public final View shareFileExplorerSplit;

  @NonNull
  public final TextView shareFileExplorerTitle;

  /**
   * Returns the same FrameLayout as getRootView and shareFileExplorerLayout, typed as a plain
   * View.
   */
  public View getRoot() {
    return getRootView();
  }

  private SharePanelFileExplorerPopupBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout shareFileExplorerButtonsContainer,
      @NonNull Button shareFileExplorerCancelButton,
      @NonNull ConstraintLayout shareFileExplorerContainer,
      @NonNull EditText shareFileExplorerFileName,
      @NonNull RecyclerView shareFileExplorerFoldersContainer,
      @NonNull FrameLayout shareFileExplorerLayout, @NonNull Button shareFileExplorerSaveButton,
      @NonNull View shareFileExplorerSplit, @NonNull TextView shareFileExplorerTitle) {
    this.rootView = rootView;
    this.shareFileExplorerButtonsContainer = shareFileExplorerButtonsContainer;
    this.shareFileExplorerCancelButton = shareFileExplorerCancelButton;
    this.shareFileExplorerContainer = shareFileExplorerContainer;
    this.shareFileExplorerFileName = shareFileExplorerFileName;
    this.shareFileExplorerFoldersContainer = shareFileExplorerFoldersContainer;
    this.shareFileExplorerLayout = shareFileExplorerLayout;
    this.shareFileExplorerSaveButton = shareFileExplorerSaveButton;
    this.shareFileExplorerSplit = shareFileExplorerSplit;
    this.shareFileExplorerTitle = shareFileExplorerTitle;
  }

  @NonNull
  public FrameLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static SharePanelFileExplorerPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SharePanelFileExplorerPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so that bind receives the layout's root. Attaching to parent happens only
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.share_panel_file_explorer_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SharePanelFileExplorerPopupBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each of the eight lookups, so after a break the error message names
    // the first ID not found. For instance, if the EditText is absent, bind stops at that check,
    // reports share_file_explorer_file_name and never looks up the Save button, divider or title.
    missingId: {
      id = R.id.share_file_explorer_buttons_container;
      LinearLayout shareFileExplorerButtonsContainer = ViewBindings.findChildViewById(rootView, R.id.share_file_explorer_buttons_container);
      if (shareFileExplorerButtonsContainer == null) {
        break missingId;
      }

      id = R.id.share_file_explorer_cancel_button;
      Button shareFileExplorerCancelButton = ViewBindings.findChildViewById(rootView, R.id.share_file_explorer_cancel_button);
      if (shareFileExplorerCancelButton == null) {
        break missingId;
      }

      id = R.id.share_file_explorer_container;
      ConstraintLayout shareFileExplorerContainer = ViewBindings.findChildViewById(rootView, R.id.share_file_explorer_container);
      if (shareFileExplorerContainer == null) {
        break missingId;
      }

      id = R.id.share_file_explorer_file_name;
      EditText shareFileExplorerFileName = ViewBindings.findChildViewById(rootView, R.id.share_file_explorer_file_name);
      if (shareFileExplorerFileName == null) {
        break missingId;
      }

      id = R.id.share_file_explorer_folders_container;
      RecyclerView shareFileExplorerFoldersContainer = ViewBindings.findChildViewById(rootView, R.id.share_file_explorer_folders_container);
      if (shareFileExplorerFoldersContainer == null) {
        break missingId;
      }

      // No lookup and no id update happen here, because the root itself serves as this field. A
      // root that is not a FrameLayout fails at this point with ClassCastException, before the
      // Save button is searched for.
      FrameLayout shareFileExplorerLayout = (FrameLayout) rootView;

      id = R.id.share_file_explorer_save_button;
      Button shareFileExplorerSaveButton = ViewBindings.findChildViewById(rootView, R.id.share_file_explorer_save_button);
      if (shareFileExplorerSaveButton == null) {
        break missingId;
      }

      id = R.id.share_file_explorer_split;
      View shareFileExplorerSplit = ViewBindings.findChildViewById(rootView, R.id.share_file_explorer_split);
      if (shareFileExplorerSplit == null) {
        break missingId;
      }

      id = R.id.share_file_explorer_title;
      TextView shareFileExplorerTitle = ViewBindings.findChildViewById(rootView, R.id.share_file_explorer_title);
      if (shareFileExplorerTitle == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and as shareFileExplorerLayout. The argument order
      // must match the constructor's parameter list, because several parameters share a type and a
      // swap would still compile.
      return new SharePanelFileExplorerPopupBinding((FrameLayout) rootView,
          shareFileExplorerButtonsContainer, shareFileExplorerCancelButton,
          shareFileExplorerContainer, shareFileExplorerFileName, shareFileExplorerFoldersContainer,
          shareFileExplorerLayout, shareFileExplorerSaveButton, shareFileExplorerSplit,
          shareFileExplorerTitle);
    }
    // Reached only after a break, so id holds the ID of a lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

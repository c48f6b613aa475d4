/*
 * Binds a layout whose ConstraintLayout root holds two ImageViews and a TextView. Either inflate
 * overload creates the view tree and passes its root to bind. bind checks that all three children
 * exist and returns a binding that keeps them in final fields. Any absent child stops binding with
 * a NullPointerException that names its resource.
 */
package com.norletor.iqplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.norletor.iqplayer.R;

public final class SharePanelFileExplorerFolderRecyclerItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView shareFileExplorerArrow;

  @NonNull
  public final ImageView shareFileExplorerFileIcon;

  /**
   * This TextView uses the same ID name, share_file_explorer_file_name, as the EditText in
   * SharePanelFileExplorerPopupBinding. Each bind searches only under its own root, so the two do
   * not collide.
   */
  @NonNull
  public final TextView shareFileExplorerFileName;

  public View getRoot() {
    return getRootView();
  }

  private SharePanelFileExplorerFolderRecyclerItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView shareFileExplorerArrow, @NonNull ImageView shareFileExplorerFileIcon,
      @NonNull TextView shareFileExplorerFileName) {
    this.rootView = rootView;
    this.shareFileExplorerArrow = shareFileExplorerArrow;
    this.shareFileExplorerFileIcon = shareFileExplorerFileIcon;
    this.shareFileExplorerFileName = shareFileExplorerFileName;
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static SharePanelFileExplorerFolderRecyclerItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SharePanelFileExplorerFolderRecyclerItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while not attaching lets the parent's LayoutParams shape the root before the
    // optional addView below.
    View root = inflater
        .inflate(R.layout.share_panel_file_explorer_folder_recycler_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SharePanelFileExplorerFolderRecyclerItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups go in the order arrow, file icon, file name, and id tracks the current one. After a
    // break, the error therefore names the first missing view; for example,
    // share_file_explorer_file_icon when only the arrow is present.
    missingId: {
      id = R.id.share_file_explorer_arrow;
      ImageView shareFileExplorerArrow = ViewBindings.findChildViewById(rootView, R.id.share_file_explorer_arrow);
      if (shareFileExplorerArrow == null) {
        break missingId;
      }

      id = R.id.share_file_explorer_file_icon;
      ImageView shareFileExplorerFileIcon = ViewBindings.findChildViewById(rootView, R.id.share_file_explorer_file_icon);
      if (shareFileExplorerFileIcon == null) {
        break missingId;
      }

      id = R.id.share_file_explorer_file_name;
      TextView shareFileExplorerFileName = ViewBindings.findChildViewById(rootView, R.id.share_file_explorer_file_name);
      if (shareFileExplorerFileName == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new SharePanelFileExplorerFolderRecyclerItemBinding((ConstraintLayout) rootView,
          shareFileExplorerArrow, shareFileExplorerFileIcon, shareFileExplorerFileName);
    }
    // The message is built only on the failure path, so a successful bind never calls
    // getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

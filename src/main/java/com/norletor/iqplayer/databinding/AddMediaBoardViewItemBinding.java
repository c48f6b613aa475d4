/*
 * Holds typed references to the views of the add_media_board_view_item layout: a ConstraintLayout
 * root, a description text view and an icon. inflate creates the view tree and passes it to bind.
 * bind looks up both children by ID and fails if either is missing.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norletor.iqplayer.R;

public final class AddMediaBoardViewItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView contentSourceDescription;

  @NonNull
  public final ImageView contentSourceIcon;

  private AddMediaBoardViewItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView contentSourceDescription, @NonNull ImageView contentSourceIcon) {
    this.rootView = rootView;
    this.contentSourceDescription = contentSourceDescription;
    this.contentSourceIcon = contentSourceIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddMediaBoardViewItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddMediaBoardViewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated without attaching and is added to the parent afterwards. This way bind
    // always gets the layout's own root, not the parent. When attachToParent is true, parent must
    // not be null.
    View root = inflater.inflate(R.layout.add_media_board_view_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddMediaBoardViewItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.content_source_description;
      TextView contentSourceDescription = ViewBindings.findChildViewById(rootView, id);
      if (contentSourceDescription == null) {
        break missingId;
      }

      id = R.id.content_source_icon;
      ImageView contentSourceIcon = ViewBindings.findChildViewById(rootView, id);
      if (contentSourceIcon == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a ConstraintLayout, or it throws
      // ClassCastException.
      return new AddMediaBoardViewItemBinding((ConstraintLayout) rootView, contentSourceDescription,
          contentSourceIcon);
    }
    // Reached only through a break, so id holds the ID that failed. getResourceName turns it into
    // a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed access to the image-search legal layout: the root, two texts for the image provider
 * and the legal notice, and a separator view. inflate builds the tree from
 * R.layout.image_search_legal_layout before calling bind. bind casts the root first, then looks up
 * the three children under it, and throws with the first missing id's resource name if any lookup
 * fails.
 */
package com.norletor.iqplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norletor.iqplayer.R;

public final class ImageSearchLegalLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView, filled from the cast in bind rather than by an id lookup.
   */
  @NonNull
  public final ConstraintLayout imageSearchLegalLayout;

  @NonNull
  public final TextView webMediaSearchPanelImageProvider;

  @NonNull
  public final TextView webMediaSearchPanelLegalNotice;

  @NonNull
  public final View webMediaSearchPanelSeparator;

  private ImageSearchLegalLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout imageSearchLegalLayout,
      @NonNull TextView webMediaSearchPanelImageProvider,
      @NonNull TextView webMediaSearchPanelLegalNotice,
      @NonNull View webMediaSearchPanelSeparator) {
    this.rootView = rootView;
    this.imageSearchLegalLayout = imageSearchLegalLayout;
    this.webMediaSearchPanelImageProvider = webMediaSearchPanelImageProvider;
    this.webMediaSearchPanelLegalNotice = webMediaSearchPanelLegalNotice;
    this.webMediaSearchPanelSeparator = webMediaSearchPanelSeparator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageSearchLegalLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageSearchLegalLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only yields LayoutParams for the root; setting attachToParent to
    // true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.image_search_legal_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageSearchLegalLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      // Cast before the lookups, so a root that is not a ConstraintLayout throws
      // ClassCastException before any child is checked.
      ConstraintLayout imageSearchLegalLayout = (ConstraintLayout) rootView;

      id = R.id.web_media_search_panel_image_provider;
      TextView webMediaSearchPanelImageProvider = ViewBindings.findChildViewById(rootView, id);
      if (webMediaSearchPanelImageProvider == null) {
        break missingId;
      }

      // Lookup order fixes which id is reported: with both the legal notice and the separator
      // missing, bind breaks here and names web_media_search_panel_legal_notice.
      id = R.id.web_media_search_panel_legal_notice;
      TextView webMediaSearchPanelLegalNotice = ViewBindings.findChildViewById(rootView, id);
      if (webMediaSearchPanelLegalNotice == null) {
        break missingId;
      }

      id = R.id.web_media_search_panel_separator;
      View webMediaSearchPanelSeparator = ViewBindings.findChildViewById(rootView, id);
      if (webMediaSearchPanelSeparator == null) {
        break missingId;
      }

      // The root is cast a second time, which cannot fail here because the same cast already
      // succeeded at the top of the block.
      return new ImageSearchLegalLayoutBinding((ConstraintLayout) rootView, imageSearchLegalLayout,
          webMediaSearchPanelImageProvider, webMediaSearchPanelLegalNotice,
          webMediaSearchPanelSeparator);
    }
    // For example, "com.norletor.iqplayer:id/web_media_search_panel_separator".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed access to one image-search result item: a FrameLayout root, an image view and a
 * progress bar. inflate builds the tree from R.layout.image_search_view_item and passes the root
 * to bind. bind looks up the image and progress views under the root, then exposes the root twice,
 * as rootView and as imageSearchViewItemContainer.
 */
package com.norletor.iqplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norletor.iqplayer.R;

public final class ImageSearchViewItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar imageItemDownloading;

  @NonNull
  public final ImageView imageSearchImageButton;

  /**
   * Same object as rootView; bind takes it from the cast root rather than looking it up by id.
   */
  @NonNull
  public final FrameLayout imageSearchViewItemContainer;

  private ImageSearchViewItemBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressBar imageItemDownloading, @NonNull ImageView imageSearchImageButton,
      @NonNull FrameLayout imageSearchViewItemContainer) {
    this.rootView = rootView;
    this.imageItemDownloading = imageItemDownloading;
    this.imageSearchImageButton = imageSearchImageButton;
    this.imageSearchViewItemContainer = imageSearchViewItemContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageSearchViewItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageSearchViewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only builds LayoutParams for the root. With attachToParent true it must
    // be non-null, or addView throws.
    View root = inflater.inflate(R.layout.image_search_view_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageSearchViewItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.image_item_downloading;
      ProgressBar imageItemDownloading = ViewBindings.findChildViewById(rootView, id);
      if (imageItemDownloading == null) {
        break missingId;
      }

      id = R.id.image_search_image_button;
      // The assignment casts to ImageView, so an ImageView or a subclass passes, and any other
      // class throws ClassCastException rather than being reported as missing.
      ImageView imageSearchImageButton = ViewBindings.findChildViewById(rootView, id);
      if (imageSearchImageButton == null) {
        break missingId;
      }

      // The FrameLayout cast follows both lookups, so a missing child is reported before a root of
      // the wrong type throws ClassCastException.
      FrameLayout imageSearchViewItemContainer = (FrameLayout) rootView;

      return new ImageSearchViewItemBinding((FrameLayout) rootView, imageItemDownloading,
          imageSearchImageButton, imageSearchViewItemContainer);
    }
    // For example, "com.norletor.iqplayer:id/image_search_image_button".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed access to the image search panel: a results RecyclerView, an error text and a bottom
 * progress bar. inflate builds the tree from R.layout.image_search_panel and passes its root to
 * bind. bind finds the three children under the root in that order and builds the binding only
 * when all three exist; otherwise it throws with the missing id's resource name.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norletor.iqplayer.R;

public final class ImageSearchPanelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar imageSearchBottomLoadingView;

  @NonNull
  public final TextView imageSearchError;

  @NonNull
  public final RecyclerView imageSearchRecyclerView;

  private ImageSearchPanelBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar imageSearchBottomLoadingView, @NonNull TextView imageSearchError,
      @NonNull RecyclerView imageSearchRecyclerView) {
    this.rootView = rootView;
    this.imageSearchBottomLoadingView = imageSearchBottomLoadingView;
    this.imageSearchError = imageSearchError;
    this.imageSearchRecyclerView = imageSearchRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageSearchPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageSearchPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the parent only supplies LayoutParams. Attaching is left to the
    // addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.image_search_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageSearchPanelBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.image_search_bottom_loading_view;
      // The assignment casts the found view to ProgressBar, so a view with this id but of another
      // class throws ClassCastException rather than being reported as missing.
      ProgressBar imageSearchBottomLoadingView = ViewBindings.findChildViewById(rootView, id);
      if (imageSearchBottomLoadingView == null) {
        break missingId;
      }

      id = R.id.image_search_error;
      TextView imageSearchError = ViewBindings.findChildViewById(rootView, id);
      if (imageSearchError == null) {
        break missingId;
      }

      id = R.id.image_search_recycler_view;
      // Checked last, so its id appears in the error only when the progress bar and the error text
      // were both found.
      RecyclerView imageSearchRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (imageSearchRecyclerView == null) {
        break missingId;
      }

      // The ConstraintLayout cast on the root happens after every lookup, so missing children are
      // reported first.
      return new ImageSearchPanelBinding((ConstraintLayout) rootView, imageSearchBottomLoadingView,
          imageSearchError, imageSearchRecyclerView);
    }
    // For example, "com.norletor.iqplayer:id/image_search_recycler_view".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

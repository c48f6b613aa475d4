/*
 * Binds the unsupported_source_activity layout, a ConstraintLayout root containing one required
 * child with id unsupported_source_error. bind finds that child, hands it to
 * CommonWarningNotificationBinding.bind and stores the result. Callers reach the child's contents
 * through unsupportedSourceError, and a missing child ends in a NullPointerException naming the
 * id.
 */
package com.norletor.iqplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norletor.iqplayer.R;

public final class UnsupportedSourceActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the nested binding rather than the raw view; the raw view was only the input to that
   * binding's bind.
   */
  @NonNull
  public final CommonWarningNotificationBinding unsupportedSourceError;

  private UnsupportedSourceActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull CommonWarningNotificationBinding unsupportedSourceError) {
    this.rootView = rootView;
    this.unsupportedSourceError = unsupportedSourceError;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UnsupportedSourceActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UnsupportedSourceActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that bind sees the inflated root; addView below attaches it when
    // asked.
    View root = inflater.inflate(R.layout.unsupported_source_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UnsupportedSourceActivityBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.unsupported_source_error;
      View unsupportedSourceError = ViewBindings.findChildViewById(rootView, id);
      if (unsupportedSourceError == null) {
        break missingId;
      }
      // The nested bind runs before this binding is built, so anything it throws propagates
      // unchanged out of this bind.
      CommonWarningNotificationBinding binding_unsupportedSourceError = CommonWarningNotificationBinding.bind(unsupportedSourceError);

      // Throws ClassCastException here when the root is not a ConstraintLayout.
      return new UnsupportedSourceActivityBinding((ConstraintLayout) rootView,
          binding_unsupportedSourceError);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

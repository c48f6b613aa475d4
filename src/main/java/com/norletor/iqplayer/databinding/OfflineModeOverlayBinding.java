/*
 * Binds the offline mode overlay layout: a ConstraintLayout root with a touch intercept View and
 * two status TextViews, one for offline and one for online. inflate builds the tree and hands it
 * to bind, which looks up the three children in order and throws an exception naming the first
 * missing ID. A built binding always holds all three views.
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

/**
 * This class allows access to the following IDs:
 * <ul>
 * <li>{@code offline_mode_touch_intercept_view}: {@link View}</li>
 * <li>{@code offline_mode_status_popup}: {@link TextView}</li>
 * <li>{@code online_mode_status_popup}: {@link TextView}</li>
 * </ul>
 * <p>
 * Generated from:
 * <ul>
 * <li>{@code offline_mode_overlay.xml}</li>
 * </ul>
 */
public final class OfflineModeOverlayBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView offlineModeStatusPopup;

  /**
   * Held as a plain View, so its lookup checks only that the ID exists.
   */
  @NonNull
  public final View offlineModeTouchInterceptView;

  @NonNull
  public final TextView onlineModeStatusPopup;

  private OfflineModeOverlayBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView offlineModeStatusPopup, @NonNull View offlineModeTouchInterceptView,
      @NonNull TextView onlineModeStatusPopup) {
    this.rootView = rootView;
    this.offlineModeStatusPopup = offlineModeStatusPopup;
    this.offlineModeTouchInterceptView = offlineModeTouchInterceptView;
    this.onlineModeStatusPopup = onlineModeStatusPopup;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OfflineModeOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OfflineModeOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached keeps the returned view as this layout's root. A given parent only
    // provides layout params unless attachToParent adds the view to it.
    View root = inflater.inflate(R.layout.offline_mode_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OfflineModeOverlayBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it naming the missing view. For example,
    // when the offline popup and intercept view exist but the online popup does not, the message
    // names the online popup ID.
    missingId: {
      id = R.id.offline_mode_status_popup;
      TextView offlineModeStatusPopup = ViewBindings.findChildViewById(rootView, id);
      if (offlineModeStatusPopup == null) {
        break missingId;
      }

      id = R.id.offline_mode_touch_intercept_view;
      View offlineModeTouchInterceptView = ViewBindings.findChildViewById(rootView, id);
      if (offlineModeTouchInterceptView == null) {
        break missingId;
      }

      id = R.id.online_mode_status_popup;
      TextView onlineModeStatusPopup = ViewBindings.findChildViewById(rootView, id);
      if (onlineModeStatusPopup == null) {
        break missingId;
      }

      return new OfflineModeOverlayBinding((ConstraintLayout) rootView, offlineModeStatusPopup,
          offlineModeTouchInterceptView, onlineModeStatusPopup);
    }
    // getResourceName gives the readable name of the failing ID for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

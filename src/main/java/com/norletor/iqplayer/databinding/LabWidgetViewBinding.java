/*
 * Gives typed access to the lab widget layout: a ClippedLayout root, a WebView, and a nested
 * warning notification wrapped in its own CommonWarningNotificationBinding. inflate builds the
 * tree from R.layout.lab_widget_view and passes the root to bind. bind checks each child in a
 * fixed order and throws with the first missing resource name.
 */
package com.norletor.iqplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norletor.iqplayer.R;
import com.norletor.iqplayer.util.android.ClippedLayout;

public final class LabWidgetViewBinding implements ViewBinding {
  @NonNull
  private final ClippedLayout rootView;

  /**
   * Holds a binding rather than a view, and its own fields give access to the views inside the
   * warning notification.
   */
  @NonNull
  public final CommonWarningNotificationBinding labWarningNotification;

  @NonNull
  public final WebView labWebView;

  private LabWidgetViewBinding(@NonNull ClippedLayout rootView,
      @NonNull CommonWarningNotificationBinding labWarningNotification,
      @NonNull WebView labWebView) {
    this.rootView = rootView;
    this.labWarningNotification = labWarningNotification;
    this.labWebView = labWebView;
  }

  @Override
  @NonNull
  public ClippedLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LabWidgetViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LabWidgetViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.lab_widget_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LabWidgetViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.lab_warning_notification;
      View labWarningNotification = ViewBindings.findChildViewById(rootView, id);
      if (labWarningNotification == null) {
        break missingId;
      }
      // The nested notification is bound before the web view lookup, so any exception from that
      // bind surfaces first and the web view is never checked.
      CommonWarningNotificationBinding binding_labWarningNotification = CommonWarningNotificationBinding.bind(labWarningNotification);

      id = R.id.lab_web_view;
      WebView labWebView = ViewBindings.findChildViewById(rootView, id);
      if (labWebView == null) {
        break missingId;
      }

      // The root is cast to ClippedLayout only after both children are bound, so a missing child
      // is reported before a wrong root type.
      return new LabWidgetViewBinding((ClippedLayout) rootView, binding_labWarningNotification,
          labWebView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

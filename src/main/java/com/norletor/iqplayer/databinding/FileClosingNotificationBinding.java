/*
 * Gives typed access to the file-closing notification layout: three buttons, a message text, an
 * indicator view and the root itself. inflate builds the tree from
 * R.layout.file_closing_notification and passes the root to bind. bind looks up the five children
 * under the root in a fixed order and builds the binding only when all of them are found. A
 * missing child makes bind throw with that child's resource name, and the first one in lookup
 * order wins.
 */
package com.norletor.iqplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norletor.iqplayer.R;

public final class FileClosingNotificationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Refers to the same object as rootView, since bind fills both from one cast, so the root is
   * reachable by this name as well as through getRoot.
   */
  @NonNull
  public final ConstraintLayout fileClosingNotification;

  @NonNull
  public final Button fileClosingNotificationCancelButton;

  @NonNull
  public final Button fileClosingNotificationDiscardButton;

  /**
   * Typed only as View, so callers get no widget-specific methods on it without casting.
   */
  @NonNull
  public final View fileClosingNotificationIndicator;

  @NonNull
  public final TextView fileClosingNotificationMessage;

  @NonNull
  public final Button fileClosingNotificationOkButton;

  private FileClosingNotificationBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout fileClosingNotification,
      @NonNull Button fileClosingNotificationCancelButton,
      @NonNull Button fileClosingNotificationDiscardButton,
      @NonNull View fileClosingNotificationIndicator,
      @NonNull TextView fileClosingNotificationMessage,
      @NonNull Button fileClosingNotificationOkButton) {
    this.rootView = rootView;
    this.fileClosingNotification = fileClosingNotification;
    this.fileClosingNotificationCancelButton = fileClosingNotificationCancelButton;
    this.fileClosingNotificationDiscardButton = fileClosingNotificationDiscardButton;
    this.fileClosingNotificationIndicator = fileClosingNotificationIndicator;
    this.fileClosingNotificationMessage = fileClosingNotificationMessage;
    this.fileClosingNotificationOkButton = fileClosingNotificationOkButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FileClosingNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's own layout_width and layout_height are dropped because the
    // inflater has no parent to build LayoutParams from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FileClosingNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here the parent only supplies LayoutParams. Attaching, when asked for, is the separate
    // addView call, which needs a non-null parent.
    View root = inflater.inflate(R.layout.file_closing_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FileClosingNotificationBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      // This cast comes before any lookup, so a root that is not a ConstraintLayout throws
      // ClassCastException even when every child is present, and no missing child is reported in
      // that case.
      ConstraintLayout fileClosingNotification = (ConstraintLayout) rootView;

      id = R.id.file_closing_notification_cancel_button;
      Button fileClosingNotificationCancelButton = ViewBindings.findChildViewById(rootView, id);
      // If the cancel and ok buttons are both absent, bind breaks here and reports
      // file_closing_notification_cancel_button.
      if (fileClosingNotificationCancelButton == null) {
        break missingId;
      }

      id = R.id.file_closing_notification_discard_button;
      Button fileClosingNotificationDiscardButton = ViewBindings.findChildViewById(rootView, id);
      if (fileClosingNotificationDiscardButton == null) {
        break missingId;
      }

      id = R.id.file_closing_notification_indicator;
      View fileClosingNotificationIndicator = ViewBindings.findChildViewById(rootView, id);
      if (fileClosingNotificationIndicator == null) {
        break missingId;
      }

      id = R.id.file_closing_notification_message;
      TextView fileClosingNotificationMessage = ViewBindings.findChildViewById(rootView, id);
      if (fileClosingNotificationMessage == null) {
        break missingId;
      }

      id = R.id.file_closing_notification_ok_button;
      Button fileClosingNotificationOkButton = ViewBindings.findChildViewById(rootView, id);
      if (fileClosingNotificationOkButton == null) {
        break missingId;
      }

      // The root is cast again here, and the same cast has already succeeded at the top of the
      // block, so this one cannot fail.
      return new FileClosingNotificationBinding((ConstraintLayout) rootView,
          fileClosingNotification, fileClosingNotificationCancelButton,
          fileClosingNotificationDiscardButton, fileClosingNotificationIndicator,
          fileClosingNotificationMessage, fileClosingNotificationOkButton);
    }
    // For example, "com.norletor.iqplayer:id/file_closing_notification_ok_button".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

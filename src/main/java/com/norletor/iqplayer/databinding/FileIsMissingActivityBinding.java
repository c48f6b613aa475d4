/*
 * Gives typed access to the views of the missing-file warning layout: two action buttons, a title
 * text, a message text, and two plain views for a divider and an indicator. inflate builds the
 * tree from R.layout.file_is_missing_activity and passes the root to bind. bind finds the six
 * children under the root in a fixed order and constructs the binding only if each is found;
 * otherwise it throws with the first missing resource name.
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

public final class FileIsMissingActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button fileNotFoundWarningNotificationActionFinish;

  @NonNull
  public final Button fileNotFoundWarningNotificationActionOpenLibrary;

  @NonNull
  public final TextView fileNotFoundWarningNotificationMessage;

  @NonNull
  public final TextView fileNotFoundWarningNotificationTitle;

  /**
   * warningDivider and warningIndicator are plain Views, so bind only checks that a view with the
   * id exists, not its widget class.
   */
  @NonNull
  public final View warningDivider;

  @NonNull
  public final View warningIndicator;

  private FileIsMissingActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button fileNotFoundWarningNotificationActionFinish,
      @NonNull Button fileNotFoundWarningNotificationActionOpenLibrary,
      @NonNull TextView fileNotFoundWarningNotificationMessage,
      @NonNull TextView fileNotFoundWarningNotificationTitle, @NonNull View warningDivider,
      @NonNull View warningIndicator) {
    this.rootView = rootView;
    this.fileNotFoundWarningNotificationActionFinish = fileNotFoundWarningNotificationActionFinish;
    this.fileNotFoundWarningNotificationActionOpenLibrary = fileNotFoundWarningNotificationActionOpenLibrary;
    this.fileNotFoundWarningNotificationMessage = fileNotFoundWarningNotificationMessage;
    this.fileNotFoundWarningNotificationTitle = fileNotFoundWarningNotificationTitle;
    this.warningDivider = warningDivider;
    this.warningIndicator = warningIndicator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FileIsMissingActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent and no attachment. The root's layout_width and layout_height are
    // dropped because the inflater has no parent to build LayoutParams from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FileIsMissingActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the inflater build LayoutParams for the root
    // without adding it, and the returned view is the layout root.
    View root = inflater.inflate(R.layout.file_is_missing_activity, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true; a null parent then throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FileIsMissingActivityBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.file_not_found_warning_notification_action_finish;
      // The assignment checks the Button type. If a view with this id exists but is not a Button,
      // the cast from the generic return throws ClassCastException instead of reporting a missing
      // view.
      Button fileNotFoundWarningNotificationActionFinish = ViewBindings.findChildViewById(rootView, id);
      if (fileNotFoundWarningNotificationActionFinish == null) {
        break missingId;
      }

      id = R.id.file_not_found_warning_notification_action_open_library;
      Button fileNotFoundWarningNotificationActionOpenLibrary = ViewBindings.findChildViewById(rootView, id);
      if (fileNotFoundWarningNotificationActionOpenLibrary == null) {
        break missingId;
      }

      id = R.id.file_not_found_warning_notification_message;
      TextView fileNotFoundWarningNotificationMessage = ViewBindings.findChildViewById(rootView, id);
      if (fileNotFoundWarningNotificationMessage == null) {
        break missingId;
      }

      id = R.id.file_not_found_warning_notification_title;
      TextView fileNotFoundWarningNotificationTitle = ViewBindings.findChildViewById(rootView, id);
      if (fileNotFoundWarningNotificationTitle == null) {
        break missingId;
      }

      // warning_divider and warning_indicator are looked up last, so when every child is absent
      // the report names the finish button, not these.
      id = R.id.warning_divider;
      View warningDivider = ViewBindings.findChildViewById(rootView, id);
      if (warningDivider == null) {
        break missingId;
      }

      id = R.id.warning_indicator;
      View warningIndicator = ViewBindings.findChildViewById(rootView, id);
      if (warningIndicator == null) {
        break missingId;
      }

      // The root cast is deferred to here, so a missing child is reported before a root of the
      // wrong type.
      return new FileIsMissingActivityBinding((ConstraintLayout) rootView,
          fileNotFoundWarningNotificationActionFinish,
          fileNotFoundWarningNotificationActionOpenLibrary, fileNotFoundWarningNotificationMessage,
          fileNotFoundWarningNotificationTitle, warningDivider, warningIndicator);
    }
    // For example, "com.norletor.iqplayer:id/warning_indicator".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

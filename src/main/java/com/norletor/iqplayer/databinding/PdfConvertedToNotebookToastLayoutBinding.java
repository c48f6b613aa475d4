/*
 * Looks up the message TextView and OK Button of a layout rooted at a LinearLayout and keeps them,
 * with that root, in final fields. inflate builds the view tree and hands its root to bind. bind
 * searches for each required child in a fixed order and either returns a filled binding or throws,
 * naming the first child it could not find.
 */
package com.norletor.iqplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.norletor.iqplayer.R;

public final class PdfConvertedToNotebookToastLayoutBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView commonNotificationInfoMessage;

  @NonNull
  public final Button commonNotificationOk;

  public View getRoot() {
    return getRootView();
  }

  private PdfConvertedToNotebookToastLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView commonNotificationInfoMessage, @NonNull Button commonNotificationOk) {
    this.rootView = rootView;
    this.commonNotificationInfoMessage = commonNotificationInfoMessage;
    this.commonNotificationOk = commonNotificationOk;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static PdfConvertedToNotebookToastLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates with no parent and never attaches, so the caller must add the returned root to a
    // hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfConvertedToNotebookToastLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pdf_converted_to_notebook_toast_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfConvertedToNotebookToastLayoutBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets any failed lookup jump straight to the error code below. id is set
    // before each lookup so that, after a break, it holds the ID that was missing. For example, if
    // the message view is found but the button is not, id ends as common_notification_ok and the
    // exception names that resource.
    missingId: {
      id = R.id.common_notification_info_message;
      TextView commonNotificationInfoMessage = ViewBindings.findChildViewById(rootView, R.id.common_notification_info_message);
      if (commonNotificationInfoMessage == null) {
        break missingId;
      }

      id = R.id.common_notification_ok;
      Button commonNotificationOk = ViewBindings.findChildViewById(rootView, R.id.common_notification_ok);
      if (commonNotificationOk == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other type fails here with ClassCastException instead
      // of the missing-view error.
      return new PdfConvertedToNotebookToastLayoutBinding((LinearLayout) rootView,
          commonNotificationInfoMessage, commonNotificationOk);
    }
    // getResourceName turns the numeric ID into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

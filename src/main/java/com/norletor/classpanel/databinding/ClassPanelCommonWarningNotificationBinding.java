/*
 * Binds the common warning notification layout, a linear layout root holding a message text plus
 * cancel and OK buttons, to one final field per view. Both inflate overloads inflate the layout
 * and pass its root to bind. bind resolves cancel, message and OK in that order and throws, naming
 * the first id it cannot find.
 */
package com.norletor.classpanel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norletor.classpanel.R;

public final class ClassPanelCommonWarningNotificationBinding implements ViewBinding {
  /**
   * Typed as LinearLayout to match the cast in bind; getRoot returns this same type.
   */
  private final LinearLayout rootView;

  public final Button classPanelNotificationCancel;

  public final TextView classPanelNotificationMessage;

  public final Button classPanelNotificationOk;

  private ClassPanelCommonWarningNotificationBinding(LinearLayout rootView,
      Button classPanelNotificationCancel, TextView classPanelNotificationMessage,
      Button classPanelNotificationOk) {
    this.rootView = rootView;
    this.classPanelNotificationCancel = classPanelNotificationCancel;
    this.classPanelNotificationMessage = classPanelNotificationMessage;
    this.classPanelNotificationOk = classPanelNotificationOk;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ClassPanelCommonWarningNotificationBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is inflated detached, so the returned view is its own root; it is added to parent
   * afterwards only when attachToParent is true.
   */
  public static ClassPanelCommonWarningNotificationBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.class_panel_common_warning_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ClassPanelCommonWarningNotificationBinding bind(View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A null from any lookup breaks here with id still set to that view, skipping the remaining
    // lookups.
    missingId: {
      id = R.id.class_panel_notification_cancel;
      Button classPanelNotificationCancel = ViewBindings.findChildViewById(rootView, id);
      if (classPanelNotificationCancel == null) {
        break missingId;
      }

      id = R.id.class_panel_notification_message;
      TextView classPanelNotificationMessage = ViewBindings.findChildViewById(rootView, id);
      if (classPanelNotificationMessage == null) {
        break missingId;
      }

      id = R.id.class_panel_notification_ok;
      Button classPanelNotificationOk = ViewBindings.findChildViewById(rootView, id);
      if (classPanelNotificationOk == null) {
        break missingId;
      }

      // Casting the root to LinearLayout throws ClassCastException if the layout's top view is of
      // another type.
      return new ClassPanelCommonWarningNotificationBinding((LinearLayout) rootView,
          classPanelNotificationCancel, classPanelNotificationMessage, classPanelNotificationOk);
    }
    // With the OK button missing, for instance, the message ends in
    // package:id/class_panel_notification_ok.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

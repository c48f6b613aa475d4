/*
 * Binds the class_panel_view layout, a ConstraintLayout whose four required children are each
 * wrapped at once in their own nested binding. Only those bindings are kept, so callers reach
 * inner views through two levels of fields. Both inflate overloads build the tree and defer to
 * bind.
 */
package com.norletor.classpanel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norletor.classpanel.R;

public final class ClassPanelViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ClassPanelCollaborationStatusBarViewBinding classPanelCollaborativeStatusBarView;

  @NonNull
  public final ClassPanelCommonWarningNotificationBinding classPanelInternetRequirementNotification;

  @NonNull
  public final ClassPanelNoNetworkViewBinding classPanelNoNetworkView;

  @NonNull
  public final ClassPanelWithNetworkViewBinding classPanelWithNetworkView;

  /**
   * Private, and reached only from bind after every lookup succeeds, so all four nested bindings
   * are always present.
   */
  private ClassPanelViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ClassPanelCollaborationStatusBarViewBinding classPanelCollaborativeStatusBarView,
      @NonNull ClassPanelCommonWarningNotificationBinding classPanelInternetRequirementNotification,
      @NonNull ClassPanelNoNetworkViewBinding classPanelNoNetworkView,
      @NonNull ClassPanelWithNetworkViewBinding classPanelWithNetworkView) {
    this.rootView = rootView;
    this.classPanelCollaborativeStatusBarView = classPanelCollaborativeStatusBarView;
    this.classPanelInternetRequirementNotification = classPanelInternetRequirementNotification;
    this.classPanelNoNetworkView = classPanelNoNetworkView;
    this.classPanelWithNetworkView = classPanelWithNetworkView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the root gets no container layout params and is not
   * attached.
   */
  @NonNull
  public static ClassPanelViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ClassPanelViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here, and addView does the attaching afterwards.
    // Passing attachToParent as true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.class_panel_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClassPanelViewBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block so its ID can be reported.
    int id;
    // Lookups and nested binds alternate in this order. If a nested bind throws, its exception
    // propagates before any later ID here is searched. For example, a failure while binding the
    // status bar means class_panel_no_network_view is never looked up.
    missingId: {
      id = R.id.class_panel_collaborative_status_bar_view;
      View classPanelCollaborativeStatusBarView = ViewBindings.findChildViewById(rootView, id);
      if (classPanelCollaborativeStatusBarView == null) {
        break missingId;
      }
      // The view found under this ID becomes the root the nested binding works from, so that
      // binding's views must lie beneath it.
      ClassPanelCollaborationStatusBarViewBinding binding_classPanelCollaborativeStatusBarView = ClassPanelCollaborationStatusBarViewBinding.bind(classPanelCollaborativeStatusBarView);

      id = R.id.class_panel_internet_requirement_notification;
      View classPanelInternetRequirementNotification = ViewBindings.findChildViewById(rootView, id);
      if (classPanelInternetRequirementNotification == null) {
        break missingId;
      }
      ClassPanelCommonWarningNotificationBinding binding_classPanelInternetRequirementNotification = ClassPanelCommonWarningNotificationBinding.bind(classPanelInternetRequirementNotification);

      id = R.id.class_panel_no_network_view;
      View classPanelNoNetworkView = ViewBindings.findChildViewById(rootView, id);
      if (classPanelNoNetworkView == null) {
        break missingId;
      }
      ClassPanelNoNetworkViewBinding binding_classPanelNoNetworkView = ClassPanelNoNetworkViewBinding.bind(classPanelNoNetworkView);

      id = R.id.class_panel_with_network_view;
      View classPanelWithNetworkView = ViewBindings.findChildViewById(rootView, id);
      if (classPanelWithNetworkView == null) {
        break missingId;
      }
      ClassPanelWithNetworkViewBinding binding_classPanelWithNetworkView = ClassPanelWithNetworkViewBinding.bind(classPanelWithNetworkView);

      // The cast throws ClassCastException if bind was given a view that is not a
      // ConstraintLayout.
      return new ClassPanelViewBinding((ConstraintLayout) rootView,
          binding_classPanelCollaborativeStatusBarView,
          binding_classPanelInternetRequirementNotification, binding_classPanelNoNetworkView,
          binding_classPanelWithNetworkView);
    }
    // getResourceName turns the int into a "package:id/entry" name, so the message identifies the
    // missing entry rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

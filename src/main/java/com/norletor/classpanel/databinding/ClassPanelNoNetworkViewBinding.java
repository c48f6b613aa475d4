/*
 * Binds the class_panel_no_network_view layout: three RippleEffectButton children, a description
 * TextView and the ConstraintLayout root are found once and kept in final fields. The two inflate
 * overloads differ only in whether a parent supplies layout params and receives the view. Both end
 * in bind, which verifies the four ids in a fixed order and throws a NullPointerException naming
 * the first one absent. A returned holder therefore never has a null field.
 */
package com.norletor.classpanel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norletor.classpanel.R;
import com.norletor.commonplayer.view.RippleEffectButton;

public final class ClassPanelNoNetworkViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RippleEffectButton classPanelNoNetworkCancelButton;

  @NonNull
  public final TextView classPanelNoNetworkDescription;

  @NonNull
  public final RippleEffectButton classPanelNoNetworkEthernetButton;

  @NonNull
  public final RippleEffectButton classPanelNoNetworkWifiButton;

  /**
   * The three RippleEffectButton parameters share a type, so their order in bind's call must match
   * this signature. A swap would compile and put buttons in the wrong fields.
   */
  private ClassPanelNoNetworkViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull RippleEffectButton classPanelNoNetworkCancelButton,
      @NonNull TextView classPanelNoNetworkDescription,
      @NonNull RippleEffectButton classPanelNoNetworkEthernetButton,
      @NonNull RippleEffectButton classPanelNoNetworkWifiButton) {
    this.rootView = rootView;
    this.classPanelNoNetworkCancelButton = classPanelNoNetworkCancelButton;
    this.classPanelNoNetworkDescription = classPanelNoNetworkDescription;
    this.classPanelNoNetworkEthernetButton = classPanelNoNetworkEthernetButton;
    this.classPanelNoNetworkWifiButton = classPanelNoNetworkWifiButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ClassPanelNoNetworkViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ClassPanelNoNetworkViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so this returns the layout root itself. parent must be non-null if
    // attachToParent is true, because addView is called on it.
    View root = inflater.inflate(R.layout.class_panel_no_network_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClassPanelNoNetworkViewBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run cancel button, description, ethernet button, wifi button; if several are
    // missing, only the first in that order is reported.
    missingId: {
      id = R.id.class_panel_no_network_cancel_button;
      RippleEffectButton classPanelNoNetworkCancelButton = ViewBindings
          .findChildViewById(rootView, id);
      if (classPanelNoNetworkCancelButton == null) {
        break missingId;
      }

      id = R.id.class_panel_no_network_description;
      TextView classPanelNoNetworkDescription = ViewBindings.findChildViewById(rootView, id);
      if (classPanelNoNetworkDescription == null) {
        break missingId;
      }

      id = R.id.class_panel_no_network_ethernet_button;
      RippleEffectButton classPanelNoNetworkEthernetButton = ViewBindings
          .findChildViewById(rootView, id);
      if (classPanelNoNetworkEthernetButton == null) {
        break missingId;
      }

      id = R.id.class_panel_no_network_wifi_button;
      RippleEffectButton classPanelNoNetworkWifiButton = ViewBindings
          .findChildViewById(rootView, id);
      if (classPanelNoNetworkWifiButton == null) {
        break missingId;
      }

      // Only reachable once every lookup returned a view; the root must be a ConstraintLayout or
      // this cast throws.
      return new ClassPanelNoNetworkViewBinding((ConstraintLayout) rootView,
          classPanelNoNetworkCancelButton, classPanelNoNetworkDescription,
          classPanelNoNetworkEthernetButton, classPanelNoNetworkWifiButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

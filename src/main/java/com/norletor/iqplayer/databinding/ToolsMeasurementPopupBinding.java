/*
 * Holds typed references to a popup layout whose root is a LinearLayout holding four menu items,
 * each wrapped in its own CommonPopupMenuItemBinding. Both inflate overloads end in bind, and
 * callers can also pass an existing view to bind directly. bind looks up the four children by ID
 * in a fixed order and builds the binding only when every one is found.
 */
package com.norletor.iqplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norletor.iqplayer.R;

public final class ToolsMeasurementPopupBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CommonPopupMenuItemBinding measurementToolsClockItem;

  @NonNull
  public final CommonPopupMenuItemBinding measurementToolsGeodreieckItem;

  @NonNull
  public final CommonPopupMenuItemBinding measurementToolsProtractorItem;

  @NonNull
  public final CommonPopupMenuItemBinding measurementToolsRulerItem;

  /**
   * Private, so instances only come from bind, after all four children have been found and bound.
   */
  private ToolsMeasurementPopupBinding(@NonNull LinearLayout rootView,
      @NonNull CommonPopupMenuItemBinding measurementToolsClockItem,
      @NonNull CommonPopupMenuItemBinding measurementToolsGeodreieckItem,
      @NonNull CommonPopupMenuItemBinding measurementToolsProtractorItem,
      @NonNull CommonPopupMenuItemBinding measurementToolsRulerItem) {
    this.rootView = rootView;
    this.measurementToolsClockItem = measurementToolsClockItem;
    this.measurementToolsGeodreieckItem = measurementToolsGeodreieckItem;
    this.measurementToolsProtractorItem = measurementToolsProtractorItem;
    this.measurementToolsRulerItem = measurementToolsRulerItem;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolsMeasurementPopupBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attaching, so the root view is returned detached and gets no
    // layout parameters from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolsMeasurementPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; attaching is done by hand below. attachToParent set to true
    // needs a non-null parent, because addView is called on it.
    View root = inflater.inflate(R.layout.tools_measurement_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolsMeasurementPopupBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child view that is missing.
    int id;
    missingId: {
      // id is assigned before each lookup so that, after a break, it still holds the ID that was
      // not found. For example, if the clock item is found but the geodreieck item is not, id
      // holds the geodreieck ID when the block exits.
      id = R.id.measurement_tools_clock_item;
      View measurementToolsClockItem = rootView.findViewById(id);
      if (measurementToolsClockItem == null) {
        break missingId;
      }
      CommonPopupMenuItemBinding binding_measurementToolsClockItem = CommonPopupMenuItemBinding.bind(measurementToolsClockItem);

      id = R.id.measurement_tools_geodreieck_item;
      View measurementToolsGeodreieckItem = rootView.findViewById(id);
      if (measurementToolsGeodreieckItem == null) {
        break missingId;
      }
      CommonPopupMenuItemBinding binding_measurementToolsGeodreieckItem = CommonPopupMenuItemBinding.bind(measurementToolsGeodreieckItem);

      id = R.id.measurement_tools_protractor_item;
      View measurementToolsProtractorItem = rootView.findViewById(id);
      if (measurementToolsProtractorItem == null) {
        break missingId;
      }
      CommonPopupMenuItemBinding binding_measurementToolsProtractorItem = CommonPopupMenuItemBinding.bind(measurementToolsProtractorItem);

      id = R.id.measurement_tools_ruler_item;
      View measurementToolsRulerItem = rootView.findViewById(id);
      if (measurementToolsRulerItem == null) {
        break missingId;
      }
      CommonPopupMenuItemBinding binding_measurementToolsRulerItem = CommonPopupMenuItemBinding.bind(measurementToolsRulerItem);

      // The cast requires the passed root to be a LinearLayout; any other view type throws
      // ClassCastException here.
      return new ToolsMeasurementPopupBinding((LinearLayout) rootView,
          binding_measurementToolsClockItem, binding_measurementToolsGeodreieckItem,
          binding_measurementToolsProtractorItem, binding_measurementToolsRulerItem);
    }
    // getResourceName turns the numeric ID into its package:type/entry name, so the exception
    // message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

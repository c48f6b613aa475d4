/*
 * Wraps the developer_options_view layout in a typed holder, so callers get each named child view
 * as a final field instead of looking it up by id. Callers either inflate the layout through one
 * of the inflate overloads or pass an already inflated root to bind, and both paths end in bind.
 * bind looks every id up under the root in a fixed order and throws at the first one not found.
 * Only when all are present does it build the binding through the private constructor. The object
 * holds no state beyond these view references and the root that getRoot returns.
 */
package com.norletor.iqplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norletor.iqplayer.R;

/**
 * Instances come only from bind, because the constructor is private. The fields are set once there
 * and never reassigned, so a binding stays tied to the one view tree it was built from. Holding a
 * binding keeps that whole tree reachable, root included.
 */
public final class DeveloperOptionsViewBinding implements ViewBinding {
  /**
   * Root of the bound tree. bind casts the view it receives to ConstraintLayout, and does so only
   * after every child id has been found, so a root of another class fails with ClassCastException
   * at that last step.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public view field below is non-null once the object exists, because bind returns a
   * binding only after each lookup succeeded; callers need no null checks. The declared type is
   * the class the binding expects for that id, and a view of an unrelated class under the same id
   * makes bind throw ClassCastException instead of returning a binding.
   */
  @NonNull
  public final TextView alwaysErrorInjectionDescription;

  @NonNull
  public final TextView crashTestingTitle;

  @NonNull
  public final Button developerOptionsAccessTokenErrorButton;

  @NonNull
  public final CheckBox developerOptionsAccessTokenErrorCheckbox;

  @NonNull
  public final Button developerOptionsAccountIdErrorButton;

  @NonNull
  public final CheckBox developerOptionsAccountIdErrorCheckbox;

  @NonNull
  public final Button developerOptionsContentIdErrorButton;

  @NonNull
  public final CheckBox developerOptionsContentIdErrorCheckbox;

  /**
   * Containers are found by id under the root the same way as leaf views. The binding therefore
   * does not depend on which container a view sits in, and moving a view between containers in the
   * layout needs no change here as long as its id stays under the root.
   */
  @NonNull
  public final ConstraintLayout developerOptionsCrashPanel;

  @NonNull
  public final Button developerOptionsEraseByTouchButton;

  @NonNull
  public final ConstraintLayout developerOptionsErrorInjectionPanel;

  @NonNull
  public final Button developerOptionsInkByTouchButton;

  @NonNull
  public final ConstraintLayout developerOptionsInkPanel;

  @NonNull
  public final LinearLayout developerOptionsLabPanel;

  @NonNull
  public final Button developerOptionsLogSmartId;

  @NonNull
  public final Button developerOptionsManagedCrashButton;

  @NonNull
  public final Button developerOptionsNativeCrashButton;

  @NonNull
  public final Button developerOptionsNonFatalButton;

  @NonNull
  public final Button developerOptionsPanZoomButton;

  @NonNull
  public final Button developerOptionsSetStaticLabSubdomain;

  /**
   * The EditText fields expose the live widgets, so reading their text gives whatever is typed at
   * that moment; the binding keeps no copy of any input.
   */
  @NonNull
  public final EditText developerOptionsSmartIdDownloadCsid;

  @NonNull
  public final TextView developerOptionsSmartIdDownloadCsidHint;

  @NonNull
  public final ImageButton developerOptionsSmartIdDownloadImage;

  @NonNull
  public final TextView developerOptionsSmartIdDownloadTitle;

  @NonNull
  public final LinearLayout developerOptionsSmartIdPanel;

  @NonNull
  public final TextView developerOptionsSmartIdTitle;

  @NonNull
  public final EditText developerOptionsStaticLabSubdomain;

  @NonNull
  public final TextView developerOptionsTitle;

  @NonNull
  public final LinearLayout developerOptionsWidgetsAndLabPanel;

  @NonNull
  public final CheckBox developerOptionsWidgetsGridToggle;

  @NonNull
  public final CheckBox developerOptionsWidgetsHitpathToggle;

  @NonNull
  public final LinearLayout developerOptionsWidgetsPanel;

  @NonNull
  public final CheckBox developerOptionsWidgetsTouchTrailToggle;

  @NonNull
  public final Button developerOptionsWifiOff;

  @NonNull
  public final Button developerOptionsWifiOn;

  @NonNull
  public final LinearLayout developerOptionsWifiPanel;

  @NonNull
  public final Button developerOptionsWmbErrorButton;

  @NonNull
  public final CheckBox developerOptionsWmbErrorCheckbox;

  @NonNull
  public final Button developerOptionsZoomOff;

  @NonNull
  public final Button developerOptionsZoomOn;

  @NonNull
  public final LinearLayout developerOptionsZoomPanel;

  @NonNull
  public final TextView errorInjectionTitle;

  @NonNull
  public final TextView inkByTouchTitle;

  @NonNull
  public final TextView singleErrorInjectionDescription;

  /**
   * Takes every view in the same order that bind passes them. Many neighbouring parameters share a
   * type (several TextView, Button and CheckBox in a row), so swapping two of the same type still
   * compiles but wires one field to the other's view. Keep the parameter list, the assignments
   * below and the call in bind in step when adding or removing a view.
   */
  private DeveloperOptionsViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView alwaysErrorInjectionDescription, @NonNull TextView crashTestingTitle,
      @NonNull Button developerOptionsAccessTokenErrorButton,
      @NonNull CheckBox developerOptionsAccessTokenErrorCheckbox,
      @NonNull Button developerOptionsAccountIdErrorButton,
      @NonNull CheckBox developerOptionsAccountIdErrorCheckbox,
      @NonNull Button developerOptionsContentIdErrorButton,
      @NonNull CheckBox developerOptionsContentIdErrorCheckbox,
      @NonNull ConstraintLayout developerOptionsCrashPanel,
      @NonNull Button developerOptionsEraseByTouchButton,
      @NonNull ConstraintLayout developerOptionsErrorInjectionPanel,
      @NonNull Button developerOptionsInkByTouchButton,
      @NonNull ConstraintLayout developerOptionsInkPanel,
      @NonNull LinearLayout developerOptionsLabPanel, @NonNull Button developerOptionsLogSmartId,
      @NonNull Button developerOptionsManagedCrashButton,
      @NonNull Button developerOptionsNativeCrashButton,
      @NonNull Button developerOptionsNonFatalButton, @NonNull Button developerOptionsPanZoomButton,
      @NonNull Button developerOptionsSetStaticLabSubdomain,
      @NonNull EditText developerOptionsSmartIdDownloadCsid,
      @NonNull TextView developerOptionsSmartIdDownloadCsidHint,
      @NonNull ImageButton developerOptionsSmartIdDownloadImage,
      @NonNull TextView developerOptionsSmartIdDownloadTitle,
      @NonNull LinearLayout developerOptionsSmartIdPanel,
      @NonNull TextView developerOptionsSmartIdTitle,
      @NonNull EditText developerOptionsStaticLabSubdomain,
      @NonNull TextView developerOptionsTitle,
      @NonNull LinearLayout developerOptionsWidgetsAndLabPanel,
      @NonNull CheckBox developerOptionsWidgetsGridToggle,
      @NonNull CheckBox developerOptionsWidgetsHitpathToggle,
      @NonNull LinearLayout developerOptionsWidgetsPanel,
      @NonNull CheckBox developerOptionsWidgetsTouchTrailToggle,
      @NonNull Button developerOptionsWifiOff, @NonNull Button developerOptionsWifiOn,
      @NonNull LinearLayout developerOptionsWifiPanel,
      @NonNull Button developerOptionsWmbErrorButton,
      @NonNull CheckBox developerOptionsWmbErrorCheckbox, @NonNull Button developerOptionsZoomOff,
      @NonNull Button developerOptionsZoomOn, @NonNull LinearLayout developerOptionsZoomPanel,
      @NonNull TextView errorInjectionTitle, @NonNull TextView inkByTouchTitle,
      @NonNull TextView singleErrorInjectionDescription) {
    // Plain assignments with no checks; the non-null guarantee comes from bind, not from here.
    this.rootView = rootView;
    this.alwaysErrorInjectionDescription = alwaysErrorInjectionDescription;
    this.crashTestingTitle = crashTestingTitle;
    this.developerOptionsAccessTokenErrorButton = developerOptionsAccessTokenErrorButton;
    this.developerOptionsAccessTokenErrorCheckbox = developerOptionsAccessTokenErrorCheckbox;
    this.developerOptionsAccountIdErrorButton = developerOptionsAccountIdErrorButton;
    this.developerOptionsAccountIdErrorCheckbox = developerOptionsAccountIdErrorCheckbox;
    this.developerOptionsContentIdErrorButton = developerOptionsContentIdErrorButton;
    this.developerOptionsContentIdErrorCheckbox = developerOptionsContentIdErrorCheckbox;
    this.developerOptionsCrashPanel = developerOptionsCrashPanel;
    this.developerOptionsEraseByTouchButton = developerOptionsEraseByTouchButton;
    this.developerOptionsErrorInjectionPanel = developerOptionsErrorInjectionPanel;
    this.developerOptionsInkByTouchButton = developerOptionsInkByTouchButton;
    this.developerOptionsInkPanel = developerOptionsInkPanel;
    this.developerOptionsLabPanel = developerOptionsLabPanel;
    this.developerOptionsLogSmartId = developerOptionsLogSmartId;
    this.developerOptionsManagedCrashButton = developerOptionsManagedCrashButton;
    this.developerOptionsNativeCrashButton = developerOptionsNativeCrashButton;
    this.developerOptionsNonFatalButton = developerOptionsNonFatalButton;
    this.developerOptionsPanZoomButton = developerOptionsPanZoomButton;
    this.developerOptionsSetStaticLabSubdomain = developerOptionsSetStaticLabSubdomain;
    this.developerOptionsSmartIdDownloadCsid = developerOptionsSmartIdDownloadCsid;
    this.developerOptionsSmartIdDownloadCsidHint = developerOptionsSmartIdDownloadCsidHint;
    this.developerOptionsSmartIdDownloadImage = developerOptionsSmartIdDownloadImage;
    this.developerOptionsSmartIdDownloadTitle = developerOptionsSmartIdDownloadTitle;
    this.developerOptionsSmartIdPanel = developerOptionsSmartIdPanel;
    this.developerOptionsSmartIdTitle = developerOptionsSmartIdTitle;
    this.developerOptionsStaticLabSubdomain = developerOptionsStaticLabSubdomain;
    this.developerOptionsTitle = developerOptionsTitle;
    this.developerOptionsWidgetsAndLabPanel = developerOptionsWidgetsAndLabPanel;
    this.developerOptionsWidgetsGridToggle = developerOptionsWidgetsGridToggle;
    this.developerOptionsWidgetsHitpathToggle = developerOptionsWidgetsHitpathToggle;
    this.developerOptionsWidgetsPanel = developerOptionsWidgetsPanel;
    this.developerOptionsWidgetsTouchTrailToggle = developerOptionsWidgetsTouchTrailToggle;
    this.developerOptionsWifiOff = developerOptionsWifiOff;
    this.developerOptionsWifiOn = developerOptionsWifiOn;
    this.developerOptionsWifiPanel = developerOptionsWifiPanel;
    this.developerOptionsWmbErrorButton = developerOptionsWmbErrorButton;
    this.developerOptionsWmbErrorCheckbox = developerOptionsWmbErrorCheckbox;
    this.developerOptionsZoomOff = developerOptionsZoomOff;
    this.developerOptionsZoomOn = developerOptionsZoomOn;
    this.developerOptionsZoomPanel = developerOptionsZoomPanel;
    this.errorInjectionTitle = errorInjectionTitle;
    this.inkByTouchTitle = inkByTouchTitle;
    this.singleErrorInjectionDescription = singleErrorInjectionDescription;
  }

  /**
   * Overrides ViewBinding.getRoot with the narrower ConstraintLayout return type, so callers
   * needing constraint-specific calls need no cast. It returns the same view that was passed to
   * bind or produced by inflate.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, LayoutInflater creates no layout parameters for the root, so the root
   * element's layout_ attributes in the XML are not applied; the container it is later added to
   * supplies its own.
   */
  @NonNull
  public static DeveloperOptionsViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes attachToParent as false, so the null parent is never dereferenced by the addView
    // branch.
    return inflate(inflater, null, false);
  }

  /**
   * A given parent is used only to build layout parameters for the root, while inflate is always
   * told not to attach. Passing attachToParent as true requires a non-null parent, since the view
   * is then added by hand with addView.
   */
  @NonNull
  public static DeveloperOptionsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false here matters: with true, LayoutInflater.inflate returns the parent instead of the
    // new root, and bind would then search under the parent and cast the parent to
    // ConstraintLayout.
    View root = inflater.inflate(R.layout.developer_options_view, parent, false);
    if (attachToParent) {
      // addView places the root as the last child of parent, keeping the layout parameters
      // generated from parent during inflation.
      parent.addView(root);
    }
    // bind runs after attaching, so when an id is missing the root is already inside parent when
    // the exception propagates, and the caller gets no binding.
    return bind(root);
  }

  /**
   * Accepts any view whose tree holds the layout's ids, whether inflated here or elsewhere or
   * already in a window; it only looks views up and inflates nothing. It fails with
   * NullPointerException for a missing id, or with ClassCastException when a found view or the
   * root is not of the expected class.
   */
  @NonNull
  public static DeveloperOptionsViewBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names that view.
    int id;
    // The labelled block lets each lookup leave with a single break to the shared error path after
    // it, instead of repeating the throw after every check; a normal run ends at the return inside
    // the block.
    missingId: {
      // Lookups run in the listed order and only the first absent id is reported. If both
      // crash_testing_title and ink_by_touch_title were absent, the checks stop at
      // crash_testing_title, the second lookup, and the later lookups never run.
      id = R.id.always_error_injection_description;
      // findChildViewById is generic in its return type, so the cast to TextView happens at this
      // assignment; a view of another class with this id throws ClassCastException here, before
      // the null check is reached.
      TextView alwaysErrorInjectionDescription = ViewBindings.findChildViewById(rootView, id);
      if (alwaysErrorInjectionDescription == null) {
        break missingId;
      }

      id = R.id.crash_testing_title;
      TextView crashTestingTitle = ViewBindings.findChildViewById(rootView, id);
      if (crashTestingTitle == null) {
        break missingId;
      }

      id = R.id.developer_options_access_token_error_button;
      Button developerOptionsAccessTokenErrorButton = ViewBindings.findChildViewById(rootView, id);
      if (developerOptionsAccessTokenErrorButton == null) {
        break missingId;
      }

      id = R.id.developer_options_access_token_error_checkbox;
      CheckBox developerOptionsAccessTokenErrorCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (developerOptionsAccessTokenErrorCheckbox == null) {
        break missingId;
      }

      id = R.id.developer_options_account_id_error_button;
      Button developerOptionsAccountIdErrorButton = ViewBindings.findChildViewById(rootView, id);
      if (developerOptionsAccountIdErrorButton == null) {
        break missingId;
      }

      id = R.id.developer_options_account_id_error_checkbox;
      CheckBox developerOptionsAccountIdErrorCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (developerOptionsAccountIdErrorCheckbox == null) {
        break missingId;
      }

      id = R.id.developer_options_content_id_error_button;
      Button developerOptionsContentIdErrorButton = ViewBindings.findChildViewById(rootView, id);
      if (developerOptionsContentIdErrorButton == null) {
        break missingId;
      }

      id = R.id.developer_options_content_id_error_checkbox;
      CheckBox developerOptionsContentIdErrorCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (developerOptionsContentIdErrorCheckbox == null) {
        break missingId;
      }

      // A container is required like any other view. Removing it from the layout while keeping its
      // children still fails here unless this lookup, its field and its constructor parameter are
      // removed too.
      id = R.id.developer_options_crash_panel;
      ConstraintLayout developerOptionsCrashPanel = ViewBindings.findChildViewById(rootView, id);
      if (developerOptionsCrashPanel == null) {
        break missingId;
      }

      id = R.id.developer_options_erase_by_touch_button;
      Button developerOptionsEraseByTouchButton = ViewBindings.findChildViewById(rootView, id);
      if (developerOptionsEraseByTouchButton == null) {
        break missingId;
      }

      id = R.id.developer_options_error_injection_panel;
      ConstraintLayout developerOptionsErrorInjectionPanel = ViewBindings.findChildViewById(rootView, id);
      if (developerOptionsErrorInjectionPanel == null) {
        break missingId;
      }

      id = R.id.developer_options_ink_by_touch_button;
      Button developerOptionsInkByTouchButton = ViewBindings.findChildViewById(rootView, id);
      if (developerOptionsInkByTouchButton == null) {
        break missingId;
      }

      id = R.id.developer_options_ink_panel;
      ConstraintLayout developerOptionsInkPanel = ViewBindings.findChildViewById(rootView, id);
      if (developerOptionsInkPanel == null) {
        break missingId;
      }

      id = R.id.developer_options_lab_panel;
      LinearLayout developerOptionsLabPanel = ViewBindings.findChildViewById(rootView, id);
      if (developerOptionsLabPanel == null) {
        break missingId;
      }

      id = R.id.developer_options_log_smart_id;
      Button developerOptionsLogSmartId = ViewBindings.findChildViewById(rootView, id);
      if (developerOptionsLogSmartId == null) {
        break missingId;
      }

      id = R.id.developer_options_managed_crash_button;
      Button developerOptionsManagedCrashButton = ViewBindings.findChildViewById(rootView, id);
      if (developerOptionsManagedCrashButton == null) {
        break missingId;
      }

      id = R.id.developer_options_native_crash_button;
      Button developerOptionsNativeCrashButton = ViewBindings.findChildViewById(rootView, id);
      if (developerOptionsNativeCrashButton == null) {
        break missingId;
      }

      id = R.id.developer_options_non_fatal_button;
      Button developerOptionsNonFatalButton = ViewBindings.findChildViewById(rootView, id);
      if (developerOptionsNonFatalButton == null) {
        break missingId;
      }

      id = R.id.developer_options_pan_zoom_button;
      Button developerOptionsPanZoomButton = ViewBindings.findChildViewById(rootView, id);
      if (developerOptionsPanZoomButton == null) {
        break missingId;
      }

      id = R.id.developer_options_set_static_lab_subdomain;
      Button developerOptionsSetStaticLabSubdomain = ViewBindings.findChildViewById(rootView, id);
      if (developerOptionsSetStaticLabSubdomain == null) {
        break missingId;
      }

      // Because checks stop at the first absence, an id this far down is examined only once every
      // earlier one is found; fixing one reported id can therefore expose the next missing one on
      // the following run.
      id = R.id.developer_options_smart_id_download_csid;
      EditText developerOptionsSmartIdDownloadCsid = ViewBindings.findChildViewById(rootView, id);
      if (developerOptionsSmartIdDownloadCsid == null) {
        break missingId;
      }

      id = R.id.developer_options_smart_id_download_csid_hint;
      TextView developerOptionsSmartIdDownloadCsidHint = ViewBindings.findChildViewById(rootView, id);
      if (developerOptionsSmartIdDownloadCsidHint == null) {
        break missingId;
      }

      // ImageButton does not extend Button, so this id needs an ImageButton or a subclass in the
      // layout; a Button here throws ClassCastException at this assignment.
      id = R.id.developer_options_smart_id_download_image;
      ImageButton developerOptionsSmartIdDownloadImage = ViewBindings.findChildViewById(rootView, id);
      if (developerOptionsSmartIdDownloadImage == null) {
        break missingId;
      }

      id = R.id.developer_options_smart_id_download_title;
      TextView developerOptionsSmartIdDownloadTitle = ViewBindings.findChildViewById(rootView, id);
      if (developerOptionsSmartIdDownloadTitle == null) {
        break missingId;
      }

      id = R.id.developer_options_smart_id_panel;
      LinearLayout developerOptionsSmartIdPanel = ViewBindings.findChildViewById(rootView, id);
      if (developerOptionsSmartIdPanel == null) {
        break missingId;
      }

      id = R.id.developer_options_smart_id_title;
      TextView developerOptionsSmartIdTitle = ViewBindings.findChildViewById(rootView, id);
      if (developerOptionsSmartIdTitle == null) {
        break missingId;
      }

      id = R.id.developer_options_static_lab_subdomain;
      EditText developerOptionsStaticLabSubdomain = ViewBindings.findChildViewById(rootView, id);
      if (developerOptionsStaticLabSubdomain == null) {
        break missingId;
      }

      id = R.id.developer_options_title;
      TextView developerOptionsTitle = ViewBindings.findChildViewById(rootView, id);
      if (developerOptionsTitle == null) {
        break missingId;
      }

      id = R.id.developer_options_widgets_and_lab_panel;
      LinearLayout developerOptionsWidgetsAndLabPanel = ViewBindings.findChildViewById(rootView, id);
      if (developerOptionsWidgetsAndLabPanel == null) {
        break missingId;
      }

      // The toggles are typed as CheckBox, so a Switch or ToggleButton under this id would fail
      // the cast, since neither extends CheckBox even though all three are CompoundButton
      // subclasses.
      id = R.id.developer_options_widgets_grid_toggle;
      CheckBox developerOptionsWidgetsGridToggle = ViewBindings.findChildViewById(rootView, id);
      if (developerOptionsWidgetsGridToggle == null) {
        break missingId;
      }

      id = R.id.developer_options_widgets_hitpath_toggle;
      CheckBox developerOptionsWidgetsHitpathToggle = ViewBindings.findChildViewById(rootView, id);
      if (developerOptionsWidgetsHitpathToggle == null) {
        break missingId;
      }

      id = R.id.developer_options_widgets_panel;
      LinearLayout developerOptionsWidgetsPanel = ViewBindings.findChildViewById(rootView, id);
      if (developerOptionsWidgetsPanel == null) {
        break missingId;
      }

      id = R.id.developer_options_widgets_touch_trail_toggle;
      CheckBox developerOptionsWidgetsTouchTrailToggle = ViewBindings.findChildViewById(rootView, id);
      if (developerOptionsWidgetsTouchTrailToggle == null) {
        break missingId;
      }

      id = R.id.developer_options_wifi_off;
      Button developerOptionsWifiOff = ViewBindings.findChildViewById(rootView, id);
      if (developerOptionsWifiOff == null) {
        break missingId;
      }

      id = R.id.developer_options_wifi_on;
      Button developerOptionsWifiOn = ViewBindings.findChildViewById(rootView, id);
      if (developerOptionsWifiOn == null) {
        break missingId;
      }

      id = R.id.developer_options_wifi_panel;
      LinearLayout developerOptionsWifiPanel = ViewBindings.findChildViewById(rootView, id);
      if (developerOptionsWifiPanel == null) {
        break missingId;
      }

      id = R.id.developer_options_wmb_error_button;
      Button developerOptionsWmbErrorButton = ViewBindings.findChildViewById(rootView, id);
      if (developerOptionsWmbErrorButton == null) {
        break missingId;
      }

      id = R.id.developer_options_wmb_error_checkbox;
      CheckBox developerOptionsWmbErrorCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (developerOptionsWmbErrorCheckbox == null) {
        break missingId;
      }

      id = R.id.developer_options_zoom_off;
      Button developerOptionsZoomOff = ViewBindings.findChildViewById(rootView, id);
      if (developerOptionsZoomOff == null) {
        break missingId;
      }

      id = R.id.developer_options_zoom_on;
      Button developerOptionsZoomOn = ViewBindings.findChildViewById(rootView, id);
      if (developerOptionsZoomOn == null) {
        break missingId;
      }

      id = R.id.developer_options_zoom_panel;
      LinearLayout developerOptionsZoomPanel = ViewBindings.findChildViewById(rootView, id);
      if (developerOptionsZoomPanel == null) {
        break missingId;
      }

      id = R.id.error_injection_title;
      TextView errorInjectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (errorInjectionTitle == null) {
        break missingId;
      }

      id = R.id.ink_by_touch_title;
      TextView inkByTouchTitle = ViewBindings.findChildViewById(rootView, id);
      if (inkByTouchTitle == null) {
        break missingId;
      }

      // Last lookup. Reaching the return below means every required id was found, so the
      // constructor never receives a null argument.
      id = R.id.single_error_injection_description;
      TextView singleErrorInjectionDescription = ViewBindings.findChildViewById(rootView, id);
      if (singleErrorInjectionDescription == null) {
        break missingId;
      }

      // The root cast comes after all child lookups, so a root of the wrong class is reported only
      // when every child exists. The arguments follow the constructor's parameter order exactly.
      return new DeveloperOptionsViewBinding((ConstraintLayout) rootView,
          alwaysErrorInjectionDescription, crashTestingTitle,
          developerOptionsAccessTokenErrorButton, developerOptionsAccessTokenErrorCheckbox,
          developerOptionsAccountIdErrorButton, developerOptionsAccountIdErrorCheckbox,
          developerOptionsContentIdErrorButton, developerOptionsContentIdErrorCheckbox,
          developerOptionsCrashPanel, developerOptionsEraseByTouchButton,
          developerOptionsErrorInjectionPanel, developerOptionsInkByTouchButton,
          developerOptionsInkPanel, developerOptionsLabPanel, developerOptionsLogSmartId,
          developerOptionsManagedCrashButton, developerOptionsNativeCrashButton,
          developerOptionsNonFatalButton, developerOptionsPanZoomButton,
          developerOptionsSetStaticLabSubdomain, developerOptionsSmartIdDownloadCsid,
          developerOptionsSmartIdDownloadCsidHint, developerOptionsSmartIdDownloadImage,
          developerOptionsSmartIdDownloadTitle, developerOptionsSmartIdPanel,
          developerOptionsSmartIdTitle, developerOptionsStaticLabSubdomain, developerOptionsTitle,
          developerOptionsWidgetsAndLabPanel, developerOptionsWidgetsGridToggle,
          developerOptionsWidgetsHitpathToggle, developerOptionsWidgetsPanel,
          developerOptionsWidgetsTouchTrailToggle, developerOptionsWifiOff, developerOptionsWifiOn,
          developerOptionsWifiPanel, developerOptionsWmbErrorButton,
          developerOptionsWmbErrorCheckbox, developerOptionsZoomOff, developerOptionsZoomOn,
          developerOptionsZoomPanel, errorInjectionTitle, inkByTouchTitle,
          singleErrorInjectionDescription);
    }
    // This is reached only through a break. getResourceName gives the package:type/entry form, so
    // the crash_testing_title id reports as "com.norletor.iqplayer:id/crash_testing_title".
    String missingId = rootView.getResources().getResourceName(id);
    // The message reads, for example, "Missing required view with ID:
    // com.norletor.iqplayer:id/crash_testing_title". It is a NullPointerException, so handlers
    // written for ClassCastException or resource errors will not catch it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

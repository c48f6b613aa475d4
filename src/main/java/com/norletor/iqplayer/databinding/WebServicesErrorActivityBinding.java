/*
 * Wraps the view tree of the web_services_error_activity layout, holding its ConstraintLayout root
 * and five required children: two typed as plain View, a Button and two TextViews. Inflation loads
 * the layout resource and then calls bind. bind resolves each child by id before the private
 * constructor runs, so every public field of a returned binding is non-null. If a child is
 * missing, bind stops at the first one in lookup order and throws NullPointerException carrying
 * that id's resource name.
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
import androidx.viewbinding.ViewBindings;

import com.norletor.iqplayer.R;

public final class WebServicesErrorActivityBinding {

    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Typed as View, so a widget of any class that carries the warning_divider id passes the
     * lookup; only its presence is checked.
     */
    @NonNull
    public final View warningDivider;

    @NonNull
    public final View warningIndicator;

    @NonNull
    public final Button webServicesErrorNotificationActionFinish;

    @NonNull
    public final TextView webServicesErrorNotificationMessage;

    @NonNull
    public final TextView webServicesErrorNotificationTitle;

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    private WebServicesErrorActivityBinding(@NonNull ConstraintLayout rootView, @NonNull View warningDivider, @NonNull View warningIndicator, @NonNull Button webServicesErrorNotificationActionFinish, @NonNull TextView webServicesErrorNotificationMessage, @NonNull TextView webServicesErrorNotificationTitle) {
        this.rootView = rootView;
        this.warningDivider = warningDivider;
        this.warningIndicator = warningIndicator;
        this.webServicesErrorNotificationActionFinish = webServicesErrorNotificationActionFinish;
        this.webServicesErrorNotificationMessage = webServicesErrorNotificationMessage;
        this.webServicesErrorNotificationTitle = webServicesErrorNotificationTitle;
    }

    @NonNull
    public static WebServicesErrorActivityBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root is inflated without a container's layout params and
        // stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WebServicesErrorActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.web_services_error_activity, parent, false);
        // attachToParent true needs a non-null parent, since addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WebServicesErrorActivityBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        missingId: {
            // Checks run in this order: divider, indicator, button, message, title. When only the
            // title is missing, every earlier lookup succeeds and the message names
            // web_services_error_notification_title.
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

            id = R.id.web_services_error_notification_action_finish;
            // The result is assigned to a Button variable, so a view of another class under this
            // id fails with ClassCastException rather than the missing-view error.
            Button webServicesErrorNotificationActionFinish = ViewBindings.findChildViewById(rootView, id);
            if (webServicesErrorNotificationActionFinish == null) {
                break missingId;
            }

            id = R.id.web_services_error_notification_message;
            TextView webServicesErrorNotificationMessage = ViewBindings.findChildViewById(rootView, id);
            if (webServicesErrorNotificationMessage == null) {
                break missingId;
            }

            id = R.id.web_services_error_notification_title;
            TextView webServicesErrorNotificationTitle = ViewBindings.findChildViewById(rootView, id);
            if (webServicesErrorNotificationTitle == null) {
                break missingId;
            }

            // rootView is cast to ConstraintLayout only after all five children are found.
            return new WebServicesErrorActivityBinding((ConstraintLayout) rootView, warningDivider,
                    warningIndicator, webServicesErrorNotificationActionFinish,
                    webServicesErrorNotificationMessage, webServicesErrorNotificationTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

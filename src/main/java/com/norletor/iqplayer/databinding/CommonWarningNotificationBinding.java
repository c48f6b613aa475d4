/*
 * Binds the common_warning_notification layout, holding its LinearLayout root plus the cancel
 * button, the message text and the OK button. inflate creates the views and calls bind, which
 * searches for the three IDs in order and throws a NullPointerException naming the first one it
 * cannot find.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norletor.iqplayer.R;

/**
 * Common warning notification binding.
 *
 */
public final class CommonWarningNotificationBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button commonWarningNotificationCancel;

    @NonNull
    public final TextView commonWarningNotificationMessage;

    @NonNull
    public final Button commonWarningNotificationOk;

    /**
     * Only bind calls this, so all three fields are non-null.
     */
    private CommonWarningNotificationBinding(@NonNull LinearLayout rootView,
            @NonNull Button commonWarningNotificationCancel,
            @NonNull TextView commonWarningNotificationMessage, @NonNull Button commonWarningNotificationOk) {
        this.rootView = rootView;
        this.commonWarningNotificationCancel = commonWarningNotificationCancel;
        this.commonWarningNotificationMessage = commonWarningNotificationMessage;
        this.commonWarningNotificationOk = commonWarningNotificationOk;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CommonWarningNotificationBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root is returned detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CommonWarningNotificationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater does not attach; addView handles it, so attachToParent true requires a
        // non-null parent.
        View root = inflater.inflate(R.layout.common_warning_notification, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CommonWarningNotificationBinding bind(@NonNull View rootView) {
        // Leaves the block with the ID of the first missing view.
        int id;
        // Each step assigns id before searching, so a break carries the failing ID. For example, a
        // layout without the OK button passes the cancel and message checks, breaks with id equal
        // to common_warning_notification_ok, and the exception names that ID.
        missingId: {
            id = R.id.common_warning_notification_cancel;
            Button commonWarningNotificationCancel = ViewBindings.findChildViewById(rootView, id);
            if (commonWarningNotificationCancel == null) {
                break missingId;
            }

            id = R.id.common_warning_notification_message;
            TextView commonWarningNotificationMessage = ViewBindings.findChildViewById(rootView, id);
            if (commonWarningNotificationMessage == null) {
                break missingId;
            }

            id = R.id.common_warning_notification_ok;
            Button commonWarningNotificationOk = ViewBindings.findChildViewById(rootView, id);
            if (commonWarningNotificationOk == null) {
                break missingId;
            }

            // The root must be a LinearLayout, or the cast throws.
            return new CommonWarningNotificationBinding((LinearLayout) rootView, commonWarningNotificationCancel,
                    commonWarningNotificationMessage, commonWarningNotificationOk);
        }
        // Turns the numeric ID into its resource name for a readable error.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

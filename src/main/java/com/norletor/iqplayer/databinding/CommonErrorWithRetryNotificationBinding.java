/*
 * Binds the common_error_with_retry_notification layout, exposing its cancel button, indicator,
 * message text and retry button. inflate creates the layout and passes the root to bind. bind
 * looks up the four IDs in a fixed order and stops at the first missing one, then throws with that
 * ID's resource name. A caller that already holds the root may call bind directly, provided the
 * root is a ConstraintLayout.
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

/**
 * Common error with retry notification binding.
 *
 */
public final class CommonErrorWithRetryNotificationBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button commonErrorWithRetryNotificationCancelButton;

    /**
     * Typed as a plain View, so any view type with this ID is accepted.
     */
    @NonNull
    public final View commonErrorWithRetryNotificationIndicator;

    @NonNull
    public final TextView commonErrorWithRetryNotificationMessage;

    @NonNull
    public final Button commonErrorWithRetryNotificationRetryButton;

    /**
     * Private; bind calls it only after all four views are found.
     */
    private CommonErrorWithRetryNotificationBinding(@NonNull ConstraintLayout rootView,
            @NonNull Button commonErrorWithRetryNotificationCancelButton,
            @NonNull View commonErrorWithRetryNotificationIndicator,
            @NonNull TextView commonErrorWithRetryNotificationMessage,
            @NonNull Button commonErrorWithRetryNotificationRetryButton) {
        this.rootView = rootView;
        this.commonErrorWithRetryNotificationCancelButton = commonErrorWithRetryNotificationCancelButton;
        this.commonErrorWithRetryNotificationIndicator = commonErrorWithRetryNotificationIndicator;
        this.commonErrorWithRetryNotificationMessage = commonErrorWithRetryNotificationMessage;
        this.commonErrorWithRetryNotificationRetryButton = commonErrorWithRetryNotificationRetryButton;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CommonErrorWithRetryNotificationBinding inflate(@NonNull LayoutInflater inflater) {
        // Equivalent to inflating with a null parent and no attachment.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CommonErrorWithRetryNotificationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passes false so the inflater uses parent only for layout params; attaching is done below
        // and needs a non-null parent.
        View root = inflater.inflate(R.layout.common_error_with_retry_notification, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CommonErrorWithRetryNotificationBinding bind(@NonNull View rootView) {
        // Leaves the block with the ID of the first missing view.
        int id;
        // The id variable is set before each lookup, so a break leaves it holding the failing ID.
        // For example, if cancel and indicator are found but the message is missing, id equals
        // common_error_with_retry_notification_message, the retry button is never searched, and
        // the exception names the message ID.
        missingId: {
            id = R.id.common_error_with_retry_notification_cancel_button;
            Button commonErrorWithRetryNotificationCancelButton = ViewBindings.findChildViewById(rootView, id);
            if (commonErrorWithRetryNotificationCancelButton == null) {
                break missingId;
            }

            id = R.id.common_error_with_retry_notification_indicator;
            View commonErrorWithRetryNotificationIndicator = ViewBindings.findChildViewById(rootView, id);
            if (commonErrorWithRetryNotificationIndicator == null) {
                break missingId;
            }

            id = R.id.common_error_with_retry_notification_message;
            TextView commonErrorWithRetryNotificationMessage = ViewBindings.findChildViewById(rootView, id);
            if (commonErrorWithRetryNotificationMessage == null) {
                break missingId;
            }

            id = R.id.common_error_with_retry_notification_retry_button;
            Button commonErrorWithRetryNotificationRetryButton = ViewBindings.findChildViewById(rootView, id);
            if (commonErrorWithRetryNotificationRetryButton == null) {
                break missingId;
            }

            // The cast requires a ConstraintLayout root.
            return new CommonErrorWithRetryNotificationBinding((ConstraintLayout) rootView,
                    commonErrorWithRetryNotificationCancelButton, commonErrorWithRetryNotificationIndicator,
                    commonErrorWithRetryNotificationMessage, commonErrorWithRetryNotificationRetryButton);
        }
        // Reached only by a break, so id is always one of the four IDs above.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

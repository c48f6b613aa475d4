/*
 * Gives typed access to a notification layout with a LinearLayout root holding an action button
 * and a message text view. Both inflate overloads build the layout and hand it to bind, which also
 * serves callers that already hold the view. bind finds each child once and fails at the first one
 * it cannot find.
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

import com.norletor.iqplayer.R;

public final class CommonInfoNotificationBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button commonInfoNotificationAction;

    @NonNull
    public final TextView commonInfoNotificationMessage;

    private CommonInfoNotificationBinding(@NonNull LinearLayout rootView,
                                          @NonNull Button commonInfoNotificationAction,
                                          @NonNull TextView commonInfoNotificationMessage) {
        this.rootView = rootView;
        this.commonInfoNotificationAction = commonInfoNotificationAction;
        this.commonInfoNotificationMessage = commonInfoNotificationMessage;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CommonInfoNotificationBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attach, so the returned root has no parent layout
        // params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CommonInfoNotificationBinding inflate(@NonNull LayoutInflater inflater,
                                                        @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is always false here so the parent only provides layout params. The explicit
        // addView below does the attaching when requested.
        View root = inflater.inflate(R.layout.common_info_notification, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CommonInfoNotificationBinding bind(@NonNull View rootView) {
        // Stops at the first missing child view and reports its resource name.
        int id;
        missingId: {
            // The action is looked up before the message. If both are missing, only the action's
            // name appears in the exception.
            id = R.id.common_info_notification_action;
            Button commonInfoNotificationAction = rootView.findViewById(id);
            if (commonInfoNotificationAction == null) {
                break missingId;
            }

            id = R.id.common_info_notification_message;
            TextView commonInfoNotificationMessage = rootView.findViewById(id);
            if (commonInfoNotificationMessage == null) {
                break missingId;
            }

            // This cast runs only after both children are found, and throws ClassCastException
            // unless the passed view is a LinearLayout.
            return new CommonInfoNotificationBinding((LinearLayout) rootView,
                    commonInfoNotificationAction, commonInfoNotificationMessage);
        }
        // id still holds the ID whose lookup returned null, so the message names exactly that
        // view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Binds the corrupt_page_notification layout: a LinearLayout root with cancel, delete and ignore
 * buttons and a message TextView. inflate builds the layout and passes the root to bind, which
 * finds the four views by ID in a fixed order and stops at the first absent one. A built binding
 * always holds all four views, so callers can use the fields without null checks.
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
 * Corrupt page notification binding.
 *
 */
public final class CorruptPageNotificationBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button corruptPageWarningNotificationCancel;

    @NonNull
    public final Button corruptPageWarningNotificationDelete;

    @NonNull
    public final Button corruptPageWarningNotificationIgnore;

    /**
     * Its ID, corrupt_warning_warning_notification_message, differs in prefix from the three
     * button IDs.
     */
    @NonNull
    public final TextView corruptWarningWarningNotificationMessage;

    /**
     * Private, so instances exist only after bind has found every view.
     */
    private CorruptPageNotificationBinding(@NonNull LinearLayout rootView,
            @NonNull Button corruptPageWarningNotificationCancel,
            @NonNull Button corruptPageWarningNotificationDelete,
            @NonNull Button corruptPageWarningNotificationIgnore,
            @NonNull TextView corruptWarningWarningNotificationMessage) {
        this.rootView = rootView;
        this.corruptPageWarningNotificationCancel = corruptPageWarningNotificationCancel;
        this.corruptPageWarningNotificationDelete = corruptPageWarningNotificationDelete;
        this.corruptPageWarningNotificationIgnore = corruptPageWarningNotificationIgnore;
        this.corruptWarningWarningNotificationMessage = corruptWarningWarningNotificationMessage;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CorruptPageNotificationBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent, so nothing is attached and no parent layout params are applied.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CorruptPageNotificationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // False keeps attachment under the addView below, which fails if attachToParent is true
        // and parent is null.
        View root = inflater.inflate(R.layout.corrupt_page_notification, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CorruptPageNotificationBinding bind(@NonNull View rootView) {
        // Leaves the block with the ID of the first missing view.
        int id;
        // id is set before each lookup, so it names the view that broke out. For example, if
        // cancel and delete exist but ignore is missing, id holds
        // corrupt_page_warning_notification_ignore, the message view is not searched, and that ID
        // appears in the exception.
        missingId: {
            id = R.id.corrupt_page_warning_notification_cancel;
            Button corruptPageWarningNotificationCancel = ViewBindings.findChildViewById(rootView, id);
            if (corruptPageWarningNotificationCancel == null) {
                break missingId;
            }

            id = R.id.corrupt_page_warning_notification_delete;
            Button corruptPageWarningNotificationDelete = ViewBindings.findChildViewById(rootView, id);
            if (corruptPageWarningNotificationDelete == null) {
                break missingId;
            }

            id = R.id.corrupt_page_warning_notification_ignore;
            Button corruptPageWarningNotificationIgnore = ViewBindings.findChildViewById(rootView, id);
            if (corruptPageWarningNotificationIgnore == null) {
                break missingId;
            }

            id = R.id.corrupt_warning_warning_notification_message;
            TextView corruptWarningWarningNotificationMessage = ViewBindings.findChildViewById(rootView, id);
            if (corruptWarningWarningNotificationMessage == null) {
                break missingId;
            }

            // The cast requires a LinearLayout root.
            return new CorruptPageNotificationBinding((LinearLayout) rootView,
                    corruptPageWarningNotificationCancel, corruptPageWarningNotificationDelete,
                    corruptPageWarningNotificationIgnore, corruptWarningWarningNotificationMessage);
        }
        // Reached only by a break, with id naming the first view not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

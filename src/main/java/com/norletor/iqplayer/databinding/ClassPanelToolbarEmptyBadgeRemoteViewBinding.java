/*
 * Binds the class_panel_toolbar_empty_badge_remote_view layout, whose root is itself the badge
 * TextView. bind does no child lookup; it casts the root and stores that one view both as the root
 * and as studentsCount.
 */
package com.norletor.iqplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norletor.iqplayer.R;

/**
 * Class panel toolbar empty badge remote view binding.
 *
 */
public final class ClassPanelToolbarEmptyBadgeRemoteViewBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView studentsCount;

    /**
     * bind passes the same view for both parameters.
     */
    private ClassPanelToolbarEmptyBadgeRemoteViewBinding(@NonNull TextView rootView,
            @NonNull TextView studentsCount) {
        this.rootView = rootView;
        this.studentsCount = studentsCount;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static ClassPanelToolbarEmptyBadgeRemoteViewBinding inflate(
            @NonNull LayoutInflater inflater) {
        // No parent is used, so the view stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ClassPanelToolbarEmptyBadgeRemoteViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater does not attach the root; addView below does, which needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.class_panel_toolbar_empty_badge_remote_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ClassPanelToolbarEmptyBadgeRemoteViewBinding bind(@NonNull View rootView) {
        // Rejects a null root at once instead of building a binding whose fields would hold null.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The cast requires the root to be a TextView, and that single view becomes both fields.
        TextView view = (TextView) rootView;
        return new ClassPanelToolbarEmptyBadgeRemoteViewBinding(view, view);
    }
}

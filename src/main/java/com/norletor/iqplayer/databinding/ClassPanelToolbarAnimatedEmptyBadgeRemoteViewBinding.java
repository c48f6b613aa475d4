/*
 * Binds the class_panel_toolbar_animated_empty_badge_remote_view layout, whose LinearLayout root
 * must contain a TextView with the students_count ID. inflate builds the layout and passes the
 * root to bind, which finds that one view, stores it beside the root, and throws if it is absent.
 */
package com.norletor.iqplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norletor.iqplayer.R;

/**
 * Class panel toolbar animated empty badge remote view binding.
 *
 */
public final class ClassPanelToolbarAnimatedEmptyBadgeRemoteViewBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView studentsCount;

    /**
     * Private; instances come only from bind.
     */
    private ClassPanelToolbarAnimatedEmptyBadgeRemoteViewBinding(@NonNull LinearLayout rootView,
            @NonNull TextView studentsCount) {
        this.rootView = rootView;
        this.studentsCount = studentsCount;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ClassPanelToolbarAnimatedEmptyBadgeRemoteViewBinding inflate(
            @NonNull LayoutInflater inflater) {
        // Without a parent, the root gets no parent layout params and stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ClassPanelToolbarAnimatedEmptyBadgeRemoteViewBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches here; attaching happens only through addView, so a true
        // attachToParent needs a non-null parent.
        View root = inflater.inflate(R.layout.class_panel_toolbar_animated_empty_badge_remote_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ClassPanelToolbarAnimatedEmptyBadgeRemoteViewBinding bind(@NonNull View rootView) {
        // With only one required view, the ID is checked directly instead of through a labeled
        // block.
        TextView studentsCount = ViewBindings.findChildViewById(rootView, R.id.students_count);
        if (studentsCount == null) {
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.students_count)));
        }

        // Throws ClassCastException if the root is not a LinearLayout.
        return new ClassPanelToolbarAnimatedEmptyBadgeRemoteViewBinding((LinearLayout) rootView, studentsCount);
    }
}

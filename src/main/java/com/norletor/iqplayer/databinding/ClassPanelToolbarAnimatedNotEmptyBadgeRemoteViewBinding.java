/*
 * Binds the class_panel_toolbar_animated_not_empty_badge_remote_view layout to a holder with its
 * LinearLayout root and its students_count TextView. inflate creates the views and calls bind,
 * which looks the text view up by ID and throws a NullPointerException naming the ID when it
 * cannot be found.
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
 * Class panel toolbar animated not empty badge remote view binding.
 *
 */
public final class ClassPanelToolbarAnimatedNotEmptyBadgeRemoteViewBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView studentsCount;

    /**
     * Reached only from bind, after the text view has been found.
     */
    private ClassPanelToolbarAnimatedNotEmptyBadgeRemoteViewBinding(@NonNull LinearLayout rootView,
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
    public static ClassPanelToolbarAnimatedNotEmptyBadgeRemoteViewBinding inflate(
            @NonNull LayoutInflater inflater) {
        // Same as the three-argument form with a null parent, so nothing is attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ClassPanelToolbarAnimatedNotEmptyBadgeRemoteViewBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps attachment under the addView below; parent must be non-null if
        // attachToParent is true.
        View root = inflater.inflate(R.layout.class_panel_toolbar_animated_not_empty_badge_remote_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ClassPanelToolbarAnimatedNotEmptyBadgeRemoteViewBinding bind(@NonNull View rootView) {
        // findChildViewById searches below the root, not the root itself.
        TextView studentsCount = ViewBindings.findChildViewById(rootView, R.id.students_count);
        if (studentsCount == null) {
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.students_count)));
        }

        // The root must be a LinearLayout or the cast throws.
        return new ClassPanelToolbarAnimatedNotEmptyBadgeRemoteViewBinding((LinearLayout) rootView, studentsCount);
    }
}

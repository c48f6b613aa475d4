/*
 * Binds the class_panel_toolbar_button_remote_view layout, keeping its LinearLayout root and a
 * nested LinearLayout found by the student_count_container ID. inflate creates the layout and
 * calls bind; bind alone serves a root the caller already has, and it throws if the container is
 * missing.
 */
package com.norletor.iqplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norletor.iqplayer.R;

/**
 * Class panel toolbar button remote view binding.
 *
 */
public final class ClassPanelToolbarButtonRemoteViewBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout studentCountContainer;

    /**
     * Private, so the container field is never null in a built instance.
     */
    private ClassPanelToolbarButtonRemoteViewBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout studentCountContainer) {
        this.rootView = rootView;
        this.studentCountContainer = studentCountContainer;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ClassPanelToolbarButtonRemoteViewBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the caller must attach the root itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ClassPanelToolbarButtonRemoteViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // False here means the inflater does not add the root; addView does it when asked, and a
        // null parent with attachToParent true fails there.
        View root = inflater.inflate(R.layout.class_panel_toolbar_button_remote_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ClassPanelToolbarButtonRemoteViewBinding bind(@NonNull View rootView) {
        // The container's ID is looked up among the root's descendants.
        LinearLayout studentCountContainer = ViewBindings.findChildViewById(rootView, R.id.student_count_container);
        if (studentCountContainer == null) {
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.student_count_container)));
        }

        // The cast needs a LinearLayout root.
        return new ClassPanelToolbarButtonRemoteViewBinding((LinearLayout) rootView, studentCountContainer);
    }
}

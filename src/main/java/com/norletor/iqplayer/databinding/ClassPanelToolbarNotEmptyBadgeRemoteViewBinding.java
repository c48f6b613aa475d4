/*
 * Binds the class_panel_toolbar_not_empty_badge_remote_view layout, whose root view is the badge
 * TextView. bind checks for null, casts the root, and uses that one object for both rootView and
 * studentsCount, so text set through either field changes the same view.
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
 * Class panel toolbar not empty badge remote view binding.
 *
 */
public final class ClassPanelToolbarNotEmptyBadgeRemoteViewBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView studentsCount;

    /**
     * Both arguments are the same TextView when called from bind.
     */
    private ClassPanelToolbarNotEmptyBadgeRemoteViewBinding(@NonNull TextView rootView,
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
    public static ClassPanelToolbarNotEmptyBadgeRemoteViewBinding inflate(
            @NonNull LayoutInflater inflater) {
        // Inflates detached because no parent is given.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ClassPanelToolbarNotEmptyBadgeRemoteViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is left to addView, so attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.class_panel_toolbar_not_empty_badge_remote_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ClassPanelToolbarNotEmptyBadgeRemoteViewBinding bind(@NonNull View rootView) {
        // A null root fails here with a message naming the parameter.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // No ID lookup takes place, and a root of any other type than TextView makes the cast
        // throw.
        TextView view = (TextView) rootView;
        return new ClassPanelToolbarNotEmptyBadgeRemoteViewBinding(view, view);
    }
}

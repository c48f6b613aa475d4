/*
 * Wraps the views of the class_panel_sharing_progress_view layout in a typed holder. inflate
 * creates the layout and hands its root to bind, which looks up the progress bar, the container
 * and the text by ID and keeps them in final fields. A caller that already has the root can call
 * bind directly, as long as that root is a ConstraintLayout holding all three IDs.
 */
package com.norletor.iqplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norletor.iqplayer.R;

/**
 * Class panel sharing progress view binding.
 *
 */
public final class ClassPanelSharingProgressViewBinding implements ViewBinding {
    /**
     * Same object that getRoot returns, set once in the constructor.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ProgressBar sharingProgress;

    @NonNull
    public final ConstraintLayout sharingProgressContainer;

    @NonNull
    public final TextView sharingProgressText;

    /**
     * Private, so every instance comes from bind after each view has been found.
     */
    private ClassPanelSharingProgressViewBinding(@NonNull ConstraintLayout rootView,
            @NonNull ProgressBar sharingProgress, @NonNull ConstraintLayout sharingProgressContainer,
            @NonNull TextView sharingProgressText) {
        this.rootView = rootView;
        this.sharingProgress = sharingProgress;
        this.sharingProgressContainer = sharingProgressContainer;
        this.sharingProgressText = sharingProgressText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ClassPanelSharingProgressViewBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the root is left detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ClassPanelSharingProgressViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // False is passed so the inflater uses parent only for layout params; any attaching is
        // done by the addView below, which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.class_panel_sharing_progress_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ClassPanelSharingProgressViewBinding bind(@NonNull View rootView) {
        // Leaves the block with the ID of the first missing view.
        int id;
        // Each step sets id before it searches, so a break carries the failing ID. For example, if
        // the container is absent, id holds sharing_progress_container, the message names that ID,
        // and sharing_progress_text is never searched.
        missingId: {
            id = R.id.sharing_progress;
            ProgressBar sharingProgress = ViewBindings.findChildViewById(rootView, id);
            if (sharingProgress == null) {
                break missingId;
            }

            id = R.id.sharing_progress_container;
            ConstraintLayout sharingProgressContainer = ViewBindings.findChildViewById(rootView, id);
            if (sharingProgressContainer == null) {
                break missingId;
            }

            id = R.id.sharing_progress_text;
            TextView sharingProgressText = ViewBindings.findChildViewById(rootView, id);
            if (sharingProgressText == null) {
                break missingId;
            }

            // The cast requires the root to be a ConstraintLayout.
            return new ClassPanelSharingProgressViewBinding((ConstraintLayout) rootView, sharingProgress,
                    sharingProgressContainer, sharingProgressText);
        }
        // Reached only through a break; the resource name turns the numeric ID into a readable
        // name for the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Wraps the view tree of the workspace_loading_view layout: a FrameLayout root holding a
 * LinearLayout and a message TextView. The inflate overloads inflate the layout and hand it to
 * bind. bind finds both children by id and throws NullPointerException naming the first one
 * missing. The whiteboardLoadingView field is the root itself, not a separate child.
 */
package com.norletor.iqplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.norletor.iqplayer.R;

public final class WorkspaceLoadingViewBinding {

    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView loadingMessage;

    @NonNull
    public final LinearLayout loadingToast;

    /**
     * Same object as rootView; bind sets it by casting the root.
     */
    @NonNull
    public final FrameLayout whiteboardLoadingView;

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    private WorkspaceLoadingViewBinding(@NonNull FrameLayout rootView, @NonNull TextView loadingMessage, @NonNull LinearLayout loadingToast, @NonNull FrameLayout whiteboardLoadingView) {
        this.rootView = rootView;
        this.loadingMessage = loadingMessage;
        this.loadingToast = loadingToast;
        this.whiteboardLoadingView = whiteboardLoadingView;
    }

    @NonNull
    public static WorkspaceLoadingViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WorkspaceLoadingViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent gives only layout params. addView attaches the root afterwards when asked,
        // and it needs a non-null parent.
        View root = inflater.inflate(R.layout.workspace_loading_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WorkspaceLoadingViewBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        missingId: {
            // If both children are missing, loading_message is reported because it is checked
            // first.
            id = R.id.loading_message;
            TextView loadingMessage = ViewBindings.findChildViewById(rootView, id);
            if (loadingMessage == null) {
                break missingId;
            }

            id = R.id.loading_toast;
            LinearLayout loadingToast = ViewBindings.findChildViewById(rootView, id);
            if (loadingToast == null) {
                break missingId;
            }

            // The root cast follows the child lookups, so a tree missing a child reports that id
            // before any ClassCastException for a root that is not a FrameLayout.
            FrameLayout whiteboardLoadingView = (FrameLayout) rootView;

            return new WorkspaceLoadingViewBinding((FrameLayout) rootView, loadingMessage,
                    loadingToast, whiteboardLoadingView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

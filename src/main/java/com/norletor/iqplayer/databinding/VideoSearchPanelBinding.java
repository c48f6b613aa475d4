/*
 * Wraps the view tree of the video_search_panel layout, keeping references to its ConstraintLayout
 * root, a ProgressBar, an error TextView and a RecyclerView. The inflate overloads inflate the
 * layout and hand the root to bind. bind finds each child by id and throws NullPointerException
 * naming the first one missing. The private constructor runs only after all three children are
 * found.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.norletor.iqplayer.R;

public final class VideoSearchPanelBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ProgressBar videoSearchBottomLoadingView;

    @NonNull
    public final TextView videoSearchError;

    @NonNull
    public final RecyclerView videoSearchRecyclerView;

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    private VideoSearchPanelBinding(@NonNull ConstraintLayout rootView, @NonNull ProgressBar videoSearchBottomLoadingView, @NonNull TextView videoSearchError, @NonNull RecyclerView videoSearchRecyclerView) {
        this.rootView = rootView;
        this.videoSearchBottomLoadingView = videoSearchBottomLoadingView;
        this.videoSearchError = videoSearchError;
        this.videoSearchRecyclerView = videoSearchRecyclerView;
    }

    @NonNull
    public static VideoSearchPanelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static VideoSearchPanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params here; attaching happens through addView. Passing
        // attachToParent true with a null parent throws NullPointerException.
        View root = inflater.inflate(R.layout.video_search_panel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VideoSearchPanelBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        missingId: {
            // Lookup order is the loading view, then the error text, then the recycler view. If
            // the last two are missing, the message names video_search_error.
            id = R.id.video_search_bottom_loading_view;
            ProgressBar videoSearchBottomLoadingView = ViewBindings.findChildViewById(rootView, id);
            if (videoSearchBottomLoadingView == null) {
                break missingId;
            }

            id = R.id.video_search_error;
            TextView videoSearchError = ViewBindings.findChildViewById(rootView, id);
            if (videoSearchError == null) {
                break missingId;
            }

            id = R.id.video_search_recycler_view;
            RecyclerView videoSearchRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (videoSearchRecyclerView == null) {
                break missingId;
            }

            // rootView is cast only here, after the children are found. A wrong root type
            // therefore shows up as ClassCastException only when no child is missing.
            return new VideoSearchPanelBinding((ConstraintLayout) rootView,
                    videoSearchBottomLoadingView, videoSearchError, videoSearchRecyclerView);
        }
        // getResourceName turns the numeric id into its package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Wraps the view tree of the video_search_item_view layout and keeps references to its root and to
 * seven required child views. Either inflate overload builds the tree from the layout and passes
 * it to bind. bind looks up each child by id and calls the private constructor only after all
 * seven are found, so a returned binding never has a missing child. bind can also be called on a
 * tree inflated elsewhere, and it throws NullPointerException naming the first child it cannot
 * find.
 */
package com.norletor.iqplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.norletor.iqplayer.R;

public final class VideoSearchItemViewBinding {

    /**
     * Root of the inflated tree, the same object that bind received. bind casts it to
     * ConstraintLayout only after every child lookup has succeeded.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView playVideoButton;

    @NonNull
    public final ConstraintLayout sourceDurationContainer;

    @NonNull
    public final TextView videoDurationLabel;

    @NonNull
    public final TextView videoPublisherLabel;

    @NonNull
    public final ImageView videoSearchImage;

    @NonNull
    public final ConstraintLayout videoSearchInfo;

    @NonNull
    public final TextView videoTitle;

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    private VideoSearchItemViewBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView playVideoButton, @NonNull ConstraintLayout sourceDurationContainer, @NonNull TextView videoDurationLabel, @NonNull TextView videoPublisherLabel, @NonNull ImageView videoSearchImage, @NonNull ConstraintLayout videoSearchInfo, @NonNull TextView videoTitle) {
        this.rootView = rootView;
        this.playVideoButton = playVideoButton;
        this.sourceDurationContainer = sourceDurationContainer;
        this.videoDurationLabel = videoDurationLabel;
        this.videoPublisherLabel = videoPublisherLabel;
        this.videoSearchImage = videoSearchImage;
        this.videoSearchInfo = videoSearchInfo;
        this.videoTitle = videoTitle;
    }

    @NonNull
    public static VideoSearchItemViewBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root gets no layout params from a container and is not
        // attached to anything.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static VideoSearchItemViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the inflater can build layout params for the root.
        // Attaching is done separately by the addView below.
        View root = inflater.inflate(R.layout.video_search_item_view, parent, false);
        // With attachToParent true the parent must be non-null, or addView throws
        // NullPointerException. The binding is built whether or not the view is attached.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VideoSearchItemViewBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        missingId: {
            // Views are checked in a fixed order, so when several are missing only the first is
            // reported. If both video_duration_label and video_title are absent, the message names
            // video_duration_label.
            id = R.id.play_video_button;
            ImageView playVideoButton = ViewBindings.findChildViewById(rootView, id);
            if (playVideoButton == null) {
                break missingId;
            }

            id = R.id.source_duration_container;
            ConstraintLayout sourceDurationContainer = ViewBindings.findChildViewById(rootView, id);
            if (sourceDurationContainer == null) {
                break missingId;
            }

            id = R.id.video_duration_label;
            TextView videoDurationLabel = ViewBindings.findChildViewById(rootView, id);
            if (videoDurationLabel == null) {
                break missingId;
            }

            id = R.id.video_publisher_label;
            TextView videoPublisherLabel = ViewBindings.findChildViewById(rootView, id);
            if (videoPublisherLabel == null) {
                break missingId;
            }

            id = R.id.video_search_image;
            ImageView videoSearchImage = ViewBindings.findChildViewById(rootView, id);
            if (videoSearchImage == null) {
                break missingId;
            }

            id = R.id.video_search_info;
            ConstraintLayout videoSearchInfo = ViewBindings.findChildViewById(rootView, id);
            if (videoSearchInfo == null) {
                break missingId;
            }

            id = R.id.video_title;
            TextView videoTitle = ViewBindings.findChildViewById(rootView, id);
            if (videoTitle == null) {
                break missingId;
            }

            // The cast to ConstraintLayout comes after all seven children are found. A tree that
            // lacks a child therefore reports the missing id even when its root is of another
            // type.
            return new VideoSearchItemViewBinding((ConstraintLayout) rootView, playVideoButton,
                    sourceDurationContainer, videoDurationLabel, videoPublisherLabel,
                    videoSearchImage, videoSearchInfo, videoTitle);
        }
        // If video_title alone is missing, the message reads "Missing required view with ID:
        // com.norletor.iqplayer:id/video_title".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Wraps the view tree of the video_search_legal_layout layout, holding its root and three required
 * children, one of which is a separator typed as plain View. The inflate overloads create the tree
 * and pass it to bind. bind resolves the children by id in a fixed order and builds the instance
 * only when all are present; otherwise it throws NullPointerException with the missing id's
 * resource name. The videoSearchLegalLayout field is not looked up but is the root itself.
 */
package com.norletor.iqplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.norletor.iqplayer.R;

public final class VideoSearchLegalLayoutBinding {

    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Same object as rootView: bind casts the root instead of searching for it, so this field can
     * never cause a missing-view error.
     */
    @NonNull
    public final ConstraintLayout videoSearchLegalLayout;

    @NonNull
    public final TextView webMediaSearchPanelGooglePrivacyPolicy;

    @NonNull
    public final View webMediaSearchPanelSeparator;

    @NonNull
    public final TextView webMediaSearchPanelYoutubeTermsOfService;

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    private VideoSearchLegalLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout videoSearchLegalLayout, @NonNull TextView webMediaSearchPanelGooglePrivacyPolicy, @NonNull View webMediaSearchPanelSeparator, @NonNull TextView webMediaSearchPanelYoutubeTermsOfService) {
        this.rootView = rootView;
        this.videoSearchLegalLayout = videoSearchLegalLayout;
        this.webMediaSearchPanelGooglePrivacyPolicy = webMediaSearchPanelGooglePrivacyPolicy;
        this.webMediaSearchPanelSeparator = webMediaSearchPanelSeparator;
        this.webMediaSearchPanelYoutubeTermsOfService = webMediaSearchPanelYoutubeTermsOfService;
    }

    @NonNull
    public static VideoSearchLegalLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static VideoSearchLegalLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent with attach set to false lets the inflater give the root the parent's
        // layout params. If attaching is asked for, addView does it next, and it needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.video_search_legal_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VideoSearchLegalLayoutBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        missingId: {
            // This cast runs first, so a root that is not a ConstraintLayout fails with
            // ClassCastException before any child is looked up.
            ConstraintLayout videoSearchLegalLayout = (ConstraintLayout) rootView;

            // Check order decides what is reported: if the separator and the terms-of-service text
            // are both missing, the separator's id is named because it is checked first.
            id = R.id.web_media_search_panel_google_privacy_policy;
            TextView webMediaSearchPanelGooglePrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
            if (webMediaSearchPanelGooglePrivacyPolicy == null) {
                break missingId;
            }

            id = R.id.web_media_search_panel_separator;
            View webMediaSearchPanelSeparator = ViewBindings.findChildViewById(rootView, id);
            if (webMediaSearchPanelSeparator == null) {
                break missingId;
            }

            id = R.id.web_media_search_panel_youtube_terms_of_service;
            TextView webMediaSearchPanelYoutubeTermsOfService = ViewBindings.findChildViewById(rootView, id);
            if (webMediaSearchPanelYoutubeTermsOfService == null) {
                break missingId;
            }

            return new VideoSearchLegalLayoutBinding((ConstraintLayout) rootView, videoSearchLegalLayout,
                    webMediaSearchPanelGooglePrivacyPolicy, webMediaSearchPanelSeparator,
                    webMediaSearchPanelYoutubeTermsOfService);
        }
        // The message carries the full resource name, such as
        // "com.norletor.iqplayer:id/web_media_search_panel_separator".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

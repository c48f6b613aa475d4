/*
 * Wraps the view tree of the youtube_widget_view layout: a ConstraintLayout root with a close
 * ImageButton, a WebView and a nested warning notification. The inflate overloads inflate the
 * layout and pass it to bind. bind looks up each child by id in order and throws
 * NullPointerException naming the first id missing. The notification view is not stored as a View.
 * It is passed to CommonWarningNotificationBinding.bind, and that binding is what the
 * youtubeWarningNotification field exposes.
 */
package com.norletor.iqplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.norletor.iqplayer.R;

public final class YoutubeWidgetViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageButton youtubeClose;

    @NonNull
    public final CommonWarningNotificationBinding youtubeWarningNotification;

    @NonNull
    public final WebView youtubeWebView;

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    private YoutubeWidgetViewBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton youtubeClose, @NonNull CommonWarningNotificationBinding youtubeWarningNotification, @NonNull WebView youtubeWebView) {
        this.rootView = rootView;
        this.youtubeClose = youtubeClose;
        this.youtubeWarningNotification = youtubeWarningNotification;
        this.youtubeWebView = youtubeWebView;
    }

    @NonNull
    public static YoutubeWidgetViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static YoutubeWidgetViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params only. addView attaches the root later and needs a
        // non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.youtube_widget_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static YoutubeWidgetViewBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        missingId: {
            id = R.id.youtube_close;
            ImageButton youtubeClose = ViewBindings.findChildViewById(rootView, id);
            if (youtubeClose == null) {
                break missingId;
            }

            id = R.id.youtube_warning_notification;
            // Found as a plain View because only the nested binding, not this class, works with
            // its concrete type.
            View youtubeWarningNotification = ViewBindings.findChildViewById(rootView, id);
            if (youtubeWarningNotification == null) {
                break missingId;
            }
            // Runs before youtube_web_view is looked up, so anything thrown by the nested bind
            // comes out before a missing web view would be reported.
            CommonWarningNotificationBinding binding_youtubeWarningNotification = CommonWarningNotificationBinding.bind(youtubeWarningNotification);

            id = R.id.youtube_web_view;
            WebView youtubeWebView = ViewBindings.findChildViewById(rootView, id);
            if (youtubeWebView == null) {
                break missingId;
            }

            // The root cast comes only after all three children and the nested binding are
            // resolved.
            return new YoutubeWidgetViewBinding((ConstraintLayout) rootView, youtubeClose,
                    binding_youtubeWarningNotification, youtubeWebView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Drives the WebView that plays a video once a view model is bound. The visibility flow shows or
 * hides the widget and adds or removes the back handler. The combined page-and-id flow either
 * loads a blank page or reads the bundled player HTML from assets and loads it under a base URL
 * that carries the id. Load failures go back to the view model as connection or internal errors,
 * and lifecycle pause and resume send the page's pause and play scripts.
 */
package com.norletor.iqplayer.youtube.ui

import android.annotation.SuppressLint
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.norletor.commonplayer.ui.LateBindingLifecycleUI
import com.norletor.commonplayer.view.toVisibleOrGone
import com.norletor.iqplayer.databinding.YoutubeWidgetViewBinding
import com.norletor.iqplayer.util.commandbar.CommandBarHelper
import com.norletor.iqplayer.youtube.viewmodel.YouTubeViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.combine

/**
 * Sent to whatever page is loaded, so the player page is expected to define global play and pause
 * functions.
 */
private const val PLAY_JS = "play();"
private const val PAUSE_JS = "pause();"

private const val ORIGIN = "https://www.company.example"

/**
 * Shows the video player over the lesson while a YouTube widget is open: the bundled player page
 * is loaded with the video id in its query, under ORIGIN. The close button and the back button
 * close the widget; the video pauses while the activity is paused.
 */
internal class YouTubeUI(
    lifecycleOwner: LifecycleOwner,
    private val binding: YoutubeWidgetViewBinding,
    private val commandBarHelper: CommandBarHelper,
) : LateBindingLifecycleUI<YouTubeViewModel>(lifecycleOwner) {

    private val webView = binding.youtubeWebView

    /**
     * One instance is kept so that the same object is pushed and later popped on the command bar
     * helper; the trailing Unit makes the lambda return Unit.
     */
    private val backListener = {
        nullableViewModel?.closeWidget()
        Unit
    }

    init {
        binding.youtubeClose.setOnClickListener { nullableViewModel?.closeWidget() }
        setUpWebView()
        // The observer checks neither for a bound view model nor for the loaded page, so the
        // scripts go to whatever the WebView holds at that moment.
        lifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_PAUSE -> webView.evaluateJavascript(PAUSE_JS, null)
                Lifecycle.Event.ON_RESUME -> webView.evaluateJavascript(PLAY_JS, null)
                else -> Unit
            }
        })
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setUpWebView() {
        webView.settings.javaScriptEnabled = true
        // Lets the page start playback from script, including the play() sent on resume, without a
        // tap.
        webView.settings.mediaPlaybackRequiresUserGesture = false
        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Only a failure of the player page itself is reported, not of what it embeds.
                if (request.isForMainFrame) nullableViewModel?.signalConnectionError()
            }
        }
    }

    override fun bind(s: CoroutineScope, vm: YouTubeViewModel) {
        super.bind(s, vm)

        bind(viewModel.isVisible) { isVisible ->
            binding.root.visibility = isVisible.toVisibleOrGone()
            // While the widget is visible, back runs backListener and closes it; hiding it pops
            // that same listener.
            if (isVisible) commandBarHelper.pushBackListener(backListener)
            else commandBarHelper.popBackListener(backListener)
        }

        // combine emits once both flows have a value and again whenever either changes, so a new
        // id reloads the player even when the path stays the same. For example, id abc gives the
        // asset path and abc, while an empty id gives BLANK_PAGE.
        bind(viewModel.getPlayerContentUrl().combine(viewModel.videoId) { url, videoId -> url to videoId }) { (url, videoId) ->
            if (url == YouTubeViewModel.BLANK_PAGE) {
                webView.loadUrl(url)
            } else {
                loadPlayer(url, videoId)
            }
        }
    }

    private fun loadPlayer(assetPath: String, videoId: String) {
        // Any failure to open or read the asset reports an internal error and leaves the current
        // page in place.
        val html = try {
            webView.context.assets.open(assetPath).bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            viewModel.signalInternalError()
            return
        }
        // The id travels as the v query parameter, so id abc gives ORIGIN with ?v=abc appended
        // (encoded as needed), and the page runs under that origin rather than a data URL.
        val baseUrl = Uri.parse(ORIGIN).buildUpon().appendQueryParameter("v", videoId).build().toString()
        webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null)
    }
}

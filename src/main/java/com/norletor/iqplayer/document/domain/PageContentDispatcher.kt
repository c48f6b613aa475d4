/*
 * Each PageContentEditor call is wrapped in a block passed to launchElseLogError on the shared
 * launcher, and the wrapped editor is built and called only inside those blocks. The foreground
 * editor is wrapped the same way by PageForegroundDispatcher, which reaches the same lazily built
 * delegate.
 */
package com.norletor.iqplayer.document.domain

import com.norletor.commonplayer.util.kotlin.SerialLauncher
import com.norletor.commonplayer.util.kotlin.launchElseLogError
import com.norletor.iqplayer.lesson.domain.PageCanvas
import com.norletor.iqplayer.lesson.domain.PageSnapshot
import com.norletor.iqplayer.lesson.domain.PageStyle
import com.norletor.iqplayer.util.math.SimpleRect

/**
 * Dispatches [PageContentEditor] calls to an editor through a given [launcher].
 *
 * @property [delegate] The editor created lazily in the context of the [launcher]
 */
internal class PageContentDispatcher(
    private val launcher: SerialLauncher,
    private val delegate: () -> PageContentEditor
) : PageContentEditor {
    /**
     * Kotlin's default lazy is synchronized, so the delegate factory runs at most once. It runs in
     * the first launched block that reads it, not when the dispatcher is constructed.
     */
    private val lazyDelegate by lazy { delegate() }

    /**
     * The lambda defers reading lazyDelegate, so building this dispatcher does not build the
     * delegate.
     */
    override val foregroundEditor = PageForegroundDispatcher(launcher) { lazyDelegate.foregroundEditor }

    override fun setTitle(source: String?, title: String) {
        launcher.launchElseLogError {
            lazyDelegate.setTitle(source, title)
        }
    }

    override fun setStyle(source: String?, style: PageStyle) {
        launcher.launchElseLogError {
            lazyDelegate.setStyle(source, style)
        }
    }

    override fun setScreenShade(source: String?, screenShade: SimpleRect?) {
        launcher.launchElseLogError {
            lazyDelegate.setScreenShade(source, screenShade)
        }
    }

    override fun setCanvas(source: String?, canvas: PageCanvas) {
        launcher.launchElseLogError {
            lazyDelegate.setCanvas(source, canvas)
        }
    }

    override fun setPage(source: String?, snapshot: PageSnapshot) {
        launcher.launchElseLogError {
            lazyDelegate.setPage(source, snapshot)
        }
    }

    /**
     * Closing also goes through the launcher; if no other block has run yet, this block builds the
     * delegate only to close it.
     */
    override fun close() {
        launcher.launchElseLogError {
            lazyDelegate.close()
        }
    }
}

/*
 * Sets an element's title text, reusing a title child or appending a new one. As a () -> Unit it
 * can run as a deferred action.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.notebook

import com.norletor.iqplayer.util.io.appendChild
import com.norletor.iqplayer.util.io.tryFindElement
import org.w3c.dom.Element

open class SvgTitleUpdate(private val element: Element, private val title: String) :
    () -> Unit {
    override fun invoke() {
        updateTitle()
    }

    fun updateTitle() {
        val titleElement = element.tryFindElement("title")
        if (titleElement != null) {
            // textContent replaces the title's children with literal text, so no escaping is
            // needed on this path.
            titleElement.textContent = title
        } else {
            // escape the title so it is inserted as text, not parsed as markup
            val escapedTitle = title.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            element.appendChild("<title>$escapedTitle</title>")
        }
    }
}

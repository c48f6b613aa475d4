/*
 * Rewrites only the collaborative state property of an existing lab activity, stored in the
 * custom-properties entry named after the SVG id. The entry is loaded, parsed, changed, serialised
 * and saved back to the same path; a null state is stored as the JSON-escaped "{}".
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.notebook

import com.norletor.iqplayer.util.io.composeXml
import com.norletor.iqplayer.util.io.findElement
import com.norletor.iqplayer.util.io.parseXml
import com.norletor.iqplayer.util.io.parseXmlAndImportTo
import com.norletor.iqplayer.util.io.tryFindElement
import com.norletor.iqplayer.util.json.escapeJsonString
import com.norletor.iqplayer.util.string.joinTrimmedLines
import org.w3c.dom.Document

internal class SvgLabActivityCollaborativeStateUpdate(
    private val context: SvgUpdateContext,
    private val collaborativeState: String?
) : () -> Unit {
    override fun invoke() {
        val entry = context.zipFile.getEntry("annotationmetadata/${context.svgId}.xml")
        entry.save(
            parseXml(entry.load())
                .replaceCustomProperty(
                    "com.norletor.lab:activityCollaborativeState",
                    (collaborativeState ?: "{}").escapeJsonString()
                ).composeXml()
        )
    }

    // Replaces the property if present, otherwise appends it
    private fun Document.replaceCustomProperty(propertyName: String, content: String): Document {
        // Returns null when the property is absent, and that selects the append branch below.
        val propertyNode = tryFindElement("""//property[@name="$propertyName"]""")

        """
            <property name="$propertyName"></property>
        """.joinTrimmedLines().parseXmlAndImportTo(this)
            .apply { textContent = content }
            .also {
                // Both branches work on the root customProperties element, so the new property
                // always ends up as a direct child of the root, whether it is appended or replaces
                // an existing one.
                if (propertyNode == null)
                    findElement("/customProperties").appendChild(it)
                else
                    findElement("/customProperties").replaceChild(it, propertyNode)
            }

        return this
    }
}

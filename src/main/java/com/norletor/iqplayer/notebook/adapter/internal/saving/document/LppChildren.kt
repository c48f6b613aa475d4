/*
 * An annotation's children come either as a UUID-keyed map or as an ordered list.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document

import java.util.UUID

internal sealed class LppChildren {
    data class GroupMap(val map: Map<UUID, LppAnnotation>) : LppChildren()
    data class CollectionList(val list: List<LppAnnotation>) : LppChildren()
}

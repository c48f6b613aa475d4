package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

import java.util.UUID

/**
 * Describes dynamic LPP annotaion's relation to it's children.
 */
internal sealed class LppChildren {

    /**
     * Describes that annotaion's children are indexed by ID.
     * Used for grouped annotations.
     */
    data class GroupMap(val map : Map<UUID, LppAnnotationData>) : LppChildren()

    /**
     * Describes that annotaion's children are mentioned in this separate list.
     * Used for collection annotations.
     */
    data class CollectionList(val list : List<LppAnnotationData>) : LppChildren()

}

/*
 * Passes serialization page updates on to a listener. For an existing page, each update first goes
 * to a SnapshotBuilder, and nothing is passed on until the builder returns a snapshot, which is
 * then sent once as Lpp3SnapshotReady. New pages, and existing pages after their snapshot, get
 * each converted update directly.
 */
package com.norletor.iqplayer.lpp3.lesson

import com.norletor.iqplayer.lpp3.node.Lpp3SerializationPageUpdate

internal class Lpp3PageSerializationUpdateHandler(
    isExisting: Boolean,
    private val listener: suspend (Lpp3PageUpdate) -> Unit
){
    var snapshotBuilder: SnapshotBuilder? = if(isExisting) SnapshotBuilder() else null

    suspend operator fun invoke(update: Lpp3SerializationPageUpdate){
        val currentBuilder = snapshotBuilder

        if(currentBuilder == null){
            update.toLpp3PageUpdate()?.let { listener(it) }
        } else {
            val snapshot = currentBuilder.updateForSnapshotIfReady(update)
            if(snapshot != null){
                listener(Lpp3SnapshotReady(snapshot))
                // Once the snapshot has been delivered, further updates are forwarded directly
                snapshotBuilder = null
            }
        }
    }
}

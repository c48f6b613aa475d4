package com.norletor.commonplayer.realtime.database

interface RealtimeNode : RealtimeValueNode {

    /**
     * Get a child of this location.
     * @param path Should only be a relative path, eg grandchild or grandchild/great-grandson
     *             but not /root or with parent syntax e.g. ../parent/child
     */
    fun getNode(path: String): RealtimeNode

    val key: String

    /**
     * Set the value at this location.
     */
    fun setValue(value: Any?, listener: (error: Throwable) -> Unit = {})

    /**
     * Deletes the value at this location.
     */
    fun clearValue(listener: (error: Throwable) -> Unit = {})

    fun addSingleValueListener(listener: (result: RealtimeValue, error: Throwable) -> Unit)

    /**
     * Keep the returned listener and pass it to removeChildListener to detach.
     */
    fun addChildListener(listener: RealtimeChildListener): RealtimeChildListener

    fun removeChildListener(listener: RealtimeChildListener)

    fun getNodeWithMonotonicKey(): RealtimeNode
}

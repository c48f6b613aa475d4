package com.norletor.bindings.cwbdocument

import java.util.UUID
import java.util.concurrent.atomic.AtomicLong

/**
 * Keeps the pairs in memory. The state string holds one "uuid=notebookId" pair a line; an empty
 * string starts with none.
 */
class UuidProviderImpl(state: String = "") : UuidProvider {
    private val notebookIds = LinkedHashMap<UUID, String>()
    private val idGenerator = NotebookIdGeneratorImpl()

    override val handle: Long = nextHandle.incrementAndGet()

    init {
        state.lineSequence().filter { it.isNotBlank() }.forEach { line ->
            val (uuid, notebookId) = line.split('=', limit = 2)
            notebookIds[UUID.fromString(uuid)] = notebookId
        }
        providers[handle] = java.lang.ref.WeakReference(this)
    }

    @Synchronized
    override fun getNotebookId(uuid: UUID): String? = notebookIds[uuid]

    @Synchronized
    override fun getOrCreateNotebookId(uuid: UUID, prefix: String): String =
        notebookIds.getOrPut(uuid) { idGenerator.classic(prefix) }

    @Synchronized
    override fun registerUuidAndNotebookId(uuid: UUID, notebookId: String) {
        notebookIds[uuid] = notebookId
    }

    @Synchronized
    override fun removeByNotebookId(notebookId: String) {
        notebookIds.values.removeAll { it == notebookId }
    }

    @Synchronized
    override fun saveState(): String = notebookIds.entries.joinToString("\n") { "${it.key}=${it.value}" }

    companion object {
        private val nextHandle = AtomicLong()
        private val providers = java.util.concurrent.ConcurrentHashMap<Long, java.lang.ref.WeakReference<UuidProviderImpl>>()

        /** The provider that handle names, for the engine's notebook reader; null for 0 or an unknown handle. */
        @JvmStatic
        fun fromHandle(handle: Long): UuidProviderImpl? = providers[handle]?.get()
    }
}

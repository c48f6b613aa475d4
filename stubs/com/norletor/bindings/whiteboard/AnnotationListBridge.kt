// A stand-in for the native whiteboard engine, which can't be had here: the list of annotations
// that the engine hands out (a selection, tapped annotations, a region's contents), kept in memory.
package com.norletor.bindings.whiteboard

import com.norletor.bindings.standin.AnnotationData
import com.norletor.bindings.standin.AnnotationListData
import com.norletor.bindings.standin.Handles
import com.norletor.bindings.smartgraphictypes.RectD
import java.util.UUID

class AnnotationListBridge(private val nativeHandle: Long) : IAnnotationList {
    private val data: AnnotationListData get() = Handles.get(nativeHandle)

    val records: List<AnnotationData> get() = data.records

    fun getNativeHandle(): Long = nativeHandle

    fun dispose() = Handles.remove(nativeHandle)

    override fun getProperties(): List<IAnnotationProperties> = data.records.map { record ->
        object : IAnnotationProperties {
            override fun id(): UUID = record.id
            override fun getCopy(): Map<String, String> = LinkedHashMap(record.properties)
        }
    }

    /**
     * The operation numbers the program asks about: 0 delete, 5 group, 6 ungroup, 7 lock, 8 unlock,
     * 14 edit text. Locked records allow only unlocking.
     */
    override fun isOperationAvailable(operation: Int): Boolean {
        val records = data.records
        if (records.isEmpty()) return false
        val unlocked = records.all { it.lockState == 0 }
        return when (operation) {
            5 -> records.size > 1 && unlocked
            6 -> unlocked && records.any { it.type == "group" }
            7 -> records.any { it.lockState == 0 }
            8 -> records.any { it.lockState != 0 }
            14 -> records.size == 1 && records[0].type == "text" && unlocked
            else -> unlocked
        }
    }

    override fun getBoundingRect(): AnnotationBoundingRect {
        val box = RectD()
        data.records.forEach { box.union(it.bounds()) }
        return AnnotationBoundingRect(box.left.toFloat(), box.top.toFloat(), box.right.toFloat(), box.bottom.toFloat())
    }

    companion object {
        /** A list of copies of the given records of a page. */
        @JvmStatic
        fun of(owner: Any?, pageId: UUID?, records: List<AnnotationData>) =
            AnnotationListBridge(Handles.add(AnnotationListData(records.mapTo(ArrayList()) { it.copy() }, pageId)))
    }
}

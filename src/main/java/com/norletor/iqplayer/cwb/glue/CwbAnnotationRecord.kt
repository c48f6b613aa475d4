/*
 * Wraps a native annotation record handle and caches each property read from it on first access,
 * so later changes to the handle are not reflected. Point transforms come from a V2 copy of the
 * record made through a shared cloner. That copy is used for its rotate-scale-translate data and
 * its geometric bounds. Resource ids are gathered recursively through the child records. Every
 * clone method copies the handle and changes only the copy before wrapping it.
 */
package com.norletor.iqplayer.cwb.glue

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.cwbdocument.CWBRecordType
import com.norletor.bindings.cwbdocument.ImageAnnotationRecordHelper
import com.norletor.bindings.cwbdocument.ParentAnnotationRecordHelper
import com.norletor.bindings.lppdocument.LppVersion
import com.norletor.bindings.smartgraphictypes.RSTTransform
import com.norletor.bindings.smartgraphictypes.RotationType
import com.norletor.iqplayer.cwb.sharedadapter.AnnotationActionSet
import com.norletor.iqplayer.cwb.sharedadapter.AnnotationRecord
import com.norletor.iqplayer.util.math.SimplePoint
import com.norletor.iqplayer.util.math.minus
import com.norletor.iqplayer.util.math.plus
import com.norletor.iqplayer.util.notebook.isSupported
import java.util.UUID
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import com.norletor.iqplayer.util.cwb.CwbRecordCloner

class CwbAnnotationRecord internal constructor(
    val managedHandle: AnnotationRecordHandle
) : AnnotationRecord {
    /**
     * LppVersion.V1_4 maps to the V1 record type, and every other version maps to V2.
     */
    constructor(nativeHandle: Long, lppVersion: LppVersion) : this(
        AnnotationRecordHandle(
            nativeHandle, when (lppVersion) {
                LppVersion.V1_4 -> CWBRecordType.CWBRecordTypeV1
                else -> CWBRecordType.CWBRecordTypeV2
            }
        )
    )

    override val id: UUID by lazy { managedHandle.id }

    // Bit 8 of the lock state marks the record as delete-locked
    override val isDeleteLocked by lazy {
        // For example, lock state 31 gives 31 and 8 = 8, which is true, while 0 gives false.
        managedHandle.lockState and 8 != 0
    }

    override val lock: Int by lazy {
        managedHandle.lockState
    }

    override val isInfiniteCloner by lazy { managedHandle.isInfiniteCloner }

    override val zIndex: Double by lazy {managedHandle.zIndex}

    override val properties: Map<String, String> by lazy { managedHandle.properties }

    // AnnotationRecord interface implementation lazily caches computed values
    // Image ids used
    override val imageIds: Set<UUID> by lazy {
        ImageAnnotationRecordHelper.getAllImageResources(managedHandle).toSet()
    }

    override val imageWidth: Double? by lazy {
        // A negative width from the helper becomes null.
        ImageAnnotationRecordHelper.getImageWidth(managedHandle).takeIf { it >= 0.0 }
    }

    override val imageHeight: Double? by lazy {
        ImageAnnotationRecordHelper.getImageHeight(managedHandle).takeIf { it >= 0.0 }
    }

    // Children
    override val children: List<CwbAnnotationRecord> by lazy {
        val childrenHandles = ParentAnnotationRecordHelper.getChildAnnotations(managedHandle)
        // A null child list gives an empty list. Each child is wrapped through the internal
        // constructor, keeping its handle's own record type.
        childrenHandles?.map { CwbAnnotationRecord(it) } ?: emptyList()
    }

    // Handle to v2 version of the record
    private val managedV2Handle: AnnotationRecordHandle by lazy {
        // The copy is made once and then reused by transform, whereas cloneV2Handle makes a new
        // copy on every call.
        V2_CLONER.cloneAnnotationRecord(this)
    }

    // Provides the transform of a point on the record
    override val transform: (SimplePoint) -> SimplePoint by lazy {
        {
            (managedV2Handle.transform as RSTTransform).let { tx ->
                val geometricCenterPoint =
                    managedV2Handle.calculateGeometricBounds().let {
                        // The bounds are recalculated on each call to the transform.
                        SimplePoint(it.centerX(), it.centerY())
                    }
                // Degrees are converted to radians, so 90 degrees becomes PI / 2.
                val angle = when (tx.rotationType) {
                    RotationType.Degrees -> tx.rotation * PI / 180f
                    RotationType.Radians -> tx.rotation
                }
                // The point is rotated about the geometric center and then scaled and translated.
                // For example, with center (10,10), point (11,10), a rotation of 90 degrees, scale
                // 1 and no translation, the offset (1,0) rotates to (0,1), which gives (10,11).
                it.minus(geometricCenterPoint).let {

                    with(it) {
                        val rotatedX = x * cos(angle) - y * sin(angle)
                        val rotatedY = x * sin(angle) + y * cos(angle)
                        // Scale is applied after rotation, along the rotated axes.
                        SimplePoint(tx.scaleX * rotatedX + tx.translationX, tx.scaleY * rotatedY + tx.translationY)
                    }
                }
                    .plus(geometricCenterPoint)
            }
        }
    }

    // Sound ids used
    private val soundResourceIds: Set<UUID>
        get() =
            if (isSupported(this)) {
                (listOfNotNull(AnnotationActionSet.fromRecordProperties(properties).soundAction?.soundId) +
                        children.flatMap { it.soundResourceIds }).toSet()
            } else emptySet()

    /**
     * Recomputed on every access. For an unsupported record this is empty, because its own image
     * ids are subtracted and no sound ids are collected.
     */
    override val supportedResourceIds: Set<UUID>
        get() = (imageIds + soundResourceIds) - unsupportedImageIds

    /**
     * A supported record collects unsupported ids from its descendants, while an unsupported
     * record counts all of its own image ids.
     */
    private val unsupportedImageIds: Set<UUID>
        get() = (if (isSupported(this)) children.flatMap { it.unsupportedImageIds } else imageIds).toSet()

    fun cloneV2Handle(): AnnotationRecordHandle {
        // The caller receives a fresh handle separate from the cached managedV2Handle.
        return V2_CLONER.cloneAnnotationRecord(this)
    }

    override fun clone(): AnnotationRecord = CwbAnnotationRecord(managedHandle.clone())

    override fun cloneWithLock(lockState: Int): AnnotationRecord {
        val clone = managedHandle.clone()
        // The lock is set only on the copy, and the original handle keeps its state.
        clone.lockState = lockState
        return CwbAnnotationRecord(clone)
    }

    override fun cloneWithInfiniteCloner(infiniteCloner: Boolean): AnnotationRecord {
        val clone = managedHandle.clone()
        clone.isInfiniteCloner = infiniteCloner
        // 31 locks everything, 0 locks nothing
        clone.lockState = if (infiniteCloner) 31 else 0
        return CwbAnnotationRecord(clone)
    }

    override fun cloneWithNullImageIds(): AnnotationRecord = CwbAnnotationRecord(
        managedHandle.clone().apply {
            // Image resources are cleared only on the copy.
            ImageAnnotationRecordHelper.setAllImageResourcesNull(this)
        })

    override fun takeHandle() = managedHandle.extractNativeHandle()
}

/**
 * Built once at top level and shared by every record for its V2 copies.
 */
private val V2_CLONER = CwbRecordCloner(GLOBAL_WHITEBOARD, LppVersion.V2_0)

/**
 * Clones the native handle of an annotation record backed by a cwb implementation
 *
 * @return an exact copy of the original annotation record's handle
 */
internal fun AnnotationRecord.cloneManagedHandle(): AnnotationRecordHandle =
    (this as CwbAnnotationRecord).managedHandle.clone()

/**
 * Updates all child annotations of the given record with new IDs, recursively.
 */
internal fun updateChildrenWithNewIds(record: AnnotationRecordHandle) {
    val children = ParentAnnotationRecordHelper.getChildAnnotations(record)
    children.forEach {
        // Each descendant gets a new random id, depth-first, while the record passed in keeps its
        // own id.
        it.id = UUID.randomUUID()
        updateChildrenWithNewIds(it)
    }
}

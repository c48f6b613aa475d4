/*
 * Wraps a native annotation record, addressed by a Long handle plus a RecordVersion, as an
 * AnnotationRecordHandle. Each getter and setter runs throwIfReleased and then passes the handle
 * and version.raw to a native call, so that pair must stay valid until release or destroy zeroes
 * the handle. Some members run a version gate first: throwIfV1Record, throwIfNotV1Record or
 * throwIfNotV3Record. Child handles from getChildren share the parent's version but are built with
 * destroying turned off, so only the owning parent frees that memory.
 */
package com.norletor.bindings.cwbdocument

import com.norletor.bindings.cwbdocument.animation.Fading
import com.norletor.bindings.cwbdocument.animation.FlyIn
import com.norletor.bindings.cwbdocument.animation.FlyOut
import com.norletor.bindings.cwbdocument.animation.ObjectAnimation
import com.norletor.bindings.smartgraphictypes.PointD
import com.norletor.bindings.smartgraphictypes.RSTTransform
import com.norletor.bindings.smartgraphictypes.RectD
import com.norletor.bindings.smartgraphictypes.SizeD
import com.norletor.bindings.smartgraphictypes.SparseTransform
import com.norletor.bindings.smartgraphictypes.Transform
import com.norletor.bindings.smartgraphictypes.Transform3F

import java.util.UUID

/** JNI-backed implementation of the [AnnotationRecordHandle]. */
class CwbAnnotationRecordHandle(recordHandle: Long, version: RecordVersion) : AnnotationRecordHandle {
    /**
     * Holds the native pointer for the record; it becomes 0 once release runs, and destroy and
     * finalize read it only through release.
     */
    private var _handle: Long = recordHandle
    override val handle: Long
        get() = _handle

    private var _version: RecordVersion = version
    override val version: RecordVersion
        get() = _version

    /**
     * Stays true for handles made by the public constructors; getChildren sets it false through
     * the private constructor so that destroy and finalize leave parent-owned memory alone.
     */
    private var allowDestroy = true

    /**
     * Asks the native side for a copy of the record and wraps it with the same version; the
     * wrapper comes from the public constructor, so allowDestroy is true and even a clone of a
     * child is freed on its own.
     */
    override fun clone(): CwbAnnotationRecordHandle {
        return CwbAnnotationRecordHandle(clone(handle, version.raw), version)
    }

    /**
     * Hands ownership back to the caller: with handle 42 it returns 42 and leaves this object
     * holding 0.
     */
    override fun release(): Long {
        val h = handle
        _handle = 0
        return h
    }

    /**
     * Zeroes the handle before passing the old value to the native destroy; when allowDestroy is
     * false nothing happens and the handle is kept.
     */
    override fun destroy() {
        if (allowDestroy) {
            destroy(release(), version.raw)
        }
    }

    /**
     * Runs destroy when the object is garbage collected, so an owning handle that was never
     * destroyed is still freed.
     */
    protected fun finalize() {
        destroy()
    }

    // Child handles are owned by their parent and must not be destroyed on their own
    private constructor(recordHandle: Long, recordVersion: RecordVersion, destroy: Boolean) : this(
        recordHandle,
        recordVersion
    ) {
        // Runs after the primary constructor, so it overrides the default true set by the field
        // initialiser.
        allowDestroy = destroy
    }

    /**
     * Takes the version as its raw Int and maps it through RecordVersion.from.
     */
    @Suppress("UNUSED")
    constructor(recordHandle: Long, recordVersionRaw: Int) : this(recordHandle, RecordVersion.from(recordVersionRaw))

    override fun getId(): UUID {
        throwIfReleased()
        return getId(handle, version.raw)
    }

    override fun setId(value: UUID) {
        throwIfReleased()
        setId(handle, version.raw, value)
    }

    override fun getAnimation(): ObjectAnimation {
        throwIfReleased()
        return getAnimation(handle, version.raw)
    }

    /**
     * Dispatches on the runtime type to the matching native overload; any other ObjectAnimation
     * subclass is rejected with an IllegalArgumentException naming its class.
     */
    override fun setAnimation(value: ObjectAnimation) {
        throwIfReleased()
        when (value) {
            is Fading -> setAnimation(handle, version.raw, value)
            is FlyIn -> setAnimation(handle, version.raw, value)
            is FlyOut -> setAnimation(handle, version.raw, value)
            else -> throw IllegalArgumentException("Unsupported animation type. Class Name: ${value::class.java.name}")
        }
    }

    override fun getBounds(): RectD {
        throwIfReleased()
        throwIfV1Record("Geometric Bounds")
        return getBounds(handle, version.raw)
    }

    override fun getCenter(): PointD? {
        throwIfReleased()
        throwIfV1Record("Center")
        return getCenter(handle, version.raw)
    }

    /**
     * A non-null point is split into x and y and stored; null clears the center instead.
     */
    override fun setCenter(value: PointD?) {
        throwIfReleased()
        throwIfV1Record("Center")
        if (value != null) {
            setCenter(handle, version.raw, value.x, value.y)
        } else {
            clearCenter(handle, version.raw)
        }
    }

    /**
     * Wraps each native child handle with this record's version and with destroy disabled.
     */
    override fun getChildren(): List<AnnotationRecordHandle> {
        throwIfReleased()
        return getChildren(handle, version.raw).map { CwbAnnotationRecordHandle(it, version, false) }
    }

    override fun getFlippedHorizontally(): Boolean {
        throwIfReleased()
        return getFlippedHorizontally(handle, version.raw)
    }

    override fun setFlippedHorizontally(value: Boolean) {
        throwIfReleased()
        setFlippedHorizontally(handle, version.raw, value)
    }

    override fun getFlippedVertically(): Boolean {
        throwIfReleased()
        return getFlippedVertically(handle, version.raw)
    }

    override fun setFlippedVertically(value: Boolean) {
        throwIfReleased()
        setFlippedVertically(handle, version.raw, value)
    }

    override fun getImageResourceIds(): Set<UUID> {
        throwIfReleased()
        return getImageResourceIds(handle, version.raw)
    }

    override fun isInfiniteCloner(): Boolean {
        throwIfReleased()
        return getIsInfiniteCloner(handle, version.raw)
    }

    override fun setInfiniteCloner(value: Boolean) {
        throwIfReleased()
        setIsInfiniteCloner(handle, version.raw, value)
    }

    /**
     * The native side returns the raw state, which is wrapped here in LockState; setLockState
     * sends back value.state().
     */
    override fun getLockState(): LockState {
        throwIfReleased()
        return LockState(getLockState(handle, version.raw))
    }

    override fun setLockState(value: LockState) {
        throwIfReleased()
        setLockState(handle, version.raw, value.state())
    }

    override fun getOpacity(): Float {
        throwIfReleased()
        return getOpacity(handle, version.raw)
    }

    override fun setOpacity(value: Float) {
        throwIfReleased()
        setOpacity(handle, version.raw, value)
    }

    override fun getProperties(): Map<String, String> {
        throwIfReleased()
        return getProperties(handle, version.raw)
    }

    override fun setProperties(value: Map<String, String>) {
        throwIfReleased()
        setProperties(handle, version.raw, value)
    }

    override fun property(key: String): String? {
        throwIfReleased()
        return getProperty(handle, version.raw, key)
    }

    override fun setProperty(key: String, value: String?) {
        throwIfReleased()
        setProperty(handle, version.raw, key, value)
    }

    override fun getSize(): SizeD {
        throwIfReleased()
        return getSize(handle, version.raw)
    }

    override fun getTransform(): Transform {
        throwIfReleased()
        return getTransform(handle, version.raw)
    }

    /**
     * Only for V1 records: reads the general transform, and if it is not a Transform3F,
     * checkNotNull throws IllegalStateException with the message below.
     */
    override fun getTransform3F(): Transform3F {
        throwIfReleased()
        throwIfNotV1Record("Transform3F")
        return checkNotNull(getTransform(handle, version.raw) as? Transform3F) { "Record does not contain a Transform3F object." }
    }

    override fun getSparseTransform(): SparseTransform {
        throwIfReleased()
        throwIfNotV1Record("SparseTransform")
        return checkNotNull(getTransform(handle, version.raw) as? SparseTransform) { "Record does not contain a SparseTransform object." }
    }

    /**
     * Allowed only on records other than V1; the stored transform is cast directly, so any other
     * type throws ClassCastException.
     */
    override fun getRstTransform(): RSTTransform {
        throwIfReleased()
        throwIfV1Record("RST Transform")
        return getTransform(handle, version.raw) as RSTTransform
    }

    /**
     * Each transform kind is checked against the record version before its own native setter runs:
     * RSTTransform needs a record that is not V1, while SparseTransform and Transform3F need a V1
     * record.
     */
    override fun setTransform(value: Transform) {
        throwIfReleased()
        when (value) {
            is RSTTransform -> {
                throwIfV1Record("RST Transform")
                setRstTransform(handle, version.raw, value)
            }
            is SparseTransform -> {
                throwIfNotV1Record("Sparse Transform")
                setSparseTransform(handle, version.raw, value)
            }
            is Transform3F -> {
                throwIfNotV1Record("Transform3F")
                setTransform3F(handle, version.raw, value)
            }
        }
    }

    override fun getZIndex(): Double {
        throwIfReleased()
        return getZIndex(handle, version.raw)
    }

    override fun setZIndex(value: Double) {
        throwIfReleased()
        setZIndex(handle, version.raw, value)
    }

    /**
     * zIndexLong is gated by throwIfNotV3Record for both reading and writing, while the Double
     * zIndex has no version gate.
     */
    override fun setZIndexLong(value: Long) {
        throwIfReleased()
        throwIfNotV3Record("zIndexLong")
        setZIndexLong(handle, version.raw, value)
    }

    override fun getZIndexLong(): Long {
        throwIfReleased()
        throwIfNotV3Record("zIndexLong")
        return getZIndexLong(handle, version.raw)
    }

    override fun resetAllImageResourceIds() {
        throwIfReleased()
        resetImageResourceIds(handle, version.raw)
    }

    /**
     * Unpacks the point and uses the same native translate as the two-double overload.
     */
    override fun translate(t: PointD) {
        throwIfReleased()
        translate(handle, version.raw, t.x, t.y)
    }
    override fun translate(tx: Double, ty: Double) {
        throwIfReleased()
        translate(handle, version.raw, tx, ty)
    }
}

package com.norletor.bindings.cwbdocument

/**
 * The lock flags of an annotation record. 31 (move, scale, rotate, delete and edit) locks everything
 * a user can do; 0 locks nothing.
 */
class LockState(private val flags: Int = 0) {
    fun state(): Int = flags

    val lockFlags: Int get() = flags

    val isNotLocked: Boolean get() = flags == 0

    val isDeleteLocked: Boolean get() = flags and DELETE != 0

    fun lockBasic() = LockState(flags or BASIC)

    fun lockRotate() = LockState(flags or ROTATE)

    fun lockPermanent() = LockState(flags or PERMANENT)

    override fun equals(other: Any?) = other is LockState && other.flags == flags
    override fun hashCode() = flags

    private companion object {
        const val ROTATE = 0x04
        const val DELETE = 0x08
        const val BASIC = 0x1F
        const val PERMANENT = 0x40
    }
}

/*
 * Extension functions that turn Android MotionEvent pointers into the app's tool and touch types.
 * toolId, pointerId and the eraser checks read only the pointer at actionIndex. toTouchEvent
 * builds one PointerEvent for every pointer and gives a real action only to the pointer at
 * actionIndex. The two private mappers convert Android tool-type and masked-action constants into
 * PointerType and PointerAction.
 */
package com.norletor.iqplayer.util.android

import android.view.MotionEvent
import com.norletor.boardtoolid.PointerProperties
import com.norletor.boardtoolid.ToolID
import com.norletor.boardtoolid.ToolType
import com.norletor.iqplayer.touch.adapter.PointerAction
import com.norletor.iqplayer.touch.adapter.PointerEvent
import com.norletor.iqplayer.touch.adapter.PointerType
import com.norletor.iqplayer.touch.adapter.TouchEvent

/**
 * Builds the tool ID from the extended tool type and preferred color index of the pointer that
 * caused the event, not from pointer 0.
 */
val MotionEvent.toolId: ToolID
    get() {
        val pointerProperties = PointerProperties(MotionEvent.PointerProperties().also { getPointerProperties(actionIndex, it) })
        return ToolID(pointerProperties.extendedToolType, pointerProperties.preferredToolColorIndex)
    }

val MotionEvent.pointerId: Int
    get() = getPointerId(actionIndex)

/**
 * Palm counts as an eraser, alongside both eraser tool types.
 */
fun MotionEvent.isEraser() = toolId.toolType in listOf(ToolType.EraserPen, ToolType.EraserPuck, ToolType.Palm)
fun MotionEvent.isInkOrEraser() = isEraser() || toolId.toolType in listOf(ToolType.Pen, ToolType.Highlighter)

fun MotionEvent.toTouchEvent(): TouchEvent {
    val pointerEvents = ArrayList<PointerEvent>(pointerCount)
    for (i in 0 until pointerCount) {
        val pointerId = getPointerId(i)
        val pointerProperties = PointerProperties(MotionEvent.PointerProperties().also { getPointerProperties(i, it) })
        val pointerType = getToolType(i).toPointerType()
        val toolID = ToolID(pointerProperties.extendedToolType, pointerProperties.preferredToolColorIndex)
        val x = getX(i).toDouble()
        val y = getY(i).toDouble()
        // Example: ACTION_POINTER_DOWN with actionIndex 1 gives pointer 1 DOWN and pointer 0
        // IGNORED. For ACTION_MOVE, actionIndex is 0, so only pointer 0 carries MOVE.
        val action = if (i == actionIndex) actionMasked.toPointerAction() else PointerAction.IGNORED_POINTER_ACTION
        pointerEvents.add(PointerEvent(toolID, pointerId, pointerType, x, y, action))
    }
    return TouchEvent(pointerEvents)
}

private fun Int.toPointerType(): PointerType {
    return when (this) {
        MotionEvent.TOOL_TYPE_FINGER -> PointerType.FINGER_POINTER
        MotionEvent.TOOL_TYPE_STYLUS -> PointerType.PEN_POINTER
        MotionEvent.TOOL_TYPE_ERASER -> PointerType.ERASER_POINTER
        else -> PointerType.UNKNOWN_POINTER
    }
}

/**
 * Secondary-pointer up and down fold into the same UP and DOWN actions as the primary ones. Every
 * other action, such as cancel or hover, becomes IGNORED.
 */
private fun Int.toPointerAction(): PointerAction {
    return when (this) {
        MotionEvent.ACTION_MOVE -> PointerAction.MOVE_POINTER_ACTION
        MotionEvent.ACTION_UP -> PointerAction.UP_POINTER_ACTION
        MotionEvent.ACTION_DOWN -> PointerAction.DOWN_POINTER_ACTION
        MotionEvent.ACTION_POINTER_UP -> PointerAction.UP_POINTER_ACTION
        MotionEvent.ACTION_POINTER_DOWN -> PointerAction.DOWN_POINTER_ACTION
        else -> PointerAction.IGNORED_POINTER_ACTION
    }
}

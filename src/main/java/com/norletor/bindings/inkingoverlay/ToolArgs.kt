package com.norletor.bindings.inkingoverlay

import com.norletor.bindings.whiteboard.tools.ToolProperties

/** The tool a tool-change event is about. */
open class BaseToolArgs(@JvmField val tool_properties: ToolProperties?)

/** A tool chosen for one kind of touch (finger, stylus, ...), by its MotionEvent tool type. */
class GenericToolArgs(toolProperties: ToolProperties?, @JvmField val motionEventToolType: Int) : BaseToolArgs(toolProperties)

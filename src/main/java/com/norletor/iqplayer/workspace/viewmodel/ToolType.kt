package com.norletor.iqplayer.workspace.viewmodel

/**
 * Tools that can be selected for a pointer in the workspace.
 */
enum class ToolType {
  /**
   * A pointer holds exactly one of these, through ToolSelection.toolType.
   */
  SELECTION_TOOL,

  PAN_ZOOM_TOOL
}

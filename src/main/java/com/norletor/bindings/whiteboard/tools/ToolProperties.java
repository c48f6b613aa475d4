package com.norletor.bindings.whiteboard.tools;

/** What a workspace tool does when it touches the canvas: a pen, the eraser, selection, pan and zoom. */
public interface ToolProperties {}

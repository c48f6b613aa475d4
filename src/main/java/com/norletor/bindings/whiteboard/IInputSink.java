package com.norletor.bindings.whiteboard;

/** A part of the engine's workspace that this program only hands on. */
public interface IInputSink {}

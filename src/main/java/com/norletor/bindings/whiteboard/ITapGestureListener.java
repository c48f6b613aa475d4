package com.norletor.bindings.whiteboard;

/** The older tap listener; nothing here implements it. */
public interface ITapGestureListener {}

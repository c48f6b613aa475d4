// A stand-in for the native whiteboard engine's library loader, which can't be had here: the engine
// stand-in is plain code under Robolectric, so there is no library to load.
package com.norletor.bindings

class CwbBindings

// A stand-in for the native whiteboard engine's graphic value types (smartgraphictypes), which can't be had here.
package com.norletor.bindings.smartgraphictypes

data class PointD(@JvmField var x: Double, @JvmField var y: Double)

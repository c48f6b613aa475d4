// A stand-in for the native whiteboard engine's LPP document types, which can't be had here.
package com.norletor.bindings.lppdocument

/** The versions of the LPP lesson format. */
enum class LppVersion { V1_4, V2_0, V3_0 }

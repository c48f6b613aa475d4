// A stand-in for the native whiteboard engine's animation types, which can't be had here.
package com.norletor.bindings.cwbdocument.animation

/** How a record enters or leaves the page when it is shown. */
sealed class ObjectAnimation

class None : ObjectAnimation()

class Fading : ObjectAnimation()

class FlyIn : ObjectAnimation()

class FlyOut : ObjectAnimation()

/** The easing curves of the canvas's own animations. */
enum class EasingFunctionID { Linear, EaseIn, EaseOut, EaseInOut }

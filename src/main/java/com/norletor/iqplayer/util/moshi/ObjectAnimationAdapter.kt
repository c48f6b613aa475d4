/*
 * Maps any ObjectAnimation to the fixed string "ObjectAnimation" and any string back to a None
 * animation, ignoring the input in both directions.
 */
package com.norletor.iqplayer.util.moshi

import com.norletor.bindings.cwbdocument.animation.None
import com.norletor.bindings.cwbdocument.animation.ObjectAnimation
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class ObjectAnimationAdapter {

    @FromJson
    fun fromJson(animation: String): ObjectAnimation {
        return None()
    }

    @ToJson
    fun toJson(animation: ObjectAnimation): String {
        return "ObjectAnimation"
    }
}

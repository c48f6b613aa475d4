/*
 * Names the four marker shapes a value of this type can hold.
 */
package com.norletor.iqplayer.notebook.adapter

enum class SvgMarker { Circle, Square, Diamond, Arrow }

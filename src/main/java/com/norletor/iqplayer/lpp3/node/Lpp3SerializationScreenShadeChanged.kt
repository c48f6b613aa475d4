/*
 * Page update carrying the screen-shade rectangle, which may be null.
 */
package com.norletor.iqplayer.lpp3.node

import com.norletor.iqplayer.util.math.SimpleRect

class Lpp3SerializationScreenShadeChanged(val screenShade: SimpleRect?) : Lpp3SerializationPageUpdate()

/*
 * Page update for the screen shade rectangle, which may be null.
 */
package com.norletor.iqplayer.lpp3.lesson

import com.norletor.iqplayer.util.math.SimpleRect

data class Lpp3ScreenShadeChanged(val screenShade: SimpleRect?) : Lpp3PageUpdate()

/*
 * Page update carrying the page style that replaces the background.
 */
package com.norletor.iqplayer.lpp3.lesson

import com.norletor.iqplayer.lesson.domain.PageStyle

data class Lpp3BackgroundChanged(val background: PageStyle) : Lpp3PageUpdate()

/*
 * Page update carrying the page's new background style as a PageStyle.
 */
package com.norletor.iqplayer.lpp3.node

import com.norletor.iqplayer.lesson.domain.PageStyle

class Lpp3SerializationBackgroundChanged(val background: PageStyle) : Lpp3SerializationPageUpdate()

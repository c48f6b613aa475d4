/*
 * Document update giving the UUID of the page that is now open.
 */
package com.norletor.iqplayer.lpp3.lesson

import java.util.UUID

data class Lpp3OpenPageChanged(val pageId: UUID) : Lpp3DocumentUpdate()

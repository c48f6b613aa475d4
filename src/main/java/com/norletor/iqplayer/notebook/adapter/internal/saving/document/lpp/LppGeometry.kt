/*
 * Pairs a transform with an optional center that stays reassignable.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

import com.norletor.iqplayer.util.math.SimplePoint

internal data class LppGeometry(val transform: LppTransform, var center: SimplePoint?)

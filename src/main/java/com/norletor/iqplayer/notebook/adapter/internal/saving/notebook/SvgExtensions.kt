/*
 * These are number-to-attribute formatters shared by the SVG writers; Locale.ROOT keeps a dot as
 * the decimal separator whatever the device locale is.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.notebook

import com.norletor.iqplayer.notebook.adapter.SvgPoint
import java.util.Locale

internal val SvgPoint.prec2: String
    get() = "${this.x.prec2},${this.y.prec2}"

internal val SvgPoint.prec6: String
    get() = "${this.x.prec6},${this.y.prec6}"

internal val Double.prec2: String
    get() = "%.2f".format(Locale.ROOT, this)

internal val Double.prec3: String
    get() = "%.3f".format(Locale.ROOT, this)

internal val Double.prec6: String
    get() = "%.6f".format(Locale.ROOT, this)

/**
 * Masking drops the alpha byte, so 0xFF112233 gives "112233" and negative ints still yield six
 * lowercase hex digits.
 */
internal val Int.colorHex: String
    get() = "%06x".format(Locale.ROOT, this and 0x00FFFFFF)

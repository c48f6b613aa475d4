package com.norletor.iqplayer.notebook.adapter.internal.saving.document.svg

/**
 * A layered pen whose ink layers match no SVG stroke type; the message lists the layer types.
 */
class SvgUnknownLayeredPen(layerTypes: List<String>) : SvgException("Unknown layered pen $layerTypes")

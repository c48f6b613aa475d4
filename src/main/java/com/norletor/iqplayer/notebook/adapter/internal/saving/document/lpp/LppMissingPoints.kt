/*
 * Exception whose message names the annotation id that lacks points for a bounding rect.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

import java.util.UUID

internal class LppMissingPoints(id: UUID) :
    LppException("Missing points to calculate bounding rect for $id")

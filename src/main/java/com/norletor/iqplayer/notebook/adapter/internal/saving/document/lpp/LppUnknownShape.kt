/*
 * Exception whose message names a shape type that is not recognized.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

internal class LppUnknownShape(type: String) :
    LppException("Unknown shape type $type.")

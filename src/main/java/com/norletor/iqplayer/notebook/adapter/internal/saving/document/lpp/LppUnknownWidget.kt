/*
 * Exception for an unrecognized widget type; the type argument may be left out.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

internal class LppUnknownWidget(type: String = "") :
    LppException("Unknown widget type $type")

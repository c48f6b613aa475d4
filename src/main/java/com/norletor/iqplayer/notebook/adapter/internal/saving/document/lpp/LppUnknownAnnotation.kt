/*
 * Exception built on LppException that names the unrecognized annotation type in its message.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

class LppUnknownAnnotation(type: String) :
    LppException("Unknown annotation type $type.")

/*
 * Exception whose message names a measurement tool type that is not recognized.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

internal class LppUnknownMeasurementTool(type: String) :
    LppException("Unknown measurement tool type $type")

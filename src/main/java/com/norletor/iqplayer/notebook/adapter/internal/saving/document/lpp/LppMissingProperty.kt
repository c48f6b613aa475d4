/*
 * Exception whose message names a property that is missing from the input.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

internal class LppMissingProperty(name: String) :
    LppException("Missing $name property.")

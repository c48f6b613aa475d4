/*
 * Exception whose message names the missing parameter and the command letter it belongs to.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

internal class LppMissingParameter(letter: String, name: String) :
    LppException("Missing parameter $name for command $letter.")

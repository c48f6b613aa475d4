/*
 * True only on a false-to-true step: (false, true) gives true, and every other pair gives false.
 */
package com.norletor.iqplayer.workspace.viewmodel

internal val SelectionActivatedLambda: suspend (Boolean, Boolean) -> Boolean = { previous, current ->
    !previous && current
}

/*
 * Holds separate hit-path command lists for keyboard support and pen support.
 */
package com.norletor.iqplayer.workspace.viewmodel

data class HtmlHitPath(
    val keyboardSupportCommands: List<HtmlHitPathCommand>,
    val penSupportCommands: List<HtmlHitPathCommand>
)

/*
 * A function object that picks a hit path's keyboard-support command list.
 */
package com.norletor.iqplayer.workspace.viewmodel

internal object KeyboardSupportCommandsSelector : (HtmlHitPath) -> List<HtmlHitPathCommand> {
    override fun invoke(hitPath: HtmlHitPath): List<HtmlHitPathCommand> =
        hitPath.keyboardSupportCommands
}

/*
 * A function object that picks a hit path's pen-support command list, the pen counterpart of the
 * keyboard selector.
 */
package com.norletor.iqplayer.workspace.viewmodel

internal object PenSupportCommandsSelector : (HtmlHitPath) -> List<HtmlHitPathCommand> {
    override fun invoke(hitPath: HtmlHitPath): List<HtmlHitPathCommand> =
        hitPath.penSupportCommands
}

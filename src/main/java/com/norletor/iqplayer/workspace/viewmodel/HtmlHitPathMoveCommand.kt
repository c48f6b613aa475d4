/*
 * Hit-path move step holding only its destination point, dest.
 */
package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.util.math.SimplePoint

data class HtmlHitPathMoveCommand(val dest: SimplePoint) : HtmlHitPathCommand()

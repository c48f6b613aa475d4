/*
 * Hit-path line step holding its destination point; equality compares dest.
 */
package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.util.math.SimplePoint

data class HtmlHitPathLineCommand(val dest: SimplePoint) : HtmlHitPathCommand()

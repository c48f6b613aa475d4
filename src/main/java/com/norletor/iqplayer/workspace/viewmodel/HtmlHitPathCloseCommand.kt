/*
 * Stateless close step in a hit path, shared as one object.
 */
package com.norletor.iqplayer.workspace.viewmodel

object HtmlHitPathCloseCommand : HtmlHitPathCommand()

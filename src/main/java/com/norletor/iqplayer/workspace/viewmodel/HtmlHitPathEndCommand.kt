/*
 * Stateless end step in a hit path, shared as one object.
 */
package com.norletor.iqplayer.workspace.viewmodel

object HtmlHitPathEndCommand : HtmlHitPathCommand()

/*
 * Sealed base, so a when over hit-path commands can be exhaustive.
 */
package com.norletor.iqplayer.workspace.viewmodel

sealed class HtmlHitPathCommand

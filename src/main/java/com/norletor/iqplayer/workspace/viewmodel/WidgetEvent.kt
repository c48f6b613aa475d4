/*
 * Sealed root of widget events, letting when-expressions over them be exhaustive.
 */
package com.norletor.iqplayer.workspace.viewmodel

sealed class WidgetEvent

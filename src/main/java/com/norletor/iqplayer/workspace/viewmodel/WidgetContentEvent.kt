/*
 * Sealed WidgetEvent subgroup; its subclasses must share this module and package.
 */
package com.norletor.iqplayer.workspace.viewmodel

sealed class WidgetContentEvent : WidgetEvent()

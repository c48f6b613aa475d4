/*
 * Sealed subset of workspace events that updateContent accepts.
 */
package com.norletor.iqplayer.workspace.interactor

sealed class WorkspaceUpdateEvent : WorkspaceEvent()

/*
 * Sealed subset of events that updateContent accepts for writing back.
 */
package com.norletor.iqplayer.workspace.domain

internal sealed class WorkspaceUpdateEvent : WorkspaceEvent()

/*
 * Declares file-level workspace constants and a random page id fixed per process.
 */
@file:JvmName("WorkspaceViewModelKt")

package com.norletor.iqplayer.workspace.viewmodel

import java.util.UUID

private const val CWB_SOURCE = "cwb"
private const val LOADING_TIMEOUT_SEC = 10L
internal val DUMMY_PAGE_ID = UUID.randomUUID()

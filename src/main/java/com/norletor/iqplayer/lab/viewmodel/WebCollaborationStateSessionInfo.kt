/*
 * Session id, access code and base URL emitted by WebCollaborationStateSessionFlow.
 */
package com.norletor.iqplayer.lab.viewmodel

data class WebCollaborationStateSessionInfo(
    val sessionId: String,
    val accessCode: String,
    val baseUrl: String
)

/*
 * Value type for a student identified by UUID, non-guest by default.
 */
package com.norletor.notebookplayer.classpanel.server.domain

import java.util.UUID

data class Student(val name: String, val id: UUID, val isGuest: Boolean = false)

/*
 * A mutable holder for one structure snapshot, which is null until an editor sets it.
 */
package com.norletor.iqplayer.notebook.adapter.internal

import com.norletor.iqplayer.lesson.domain.DocumentStructureSnapshot

data class DocumentStructureData(var snapshot: DocumentStructureSnapshot? = null)

/*
 * Describes a notebook source for PDF export: its page count, a readable file, and preview
 * generators taken from a supplied pool.
 */
package com.norletor.iqplayer.pdfexport.adapter

import com.norletor.iqplayer.preview.domain.PreviewGenerator
import com.norletor.iqplayer.preview.domain.PreviewGeneratorPool

interface NotebookParser {
    fun getGenerators(
        pageCount: Int,
        generatorPool: PreviewGeneratorPool
    ): List<PreviewGenerator>

    fun getPageCount(): Int
    fun getReadableNotebookFile(): ReadableNotebookFile
}

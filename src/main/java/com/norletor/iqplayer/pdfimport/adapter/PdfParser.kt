package com.norletor.iqplayer.pdfimport.adapter

import java.io.IOException

/** Reads the pages of one PDF file: their count, sizes and images (PNG bytes). */
interface PdfParser : AutoCloseable {
    @Throws(IOException::class)
    fun getPageCount(): Int

    fun getPageSize(index: Int): PdfPageSize

    fun getPageImage(index: Int): ByteArray
}

package com.norletor.iqplayer.pdfimport.adapter

/** A PDF page's size in pixels, as the imported notebook page takes it. */
data class PdfPageSize(val width: Int, val height: Int)

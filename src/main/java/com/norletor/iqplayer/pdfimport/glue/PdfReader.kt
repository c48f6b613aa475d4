/*
 * Wraps a Pdfium document so the PDF import code can get the page count, page sizes and PNG page
 * images from one file path. Every call shares the same pdfDocument. It is opened read-only on
 * first access, so close() also opens it if nothing else has. Each page size is halved until it is
 * under the area limit, then fitted into 2665 by 1500 without enlarging it. getPageImage renders
 * at exactly that size.
 */
package com.norletor.iqplayer.pdfimport.glue

import android.content.Context
import android.graphics.Bitmap
import android.os.ParcelFileDescriptor
import com.shockwave.pdfium.PdfDocument
import com.shockwave.pdfium.PdfiumCore
import com.norletor.iqplayer.pdfimport.adapter.PdfPageSize
import com.norletor.iqplayer.pdfimport.adapter.PdfParser
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

// Largest page area (width * height) rendered without halving the page size
private const val KAPP_IQ_PDF_AREA = 42991616

class PdfReader(context: Context, pdfFilePath: String) : PdfParser {

    private val pdfiumCore = PdfiumCore(context)

    @Suppress("PrivatePropertyName")
    private val pdfDocument: PdfDocument by lazy {
        val fd = ParcelFileDescriptor.open(File(pdfFilePath), ParcelFileDescriptor.MODE_READ_ONLY)
        pdfiumCore.newDocument(fd)
    }

    @Throws(IOException::class)
    override fun getPageCount(): Int {
        return pdfiumCore.getPageCount(pdfDocument)
    }

    override fun getPageSize(index: Int): PdfPageSize {
        var pdfWith = pdfiumCore.getPageWidth(pdfDocument, index)
        var pdfHeight = pdfiumCore.getPageHeight(pdfDocument, index)
        // Both sides are halved together, so the aspect ratio is kept. For example, 8000x6000
        // (48,000,000) becomes 4000x3000, and the fit below then gives 2000x1500.
        while (pdfWith * pdfHeight > KAPP_IQ_PDF_AREA) {
            pdfWith /= 2
            pdfHeight /= 2
        }
        val size = PdfPageSize(pdfWith, pdfHeight)
        return size.scaleToNewWidthHeight(2665.0, 1500.0)
    }

    override fun getPageImage(index: Int): ByteArray {
        // The page is opened before rendering, because renderPageBitmap draws a page that has been
        // opened in the document.
        pdfiumCore.openPage(pdfDocument, index)
        val size = getPageSize(index)
        val bmp = Bitmap.createBitmap(
            size.width,
            size.height,
            Bitmap.Config.RGB_565
        )

        pdfiumCore.renderPageBitmap(pdfDocument, bmp, index, 0, 0, size.width, size.height)
        return ByteArrayOutputStream().use { bos ->
            bmp.compress(Bitmap.CompressFormat.PNG, 100, bos)
            // The bitmap is no longer used once it is compressed into the stream, so its pixel
            // memory is released before the bytes are returned.
            bmp.recycle()
            bos.toByteArray()
        }
    }

    override fun close() {
        pdfiumCore.closeDocument(pdfDocument)
    }

    private fun PdfPageSize.scaleToNewWidthHeight(newWidth: Double, newHeight: Double): PdfPageSize {
        var scalingRatio = newWidth / this.width
        val scalingRatioHeight = newHeight / this.height
        // Only pages larger than the box shrink, by the smaller of the two ratios so that both
        // sides fit. Smaller pages keep ratio 1 and are never enlarged.
        if (this.width > newWidth || this.height > newHeight) {
            if (scalingRatio > scalingRatioHeight) {
                scalingRatio = scalingRatioHeight
            }
        } else {
            scalingRatio = 1.0
        }
        return PdfPageSize((this.width * scalingRatio).toInt(), (this.height * scalingRatio).toInt())
    }
}

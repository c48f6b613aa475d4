// A stand-in for Pdfium's native library, which can't load on the JVM: a Robolectric shadow of the
// PdfiumCore calls the app makes, answered by Apache PDFBox, so that page count, page sizes and page
// bitmaps come from the real PDF. It sits in Pdfium's package to make the library's PdfDocument.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = PdfiumCore.class, isInAndroidSdk = false)
public class ShadowPdfiumCore {
    private static final Map<Long, PDDocument> documents = new HashMap<>();
    private static long nextHandle = 1;
    private int dpi;

    @Implementation
    protected void __constructor__(Context context) {
        dpi = context.getResources().getDisplayMetrics().densityDpi;
    }

    @Implementation
    protected PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        // Read through the descriptor without closing it: closeDocument closes it, as Pdfium does.
        byte[] bytes = new FileInputStream(fd.getFileDescriptor()).readAllBytes();
        PdfDocument document = new PdfDocument();
        document.parcelFileDescriptor = fd;
        synchronized (documents) {
            document.mNativeDocPtr = nextHandle++;
            documents.put(document.mNativeDocPtr, Loader.loadPDF(bytes));
        }
        return document;
    }

    private static PDDocument pdf(PdfDocument document) {
        synchronized (documents) {
            PDDocument pdf = documents.get(document.mNativeDocPtr);
            if (pdf == null) throw new IllegalStateException("Already closed");
            return pdf;
        }
    }

    @Implementation
    protected int getPageCount(PdfDocument document) {
        return pdf(document).getNumberOfPages();
    }

    @Implementation
    protected long openPage(PdfDocument document, int pageIndex) {
        pdf(document).getPage(pageIndex);
        long pagePtr = document.mNativeDocPtr * 100000 + pageIndex;
        document.mNativePagesPtr.put(pageIndex, pagePtr);
        return pagePtr;
    }

    /** The page's width or height in points (its crop box, turned with the page's rotation). */
    private static float points(PdfDocument document, int index, boolean width) {
        PDPage page = pdf(document).getPage(index);
        PDRectangle box = page.getCropBox();
        boolean turned = page.getRotation() % 180 != 0;
        return width != turned ? box.getWidth() : box.getHeight();
    }

    /** As Pdfium: the size in pixels at the display's density, 0 while the page is not open. */
    @Implementation
    protected int getPageWidth(PdfDocument document, int index) {
        return document.mNativePagesPtr.containsKey(index) ? (int) (points(document, index, true) * dpi / 72) : 0;
    }

    @Implementation
    protected int getPageHeight(PdfDocument document, int index) {
        return document.mNativePagesPtr.containsKey(index) ? (int) (points(document, index, false) * dpi / 72) : 0;
    }

    /** Draws the page, scaled to drawSizeX x drawSizeY on white, into the bitmap at startX, startY. */
    @Implementation
    protected void renderPageBitmap(PdfDocument document, Bitmap bitmap, int pageIndex,
                                    int startX, int startY, int drawSizeX, int drawSizeY) throws IOException {
        if (!document.mNativePagesPtr.containsKey(pageIndex)) return;
        BufferedImage image = new BufferedImage(drawSizeX, drawSizeY, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setBackground(Color.WHITE); // PDFBox clears the page area with it
        graphics.clearRect(0, 0, drawSizeX, drawSizeY);
        PDPage page = pdf(document).getPage(pageIndex);
        PDRectangle box = page.getCropBox();
        boolean turned = page.getRotation() % 180 != 0;
        new PDFRenderer(pdf(document)).renderPageToGraphics(pageIndex, graphics,
                drawSizeX / (turned ? box.getHeight() : box.getWidth()),
                drawSizeY / (turned ? box.getWidth() : box.getHeight()));
        graphics.dispose();
        int left = Math.max(0, startX), top = Math.max(0, startY);
        int width = Math.min(bitmap.getWidth(), startX + drawSizeX) - left;
        int height = Math.min(bitmap.getHeight(), startY + drawSizeY) - top;
        if (width <= 0 || height <= 0) return;
        int[] pixels = image.getRGB(left - startX, top - startY, width, height, null, 0, width);
        bitmap.setPixels(pixels, 0, width, left, top, width, height);
    }

    @Implementation
    protected void closeDocument(PdfDocument document) throws IOException {
        PDDocument pdf;
        synchronized (documents) {
            pdf = documents.remove(document.mNativeDocPtr);
        }
        document.mNativePagesPtr.clear();
        if (pdf != null) pdf.close();
        if (document.parcelFileDescriptor != null) document.parcelFileDescriptor.close();
    }
}

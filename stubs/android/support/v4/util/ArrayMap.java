// A stand-in for the old support library's ArrayMap, which Pdfium's PdfDocument keeps its open pages
// in; that library is not served here, so this is AndroidX's ArrayMap under the old name.
package android.support.v4.util;

public class ArrayMap<K, V> extends androidx.collection.ArrayMap<K, V> {
}

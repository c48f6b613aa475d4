package com.norletor.iqplayer.files.sharedadapter

import java.io.Closeable

/*The best technique for utilizing this would be:
 * fileHelper.zipHelper(zip).withFlush {
 *     //Do editing...
 * }
 */
inline fun <R> ZipHelper.withFlush(block: (ZipHelper) -> R): R {
    // use() calls flush() even when the block throws.
    return Closeable { flush() }.use { block(this) }
}

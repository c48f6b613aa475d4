package com.norletor.iqplayer.util.string

/**
 * Returns the text before the nth match of delimiter, e.g. "a/b/c" with "/", 2 gives "a/b", or
 * "a/b/" when inclusive.
 */
fun String.substringBeforeOccurrence(
    delimiter: String,
    occurrence: Int,
    inclusive: Boolean = false
): String {
    fun substring(startIndex: Int, endIndex: Int) = substring(startIndex until endIndex)

    var occurrenceCount = 0
    if (delimiter.length < this.length && occurrence < this.length) {
        // Every index is tried, so matches may overlap: "aaa" holds "aa" twice.
        for (startIndex in 0 until length) {
            val endIndex = delimiter.length + startIndex
            if (endIndex > length) break
            val subString = substring(startIndex, endIndex)
            if (subString == delimiter) {
                occurrenceCount++
                if (occurrenceCount == occurrence) {
                    val substring = substring(0, startIndex)
                    return when {
                        inclusive -> "$substring$delimiter"
                        else -> substring
                    }
                }
            }
        }
        // Occurrence not found: the whole string is kept
        return when {
            inclusive -> "$this$delimiter"
            else -> this
        }
    }

    // Inputs failing the length guard come back unchanged, with no delimiter added even when
    // inclusive.
    return this
}


/**
 * Throws on an empty string, which has no last character.
 */
fun String.endsWithNumber(): Boolean = last().isDigit()

/**
 * Only the text after the last slash is checked, so dots in a URI's authority or folders do not count.
 */
fun String.hasExtension(): Boolean = substringAfterLast("/").contains(".")

fun String.joinTrimmedLines(): String = lines().joinToString("") { it.trim() }

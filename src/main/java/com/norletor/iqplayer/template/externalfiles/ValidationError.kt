/*
 * Lists the possible outcomes of validating an external-file request. errorString turns each
 * outcome into message text by filling in two placeholders: the action name, capitalized only when
 * it opens the message, and an optional value such as an extension or path.
 */
package com.norletor.iqplayer.template.externalfiles

enum class ValidationError {
    SUCCESS, NULL_INTENT, NULL_INTENT_DATA, INVALID_EXTENSION, NONEXISTENT_FILE, UNREADABLE_FILE;

    /**
     * For example, INVALID_EXTENSION.errorString("IMPORT", "docx") gives "Import external file
     * failed. Invalid extension: docx", and NONEXISTENT_FILE.errorString("Open", "f") gives
     * "Attempted to open nonexistent file: f". When str is omitted, the value placeholder becomes
     * empty, and SUCCESS ignores both arguments.
     */
    fun errorString(action: String, str: String = ""): String {
        val errorString: String = when (this) {
            SUCCESS -> "success"
            NULL_INTENT -> "placeholderString external file cancelled. Intent was null."
            NULL_INTENT_DATA -> "placeholderString external file failed. Intent data was null."
            INVALID_EXTENSION -> "placeholderString external file failed. Invalid extension: placeholderValString"
            NONEXISTENT_FILE -> "Attempted to placeholderString nonexistent file: placeholderValString"
            UNREADABLE_FILE -> "placeholderString external file failed. File is either not PDF format, encrypted or corrupted: placeholderValString"
        }
        // The action is capitalized when it starts the message.
        return if (errorString.placeholderIsFirstWord()) {
            errorString
                .replace(
                    "placeholderString", action.lowercase()
                        .replaceFirstChar { it.uppercase() })
        } else {
            errorString.replace("placeholderString", action.lowercase())
        }
            .replace("placeholderValString", str)
    }

    /**
     * Only the first space-separated token is compared, and it must match the placeholder exactly.
     */
    private fun String.placeholderIsFirstWord() = this.split(" ").first() == "placeholderString"
}

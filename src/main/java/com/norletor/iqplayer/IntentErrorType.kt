/*
 * Lists the five ways that handling a launching intent can fail.
 */
package com.norletor.iqplayer

enum class IntentErrorType {
    FileNotFound,
    NotEnoughDiskSpace,
    PdfImportFailure,
    UnsupportedFileType,
    UnsupportedSourcePathForIqPro
}

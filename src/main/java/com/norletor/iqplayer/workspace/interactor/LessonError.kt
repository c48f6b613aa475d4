package com.norletor.iqplayer.workspace.interactor

/**
 * Error states shown to the user. NONE means no error, and any throwable that is not mapped
 * becomes UNKNOWN.
 */
enum class LessonError {
    /** No error is taking place */
    NONE,
    /** The root cause of the error was not considered. */
    UNKNOWN,
    /** The cwb has a logical error. */
    CORRUPT,
    /** A page of type other than html has a logical error. */
    CORRUPT_PAGE,
    /** The timeout for transcoding has been reached and the lesson is still not ready to be used */
    STILL_PROCESSING,
    /** A resource was not found */
    RESOURCE_NOT_FOUND,
    /** Lesson publishing parameters’ file was not found for the interactive lesson */
    LPP_NOT_FOUND
}

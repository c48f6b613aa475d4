package com.norletor.commondynamiccontentlib.interfaces

/**
 * onError receives only a message string, not the exception that caused the failure.
 */
interface WidgetExtractListener {
    /**
     * Notifies the listener that the extraction has finished.
     */
    fun onSuccess()

    /**
     * Notifies the listener that the extraction has failed.
     * @param error Error message describing the failure.
     */
    fun onError(error: String)
}

package com.norletor.notebookplayer.services.imagegeneratorservice

import android.os.ParcelFileDescriptor

/**
 * Closes the service's end once it has been handed to a callback: the call carries a duplicate of
 * the descriptor, so the callback reads from its own copy.
 */
internal fun ParcelFileDescriptor.closeIfDuplicated() = close()

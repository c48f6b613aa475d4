package com.norletor.homescreen.accessmanager.internal

import java.io.File

/**
 * True when [path] is this path or lies inside it (this being a folder), so that a lock on a
 * folder covers every file under it.
 */
internal fun String.containsOrSubPath(path: String): Boolean =
    this == path || path.startsWith(trimEnd(File.separatorChar) + File.separatorChar)

package com.norletor.commondynamiccontentlib

/**
 * Private to this file, so other files can reuse the TAG name.
 */
private const val TAG = "CDCUrls"

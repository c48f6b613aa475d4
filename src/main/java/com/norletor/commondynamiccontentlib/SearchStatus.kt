package com.norletor.commondynamiccontentlib

/**
 * The state of the online widget search.
 */
enum class SearchStatus {
    READY,
    SEARCHING,
    UNKNOWN_ERROR
}

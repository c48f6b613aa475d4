package com.norletor.commondynamiccontentlib.models

/**
 * Why installing an online widget failed.
 */
enum class WidgetPanelInstallError {
    NETWORK_ERROR,
    UNKNOWN_ERROR
}

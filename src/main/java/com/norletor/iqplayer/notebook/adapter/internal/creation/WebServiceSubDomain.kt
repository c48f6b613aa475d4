/*
 * Service environments, each mapped to its own blank preview identifier.
 */
package com.norletor.iqplayer.notebook.adapter.internal.creation

enum class WebServiceSubDomain {
    PROD,
    PREPROD,
    DEV
}

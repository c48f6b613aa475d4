/*
 * Region groups that decide which blank preview identifiers apply.
 */
package com.norletor.iqplayer.notebook.adapter.internal.creation

enum class ServiceRegion {
    GLOBAL,
    EU
}

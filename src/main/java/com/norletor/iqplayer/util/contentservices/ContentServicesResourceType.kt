/*
 * Closed set of resource kinds: workspaces, notebooks and lessons.
 */
package com.norletor.iqplayer.util.contentservices

enum class ContentServicesResourceType {

    WORKSPACE,
    NOTEBOOK,
    LESSONS
}

/*
 * Lists the lab error states: NONE, a connection error, or an internal error.
 */
package com.norletor.iqplayer.lab.viewmodel

enum class LabError {
    NONE, CONNECTION, INTERNAL
}

/*
 * Lists the run states a LAB-C collaborative activity can be in.
 */
package com.norletor.iqplayer.labcstate.domain

enum class LabCollaborativeActivityRunState {
    STARTED, STOPPED, PAUSED, REVIEW
}

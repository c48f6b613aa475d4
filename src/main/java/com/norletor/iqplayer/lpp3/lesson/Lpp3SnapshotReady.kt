/*
 * Page update delivering a complete page snapshot assembled from earlier updates.
 */
package com.norletor.iqplayer.lpp3.lesson

data class Lpp3SnapshotReady(val pageSnapshot: PageSnapshot) : Lpp3PageUpdate()

/*
 * Keeps one process-wide concurrent map from string keys to weakly referenced coroutine jobs.
 */
package com.norletor.iqplayer

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Job

val fileLockedJobs = ConcurrentHashMap<String, WeakReference<Job>>()

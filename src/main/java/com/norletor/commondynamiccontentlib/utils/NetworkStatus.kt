package com.norletor.commondynamiccontentlib.utils

import kotlinx.coroutines.ExperimentalCoroutinesApi

/**
 * Must be assigned before first read, or access throws UninitializedPropertyAccessException.
 */
@ExperimentalCoroutinesApi
lateinit var instance: NetworkStatus

private const val TAG = "NetworkStatus"

package com.norletor.iqplayer.navigation.ui

/**
 * Item type values; the two must stay distinct.
 */
private const val PAGE_SORTER_GROUP_TYPE = 1
private const val PAGE_SORTER_PAGE_TYPE = 2

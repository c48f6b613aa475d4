/*
 * Sealed base for page sorter entries, covering group rows and page rows.
 */
package com.norletor.iqplayer.navigation.viewmodel

sealed class NavigationPageSorterItemViewModel

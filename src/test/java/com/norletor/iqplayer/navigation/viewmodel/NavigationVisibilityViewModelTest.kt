/*
 * Tests the visibility rules of NavigationVisibilityViewModel: flags are written one by one, and
 * set() runs the pending coroutines after each write so the view model's reactions in
 * backgroundScope have applied before any assertion.
 */
package com.norletor.iqplayer.navigation.viewmodel

import android.app.Application
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The page sorter's menus: closing a menu closes the menus opened from it, and siblings exclude each other. */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NavigationVisibilityViewModelTest {

    /**
     * runCurrent runs only the tasks due at the current virtual time, which is enough for
     * reactions that start at once.
     */
    private fun TestScope.set(flag: MutableStateFlow<Boolean>, value: Boolean) {
        flag.value = value
        runCurrent()
    }

    @Test
    fun closingTheSorterClosesItsMenusAndSiblingMenusExcludeEachOther() = runTest {
        // backgroundScope is cancelled when runTest ends; the first runCurrent lets the view model
        // start collecting before any flag is set.
        val visibility = NavigationVisibilityViewModel(backgroundScope)
        runCurrent()
        set(visibility.isPageSorterVisible, true)
        set(visibility.isPageMenuVisible, true)
        set(visibility.isBackgroundMenuVisible, true)

        set(visibility.isPageSizeMenuVisible, true)
        // Opening the page size menu closed the background menu but left the page menu open.
        assertFalse(visibility.isBackgroundMenuVisible.value)
        assertTrue(visibility.isPageMenuVisible.value)

        set(visibility.isPageSorterVisible, false)
        assertFalse(visibility.isPageMenuVisible.value)
        assertFalse(visibility.isPageSizeMenuVisible.value)
    }
}

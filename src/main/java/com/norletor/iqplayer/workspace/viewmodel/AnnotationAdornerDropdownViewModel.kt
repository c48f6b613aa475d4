/*
 * Drives an annotation context dropdown: each more-options click collected from adornerClicks
 * toggles the menu's visibility and copies the click's permission flags and text suggestions into
 * StateFlows that the view observes. The click also stores the selected annotation handles. Most
 * action methods later wrap these handles as PageAnnotation, hand them to the interactor and then
 * hide the menu. Methods that read annotations with !! need at least one click to have been
 * collected first. fitDropdownMenuOnScreen is separate, pure geometry for placing the menu.
 */
package com.norletor.iqplayer.workspace.viewmodel

import android.graphics.Point
import android.graphics.Rect
import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.commonplayer.util.kotlin.launchWithStackIn
import com.norletor.iqplayer.lesson.domain.PageAnnotation
import com.norletor.iqplayer.workspace.interactor.AnnotationAdornerDropDownInteractor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.onEach
import java.util.UUID

class AnnotationAdornerDropdownViewModel(
    val scope: CoroutineScope,
    val adornerClicks: Flow<AdornerAction.MoreOptions>,
    private val adornerDropDownInteractor: AnnotationAdornerDropDownInteractor,
    private val doBeforeDropDownShows: (List<UUID>) -> Unit
) {
    /**
     * Replaced on every click and null until the first one arrives, so the action methods that use
     * !! throw if called before any click.
     */
    private var annotations: List<AnnotationRecordHandle>? = null
    private var annotationIds: List<UUID>? = null
    private val _isDropDownVisibles = MutableStateFlow(false)
    private val _unlockVisibleSignals = MutableStateFlow(false)
    private val _lockVisibleSignals = MutableStateFlow(false)
    private val _groupVisibleSignals = MutableStateFlow(false)
    private val _ungroupVisibleSignals = MutableStateFlow(false)
    private val _deleteVisibleSignals = MutableStateFlow(false)
    private val _cloneVisibleSignals = MutableStateFlow(false)
    private val _infiniteClonerOnVisibleSignal = MutableStateFlow(false)
    private val _infiniteClonerOffVisibleSignal = MutableStateFlow(false)
    private val _textConversionVisibleSignals = MutableStateFlow(false)
    private val _textSuggestionsSignals = MutableStateFlow(listOf<String>())
    private val _bringToFrontSignal = MutableStateFlow(false)
    private val _sendToBackSignal = MutableStateFlow(false)
    val unlockVisibleSignals: Flow<Boolean> = _unlockVisibleSignals
    val lockVisibleSignals: Flow<Boolean> = _lockVisibleSignals
    val groupVisibleSignals: Flow<Boolean> = _groupVisibleSignals
    val ungroupVisibleSignals: Flow<Boolean> = _ungroupVisibleSignals
    val deleteVisibleSignals: Flow<Boolean> = _deleteVisibleSignals
    val cloneVisibleSignals: Flow<Boolean> = _cloneVisibleSignals
    val infiniteClonerOnVisibleSignal: Flow<Boolean> = _infiniteClonerOnVisibleSignal
    val infiniteClonerOffVisibleSignal: Flow<Boolean> = _infiniteClonerOffVisibleSignal
    val textConversionVisibleSignals: Flow<Boolean> = _textConversionVisibleSignals
    val textSuggestionsSignals: Flow<List<String>> = _textSuggestionsSignals
    val bringToFrontSignal: Flow<Boolean> = _bringToFrontSignal
    val sendToBackSignal: Flow<Boolean> = _sendToBackSignal
    val isDropDownVisibles: Flow<Boolean> = _isDropDownVisibles
    private val isMultipleSelectedFlow = MutableStateFlow(false)
    val isMultipleSelecteds: Flow<Boolean> = isMultipleSelectedFlow

    init {
        adornerClicks.onEach {
            annotationIds = it.annotationIds
            annotations = it.annotations
            // Only two or more handles count as a multiple selection; one or zero does not.
            isMultipleSelectedFlow.value = it.annotations.size > 1
            // The hook runs only when this click is about to open the menu, not when a repeat
            // click closes it.
            if (!_isDropDownVisibles.value) {
                doBeforeDropDownShows(it.annotationIds)
            }
            // Each click flips visibility, so a second click hides an open menu, while the flags
            // below are overwritten on both kinds of click.
            _isDropDownVisibles.value = !_isDropDownVisibles.value
            _deleteVisibleSignals.value = it.allowDelete
            _lockVisibleSignals.value = it.allowLock
            _unlockVisibleSignals.value = it.allowUnlock
            _groupVisibleSignals.value = it.allowGroup
            _ungroupVisibleSignals.value = it.allowUngroup
            _cloneVisibleSignals.value = it.allowClone
            _infiniteClonerOnVisibleSignal.value = it.allowInfiniteClonerOn
            _infiniteClonerOffVisibleSignal.value = it.allowInfiniteClonerOff
            _textConversionVisibleSignals.value = it.allowTextConversion
            _textSuggestionsSignals.value = it.textSuggestions
            _bringToFrontSignal.value = it.allowBringToFront
            _sendToBackSignal.value = it.allowSendToBack
        }
            .launchWithStackIn(scope)
    }

    // Clamps the menu position so the menu stays inside cwbRect.
    fun fitDropdownMenuOnScreen(
        cwbRect: Rect,
        contextMenuRect: Rect,
        adornerCenterPoint: Point,
        contextMenuOffsets: Point
    ): Point {
        // This is the largest x that keeps the menu's right edge inside cwbRect. For example, with
        // cwbRect.right 1000, offset x 20 and menu right 300, the limit is 680, so an adorner at x
        // 900 (possible 880) is clamped to 680.
        val maxPossibleX = cwbRect.right - contextMenuOffsets.x - contextMenuRect.right
        val maxPossibleY = cwbRect.bottom - contextMenuOffsets.y - contextMenuRect.bottom
        // Only the right and bottom limits are applied, so a position near the top or left edge
        // passes through unchanged.
        val possibleX = adornerCenterPoint.x - contextMenuOffsets.x
        // The menu is placed below the adorner by adding the y offset, but shifted left by
        // subtracting the x offset.
        val possibleY = adornerCenterPoint.y + contextMenuOffsets.y
        val x = if (possibleX > maxPossibleX) maxPossibleX else possibleX
        val y = if (possibleY > maxPossibleY) maxPossibleY else possibleY
        return Point(x, y)
    }

    fun removeAnnotations() {
        // Each action hands the interactor the handles from the most recent click, then hides the
        // menu.
        adornerDropDownInteractor.removeAnnotations(
            annotations!!.map {
                PageAnnotation(it)
            }
        )
        _isDropDownVisibles.value = false
    }

    fun lockAnnotations() {
        adornerDropDownInteractor.lockAnnotations(
            annotations!!.map {
                PageAnnotation(it)
            }
        )
        _isDropDownVisibles.value = false
    }

    fun unlockAnnotations() {
        adornerDropDownInteractor.unlockAnnotations(
            annotations!!.map {
                PageAnnotation(it)
            }
        )
        _isDropDownVisibles.value = false
    }

    fun groupAnnotations() {
        adornerDropDownInteractor.groupAnnotations(
            annotations!!.map {
                PageAnnotation(it)
            }
        )
        _isDropDownVisibles.value = false
    }

    fun ungroupAnnotations() {
        adornerDropDownInteractor.ungroupAnnotations(
            annotations!!.map {
                PageAnnotation(it)
            }
        )
        _isDropDownVisibles.value = false
    }

    fun cloneAnnotations() {
        // Clone passes no annotations, so the interactor chooses its own targets; bringToFront and
        // sendToBack behave the same way.
        adornerDropDownInteractor.cloneAnnotations()
        _isDropDownVisibles.value = false
    }

    fun setInfiniteCloner(isInfiniteCloner: Boolean) {
        // The same selection is used for both states, and isInfiniteCloner decides whether the
        // cloner is switched on or off.
        adornerDropDownInteractor.setInfiniteCloner(
            annotations!!.map {
                PageAnnotation(it)
            },
            isInfiniteCloner
        )
        _isDropDownVisibles.value = false
    }

    fun handleTextConversion() {
        // Only the first handle is converted, and nothing happens if no click has arrived yet. The
        // menu's visibility is left unchanged.
        annotations?.run { adornerDropDownInteractor.convertToText(PageAnnotation(this.first())) }
    }

    fun handleTextSuggestion(text: String) {
        adornerDropDownInteractor.editTextAnnotation(
            PageAnnotation(annotations!!.firstOrNull() ?: return),
            text
        )
    }

    fun dismiss() {
        // Hiding the menu here means the next click reopens it, because the toggle reads the
        // current value.
        _isDropDownVisibles.value = false
    }

    fun bringToFront() {
        adornerDropDownInteractor.bringToFront()
        _isDropDownVisibles.value = false
    }

    fun sendToBack() {
        adornerDropDownInteractor.sendToBack()
        _isDropDownVisibles.value = false
    }

}

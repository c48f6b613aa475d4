/*
 * Keeps pen configurations keyed by tool id in a state flow and turns each change of that map into
 * a set of PenViewModel wrappers for the UI. Callers add or overwrite entries through
 * putPenConfiguration(s), which sends an analytics event when the map gains its first behaviour-1
 * pen. Callers remove entries through removePenConfiguration, which also publishes the tool id on
 * the reset flow. The default thickness is stored separately and flows only after it has been set.
 * As an ink text-edit gesture listener, it maps each gesture to its analytics type and refreshes
 * the annotation's attribution when an interactor exists.
 */
package com.norletor.iqplayer.penpicker.viewmodel

import com.norletor.bindings.magicmarker.InkTextEditGestureListener
import com.norletor.bindings.magicmarker.InkTextEditGestureType
import com.norletor.boardtoolid.ToolID
import com.norletor.commonplayer.util.kotlin.mutablePublishFlow
import com.norletor.iqplayer.analytics.domain.Analytics
import com.norletor.iqplayer.analytics.domain.InkEditGestureType
import com.norletor.iqplayer.attribution.AttributionInteractor
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map

class PenPickerViewModel(
    isWorkspaceInteractionEnabled: Flow<Boolean>,
    private val attributionInteractor: AttributionInteractor?,
    private val analytics: Analytics
) : InkTextEditGestureListener {
    private val _penConfigurations = MutableStateFlow<Map<ToolID, PenConfiguration>>(mapOf())
    private val penConfigurations: Flow<Map<ToolID, PenConfiguration>> = _penConfigurations

    private val _defaultThicknesses = MutableStateFlow<Int?>(null)
    /**
     * Starts as null, so collectors receive nothing until setDefaultThickness is first called; the
     * state flow does not re-emit a value equal to the current one.
     */
    val defaultThicknesses: Flow<Int> = _defaultThicknesses.filterNotNull()

    private fun isUsingHWRPen(): Boolean {
        _penConfigurations.value.forEach { (_, configuration) ->
            // Behaviour 1 marks a handwriting recognition pen
            if (configuration.behaviour == 1) return true
        }
        return false
    }

    fun putPenConfiguration(toolId: ToolID, penConfig: PenConfiguration) {
        putPenConfigurations(mapOf(toolId to penConfig))
    }

    fun putPenConfigurations(penConfigs: Map<ToolID, PenConfiguration>) {
        // The check runs before the merge so the event fires only on the transition; for example,
        // adding a behaviour-1 pen to a map with none tracks once, and adding a second one later
        // tracks nothing.
        val wasUsingHWRPen = isUsingHWRPen()
        // plus replaces any existing entry with the same tool id rather than keeping both.
        _penConfigurations.let { it.value = it.value.plus(penConfigs) }
        if (isUsingHWRPen() && !wasUsingHWRPen) {
            analytics.trackInkToTextPenSelected()
        }
    }

    fun removePenConfiguration(toolId: ToolID) {
        if (_penConfigurations.value.isNotEmpty())
            _penConfigurations.let { it.value = it.value.filter { entry -> entry.key != toolId } }
        // The tool id is published even when the map held no entry for it.
        _penConfigurationsToReset.tryEmit(toolId)
    }

    fun setDefaultThickness(defaultThickness: Int) {
        _defaultThicknesses.value = defaultThickness
    }

    private val _penConfigurationsToReset: MutableSharedFlow<ToolID> = mutablePublishFlow()

    /**
     * A flow that will be fired with tool id when a pen configuration offered by this ViewModel is
     * removed and should be reset.
     */
    val penConfigurationsToReset: Flow<ToolID> = _penConfigurationsToReset

    /**
     * Whether the workspace accepts interaction.
     */
    val isPenPickerAvailable: Flow<Boolean> = isWorkspaceInteractionEnabled

    /**
     * Convert penConfigurations to PenViewModel objects to give to the UI for display.
     */
    val pens: Flow<Set<PenViewModel>> = penConfigurations
        .map { configurationMap ->
            configurationMap
                .map { configuration ->
                    PenViewModel(
                        toolID = configuration.key,
                        penConfiguration = configuration.value
                    )
                }
                .toSet()
        }

    override fun onInkTextEditGesturePerformed(
        type: InkTextEditGestureType,
        annotationId: UUID
    ) {
        // Each listener gesture type maps to the analytics type of the same kind.
        val gesturesType = when (type) {
            InkTextEditGestureType.INSERT_TEXT_GESTURE -> InkEditGestureType.INSERT_TEXT
            InkTextEditGestureType.INSERT_SPACE_GESTURE -> InkEditGestureType.INSERT_SPACE
            InkTextEditGestureType.DELETE_TEXT_GESTURE -> InkEditGestureType.DELETE_TEXT
        }
        // Attribution is skipped when no interactor was supplied, but the gesture is tracked
        // either way.
        attributionInteractor?.updateAnnotationAttribution(annotationId)
        analytics.trackInkTextEditGesturePerformed(gesturesType)
    }
}

package com.norletor.penpicker.internal

import android.content.res.Resources
import androidx.databinding.BaseObservable
import com.norletor.penpicker.BR
import com.norletor.penpicker.Location

/**
 * The pen picker's state: the ink type (1 regular, 2 highlighter, 3 ink to text), its colour and
 * thickness, the custom colour and the recent colours, the side the picker opens on and whether
 * finger inking is on. Each change tells the bound layouts.
 */
class InkPropertiesViewState(
    resources: Resources,
    initialBrushIndex: Int,
    initialInkColor: Int,
    initialCustomColor: Int,
    initialPenWidthIndex: Int,
    penWidths: IntArray,
    location: Location,
    background: Int,
    initialEraserWidthIndex: Int,
    temporaryPentype: Boolean
) : BaseObservable() {

    enum class InkThickness { THICKNESS_MIN, THICKNESS_MED, THICKNESS_MAX }

    var inkType: Int = initialBrushIndex
        set(value) {
            field = value
            notifyPropertyChanged(BR.inkType)
        }

    var color: Int = initialInkColor
        set(value) {
            field = value
            notifyPropertyChanged(BR.color)
        }

    var customColor: Int = initialCustomColor
        set(value) {
            field = value
            notifyPropertyChanged(BR.customColor)
        }

    /** The width index picks one of the three thickness steps. */
    var thickness: InkThickness = InkThickness.entries[initialPenWidthIndex.coerceIn(0, InkThickness.entries.size - 1)]
        set(value) {
            field = value
            notifyPropertyChanged(BR.thickness)
        }

    var location: Location = location
        set(value) {
            field = value
            notifyPropertyChanged(BR.location)
        }

    var fingerInkEnabled: Boolean = false
        set(value) {
            field = value
            notifyPropertyChanged(BR.fingerInkEnabled)
        }

    var recentColors: IntArray = IntArray(RECENT_COLOR_COUNT) { initialCustomColor }
        set(value) {
            field = value
            notifyPropertyChanged(BR.recentColors)
        }

    private companion object {
        const val RECENT_COLOR_COUNT = 4
    }
}

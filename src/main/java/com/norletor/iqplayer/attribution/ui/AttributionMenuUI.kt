/*
 * Shows who created an item and who last edited it, in either a compact or an expanded dropdown
 * panel, driven by an AttributionMenuViewModel. Nothing is observed until bind is called with a
 * scope and view model. bind then wires the compact panel's expand button and maps the active-view
 * state to which panel is visible. It also collects the creator and last-editor streams into
 * badges and names. Teachers get an icon badge, while other participants get a letter badge tinted
 * with their color string.
 */
package com.norletor.iqplayer.attribution.ui

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner

import com.norletor.commonplayer.ui.LateBindingLifecycleUI
import com.norletor.commonplayer.util.kotlin.launchAndLogErrorIn
import com.norletor.iqplayer.attribution.viewmodel.AttributionMenuViewModel
import com.norletor.iqplayer.attribution.viewmodel.AttributionView
import com.norletor.iqplayer.databinding.AttributionCompactViewBinding
import com.norletor.iqplayer.databinding.AttributionExpandedViewBinding
import com.norletor.iqplayer.databinding.WhiteboardActivityBinding

import kotlinx.coroutines.CoroutineScope

/**
 * All view references are read eagerly from the activity binding when the object is constructed;
 * no view model work happens until bind.
 */
internal class AttributionMenuUI(
    lifecycleOwner: LifecycleOwner,
    activityBinding: WhiteboardActivityBinding
) : LateBindingLifecycleUI<AttributionMenuViewModel>(lifecycleOwner) {
    private val compactView: AttributionCompactViewBinding =
        activityBinding.annotationAdornerDropdown.attributionCompactView
    private val expandedView: AttributionExpandedViewBinding =
        activityBinding.annotationAdornerDropdown.attributionExpandedView

    private val compactViewCreator: TextView = compactView.attributionCreator.root
    private val compactViewLastEditor: TextView = compactView.attributionLastEditor.root
    private val compactViewTeacherCreator: ImageView = compactView.attributionTeacherCreator.root
    private val compactViewTeacherLastEditor: ImageView = compactView.attributionTeacherLastEditor.root

    private val expandedViewCreator: LinearLayout = expandedView.attributionCreator
    private val expandedViewCreatorBadge: TextView = expandedView.attributionCreatorBadge.root
    private val expandedViewCreatorName: TextView = expandedView.attributionCreatorName
    private val expandedViewLastEditor: LinearLayout = expandedView.attributionLastEditor
    private val expandedViewLastEditorBadge: TextView = expandedView.attributionLastEditorBadge.root
    private val expandedViewLastEditorName: TextView = expandedView.attributionLastEditorName
    private val expandedViewTeacherCreatorBadge: ImageView = expandedView.attributionTeacherCreatorBadge.root
    private val expandedViewTeacherLastEditorBadge: ImageView = expandedView.attributionTeacherLastEditorBadge.root

    /**
     * super.bind runs before anything here reads the inherited viewModel and scope, so it must
     * stay the first call.
     */
    override fun bind(s: CoroutineScope, vm: AttributionMenuViewModel) {
        super.bind(s, vm)

        val attributionExpandButton = compactView.attributionExpandButton
        // The click only asks the view model to expand; the panel swap itself arrives later
        // through activeView below, not from this listener.
        attributionExpandButton.setOnClickListener {
            viewModel.expandView()
        }

        // Each state shows at most one panel: NONE hides both, COMPACT and EXPANDED show only
        // their own.
        this.bind(viewModel.activeView) {
            when (it) {
                AttributionView.NONE -> {
                    compactView.root.visibility = View.GONE
                    expandedView.root.visibility = View.GONE
                }
                AttributionView.COMPACT -> {
                    compactView.root.visibility = View.VISIBLE
                    expandedView.root.visibility = View.GONE
                }
                AttributionView.EXPANDED -> {
                    compactView.root.visibility = View.GONE
                    expandedView.root.visibility = View.VISIBLE
                }
                else -> { }
            }
        }

        // A null creator hides the expanded row and the compact badges.
        viewModel.creator.launchAndLogErrorIn(scope) { participant ->
            if (participant != null) {
                expandedViewCreator.visibility = View.VISIBLE
                // For non-teachers, both letter badges get the participant's color and first
                // letter. For teachers, the icon badges replace the letter badges and no color is
                // applied.
                if(!participant.isTeacher) {
                    updateParticipantBackgroundColor(compactViewCreator, participant.color)
                    updateParticipantBackgroundColor(expandedViewCreatorBadge, participant.color)

                    compactViewTeacherCreator.visibility = View.GONE
                    compactViewCreator.visibility = View.VISIBLE
                    expandedViewTeacherCreatorBadge.visibility = View.GONE
                    expandedViewCreatorBadge.visibility = View.VISIBLE

                    // initial takes the first character, so an empty name would make substring
                    // throw here.
                    compactViewCreator.text = participant.name.initial
                    expandedViewCreatorBadge.text = participant.name.initial
                } else {
                    compactViewTeacherCreator.visibility = View.VISIBLE
                    compactViewCreator.visibility = View.GONE
                    expandedViewTeacherCreatorBadge.visibility = View.VISIBLE
                    expandedViewCreatorBadge.visibility = View.GONE
                }

                // The full name is written for teachers and non-teachers alike, so the expanded
                // row always shows a name when a creator exists.
                expandedViewCreatorName.text = participant.name
            } else {
                // The expanded row and both compact creator badges are hidden, so no stale creator
                // stays visible in the compact panel.
                expandedViewCreator.visibility = View.GONE
                compactViewCreator.visibility = View.GONE
                compactViewTeacherCreator.visibility = View.GONE
            }
        }

        // Follows the same steps as the creator collector, but updates the last-editor widgets.
        viewModel.lastEditor.launchAndLogErrorIn(scope) { participant ->
            if (participant != null) {
                expandedViewLastEditor.visibility = View.VISIBLE
                if(!participant.isTeacher) {
                    updateParticipantBackgroundColor(compactViewLastEditor, participant.color)
                    updateParticipantBackgroundColor(expandedViewLastEditorBadge, participant.color)

                    compactViewTeacherLastEditor.visibility = View.GONE
                    compactViewLastEditor.visibility = View.VISIBLE
                    expandedViewTeacherLastEditorBadge.visibility = View.GONE
                    expandedViewLastEditorBadge.visibility = View.VISIBLE

                    compactViewLastEditor.text = participant.name.initial
                    expandedViewLastEditorBadge.text = participant.name.initial
                } else {
                    compactViewTeacherLastEditor.visibility = View.VISIBLE
                    compactViewLastEditor.visibility = View.GONE
                    expandedViewTeacherLastEditorBadge.visibility = View.VISIBLE
                    expandedViewLastEditorBadge.visibility = View.GONE
                }

                expandedViewLastEditorName.text = participant.name
            } else {
                // Unlike the creator case, only the expanded row is hidden; the compact
                // last-editor badges keep whatever visibility they last had.
                expandedViewLastEditor.visibility = View.GONE
            }
        }
    }

    /**
     * Parses the color string with Color.parseColor, so "#3366CC" becomes opaque 0xFF3366CC. An
     * unparseable string falls back to transparent, leaving the badge without a fill instead of
     * throwing.
     */
    private fun updateParticipantBackgroundColor(textView: TextView, color: String) {
        val background = textView.background
        val parsed = try {
            Color.parseColor(color)
        } catch (e: IllegalArgumentException) {
            Color.TRANSPARENT
        }
        (background as GradientDrawable).setColor(parsed)
    }

    /**
     * Returns the first character as a String, so "Alex" gives "A"; it needs at least one
     * character.
     */
    private val String.initial
        get() = substring(0, 1)
}

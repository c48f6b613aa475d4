/*
 * Hosts the widget panel behind a command bar button: construction adds a hidden toggle button and
 * attaches a WidgetPanelView to its container, and bind wires them to CdcPanelViewModel. Button
 * clicks and outside touches are forwarded to the view model, whose selected and available flows
 * drive the button's toggled and visible state and the container's visibility. Choosing a template
 * in the panel closes it and asks the view model to insert a widget whose placeholder image is
 * loaded on demand.
 */
package com.norletor.iqplayer.cdcpanel

import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import com.norletor.commoncommandbar.buttons.ButtonInfo
import com.norletor.commoncommandbar.buttons.enums.ButtonRegion
import com.norletor.commondynamiccontentlib.WidgetsManifest
import com.norletor.commondynamiccontentlib.ui.WidgetPanelView
import com.norletor.commondynamiccontentshared.models.WidgetCapability
import com.norletor.commonplayer.ui.LateBindingLifecycleUI
import com.norletor.commonplayer.util.kotlin.launchWithStack
import com.norletor.commonplayer.view.toVisibleOrGone
import com.norletor.iqplayer.R
import com.norletor.iqplayer.databinding.WhiteboardActivityBinding
import com.norletor.iqplayer.insertion.domain.DeferredImageResource
import com.norletor.iqplayer.insertion.domain.ImageResource
import com.norletor.iqplayer.lesson.domain.FileLessonResource
import com.norletor.iqplayer.util.commandbar.CommandBarHelper
import kotlinx.coroutines.CoroutineScope
import java.io.IOException
import kotlin.math.roundToInt

private const val CDC_BUTTON_ID = "cdc_panel"

class CdcPanelUI(
    lifecycleOwner: LifecycleOwner,
    private val activityBinding: WhiteboardActivityBinding,
    private val commandBarHelper: CommandBarHelper,
) : LateBindingLifecycleUI<CdcPanelViewModel>(lifecycleOwner) {

    private val widgetPanelView by lazy {
        WidgetPanelView(activityBinding.root.context)
    }

    /**
     * Lazy, so scope is first read when a template is clicked, and that click handler is only
     * installed during bind.
     */
    internal val widgetsManifest: WidgetsManifest by lazy {
        WidgetsManifest(activityBinding.root.context, scope)
    }

    /**
     * Passed both to the panel view and to the placeholder lookup, so both work with the same
     * capability list.
     */
    internal val hostCapabilities = listOf(
        WidgetCapability.WHITEBOARD,
        WidgetCapability.NETWORK_CONNECTION,
    )

    init {
        // The button starts hidden and becomes visible only when isCdcPanelAvailable emits true.
        val informationButtonInfo = ButtonInfo.ButtonInfoBuilder(CDC_BUTTON_ID)
            .withRegion(ButtonRegion.BUTTON_REGION_MIDDLE)
            .withImage(R.drawable.cdc_panel_icon_selector)
            .withColorFilterEnabled(false)
            .withVisible(false)
            .build()
        commandBarHelper.addButton(informationButtonInfo)

        val layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        widgetPanelView.setCapabilities(hostCapabilities)
        activityBinding.cdcPanelContainer.addView(
            widgetPanelView,
            layoutParams,
        )
    }

    override fun bind(s: CoroutineScope, vm: CdcPanelViewModel) {
        super.bind(s, vm)

        setupMeasurementToolsButton()
        setupCdcPanel()
        setupTouchInterceptListener()
    }

    private fun setupMeasurementToolsButton() {
        // Every command bar click arrives here. Clicking this button toggles the panel, and
        // clicking any other button hides it. The guideline is first moved to the clicked button's
        // top edge.
        bind(commandBarHelper.click) { ev ->
            activityBinding.cdcPanelGuideline.setGuidelineBegin(ev.rect.top)
            viewModel.toggleOrHideCdcPopup(isToggle = ev.buttonId == CDC_BUTTON_ID)
        }

        bind(viewModel.isCdcPanelSelected) {
            commandBarHelper.setButtonToggled(CDC_BUTTON_ID, it)
            activityBinding.cdcPanelContainer.visibility = it.toVisibleOrGone()
        }

        viewModel.isCdcPanelAvailable.bindWithDebounce {
            commandBarHelper.setButtonVisible(CDC_BUTTON_ID, it)
        }
    }

    private fun setupCdcPanel() {
        widgetPanelView.onWidgetTemplateClick = { widgetTemplate ->
            viewModel.hideCdcPopup()
            scope.launchWithStack {
                // The template size is rounded to whole units and used for both the deferred and
                // the final image, e.g. 120.6 x 80.4 becomes 121 x 80.
                val width = widgetTemplate.size.width.roundToInt()
                val height = widgetTemplate.size.height.roundToInt()
                viewModel.insertWidget(
                    DeferredImageResource(width, height) {
                        // This runs inside the DeferredImageResource lambda. If the manifest
                        // returns null, an IOException is thrown from that lambda instead of from
                        // the click handler.
                        val placeholderImageFile = widgetsManifest.getWidgetPlaceholder(
                            widgetTemplate.widgetId,
                            widgetTemplate.widgetVersion,
                            hostCapabilities,
                        ) ?: throw IOException(
                            "Unable to find placeholder for " +
                                    "${widgetTemplate.widgetId}/${widgetTemplate.widgetVersion}",
                        )
                        ImageResource(
                            width,
                            height,
                            FileLessonResource(placeholderImageFile.path),
                        )
                    },
                    widgetTemplate.toWidgetInsertInfo(),
                )
            }
        }
    }

    private fun setupTouchInterceptListener() {
        // Any touch on the navigation intercept view closes the panel.
        bind(activityBinding.navigationTouchInterceptView.touch) {
            viewModel.hideCdcPopup()
        }
    }
}

// A stand-in for the native whiteboard engine, which can't be had here: the whiteboard object the
// engine hands out, with its in-memory document, its workspace, page previews (a plain surface) and
// settings. Work is run through the method runner the whiteboard was made with.
package com.norletor.bindings.whiteboard

import com.norletor.bindings.standin.DocumentStandIn
import com.norletor.bindings.standin.Handles
import com.norletor.bindings.standin.WorkspaceState
import com.norletor.bindings.whiteboard.document.IDocument
import com.norletor.bindings.whiteboard.settings.IApplySettings
import com.norletor.bindings.whiteboard.settings.IHardwareToolSettings
import com.norletor.bindings.whiteboard.settings.IPanZoomSettings
import com.norletor.bindings.whiteboard.settings.IRenderingSettings
import com.norletor.bindings.whiteboard.settings.IWhiteboardSettings
import com.norletor.bindings.whiteboard.settings.SettingsCode

class WhiteboardBridge(private val runner: IWhiteboardMethodRunner) : IWhiteboard {
    private val document = DocumentStandIn(runner)
    private val workspaceBridge by lazy { WorkspaceBridge(Handles.add(WorkspaceState(document)), runner) }
    private val pagePreviewBridge by lazy { PagePreviewBridge(Handles.add(document), runner) }
    private val settings = SettingsStandIn()

    /** The view's GL thread would run the engine's drawing; the stand-in draws nothing, so it keeps its own runner. */
    fun setGLMethodRunner(glRunner: IWhiteboardMethodRunner) {}

    fun getImageAssetRepository(): ImageAssetRepository = WhiteboardFactory.getImageAssetRepository()

    override fun getDocument(): IDocument = document
    override fun getWorkspace(): IWorkspace = workspaceBridge
    override fun getPagePreview(): IPagePreview = pagePreviewBridge
    override fun getSettings(): IWhiteboardSettings = settings

    /** Settings the engine would act on: they are kept by name, and every name is taken. */
    private class SettingsStandIn : IWhiteboardSettings, IApplySettings, IRenderingSettings, IPanZoomSettings, IHardwareToolSettings {
        val values = java.util.concurrent.ConcurrentHashMap<String, Any>()

        override fun getApplySettings(): IApplySettings = this
        override fun getRenderingSettings(): IRenderingSettings = this
        override fun getPanZoomSettings(): IPanZoomSettings = this
        override fun getHardwareToolSettings(): IHardwareToolSettings = this

        override fun applySetting(name: String, value: Int) = SettingsCode.Successful.also { values[name] = value }
        override fun applySetting(name: String, value: Float) = SettingsCode.Successful.also { values[name] = value }
        override fun applySetting(name: String, value: String) = SettingsCode.Successful.also { values[name] = value }

        override fun getDryInkAntiAliasingOffset(penType: Int): Float =
            ((if (penType == 0) values["REGULAR_DRYINK_ANTIALIASING_OFFSET"] else values["CALLIGRAPHIC_ELLIPSOID_DRYINK_ANTIALIASING_OFFSET"]) as? Number)?.toFloat() ?: 0f

        override fun getDisplayPixelDensity() = 1f
        override fun getEnableZoomAwareInkThickness() = (values["ENABLE_ZOOM_AWARE_INK_THICKNESS"] as? Number)?.toInt() == 1
        override fun enableHardwarePenPressureSupport() = (values["ENABLE_HW_PEN_PRESSURE_SUPPORT"] as? Number)?.toInt() == 1
    }
}

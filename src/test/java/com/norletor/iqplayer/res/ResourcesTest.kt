package com.norletor.iqplayer.res

import android.app.Application
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.test.core.app.ApplicationProvider
import com.norletor.commonplayer.util.android.ApplicationContext
import com.norletor.iqplayer.R
import com.norletor.iqplayer.databinding.PickColorBinding
import com.norletor.iqplayer.databinding.WhiteboardActivityBinding
import com.norletor.iqplayer.lesson.domain.LabActivityType
import com.norletor.iqplayer.template.source.TemplateListLocalProvider
import java.util.zip.ZipInputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The resources and assets the code looks up: every layout inflated through its binding class,
 * the names resolved at run time, and the template notebooks the template panel offers.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResourcesTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val inflater = LayoutInflater.from(ContextThemeWrapper(app, R.style.Theme_Whiteboard))

    @Test
    fun everyBindingInflatesItsLayoutWithEveryView() {
        val failures = BINDINGS.mapNotNull { name ->
            try {
                val type = Class.forName(name)
                val binding = type.getMethod("inflate", LayoutInflater::class.java).invoke(null, inflater)
                assertTrue(name, type.getMethod("getRoot").invoke(binding) is View)
                type.fields.filter { it.declaringClass == type }.forEach { field ->
                    assertNotNull("$name.${field.name}", field.get(binding))
                }
                null
            } catch (t: Throwable) {
                "$name: ${(t.cause ?: t)}"
            }
        }
        assertEquals(emptyList<String>(), failures)
    }

    @Test
    fun attributionBadgesHaveTheShapesTheMenuRecolours() {
        val dropdown = WhiteboardActivityBinding.inflate(inflater).annotationAdornerDropdown
        listOf(
            dropdown.attributionCompactView.attributionCreator.root,
            dropdown.attributionCompactView.attributionLastEditor.root,
            dropdown.attributionExpandedView.attributionCreatorBadge.root,
            dropdown.attributionExpandedView.attributionLastEditorBadge.root,
        ).forEach { badge -> assertTrue(badge.background is GradientDrawable) }
        // the text suggestions are plain TextView children of their row
        assertTrue(dropdown.annotationAdornerDropdownTextSuggestions.childCount > 0)
    }

    @Test
    fun recentColoursAreSelectorsOfLayerListsOverASolidShape() {
        val binding = PickColorBinding.inflate(inflater)
        listOf(binding.recentColor1, binding.recentColor2, binding.recentColor3, binding.recentColor4)
            .map(ImageView::getBackground)
            .forEach { background ->
                val states = (background as StateListDrawable).constantState as android.graphics.drawable.DrawableContainer.DrawableContainerState
                (0..1).forEach { i ->
                    assertTrue((states.children[i] as LayerDrawable).getDrawable(0) is GradientDrawable)
                }
            }
    }

    @Test
    fun namesLookedUpAtRunTimeExist() {
        val res = app.resources
        val pkg = app.packageName
        assertNotEquals(0, res.getIdentifier("navigation_page_sorter_page_1", "id", pkg))
        LabActivityType.values().map { it.value }.forEach { type ->
            assertNotEquals(type, 0, res.getIdentifier("lab_preview_icon_" + type.replace("-", "_"), "drawable", pkg))
            assertNotEquals(type, 0, res.getIdentifier("lab_preview_type_" + type.replace("-", ""), "color", pkg))
            assertNotEquals(type, 0, res.getIdentifier("lab_preview_title_" + type.replace("-", ""), "string", pkg))
        }
        listOf("Learn", "Math", "Play", "Augmentative and Alternative Communication").forEach { category ->
            assertNotEquals(category, 0, res.getIdentifier("block_category_" + category.replace(' ', '_'), "string", pkg))
        }
    }

    @Test
    fun everyTemplateOpensAsANotebookWithItsPages() {
        val provider = TemplateListLocalProvider(ApplicationContext(app), true, true)
        val templates = with(provider) {
            getTemplateCategoryDefault() + getTemplateCategoryGraphicOrganizer() + getTemplateCategoryManipulative() +
                getTemplateCategoryExitTickets() + getTemplateCategoryBusiness()
        }.filter { it.templatePath.startsWith(ASSET_URL) }
        assertEquals(89, templates.map { it.templatePath }.distinct().size)
        templates.forEach { template ->
            val entries = mutableMapOf<String, String>()
            ZipInputStream(app.assets.open(template.templatePath.removePrefix(ASSET_URL))).use { zip ->
                generateSequence { zip.nextEntry }.forEach { entries[it.name] = zip.readBytes().decodeToString() }
            }
            val manifest = entries.getValue("imsmanifest.xml")
            assertTrue(template.title, manifest.contains("<organization id=\"pagegroups\">"))
            Regex("<file href=\"([^\"]+)\"").findAll(manifest).forEach { file ->
                assertTrue(template.templatePath, entries.getValue(file.groupValues[1]).contains("<svg"))
            }
            assertNotEquals(0, template.accessID)
        }
    }

    private companion object {
        const val ASSET_URL = "file:///android_asset/"
        val BINDINGS = (
            listOf(
                "AddMediaBoardViewItem", "AddMediaPanel", "AnnotationAdornerDropdown", "AttributionBadge",
                "AttributionCompactView", "AttributionExpandedView", "AttributionTeacherBadge", "BingSearchLegalLayout",
                "ClassPanelSharingProgressView", "ClassPanelToolbarAnimatedEmptyBadgeRemoteView",
                "ClassPanelToolbarAnimatedNotEmptyBadgeRemoteView", "ClassPanelToolbarButtonRemoteView",
                "ClassPanelToolbarEmptyBadgeRemoteView", "ClassPanelToolbarNotEmptyBadgeRemoteView",
                "CommonErrorWithRetryNotification", "CommonInfoNotification", "CommonPopupMenuItem",
                "CommonWarningNotification", "CorruptPageNotification", "DeveloperOptionsView", "DeveloperToolbarView",
                "FileClosingNotification", "FileIsMissingActivity", "ImageSearchLegalLayout", "ImageSearchPanel",
                "ImageSearchViewItem", "LabConversionProgressView", "LabWidgetView", "NavigationPageSorterBackgroundPopup",
                "NavigationPageSorterButtonRemoteView", "NavigationPageSorterChangePageSizePopupMenu",
                "NavigationPageSorterGroupView", "NavigationPageSorterPageView", "NavigationPageSorterPopupMenu",
                "OfflineModeOverlay", "PageBackgroundNewPageBackgroundButton", "PageBackgroundPageSorterBackgroundButton",
                "PdfConvertedToNotebookToastLayout", "PickColor", "RadarPopup", "SharePanelFileExplorerFolderRecyclerItem",
                "SharePanelFileExplorerPopup", "SharePanelPdfConversionProgressLayout", "SharePanelSaveToast",
                "SharePanelToolbarLayout", "TemplatesCategoryView", "TemplatesDefaultItemPlaceholderView",
                "TemplatesDefaultItemView", "TemplatesDefaultView", "TemplatesItemPlaceholderView", "TemplatesItemView",
                "TemplatesPanelView", "ToolsMeasurementPopup", "UnsupportedSourceActivity", "VideoSearchItemView",
                "VideoSearchLegalLayout", "VideoSearchPanel", "WebServicesErrorActivity", "WhiteboardActivity",
                "WorkspaceLoadingView", "YoutubeWidgetView",
            ).map { "com.norletor.iqplayer.databinding.${it}Binding" } +
                listOf(
                    "ClassInfoView", "CollaborationPanelView", "CollaborationStatusBarView", "CollaborativeWhiteboardView",
                    "CommonWarningNotification", "ConversionAndCollaborationPanelView", "ConversionPanelView",
                    "EveryoneCanEditView", "FlyoutPanelView", "FollowMeView", "HintView", "LessonPaceView", "NoNetworkView",
                    "StudentListView", "StudentListViewItem", "View", "WithNetworkView",
                ).map { "com.norletor.classpanel.databinding.ClassPanel${it}Binding" } +
                listOf("LayoutPickColor", "LayoutPickProperties").map { "com.norletor.penpicker.internal.${it}Binding" }
            )
    }
}

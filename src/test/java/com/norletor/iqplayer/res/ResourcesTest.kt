/*
 * Checks, under Robolectric, that the resources and assets match what the code looks up by
 * reflection or by name. Binding classes are inflated through their static inflate. Identifiers
 * built from strings must resolve to real resources. Every template notebook in the assets must be
 * a zip whose manifest lists its files, with the page group's files being SVG pages. All lookups
 * go through the one Application and a themed inflater.
 */
package com.norletor.iqplayer.res

import android.app.Application
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.StateListDrawable
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import com.norletor.commonplayer.util.android.ApplicationContext
import com.norletor.iqplayer.R
import com.norletor.iqplayer.databinding.AnnotationAdornerDropdownBinding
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The resources and assets the code looks up: every layout inflated through its binding class,
 * the names resolved at run time, and the template notebooks the template panel offers.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResourcesTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Wrapping the application in the whiteboard theme lets layouts resolve their theme attributes
     * while inflating.
     */
    private val inflater = LayoutInflater.from(ContextThemeWrapper(app, R.style.Theme_Whiteboard))

    /** Bindings of classes still held out of the build are left for when they come in. */
    @Test
    fun everyBindingInflatesItsLayoutWithEveryView() {
        // Names whose class is not on the classpath are dropped instead of failing.
        val built = BINDINGS.mapNotNull { name ->
            try {
                Class.forName(name)
            } catch (e: ClassNotFoundException) {
                null
            }
        }
        // Requiring more than 60 loaded classes catches a name list that loads nothing, which
        // would otherwise pass with no binding checked.
        assertTrue(built.size > 60)
        // Failures are collected so one run reports every broken binding. An exception thrown
        // inside inflate arrives wrapped by reflection, so the message uses its cause when there
        // is one.
        val failures = built.mapNotNull { type ->
            val name = type.name
            try {
                // inflate is static, so it is invoked with a null receiver and the themed
                // inflater.
                val binding = type.getMethod("inflate", LayoutInflater::class.java).invoke(null, inflater)
                assertTrue(name, type.getMethod("getRoot").invoke(binding) is View)
                // Class.fields includes inherited public fields, so the filter keeps only the view
                // fields the binding class itself declares. Each must be non-null after inflation.
                type.fields.filter { it.declaringClass == type }.forEach { field ->
                    assertNotNull("$name.${field.name}", field.get(binding))
                }
                null
            } catch (t: Throwable) {
                "$name: ${(t.cause ?: t)}"
            }
        }
        // Comparing with an empty list makes a failure print every collected message at once.
        assertEquals(emptyList<String>(), failures)
    }

    @Test
    fun attributionBadgesHaveTheShapesTheMenuRecolours() {
        // Each of the four attribution badges must have a GradientDrawable background.
        val dropdown = AnnotationAdornerDropdownBinding.inflate(inflater)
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
        // the colour picker recolours layer 0 of the first two states of each recent-colour background
        val background = app.getDrawable(R.drawable.pick_color_recent_color) as StateListDrawable
        // The container state exposes the selector's children, one drawable for each state, in
        // order.
        val states = background.constantState as DrawableContainer.DrawableContainerState
        (0..1).forEach { i -> assertTrue((states.children[i] as LayerDrawable).getDrawable(0) is GradientDrawable) }
    }

    @Test
    fun namesLookedUpAtRunTimeExist() {
        val res = app.resources
        val pkg = app.packageName
        // getIdentifier answers 0 when no resource of that name and type exists.
        assertNotEquals(0, res.getIdentifier("navigation_page_sorter_page_1", "id", pkg))
        // The drawable name turns '-' into '_', while the colour and string names drop it. For a
        // value "a-b" the names are lab_preview_icon_a_b, lab_preview_type_ab and
        // lab_preview_title_ab.
        LabActivityType.values().map { it.value }.forEach { type ->
            assertNotEquals(type, 0, res.getIdentifier("lab_preview_icon_" + type.replace("-", "_"), "drawable", pkg))
            assertNotEquals(type, 0, res.getIdentifier("lab_preview_type_" + type.replace("-", ""), "color", pkg))
            assertNotEquals(type, 0, res.getIdentifier("lab_preview_title_" + type.replace("-", ""), "string", pkg))
        }
        // Spaces become underscores, so "Augmentative and Alternative Communication" must exist as
        // block_category_Augmentative_and_Alternative_Communication.
        listOf("Learn", "Math", "Play", "Augmentative and Alternative Communication").forEach { category ->
            assertNotEquals(category, 0, res.getIdentifier("block_category_" + category.replace(' ', '_'), "string", pkg))
        }
    }

    @Test
    fun everyTemplateOpensAsANotebookWithItsPages() {
        val provider = TemplateListLocalProvider(ApplicationContext(app), true, true)
        // Joins the five categories, then keeps only templates whose path is under the APK's
        // assets.
        val templates = with(provider) {
            getTemplateCategoryDefault() + getTemplateCategoryGraphicOrganizer() + getTemplateCategoryManipulative() +
                getTemplateCategoryExitTickets() + getTemplateCategoryBusiness()
        }.filter { it.templatePath.startsWith(ASSET_URL) }
        // The count is of distinct paths, so a template listed in several categories counts once.
        assertEquals(89, templates.map { it.templatePath }.distinct().size)
        templates.forEach { template ->
            val entries = mutableMapOf<String, String>()
            // The asset name is the path minus ASSET_URL. Every zip entry is read fully as text
            // and kept by entry name.
            ZipInputStream(app.assets.open(template.templatePath.removePrefix(ASSET_URL))).use { zip ->
                generateSequence { zip.nextEntry }.forEach { entries[it.name] = zip.readBytes().decodeToString() }
            }
            // getValue fails the test when a zip has no manifest.
            val manifest = entries.getValue("imsmanifest.xml")
            // The template's title is the assertion message.
            assertTrue(template.title, manifest.contains("<organization id=\"pagegroups\">"))
            // every file of the resource that the page group points at is a page
            val group = Regex("identifierref=\"(\\w+)\"").find(manifest)!!.groupValues[1]
            // DOT_MATCHES_ALL lets the match span lines. The lazy .*? stops at the first closing
            // tag, so only the group's own resource is taken.
            val pages = Regex("<resource identifier=\"$group\".*?</resource>", RegexOption.DOT_MATCHES_ALL)
                .find(manifest)!!.value
            // Every file the resource lists must be an entry of the zip and hold an SVG element.
            Regex("<file href=\"([^\"]+)\"").findAll(pages).forEach { file ->
                assertTrue(template.templatePath, entries.getValue(file.groupValues[1]).contains("<svg"))
            }
            // the manifest names every entry the notebook holds
            entries.keys.minus("imsmanifest.xml").forEach { assertTrue(it, manifest.contains("href=\"$it\"")) }
            // Each template must carry a non-zero accessID.
            assertNotEquals(0, template.accessID)
        }
    }

    private companion object {
        /**
         * The prefix that marks a template path as an asset of the APK.
         */
        const val ASSET_URL = "file:///android_asset/"
        /**
         * Binding class names from three packages, each built by adding the Binding suffix. The
         * class panel names also get a ClassPanel prefix, so "View" becomes
         * com.norletor.classpanel.databinding.ClassPanelViewBinding.
         */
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

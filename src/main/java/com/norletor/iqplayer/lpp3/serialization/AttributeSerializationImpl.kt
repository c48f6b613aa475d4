/*
 * Converts lesson attributes between JSON elements and domain objects in both directions.
 * Backgrounds and annotations are handed to pageDataSerialization. Page groups, canvas, screen
 * shade and version are read by hand from JsonObject fields, with defaults, and written back
 * through the internal @Serializable Lpp classes using Json.Default. Most conversions log failures
 * through Timber and return null or JsonNull, but rethrow CancellationException so coroutine
 * cancellation still propagates. The color helpers move hex strings between the three-digit and
 * six-digit forms and integers.
 */
package com.norletor.iqplayer.lpp3.serialization

import com.norletor.iqplayer.lesson.domain.PageAnnotation
import com.norletor.iqplayer.lesson.domain.PageStyle
import com.norletor.iqplayer.lpp3.lesson.PageGroup
import com.norletor.iqplayer.lpp3.lesson.PageGroupEntry
import com.norletor.iqplayer.util.kotlin.filterNotNullValues
import com.norletor.iqplayer.util.math.SimpleRect
import com.norletor.iqplayer.util.uuid.toLowerCaseString
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.regex.Pattern
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlin.math.roundToInt
import timber.log.Timber

class AttributeSerializationImpl(private val pageDataSerialization: PageDataSerialization) : AttributeSerialization {
    companion object {
        private const val DEFAULT_SCREEN_SHADE_TYPE = 0
        private val DEFAULT_SCREEN_SHADE_COLOR = "#A4A4A4"
    }

    /**
     * Accepted range for the screen shade type "t"; any value outside 0..1 falls back to
     * DEFAULT_SCREEN_SHADE_TYPE.
     */
    private var screenShadeMin = 0
    private val screenShadeMax = 1

    /**
     * Matches '#' followed by exactly 3 or 6 hex digits in either case, so "#abc" and "#A4A4A4"
     * pass while "#abcd" and "A4A4A4" fail.
     */
    private val hexColorPattern = Pattern.compile("^#(?:[0-9a-fA-F]{3}){1,2}$")

    private val json = Json.Default

    /**
     * Data classes for JSON representations
     */
    @Serializable
    internal data class LppPageGroup(
        val ix: Int,
        val ti: String = "",
        val ps: Map<String, LppPageGroupEntry>,
    )

    /**
     * The field "d" marks a deleted entry when read, but toLppPageGroupEntry never sets it, so
     * encoding leaves it at false.
     */
    @Serializable
    internal data class LppPageGroupEntry(
        val ix: Int,
        val ti: String = "",
        val d: Boolean = false
    )

    /**
     * Only enabled shades are written, so toLppScreenShade always encodes t as 1; w and h have no
     * defaults and must be present.
     */
    @Serializable
    internal data class LppScreenShade(
        val t: Int = 0, // type
        val x: Int = 0,
        val y: Int = 0,
        val w: Int, // width
        val h: Int, // height
        val c: String = "#A4A4A4" // color
    )

    /**
     * These defaults match the fallbacks in toPageCanvas, so a missing field decodes and encodes
     * to the same canvas.
     */
    @Serializable
    internal data class LppPageCanvas(
        val x: Double = -133.33,
        val y: Double = 0.0,
        val w: Double = 1066.66, // width
        val h: Double = 600.0 // height
    )

    @Serializable
    internal data class LppVersion(
        val mjv: Int, // major version
        val mnv: Int // minor version
    )

    /**
     * JsonObject helpers
     */

    internal fun JsonObject.getInt(k: String) = getValue(k).jsonPrimitive.int

    // String primitives are ignored
    private fun JsonObject.getIntOrNull(k: String) = this[k].let {
        // A quoted number such as "5" yields null, the same as a missing key, JSON null or a
        // non-integer.
        if (it is JsonPrimitive && !it.isString) it.intOrNull else null
    }

    // String primitives are ignored
    private fun JsonObject.getDoubleOrNull(k: String) = this[k].let {
        if (it is JsonPrimitive && !it.isString) it.doubleOrNull else null
    }

    // String primitives are ignored
    private fun JsonObject.getBooleanOrNull(k: String) = this[k].let {
        if (it is JsonPrimitive && !it.isString) it.booleanOrNull else null
    }

    /**
     * Only quoted strings count, so a bare number or boolean yields null rather than its text.
     */
    internal fun JsonObject.getStringOrNull(k: String) = this[k].let {
        if (it is JsonPrimitive && it.isString) it.content else null
    }

    /**
     * Other helpers
     */

    private suspend fun <T> tryIfJsonObjectElseNull(element: JsonElement, block: suspend  (JsonObject) -> T?): T? {
        // A non-object element returns null without logging; any other failure in block is logged
        // and returns null, while cancellation is rethrown.
        return try {
            val jsonObject = element as? JsonObject ?: return null

            block(jsonObject)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Timber.e(e)
            null
        }
    }

    /**
     * Json -> Domain conversions
     */

    override suspend fun toBackground(backgroundJson: JsonElement): PageStyle? {
        // Any exception from the delegate becomes null, so callers see a bad background the same
        // as an absent one.
        return try {
            pageDataSerialization.toPageStyle(backgroundJson)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Timber.e(e)
            null
        }
    }

    override suspend fun toPageAnnotation(pageAnnotationJson: JsonElement): PageAnnotation? {
        return try {
            pageDataSerialization.toPageAnnotation(pageAnnotationJson)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Timber.e(e)
            null
        }
    }

    /**
     * Each key must parse as a UUID and each value needs an integer "ix". Otherwise the inner call
     * returns null and mapNotNull drops only that group. A missing or non-object "ps" gives an
     * empty page list, and the result is null only if the whole element is not an object.
     */
    override suspend fun toPageGroups(pageGroupsJson: JsonElement) = tryIfJsonObjectElseNull(pageGroupsJson, { pageGroupsJson: JsonObject ->
        pageGroupsJson
            .entries
            .mapNotNull {
                tryIfJsonObjectElseNull(it.value, { entryValue: JsonObject ->
                    PageGroup(
                        groupId = UUID.fromString(it.key),
                        index = entryValue.getInt("ix"),
                        title = entryValue.getStringOrNull("ti") ?: "",
                        pages = (entryValue["ps"] as? JsonObject)
                            ?.entries
                            ?.mapNotNull { page -> toPageGroupEntry(page.key, page.value) }
                            ?: emptyList()
                    )
                })
            }
    })

    /**
     * The UUID and "ix" are read before the deleted check, so they must still be valid on a
     * deleted entry; deleted entries become null and toPageGroups drops them.
     */
    override suspend fun toPageGroupEntry(pageId: String, pageGroupEntryJson: JsonElement) = tryIfJsonObjectElseNull(pageGroupEntryJson, { pageGroupEntryJson: JsonObject ->
        val isDeleted = pageGroupEntryJson.getBooleanOrNull("d") ?: false
        val title = pageGroupEntryJson.getStringOrNull("ti") ?: ""
        val pageEntry = PageGroupEntry(title, UUID.fromString(pageId), pageGroupEntryJson.getInt("ix"))
        when {
            isDeleted -> null
            else -> pageEntry
        }
    })

    override suspend fun toPageCanvas(canvasJson: JsonElement) = tryIfJsonObjectElseNull(canvasJson, { canvasJson: JsonObject ->
        val xValue = canvasJson.getDoubleOrNull("x") ?: -133.33
        val yValue = canvasJson.getDoubleOrNull("y") ?: 0.0
        val width = canvasJson.getDoubleOrNull("w") ?: 1066.66
        val height = canvasJson.getDoubleOrNull("h") ?: 600.0
        // SimpleRect takes left, top, right and bottom, so width and height are added to the
        // origin; with defaults, -133.33 + 1066.66 gives right 933.33.
        SimpleRect(xValue, yValue, width + xValue, yValue + height)
    }) ?: SimpleRect(-133.33, 0.0, 933.33, 600.0)

    /**
     * Only type 1 produces a shade. Type 0 and out-of-range values such as 5 fall back to 0 and
     * return null.
     */
    override suspend fun toScreenShade(screenShadeJson: JsonElement) = tryIfJsonObjectElseNull(screenShadeJson, { screenShadeJson: JsonObject ->
        val type = screenShadeJson.getIntOrNull("t")?.takeIf { it in screenShadeMin..screenShadeMax }
            ?: DEFAULT_SCREEN_SHADE_TYPE
        when (type) {
            0 -> null // Screen Shade disabled
            else -> {
                val left = (screenShadeJson.getIntOrNull("x") ?: 0).toDouble()
                val top = (screenShadeJson.getIntOrNull("y") ?: 0).toDouble()
                // getInt throws when "w" or "h" is missing, and the wrapper turns that into a
                // logged null; x=10, w=100 gives left 10 and right 110.
                val screenShadeRect = SimpleRect(
                    left,
                    top,
                    left + screenShadeJson.getInt("w").toDouble(),
                    top + screenShadeJson.getInt("h").toDouble()
                )
                // A missing or invalid "c" uses the default color. A short form is expanded first,
                // so "#abc" becomes "#aabbcc" and then the integer 0xaabbcc; the !! holds because
                // the string was validated beforehand.
                val color = screenShadeJson
                    .getStringOrNull("c").let {
                        if (it != null && isValidHexColor(it)) it
                        else DEFAULT_SCREEN_SHADE_COLOR
                    }
                    .toLongHexOrNull()
                    .let { parseColor(it!!) }
                ScreenShade(screenShadeRect, color)
            }
        }
    })

    /**
     * Both fields are required; a missing one is logged and the result is null.
     */
    override suspend fun toVersion(versionJson: JsonElement) = tryIfJsonObjectElseNull(versionJson, { versionJson: JsonObject ->
        Version(
            majorVersion = versionJson.getInt("mjv"),
            minorVersion = versionJson.getInt("mnv")
        )
    })

    /**
     * Domain -> Json conversions
     */

    override suspend fun fromBackground(background: PageStyle) = try {
        // Both a null result and an exception are encoded as JsonNull.
        pageDataSerialization.fromPageStyle(background)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        Timber.e(e)
        null
    } ?: JsonNull

    @Suppress("UNCHECKED_CAST")
    override suspend fun fromForeground(background: List<PageAnnotation>) = JsonObject(
        background
            .map {
                // Keys are lowercase annotation ids, and annotations whose conversion gives
                // JsonNull are left out. If two annotations share an id, toMap keeps the last one.
                it.id.toLowerCaseString() to fromPageAnnotation(it).takeIf { element -> element !is JsonNull }
            }
            .toMap()
            .filterNotNullValues()
    )

    override suspend fun fromPageAnnotation(pageAnnotation: PageAnnotation): JsonElement {
        return try {
            pageDataSerialization.fromPageAnnotation(pageAnnotation)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Timber.e(e)
            null
        } ?: JsonNull
    }

    /**
     * Nothing here catches exceptions, so any encoding failure reaches the caller; groups that
     * share an id collapse to the last one.
     */
    override suspend fun fromPageGroups(pageGroups: List<PageGroup>) = json.encodeToJsonElement(
        MapSerializer(String.serializer(), LppPageGroup.serializer()),
        pageGroups.toLppPageGroups()
    )

    override suspend fun fromPageGroupEntry(pageGroupEntry: PageGroupEntry) = json.encodeToJsonElement(
        LppPageGroupEntry.serializer(),
        pageGroupEntry.toLppPageGroupEntry()
    )

    /**
     * The nullable serializer is used with a non-null value here, so JsonNull appears only after a
     * logged failure.
     */
    override suspend fun fromPageCanvas(pageCanvas: SimpleRect) = try {
        json.encodeToJsonElement(LppPageCanvas.serializer().nullable, pageCanvas.toLppPageCanvas())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        Timber.e(e)
        null
    } ?: JsonNull

    override suspend fun fromScreenShade(screenShade: ScreenShade?): JsonElement {
        return try {
            // A null screenShade encodes as JsonNull, which toScreenShade in turn reads back as
            // null.
            json.encodeToJsonElement(LppScreenShade.serializer().nullable, screenShade?.toLppScreenShade())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Timber.e(e)
            null
        } ?: JsonNull
    }

    /**
     * Like fromPageGroups, this has no catch, so failures propagate.
     */
    override suspend fun fromVersion(version: Version) = json.encodeToJsonElement(LppVersion.serializer(), version.toLppVersion())

    /**
     * Color helpers
     */

    private fun isValidHexColor(s: String): Boolean = hexColorPattern.matcher(s).matches()

    private fun isShortHexColor(s: String) = isValidHexColor(s) && s.length == 4 // #XYZ

    private fun isLongHexColor(s: String) = isValidHexColor(s) && s.length == 7 // #XXYYZZ

    /**
     * Collapses only when every channel has a repeated digit, so "#aabbcc" becomes "#abc" while
     * "#a4a4a4" stays long.
     */
    private fun String.toShortHexIfPossible(): String? = when {
        !isValidHexColor(this) -> null
        isShortHexColor(this) -> this
        this[1] == this[2] && this[3] == this[4] && this[5] == this[6] -> "#" + this[1] + this[3] + this[5]
        else -> this
    }

    /**
     * Doubles each digit of a short color, so "#abc" becomes "#aabbcc"; long input is returned as
     * is.
     */
    private fun String.toLongHexOrNull(): String? = when {
        !isValidHexColor(this) -> null
        isLongHexColor(this) -> this
        else -> {
            "#" +("" + this[1]).repeat(2) + ("" + this[2]).repeat(2) + ("" + this[3]).repeat(2)
        }
    }

    /**
     * Drops the '#' and reads the rest as base 16, so "#aabbcc" gives 11189196.
     */
    private fun parseColor(s: String) = s.substring(1).toInt(16)

    /**
     * Gives lowercase digits padded to six, so 255 becomes "#0000ff". A negative int prints eight
     * digits, which fails validation, so toLppScreenShade then writes the default color.
     */
    private fun toHexColor(color: Int) = "#%06x".format(color)

    /**
     * Domain -> Lpp conversions
     */

    private fun ScreenShade.toLppScreenShade() = LppScreenShade(
        t = DEFAULT_SCREEN_SHADE_TYPE + 1,
        x = rect.left.roundToInt(),
        y = rect.top.roundToInt(),
        w = (rect.right - rect.left).roundToInt(),
        h = (rect.bottom - rect.top).roundToInt(),
        c = toHexColor(color).toShortHexIfPossible() ?: DEFAULT_SCREEN_SHADE_COLOR
    )

    /**
     * Width and height are recovered as right minus left and bottom minus top, the inverse of
     * toPageCanvas.
     */
    private fun SimpleRect.toLppPageCanvas() = LppPageCanvas(
        x = left,
        y = top,
        w = right - left,
        h = bottom - top
    )

    private fun Version.toLppVersion() = LppVersion(
        mjv = majorVersion,
        mnv = minorVersion
    )

    private fun PageGroupEntry.toLppPageGroupEntry() = LppPageGroupEntry(
        ix = index,
        ti = title
    )

    /**
     * Pages are keyed by lowercase page id; entries that share an id keep only the last.
     */
    private fun PageGroup.toLppPageGroup() = LppPageGroup(
        ix = index,
        ti = title,
        ps = pages.map { it.pageId.toLowerCaseString() to it.toLppPageGroupEntry() }.toMap()
    )

    /**
     * Group ids become lowercase map keys, matching the UUID keys that toPageGroups parses.
     */
    private fun List<PageGroup>.toLppPageGroups() = map { it.groupId.toLowerCaseString() to it.toLppPageGroup() }.toMap()
}

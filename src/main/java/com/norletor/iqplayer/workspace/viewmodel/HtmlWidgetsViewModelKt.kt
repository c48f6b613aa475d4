/*
 * Parses a path string of move, line and close commands into hit-path commands, and converts
 * annotations between the HTML widget form and the page form. The parser walks regex tokens once
 * and tracks the last point so relative commands can be resolved. The two conversions are paired.
 * A page annotation keeps an HTML widget only if that widget is an addon, and an HTML widget
 * always comes back as an addon widget.
 */
package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.lesson.domain.AddonWidgetInfo
import com.norletor.iqplayer.lesson.domain.PageAnnotation
import com.norletor.iqplayer.lesson.domain.WidgetInfo
import com.norletor.iqplayer.lesson.domain.WidgetType
import com.norletor.iqplayer.util.math.SimplePoint
import com.norletor.iqplayer.util.math.plus

internal fun String.parseSvg() =
    mutableListOf<HtmlHitPathCommand>().also { commands ->
        sequence {
            // Each command letter is its own token and a sign starts a new number. For example,
            // "M10 20l5 5Z" tokenizes to "M", "10", "20", "l", "5", "5", "Z" and parses to Move(10,20),
            // Line(15,25), Close, End.
            val matches = "[a-zA-Z]|[+-]?([0-9]+\\.?[0-9]*|\\.[0-9]+)([eE][+-]?[0-9]+)?".toRegex()
                .findAll(this@parseSvg).iterator()

            // The last point produced, starting at the origin. Relative commands add their offset
            // to it, and a close command leaves it unchanged.
            var reference = SimplePoint(0.0, 0.0)

            fun nextPoint(
                command: String,
                isRelative: Boolean
            ): SimplePoint {
                // If the command token is just the letter, x is read from the next token. A
                // missing number throws NoSuchElementException, and a letter where a number should
                // be throws NumberFormatException.
                fun requirePoint() =
                    if (command.length == 1) matches.next().value else command.substring(1)

                val x = requirePoint().toDouble()
                val y = matches.next().value.toDouble()

                val position = if (isRelative) reference + SimplePoint(x, y) else SimplePoint(x, y)

                // Both absolute and relative points become the new reference. For example, "M10 20
                // l5 5 l1 1" gives (10,20), then (15,25), then (16,26).
                reference = position

                return position
            }

            fun nextAbsolutePoint(command: String) = nextPoint(command, false)
            fun nextRelativePoint(command: String) = nextPoint(command, true)

            // Each move or line letter reads exactly one coordinate pair. In "L1 2 3 4", the token
            // "3" is therefore taken as a command and triggers the IllegalArgumentException below.
            while (matches.hasNext()) {
                val command = matches.next().value

                when (command[0]) {
                    'm' -> HtmlHitPathMoveCommand(nextRelativePoint(command))
                    'M' -> HtmlHitPathMoveCommand(nextAbsolutePoint(command))

                    'l' -> HtmlHitPathLineCommand(nextRelativePoint(command))
                    'L' -> HtmlHitPathLineCommand(nextAbsolutePoint(command))

                    'Z' -> HtmlHitPathCloseCommand

                    else -> throw IllegalArgumentException("Illegal SVG: ${this@parseSvg}")
                }.also {
                    yield(it)
                }
            }

            // End is always appended last, so an empty string parses to a list holding only End.
            yield(HtmlHitPathEndCommand)
        }.toCollection(commands)
    }

/**
 * A null widget stays null, and any present widget is turned into an addon WidgetInfo.
 */
internal fun HtmlWidgetsAnnotation.toPageAnnotation() =
    PageAnnotation(record = annotation, widget = widget?.toWidgetInfo())

private fun HtmlWidgetConfig.toWidgetInfo() = WidgetInfo(
    widgetId = widgetId,
    type = WidgetType.ADDON,
    addonWidgetInfo = AddonWidgetInfo(
        addonType = type,
        version = version,
        data = store
    )
)

internal fun PageAnnotation.toHtmlAnnotation() =
    HtmlWidgetsAnnotation(annotation = record, widget = widget.toHtmlWidgetConfig())

/**
 * Null and non-addon widgets map to null. An addon widget without addonWidgetInfo throws at the !!
 * below.
 */
private fun WidgetInfo?.toHtmlWidgetConfig() = this
    ?.takeIf { it.type == WidgetType.ADDON }
    ?.run {
        HtmlWidgetConfig(
            widgetId = widgetId,
            type = addonWidgetInfo!!.addonType,
            version = addonWidgetInfo.version,
            store = addonWidgetInfo.data
        )
    }

package com.norletor.iqplayer.util.previewcache

import com.norletor.iqplayer.preview.domain.ContentSummary

/**
 * True only when the page holds exactly one annotation and it is a collaborative or individual lab
 * widget.
 */
fun ContentSummary.isFullScreenLAB() = annotationCount == 1
		&& (collaborativeLabWidgetAnnotationCount == 1 || individualLabWidgetAnnotationCount == 1)

/**
 * Checks if page content summary is equal to a blank page
 */
fun ContentSummary.isBlankPage() = annotationCount == 0
        && collaborativeLabWidgetAnnotationCount == 0
        && individualLabWidgetAnnotationCount == 0

/**
 * Only the whole-class count is checked; other counts are ignored.
 */
fun ContentSummary.isWholeclass() = wholeClassLabWidgetAnnotationCount == 1

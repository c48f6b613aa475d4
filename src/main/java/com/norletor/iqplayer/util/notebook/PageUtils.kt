package com.norletor.iqplayer.util.notebook

import java.util.regex.Pattern

/**
 * matches to names like Mar 13-08:57, Jan 3-01:09 PM
 */
private val dateStampPattern = Pattern.compile("(?i)^" + // ignore case
		"(" +
		"((Jan|Mar|May|Jul|Aug|Oct|Dec) ([1-9]-|[0-2]\\d-|3[0-1]-))" + // try match long months, day 1-9, 10-29, 30-31
		"|" +
		"((Apr|Jun|Sep|Nov) ([1-9]-|[0-2]\\d-|30-))" + // try match short months, day 1-9, 10-29, 30
		"|" +
		"(Feb ([1-9]-|[1-2]\\d-))" + // try match feb, day 1-9, 10-29

		")" +
		"(" +
			"((0?[0-9]):([0-5]\\d)( [AP]M)?)" + // try 00-09, add optional PM
			"|" +
			"((1[0-2]):([0-5]\\d)( [AP]M)?)" + // try 10-12, add optional PM
			"|" +
			"((1[3-9]):([0-5]\\d))" + //  try 13-19,
			"|" +
			"((2[0-4]):([0-5]\\d))" + // try 20-24
		")" +
		"\$")

/**
 * Checks if the input {@param pageTitle} is a default timestamp
 */
fun isPageTitleADefaultTimestamp(pageTitle: String) = dateStampPattern.matcher(pageTitle).matches()

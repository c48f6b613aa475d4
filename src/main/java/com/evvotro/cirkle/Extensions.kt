/*
 * Lets any list be wrapped in a CircularList through an extension call.
 */
package com.evvotro.cirkle

fun <T> List<T>.circular(): CircularList<T> = CircularList(this)

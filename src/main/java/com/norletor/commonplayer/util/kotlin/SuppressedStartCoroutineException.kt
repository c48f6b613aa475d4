/*
 * Declares an unchecked exception type with no message or state.
 */
package com.norletor.commonplayer.util.kotlin

class SuppressedStartCoroutineException : RuntimeException()

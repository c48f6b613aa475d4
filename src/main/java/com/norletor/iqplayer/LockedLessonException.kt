/*
 * Signals a locked lesson and carries no message or cause.
 */
package com.norletor.iqplayer

class LockedLessonException : Exception()

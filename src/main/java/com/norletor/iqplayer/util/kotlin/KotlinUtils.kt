package com.norletor.iqplayer.util.kotlin

/**
 * Takes two nullable objects and if they are both not null,
 * executes block with them.
 */
inline fun <T1, T2> allNotNull(t1: T1?, t2: T2?, block: (T1, T2) -> Unit) {
    // block runs only when both are non-null; otherwise nothing happens.
    if (t1 != null && t2 != null) block(t1, t2)
}

/**
 * The cast holds because filterValues has already dropped every null value.
 */
@Suppress("UNCHECKED_CAST")
fun <K, V> Map<K, V?>.filterNotNullValues(): Map<K, V> = this.filterValues { it != null } as Map<K, V>

/**
 * Lets an expression of any type end a block that must return Unit.
 */
fun Any?.toUnit() = Unit

/**
 * Use when-statements with sealed classes as statements by applying this to prevent forgetting to handle all cases
 *
 * Example:
 * sealed class SealedClass {
 *     class A: SealedClass()
 *     class B: SealedClass()
 * }
 *
 * fun doSomething() {
 *     val sealedClass: SealedClass = ...
 *     when (sealedClass) {
 *         is SealedClass.A -> { ... }
 *         is SealedClass.B -> { ... }
 *     }.exhaustiveWhen()
 */
fun Any?.exhaustiveWhen() {}

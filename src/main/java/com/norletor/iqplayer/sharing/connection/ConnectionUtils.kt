/*
 * Helpers for two-party connections: builders for pair lists and a launcher that runs a block once
 * in each direction.
 */
package com.norletor.iqplayer.sharing.connection

import com.norletor.commonplayer.util.kotlin.launchWithStack
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

val TOLERANCE = 0.01

fun CoroutineScope.launchConnectionBothWays(
    block: CoroutineScope.(Int, Int) -> Job
): Job = launchWithStack {
    // Runs the block with the index pairs (0, 1) and then (1, 0), so both directions are launched
    // under one job.
    block(this, 0, 1)
    block(this, 1, 0)
}

fun <T> List<T>.asPairList(): PairList<T> = PairList(this)

fun <T> MutableList<T>.asMutablePairList(): MutablePairList<T> = MutablePairList(this)

fun <T> pairListOf(first: T, second: T): PairList<T> = PairList(listOf(first, second))

fun <T> mutablePairListOf(first: T, second: T): MutablePairList<T> = MutablePairList(mutableListOf(first, second))

@Suppress("FunctionName")
fun <T> PairList(init: (Int) -> T): PairList<T> = List(2, init).asPairList()

package com.norletor.iqplayer.sharing.connection

/**
 * The two endpoints of a connection, indexed 0 and 1 as launchConnectionBothWays passes them.
 */
class PairList<T>(list: List<T>) : List<T> by list

class MutablePairList<T>(list: MutableList<T>) : MutableList<T> by list

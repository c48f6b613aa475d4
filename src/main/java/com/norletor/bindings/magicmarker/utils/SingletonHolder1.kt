package com.norletor.bindings.magicmarker.utils

/** Makes the one instance of T from the first argument it is asked with, and hands that out afterwards. */
open class SingletonHolder1<out T, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator
    @Volatile private var instance: T? = null

    fun getInstance(arg: A): T = instance ?: synchronized(this) {
        instance ?: creator!!(arg).also {
            instance = it
            creator = null
        }
    }
}

/*
 * Builds one instance lazily from the first argument given, and later calls ignore their argument.
 * The no-argument getter returns null until then.
 */
package com.norletor.commondynamiccontentshared.utils

open class SingletonHolder1<T, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator

    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T = instance ?: synchronized(this) {
        instance ?: creator!!(arg).also {
            instance = it
            creator = null
        }
    }

    fun getInstance(): T? {
        return instance
    }
}

/*
 * Wraps a Firebase DatabaseReference as a RealtimeNode, so callers can navigate, write and listen
 * without Firebase types. getNode and getNodeWithMonotonicKey each return a new FirebaseNode
 * around the derived reference. Writes and reads report through plain callbacks, with any
 * DatabaseError turned into an exception. Value and child listeners are registered through
 * anonymous Firebase adapters. Each adapter is kept in a map keyed by the caller's listener, so
 * removal must happen on the same FirebaseNode instance that added the listener, because a fresh
 * instance starts with empty maps.
 */
package com.norletor.iqplayer.realtime.glue.database

import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.norletor.commonplayer.realtime.database.RealtimeChildListener
import com.norletor.commonplayer.realtime.database.RealtimeNode
import com.norletor.commonplayer.realtime.database.RealtimeValue
import java.util.concurrent.atomic.AtomicLong
import timber.log.Timber

/**
 * Just a counter for debugging purposes - to be able match
 * "start" and "done" log messages of the same action.
 */
private val logCounter = AtomicLong()

class FirebaseNode(private val firebase: DatabaseReference) : RealtimeNode {

    // Firebase returns a null key for the database root, so reading key on a root node throws.
    override val key: String
        get() = firebase.key!!

    override fun getNode(path: String): FirebaseNode =
        FirebaseNode(firebase.child(path))

    // push() creates a child reference with a generated, time-ordered unique key; nothing is
    // stored until setValue is called on the returned node.
    override fun getNodeWithMonotonicKey(): RealtimeNode =
        FirebaseNode(firebase.push())

    // Writing null deletes the node's data in Firebase, so clearing reuses the write path and its
    // completion logging.
    override fun clearValue(listener: (Throwable?) -> Unit) =
        setValue(null, listener)

    override fun setValue(value: Any?, listener: (Throwable?) -> Unit) {
        val counter = logCounter.getAndIncrement()
        firebase.setValue(value) { databaseError, _ ->
            val error = databaseError?.toException()
            Timber.d(error, "setValue[$counter] done)")
            listener(error)
        }
    }

    override fun addSingleValueListener(listener: (RealtimeValue?, Throwable?) -> Unit) {
        firebase.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                listener(FirebaseValue(dataSnapshot), null)
            }

            override fun onCancelled(databaseError: DatabaseError) {
                Timber.d(databaseError.toException(), "onCancelled: $firebase")
                listener(null, databaseError.toException())
            }
        })
    }

    // Firebase can only detach the exact listener object it was given, so this map links each
    // caller lambda to its wrapper for removeValueListener. Lookups use the lambda's own equality.
    private val realtimeListenersToValueEventListeners = mutableMapOf<(RealtimeValue?, Throwable?) -> Unit, ValueEventListener>()

    override fun addValueListener(listener: (RealtimeValue?, Throwable?) -> Unit): (RealtimeValue?, Throwable?) -> Unit {
        // addValueEventListener returns the listener passed in, and that same wrapper is what gets
        // stored for removal.
        val valueEventListener = firebase.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                listener(FirebaseValue(dataSnapshot), null)
            }

            override fun onCancelled(databaseError: DatabaseError) {
                Timber.d(databaseError.toException(), "onCancelled: $firebase")
                listener(null, databaseError.toException())
            }
        })

        realtimeListenersToValueEventListeners.put(listener, valueEventListener)

        // The caller's own listener is returned so it can serve as the handle for
        // removeValueListener.
        return listener
    }

    override fun removeValueListener(listener: (RealtimeValue?, Throwable?) -> Unit) {
        val valueListener = realtimeListenersToValueEventListeners.remove(listener)
        // Listeners that are unknown or already removed are ignored.
        if (valueListener != null) {
            firebase.removeEventListener(valueListener)
        }
    }

    // Plays the same role as the value map, but for child listeners.
    private val realtimeChildListenersToChildEventListeners = mutableMapOf<RealtimeChildListener, ChildEventListener>()

    override fun addChildListener(listener: RealtimeChildListener): RealtimeChildListener {
        val childEventListener = firebase.addChildEventListener(object : ChildEventListener {
            override fun onChildChanged(dataSnapshot: DataSnapshot, previousChildName: String?) {
                listener.onChildChanged(FirebaseValue(dataSnapshot))
            }

            override fun onChildAdded(dataSnapshot: DataSnapshot, previousChildName: String?) {
                listener.onChildAdded(FirebaseValue(dataSnapshot))
            }

            override fun onCancelled(databaseError: DatabaseError) {
                val exception = databaseError.toException()
                listener.onCancelled(exception)
            }

            override fun onChildRemoved(dataSnapshot: DataSnapshot) {
                listener.onChildRemoved(FirebaseValue(dataSnapshot))
            }

            // Moves are not forwarded; this adapter passes on only added, changed, removed and
            // cancelled events.
            override fun onChildMoved(dataSnapshot: DataSnapshot, previousChildName: String?) {
            }
        })

        realtimeChildListenersToChildEventListeners.put(listener, childEventListener)

        return listener
    }

    override fun removeChildListener(listener: RealtimeChildListener) {
        val childListener = realtimeChildListenersToChildEventListeners.remove(listener)
        if (childListener != null) {
            firebase.removeEventListener(childListener)
        }
    }
}

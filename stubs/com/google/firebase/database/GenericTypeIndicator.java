// Stand-in for Firebase Realtime Database's GenericTypeIndicator (firebase-database is not served
// here): subclass it anonymously to read a snapshot as a generic type, e.g. Message<Long>.
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}

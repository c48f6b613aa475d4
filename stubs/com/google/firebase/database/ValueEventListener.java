// Stand-in for Firebase Realtime Database's ValueEventListener (firebase-database is not served
// here); see Repo.java for the in-process database behind it.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}

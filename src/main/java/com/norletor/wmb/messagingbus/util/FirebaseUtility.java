/*
 * Wraps a Firebase Realtime Database root reference in promise-returning helpers that build paths
 * under fixed top-level nodes (sessions, spaces, messages, channels, diagnostics and .info), read
 * a node once, and write or remove values. Each node getter starts from getFirebaseAsPromise,
 * which is already resolved with the stored root, then getRootNode appends a top-level child and
 * further pipes append session-specific children, so path chains resolve without waiting on the
 * database. Reads, writes and removals bridge Firebase callbacks to jdeferred through
 * PromiseUtility, which settles each deferred at most once and counts database errors before
 * rejecting. Caller-supplied keys and names pass through encodeData so that characters Firebase
 * forbids in keys become tag-like tokens.
 */
package com.norletor.wmb.messagingbus.util;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.norletor.wmb.messagingbus.exceptions.NotSupportedException;
import com.norletor.wmb.messagingbus.exceptions.WmbApiException;
import com.norletor.wmb.messagingbus.model.ConnectedUser;
import com.norletor.wmb.messagingbus.model.FirebaseServerTimeOffset;
import com.norletor.wmb.messagingbus.model.UserInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jdeferred.Deferred;
import org.jdeferred.DonePipe;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class FirebaseUtility {

    /**
     * Each row pairs a regex with its token; encodeData applies column 0 to column 1 row by row,
     * and decodeData applies column 1 back to column 0 in the same order.
     */
    private static final String[][] FORBIDDEN_CHARS = {
            {"\\.", "<p>"},
            {"\\$", "<dl>"},
            {"\\[", "<lsb>"},
            {"\\]", "<rsb>"},
            {"\\#", "<h>"},
            {"\\/", "<fs>"}
    };

    /**
     * Root reference that every path getter starts from and that getFirebaseRef returns.
     */
    private final DatabaseReference firebase;

    public FirebaseUtility(DatabaseReference firebase) {
        this.firebase = firebase;
    }

    /**
     * Looks up the database by URL through FirebaseDatabase.getInstance, which relies on the
     * default FirebaseApp already being initialised.
     */
    public FirebaseUtility(String databaseURL) {
        firebase = FirebaseDatabase.getInstance(databaseURL).getReference();
    }

    /**
     * Replaces forbidden key characters, e.g. "a.b/c" becomes "a<p>b<fs>c".
     */
    public String encodeData(final String data) {
        String data_ = data;
        for (String[] regex : FORBIDDEN_CHARS) {
             data_ = data_.replaceAll(regex[0], regex[1]);
        }

        return data_;
    }

    /**
     * The regex strings serve as replacement strings here, where the backslash escapes the next
     * character, so "\\." puts back "." and "\\$" puts back "$".
     */
    public String decodeData(final String data) {
        String data_ = data;
        for (String[] regex : FORBIDDEN_CHARS) {
            data_ = data_.replaceAll(regex[1], regex[0]);
        }

        return data_;
    }

    /**
     * Attaches a single-value listener and resolves with the DataSnapshot, or rejects with the
     * DatabaseError if the read is cancelled.
     */
    public Promise oncePromise(DatabaseReference node) {
        final Deferred deferred = new DeferredObject();

        node.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                PromiseUtility.resolve(deferred, dataSnapshot);
            }
            @Override
            public void onCancelled(DatabaseError firebaseError) {
                PromiseUtility.reject(deferred, firebaseError);
            }
        });

        return deferred.promise();
    }

    /**
     * Only the done path is piped, so a failed read reaches the caller as the original rejection.
     */
    public Promise hasChildren(DatabaseReference node) {
        return oncePromise(node).then(new DonePipe<DataSnapshot, Boolean, Void, Void>() {
            @Override
            public Promise<Boolean, Void, Void> pipeDone(final DataSnapshot snapshot) {
                return new DeferredObject().resolve(snapshot.hasChildren());
           }
        });
    }

    /**
     * A null name makes getRootNode return the root reference itself.
     */
    public Promise getRootNode() {
        return getRootNode(null);
    }

    /**
     * Firebase's special location that reports whether this client is currently connected.
     */
    public Promise getConnectionNode() {
        return getRootNode(".info/connected");
    }

    public Promise getSessionsNode() {
        return getRootNode("sessions");
    }

    public Promise getExpiryNode() {
        return getRootNode("expiry");
    }

    /**
     * Resolves to sessions/<encodedSessionId>/connectionsAdded/<connectionId>; neither id is
     * encoded here, so callers must pass key-safe values.
     */
    public Promise getConnectionsAddedNode(final String encodedSessionId, final String connectionId) {
        return getSessionsNode().then(new DonePipe<DatabaseReference, DatabaseReference, Void, Void>() {
            @Override
            public Promise<DatabaseReference, Void, Void> pipeDone(DatabaseReference node) {
                return new DeferredObject().resolve(node.child(encodedSessionId).child("connectionsAdded").child(connectionId));
            }
        });
    }

    /**
     * Resolves to sessions/<encodedSessionId>/disconnectedUsers.
     */
    public Promise getDisconnectedUsersNode(final String encodedSessionId) {
        return getSessionsNode().then(new DonePipe<DatabaseReference, DatabaseReference, Void, Void>() {
            @Override
           public Promise<DatabaseReference, Void, Void> pipeDone(DatabaseReference node) {
                return new DeferredObject().resolve(node.child(encodedSessionId).child("disconnectedUsers"));
           }
        });
    }

    /**
     * Resolves to spaces/<encodedSessionId>/<encoded space>, e.g. space "a.b" becomes child
     * "a<p>b".
     */
    public Promise<DatabaseReference, WmbApiException, Void> getCollaborationSpaceNode(final String encodedSessionId, final String spaceName) {
        return getRootCollaborationSpacesNode().then(new DonePipe<DatabaseReference, DatabaseReference, Void, Void>() {
            @Override
            public Promise<DatabaseReference, Void, Void> pipeDone(DatabaseReference node) {
                return new DeferredObject().resolve(node.child(encodedSessionId).child(encodeData(spaceName)));
            }
        });
    }

    /**
     * Resolves to channels/systemNotifications/<encodedSessionId>/public.
     */
    public Promise getSystemNotificationNode(final String encodedSessionId) {

        return getRootNode("channels").then(new DonePipe<DatabaseReference, DatabaseReference, Void, Void>() {
            @Override
            public Promise<DatabaseReference, Void, Void> pipeDone(DatabaseReference node) {
                return new DeferredObject().resolve(node.child("systemNotifications").child(encodedSessionId).child("public"));
            }
        });
    }

    /**
     * "roles" and "users" resolve to messages/<id>/private/<type>/<encoded recipient>; "public"
     * ignores the recipient and resolves to messages/<id>/public. Any other type throws
     * NotSupportedException at call time instead of returning a rejected promise, and a null type
     * throws NullPointerException from the string switch.
     */
    public Promise getMessagesNode(final String messageNodeType, final String encodedSessionId, final String recipientIdentifier) {
        switch (messageNodeType) {
            case "roles":
            case "users":
                return getRootMessagesNode().then(new DonePipe<DatabaseReference, DatabaseReference, Void, Void>() {
                    @Override
                    public Promise<DatabaseReference, Void, Void> pipeDone(DatabaseReference node) {
                        return new DeferredObject().resolve(node.child(encodedSessionId).child("private").child(messageNodeType).child(encodeData(recipientIdentifier)));
                    }
                });
            case "public":
                return getRootMessagesNode().then(new DonePipe<DatabaseReference, DatabaseReference, Void, Void>() {
                    @Override
                    public Promise<DatabaseReference, Void, Void> pipeDone(DatabaseReference node) {
                        return new DeferredObject().resolve(node.child(encodedSessionId).child("public"));
                    }
                });
            default:
                throw new NotSupportedException(messageNodeType);
        }
    }

    /**
     * Resolves to sessions/<encodedSessionId>/sharedData/<encoded key>.
     */
    public Promise getSharedDataNode(final String key, final String encodedSessionId) {
        return getSessionsNode().then(new DonePipe<DatabaseReference, DatabaseReference, Void, Void>() {
            @Override
            public Promise<DatabaseReference, Void, Void> pipeDone (DatabaseReference node) {
                return new DeferredObject().resolve(node.child(encodedSessionId).child("sharedData").child(encodeData(key)));
            }
        });
    }

    /**
     * Resolves to diagnostics/serviceHealth beneath the root.
     */
    public Promise getServiceHealthNode() {
        return getRootNode().then(new DonePipe<DatabaseReference, DatabaseReference, Void, Void>() {
            @Override
            public Promise<DatabaseReference, Void, Void> pipeDone(DatabaseReference node) {
                return new DeferredObject().resolve(node.child("diagnostics").child("serviceHealth"));
            }
        });
    }

    /**
     * The default is used only when the child is absent; the cast is unchecked, so a present value
     * of another type fails with ClassCastException where the caller uses the result.
     */
    public <T> T getChildValue(DataSnapshot dataSnapshot, String key, T defaultValue) {
        return dataSnapshot.hasChild(key) ? (T) dataSnapshot.child(key).getValue() : defaultValue;
    }

    /**
     * Writes under a new generated child of the given reference and resolves with null rather than
     * the new reference; the parameter hides the root field.
     */
    public <T> Promise push(DatabaseReference firebase, T data) {
        final Deferred deferred = new DeferredObject();

        firebase.push().setValue(data, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                if (firebaseError == null) {
                    PromiseUtility.resolve(deferred, null);
                } else {
                    PromiseUtility.reject(deferred, firebaseError);
                }
            }
        });

        return deferred.promise();
    }

    /**
     * Unlike push and remove, resolves with the reference that was written.
     */
    public <T> Promise set(DatabaseReference firebase, T data) {

        final Deferred deferred = new DeferredObject();

        firebase.setValue(data, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                if (firebaseError == null) {
                    PromiseUtility.resolve(deferred, firebase);
                } else {
                    PromiseUtility.reject(deferred, firebaseError);
                }
            }
        });

        return deferred.promise();
    }

    /**
     * Removes the value at the given reference and resolves with null once the removal completes.
     */
    public Promise remove(DatabaseReference firebase) {
        final Deferred deferred = new DeferredObject();

        firebase.removeValue(new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                if (firebaseError == null) {
                    PromiseUtility.resolve(deferred, null);
                } else {
                    PromiseUtility.reject(deferred, firebaseError);
                }
            }
        });

        return deferred.promise();
    }

    /**
     * Reads sessions/<id>/permittedUsers/<uid> once and maps it to UserInfo, which is null when
     * the node has no data. Only when discriminators is true and a user exists does it chain a
     * read of connectedUsers and copy the discriminators onto the user before resolving.
     */
    public Promise fetchUserInfo(final String encodedSessionId, final String uid, final boolean discriminators) {
        return getSessionsNode().then(new DonePipe() {
            @Override
            public Promise pipeDone(Object result) {
                return oncePromise(((DatabaseReference) result).child(encodedSessionId)
                        .child("permittedUsers")
                        .child(uid));
            }
        }).then(new DonePipe<DataSnapshot, UserInfo, Void, Void>() {
            @Override
            public Promise<UserInfo, Void, Void> pipeDone(DataSnapshot result) {
                final UserInfo user = result.getValue(UserInfo.class);

                if (discriminators && user != null) {
                    return fetchUserDiscriminators(encodedSessionId, uid)
                            .then(new DonePipe<List<String>, UserInfo, Void, Void>() {
                                @Override
                                public Promise<UserInfo, Void, Void> pipeDone(List<String> discriminators) {
                                            user.setDiscriminators(discriminators);
                                            return new DeferredObject().resolve(user);
                                       }
                                    });
                } else {
                    return new DeferredObject().resolve(user);
                }
            }
        });
    }

    /**
     * Reads sessions/<id>/connectedUsers/<uid>; when the node has no value the promise resolves
     * with an empty list rather than null.
     */
    public Promise fetchUserDiscriminators(final String encodedSessionId, final String uid) {
        return getSessionsNode().then(new DonePipe() {
            @Override
            public Promise pipeDone(Object result) {
                return oncePromise(((DatabaseReference) result).child(encodedSessionId)
                        .child("connectedUsers")
                        .child(uid));
            }
        }).then(new DonePipe<DataSnapshot, List<String>, Void, Void>(){
            @Override
            public Promise<List<String>, Void, Void> pipeDone(DataSnapshot result) {
                List<String> discriminators = new ArrayList<>();

                if (result.getValue() != null) {
                    ConnectedUser connectedUser = result.getValue(ConnectedUser.class);
                    discriminators = connectedUser.extractDiscriminators();
                }

                return new DeferredObject().resolve(discriminators);
            }
        });
    }

    /**
     * Treats a missing value as 0, so null gives 1 and 4 gives 5.
     */
    public int incrementTransactionHandler(Number num) {
        if (num == null) {
            num = 0;
        }

        return num.intValue() + 1;
    }

    /**
     * Treats a missing value as 1, so null gives 0, 3 gives 2, and 0 gives -1 with no floor.
     */
    public int decrementTransactionHandler(Number num) {
        if (num == null) {
            num = 1;
        }

        return num.intValue() - 1;
    }

    /**
     * Reads .info/serverTimeOffset once and resolves with the offset in milliseconds plus the
     * local clock shifted by it, e.g. offset 250 at local time 1000 gives 1250.
     */
    public Promise getFirebaseServerTime() {
        return getServerTimeOffsetNode().then(new DonePipe<DatabaseReference, Void, Void, Void>() {
            @Override
            public Promise<Void, Void, Void> pipeDone(DatabaseReference node) {
                return oncePromise(node);
            }
        }).then(new DonePipe<DataSnapshot, FirebaseServerTimeOffset, Void, Void>() {
            @Override
            public Promise<FirebaseServerTimeOffset, Void, Void> pipeDone(DataSnapshot result) {
                Long offset = result.getValue(Long.class);
                return new DeferredObject().resolve(new FirebaseServerTimeOffset(result.getValue(Long.class), (new Date().getTime() + offset)));
            }
        });
    }

    public DatabaseReference getFirebaseRef() {
        return firebase;
    }

    private Promise getServerTimeOffsetNode() {
        return getRootNode(".info/serverTimeOffset");
    }

    private Promise getRootCollaborationSpacesNode() {
        return getRootNode("spaces");
    }

    /**
     * Firebase child accepts slash-separated paths, so ".info/connected" addresses a nested
     * location in one step.
     */
    private Promise getRootNode(final String nodeName) {
        return getFirebaseAsPromise().then(new DonePipe<DatabaseReference, DatabaseReference, Void, Void>() {
            @Override
            public Promise<DatabaseReference, Void, Void> pipeDone(DatabaseReference node) {
                DatabaseReference nodeReference = nodeName != null ? node.child(nodeName) : node;
                return new DeferredObject().resolve(nodeReference);
            }
        });
    }

    /**
     * Already resolved, so the pipes attached by getRootNode run as soon as they are added.
     */
    private Promise getFirebaseAsPromise() {
        return new DeferredObject().resolve(firebase);
    }

    private Promise getRootMessagesNode() {
        return getRootNode("messages");
    }
}

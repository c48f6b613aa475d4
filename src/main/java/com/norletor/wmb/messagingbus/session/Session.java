/*
 * Client-side state and API for one messaging session kept in a Firebase realtime database shard,
 * mixing REST calls to the WMB server with direct reads, writes and child listeners on the shard.
 * initialise attaches to the shard, reads the server clock, seeds the member list, subscribes to
 * the session's nodes, loads shared data and connected users, then writes this connection's
 * presence entries. Listener callbacks keep members, sharedData and the permacode in step and pass
 * changes to the SessionEventListener, mostly posted to the main thread. The deferred fields carry
 * state between calls, shard auth, connection and health events drive re-subscription, re-entry
 * and recovery, and reinstitute resets the state so initialise can run again.
 */
package com.norletor.wmb.messagingbus.session;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.norletor.wmb.messagingbus.config.SessionBacker;
import com.norletor.wmb.messagingbus.diagnostics.Tracer;
import com.norletor.wmb.messagingbus.events.ConnectionEvent;
import com.norletor.wmb.messagingbus.events.FirebaseAuthenticationEvent;
import com.norletor.wmb.messagingbus.events.FirebaseShardStatusEvent;
import com.norletor.wmb.messagingbus.exceptions.WmbApiException;
import com.norletor.wmb.messagingbus.listeners.SessionEventListener;
import com.norletor.wmb.messagingbus.model.ConnectedUser;
import com.norletor.wmb.messagingbus.model.ConnectedUsers;
import com.norletor.wmb.messagingbus.model.DynamicMap;
import com.norletor.wmb.messagingbus.model.FirebaseServerTimeOffset;
import com.norletor.wmb.messagingbus.model.Message;
import com.norletor.wmb.messagingbus.model.SharedData;
import com.norletor.wmb.messagingbus.model.SharedDataBundle;
import com.norletor.wmb.messagingbus.model.UserDisconnectionData;
import com.norletor.wmb.messagingbus.model.UserInfo;
import com.norletor.wmb.messagingbus.model.errors.SessionError;
import com.norletor.wmb.messagingbus.model.notifications.GroupMembersRefreshedNotification;
import com.norletor.wmb.messagingbus.model.notifications.SessionDeletedNotification;
import com.norletor.wmb.messagingbus.model.notifications.UserLeftNotification;
import com.norletor.wmb.messagingbus.model.notifications.UserProfileUpdatedNotification;
import com.norletor.wmb.messagingbus.model.notifications.UserRemovedNotification;
import com.norletor.wmb.messagingbus.model.responses.permacodes.FetchPermacodeMetadataResponse;
import com.norletor.wmb.messagingbus.model.responses.permacodes.RefreshPermacodeResponse;
import com.norletor.wmb.messagingbus.model.responses.permacodes.ResolvePermacodeResponse;
import com.norletor.wmb.messagingbus.providers.SmartIDAuthTokenProvider;
import com.norletor.wmb.messagingbus.services.RecoveryService;
import com.norletor.wmb.messagingbus.services.ShardService;
import com.norletor.wmb.messagingbus.util.FirebaseUtility;
import com.norletor.wmb.messagingbus.util.IWebLog;
import com.norletor.wmb.messagingbus.util.JsonUtility;
import com.norletor.wmb.messagingbus.util.PromiseUtility;
import com.norletor.wmb.messagingbus.util.SessionUtility;
import com.norletor.wmb.messagingbus.util.ThreadUtility;
import com.norletor.wmb.messagingbus.util.WebRequest;
import com.norletor.wmb.messagingbus.util.WmbRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.DonePipe;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.impl.DeferredObject;

public class Session implements WMBSession {
	
	/**
	 * Lock strings for firebase event handling
	 */
	private final String AUTH_UPDATE = "auth";
	private final String CONNECTION_UPDATE = "connection";
	private final String SHARD_STATUS_UPDATE = "shard";


    /**
     * Main session properties
     */
    private final Session self = this;
	/**
	 * The raw id is what the WMB REST endpoints receive and what SessionUtility splits into prefix
	 * and identifier, while encodedSessionId is the key used under every Firebase node touched
	 * here.
	 */
	protected String sessionId;
	protected String encodedSessionId;
	/**
	 * Replaced by reinstitute and read by the ShardService calls in registerShard and
	 * onConnectionUpdated, so a rejoin can move to another shard.
	 */
	protected String shardUrl;
    /**
     * Keys this client's entries under connectedUsers, connectionsAdded and the disconnected users
     * node, is sent to the server when leaving, and lets handleUserLeftNotification recognise
     * notices about this very connection.
     */
    private String connectionId;
    private String databaseName;
    protected final SmartIDAuthTokenProvider smartIDAuthTokenProvider;
    private final UserInfo userInfo;
    private final String wmbDomain;


    /**
     * Utilities
     */
    private Shard shard;
    private IWebLog webLog;
    private FirebaseUtility firebaseUtility;
    private SessionEventListener sessionEventListener;


    /**
	 * Boolean flags
	 */
	private boolean disposed;
	/**
	 * Set by reinstitute so that initialise sends onRejoiningSession before joining and
	 * onSessionRejoined after.
	 */
	private boolean reinstituted;
	

	/**
	 * Session behaviour flags
	 */
	private final SessionFeatures sessionFeatures;


    /**
     * Group Session properties
     */
    private String password; // The value passed in when creating a session
    private String discriminator; // The session client id used for discriminating client application on the session
    private String creatorUserId; // The session creator
    private List<UserInfo> groupMembers; // Group members for a group session
    /**
     * groupMembers holds the last list passed to refreshMemberList, while members is the live list
     * that the listener callbacks edit; after a refresh that starts from an empty members list
     * both fields refer to the same list object.
     */
    private List<UserInfo> members;


    /**
     * Time and synchronization
     */
    private long serverOffset;
	/**
	 * Estimated server time taken during initialise; shared data bundles and disconnection entries
	 * stamped at or before it count as history and do not notify the client. It is zero until
	 * then, so any positive stamp passes the filter.
	 */
	private long serverTimeOnJoin;


    /**
     *  User data
     */
    private Map<String, SharedData> sharedData;


    /**
	 * Deferred Promises
	 */
	private Deferred userConnecting;
	/**
	 * Settled by detachCurrentUser or by the leave failure paths; waitOnUserDetached returns
	 * whichever instance is current when it is called.
	 */
	private Deferred userDetached;
	/**
	 * Resolved when a session_deleted system notification arrives; rejected and replaced when a
	 * remove request fails.
	 */
	private Deferred sessionDeleted;
	/**
	 * Non-null only while a group refresh request is outstanding; the group_members_refreshed
	 * handler resolves it and clears the field.
	 */
	private Deferred sessionRefreshed;

	
	/**
	 * Only stores the join parameters and sets initial state; nothing is contacted here, so shard
	 * and firebaseUtility remain null until initialise runs registerShard.
	 */
	public Session(String wmbDomain,
				   String sessionId,
				   String encodedSessionId,
				   String shardUrl,
				   String databaseName,
				   String connectionId,
				   String creatorUserId,
				   String discriminator,
				   String password,
				   UserInfo userInfo,
				   List<UserInfo> groupMembers,
				   SessionEventListener sessionEventListener,
				   SmartIDAuthTokenProvider smartIDAuthTokenProvider,
				   SessionFeatures sessionFeatures, IWebLog webLog)
	{
		this.sessionId = sessionId;
		this.encodedSessionId = encodedSessionId;
		this.shardUrl = shardUrl;
		this.databaseName = databaseName;
		this.connectionId = connectionId;
		this.sessionEventListener = sessionEventListener;
		this.creatorUserId = creatorUserId;
		this.discriminator = discriminator;
		this.password = password;
		this.smartIDAuthTokenProvider = smartIDAuthTokenProvider;
		this.sessionFeatures = sessionFeatures;
		this.webLog = webLog;
		this.wmbDomain = wmbDomain;
		this.userInfo = userInfo;
		this.groupMembers = groupMembers;
		// Starting empty means the first refreshMemberList in initialise takes the branch that
		// adopts the group list directly.
		this.members = new ArrayList<>();
		this.serverTimeOnJoin = 0;
		this.serverOffset = 0;
		this.sharedData = new HashMap<>();
		this.disposed = false;
		this.userConnecting = new DeferredObject();
		this.userDetached = new DeferredObject();
		this.sessionDeleted = new DeferredObject();
		// null here means no refresh is pending; refresh creates the deferred when it sends a
		// request.
		this.sessionRefreshed = null;
		this.reinstituted = false;
	}


	public SessionBacker getSessionBacker() {
		return SessionBacker.Firebase;
	}

	@Override
	public String getUserId() {
		return userInfo.getId();
	}

	@Override
	public String getUserName() {
		return userInfo.getName();
	}

	@Override
	public List<String> getUserRoles() {
		// Copies only the values of the roles map into a new list, in the map's iteration order;
		// the keys are dropped and the caller may change the list without touching userInfo.
		return new ArrayList<String>(userInfo.getRoles().values());
	}

	@Override
	public SessionFeatures getSessionFeatures() {
		return sessionFeatures;
	}

	/**
	 * Pushes a public message as a new child of the session's public messages node. The returned
	 * promise resolves with null after the push; on failure onError is posted to the main thread
	 * and, because fail returns the same promise, the caller still sees the rejection.
	 */
	@Override
	public Promise<Void, WmbApiException, Void> sendMessage(String key, String messageBody) {
		Tracer.trace("Session", "sendMessage", "Sending a public message with key '" + key + "'");

		/**
		 * Prepare the message
		 */
		final Message message = prepareMessage(key, messageBody);

		/**
		 * Push the new message
		 */
		return firebaseUtility.getMessagesNode("public", encodedSessionId, null)
				.then(new DonePipe<DatabaseReference, Void, WmbApiException, Void>() {
					@Override
					public Promise pipeDone(DatabaseReference result) {
						return firebaseUtility.push(result, message);
					}
				}).then(new DonePipe() {
					@Override
					public Promise pipeDone(Object result) {
						Tracer.tracePromiseSuccess("Session", "sendMessage", "Finished sending message");
						// The push result is discarded, so callers learn only that the write
						// completed.
						return new DeferredObject<Message, WmbApiException, Void>().resolve(null);
					}
				}).fail(new FailCallback() {
					@Override
					public void onFail(final Object result) {
						ThreadUtility.runOnMainThread(new Runnable() {
							@Override
							public void run() {
								sessionEventListener.onError(self, new SessionError("web_request_error", sessionId, discriminator, result.toString()));
							}
						});
					}
				});
	}

	/**
	 * Same flow as sendMessage, but the target is the per-user node for userId, built by the same
	 * getMessagesNode call that the recipient's subscribeToPrivateMessagesNode uses with its own
	 * id.
	 */
	@Override
	public Promise<Void, WmbApiException, Void> sendMessageToUser(String userId, String key, String messageBody) {
		Tracer.trace("Session", "sendMessageToUser", "Sending key '" + key + "' to user '" + userId + "'");

		/**
		 * Prepare the message
		 */
		final Message message = prepareMessage(key, messageBody);

		/**
		 * Add a new private message for this user
		 */
		return firebaseUtility.getMessagesNode("users", encodedSessionId, userId)
				.then(new DonePipe<DatabaseReference, Void, WmbApiException, Void>() {
					@Override
					public Promise pipeDone(DatabaseReference result) {
						return firebaseUtility.push(result, message);
					}
				}).then(new DonePipe() {
					@Override
					public Promise pipeDone(Object result) {
						Tracer.tracePromiseSuccess("Session", "sendMessageToUser", "Message sent successfully");
						return new DeferredObject<Void, WmbApiException, Void>().resolve(null);
					}
				}).fail(new FailCallback() {
					@Override
					public void onFail(final Object result) {
						ThreadUtility.runOnMainThread(new Runnable() {
							@Override
							public void run() {
								sessionEventListener.onError(self, new SessionError("web_request_error", sessionId, discriminator, result.toString()));
							}
						});
					}
				});
	}

	/**
	 * Public writes always go to Firebase; the local map changes only when the write comes back
	 * through the shared data listener.
	 */
	@Override
	public Promise<Void, WmbApiException, Void> setSharedData(String key, String jsonData) {
		return setSharedData(key, jsonData, false);
	}

	@Override
	public SharedData getSharedData(String dataKey) {
		Tracer.trace("Session", "getData", "Getting data for key '" + dataKey + "'");
		// An unknown key gives null rather than throwing.
		return sharedData.containsKey(dataKey) ? sharedData.get(dataKey) : null;
	}

	@Override
	public Map<String, SharedData> getAllSharedData() {
		// Since the live map is returned, callers see later listener updates and any change they
		// make alters the session's own cache.
		return sharedData;
	}

	@Override
	public String getCreator() {
		return creatorUserId;
	}

	@Override
	public List<UserInfo> getMembers() {
		return members;
	}

	/**
	 * Linear scan by id returning the first match or null. A null list means this session's own
	 * members, which is how most internal callers use it; refreshMemberList passes explicit lists
	 * to compare old and new.
	 */
	@Override
	public UserInfo getMember(String userId, List<UserInfo> members) {
		Tracer.trace("Session", "getMember", "Getting member info for user " + userId);

		/**
		 * If we haven't specified a member list then use the default
		 */
		if (members == null) {
			members = this.members;
		}

		/**
		 * Loop through each of the members, and return a match if we have it
		 */
		for(int i=0; i < members.size(); i++) {
			if ((members.get(i)).getId().equals(userId)) {
				return members.get(i);
			}
		}

		return null;
	}

	/**
	 * Stops any recovery for this session with reason LEFT before anything else, then asks the
	 * server to drop this connection. Only a successful response runs detachCurrentUser, and
	 * disposed is set once that teardown completes, so isDisposed stays false while the request is
	 * in flight.
	 */
	@Override
	public Promise<Void, WmbApiException, Void> leave() {
		Tracer.trace("Session", "leave", "leave session " + sessionId + " from connection " + connectionId);

		// Leaving is a server call followed by a local detach. The userDetached promise returned
		// below resolves when detachCurrentUser finishes, or rejects if the request fails. The
		// current deferred is captured first because the failure paths replace the field, also
		// before this method returns when the token is rejected at once.
		Deferred detached = userDetached;
		if (disposed == false) {
			RecoveryService.getInstance().cancelRecovery(this, "LEFT");

			/**
			 * We should be connected to the session, so make a call to the server to leave the session
			 * Firstly we need to get the smartId auth token
			 */
			smartIDAuthTokenProvider
					.getToken()
					.then(new DonePipe<String, Object, WmbApiException, Void>() {
						@Override
						public Promise pipeDone(String result) {
							WebRequest.PostParams postParams = new WebRequest.PostParams();
							postParams.put("sessionId", sessionId);
							postParams.put("userConnectionId", connectionId);

							WmbRequest
									.initNew(webLog)
									.post(wmbDomain, "/api/v1/leaveSession", result, postParams)
									.then(new DoneCallback() {
										@Override
										public void onDone(Object response) {
											/**
											 * Detach the user from the session, then mark the session as disposed
											 */
											detachCurrentUser("LEFT")
													.then(new DoneCallback() {
														@Override
														public void onDone(Object result) {
															disposed = true;
														}
													});
										}
									}).fail(new FailCallback() {
								@Override
								public void onFail(final Object result) {
									PromiseUtility.reject(userDetached, new SessionError("web_request_error", sessionId, discriminator, result.toString()));
									userDetached = new DeferredObject();
								}
							});
							// The token pipe resolves straight away; the caller's outcome travels
							// through the captured userDetached deferred instead of this chain.
							return new DeferredObject<>().resolve(null);
						}
					}).fail(new FailCallback() {
						@Override
						public void onFail(final Object result) {
							PromiseUtility.reject(userDetached, new SessionError("web_request_error", sessionId, discriminator, result.toString()));
							userDetached = new DeferredObject();
						}
					});
		} else {
			// Nothing is sent for a disposed session; the promise returned is that of the
			// userDetached deferred held at the time of the call.
			PromiseUtility.reject(userDetached, new SessionError("session_disposed", sessionId, discriminator, "Session is disposed"));
		}

		return detached.promise();
	}

	/**
	 * Asks the server to delete the whole session. A successful response only sets disposed; the
	 * returned sessionDeleted promise settles later, when the session_deleted notification reaches
	 * handleSessionDeletedNotification, or is rejected if the request fails. An already disposed
	 * session gets an immediately resolved promise.
	 */
	@Override
	public Promise<Void, WmbApiException, Void> remove() {
		Tracer.trace("Session", "remove", "Remove the current session: " + sessionId);
		Deferred deleted = sessionDeleted;
		if (disposed == false) {
			RecoveryService.getInstance().cancelRecovery(this, "REMOVED");
			smartIDAuthTokenProvider
					.getToken()
					.then(new DonePipe<String, Object, WmbApiException, Void>() {
						@Override
						public Promise pipeDone(String result) {
							WebRequest.PostParams postParams = new WebRequest.PostParams();
							postParams.put("sessionId", sessionId);
							WmbRequest
									.initNew(webLog)
									.post(wmbDomain, "/api/v1/removeSession", result, postParams)
									.then(new DoneCallback() {
										@Override
										public void onDone(Object response) {
											disposed = true;
										}
									}).fail(new FailCallback() {
								@Override
								public void onFail(final Object result) {
									// The pending deferred is rejected for current waiters and the
									// field replaced, so a later remove or waitOnDeleted starts
									// from a fresh pending deferred.
									PromiseUtility.reject(sessionDeleted, result);
									sessionDeleted = new DeferredObject();
									ThreadUtility.runOnMainThread(new Runnable() {
										@Override
										public void run() {
											sessionEventListener.onError(self, new SessionError("web_request_error", sessionId, discriminator, result.toString()));
										}
									});
								}
							});
							return new DeferredObject<>().resolve(null);
						}
					});
		} else {
			deleted = new DeferredObject<>().resolve(null);
		}
		return deleted.promise();
	}

	/**
	 * Asks the server to remove userId from the session. For another user the returned promise
	 * follows the request and failures also reach onError. For the current user disposed is set at
	 * once and the request's promise is swapped for the one from resolving userDetached, so the
	 * caller does not wait for the server and a failed request is visible only through onError.
	 */
	@Override
	public Promise<Void, WmbApiException, Void> removeMember(final String userId) {
		Tracer.trace("Session", "removeMember", "Removing user " + userId);

		Promise promise = smartIDAuthTokenProvider
				.getToken()
				.then(new DonePipe<String, Object, WmbApiException, Void>() {
					@Override
					public Promise pipeDone(String result) {
						WebRequest.PostParams postParams = new WebRequest.PostParams();
						postParams.put("sessionId", sessionId);
						postParams.put("userId", userId);

						return WmbRequest
								.initNew(webLog)
								.post(wmbDomain, "/api/v1/removeUser/fromSession", result, postParams)
								.then(new DonePipe() {
									@Override
									public Promise pipeDone(Object result) {
										/**
										 * Only trace the removal when it was another user
										 */
										if (!userId.equals(userInfo.getId())) {
											Tracer.tracePromiseSuccess("Session", "removeMember", "User " + userId + " was removed");
										}
										return new DeferredObject().resolve(null);
									}
								}).fail(new FailCallback() {
									@Override
									public void onFail(final Object result) {
										ThreadUtility.runOnMainThread(new Runnable() {
											@Override
											public void run() {
												sessionEventListener.onError(self, new SessionError("web_request_error", sessionId, discriminator, result.toString()));
											}
										});
									}
								});
					}
				});

		/**
		 * If we removed ourselves from the session then we need to do some clean up
		 */
		if (userId.equals(userInfo.getId())) {
			disposed = true;
			promise = PromiseUtility.resolve(userDetached, null);
		}

		return promise;

	}

	/**
	 * Reads sessions/{encodedSessionId}/properties once and resolves with its permacode child, or
	 * with the empty default passed to getChildValue when the child is absent; no server call or
	 * token is involved.
	 */
	@Override
	public Promise<String, WmbApiException, Void> getPermacode() {
		Tracer.trace("Session", "getPermacode", "Getting the permacode for " + sessionId);

		/**
		 * Get the session object from Firebase
		 */
		return firebaseUtility
				.getSessionsNode()
				.then(new DonePipe<DatabaseReference, DataSnapshot, WmbApiException, Void>() {
					@Override
					public Promise pipeDone(DatabaseReference result) {
						return firebaseUtility.oncePromise(result.child(encodedSessionId).child("properties"));
					}
				})
				.then(new DonePipe<DataSnapshot, String, WmbApiException, Void>() {
					@Override
					public Promise pipeDone(DataSnapshot result) {
						return new DeferredObject<>().resolve(firebaseUtility.getChildValue(result, "permacode", ""));
					}
				}).fail(new FailCallback() {
					@Override
					public void onFail(final Object result) {
						ThreadUtility.runOnMainThread(new Runnable() {
							@Override
							public void run() {
								sessionEventListener.onError(self, new SessionError("web_request_error", sessionId, discriminator, result.toString()));
							}
						});
					}
				});
	}

	/**
	 * As in the other server calls below, the auth token is fetched first and handed to
	 * WmbRequest. A token failure rejects the returned promise without reaching onError, while a
	 * request failure reaches both onError and the caller. This call resolves with the new
	 * permacode taken from the deserialized response.
	 */
	@Override
	public Promise<String, WmbApiException, Void> refreshPermacode() {
		Tracer.trace("Session", "refreshPermacode", "Refresh the permacode");

		return smartIDAuthTokenProvider
				.getToken()
				.then(new DonePipe<String, String, WmbApiException, Void>() {
					@Override
					public Promise pipeDone(String result) {

						/**
						 * Make a call to server to refresh the permacode
						 */
						WebRequest.PostParams postParams = new WebRequest.PostParams();
						postParams.put("sessionId", sessionId);

						return WmbRequest
								.initNew(webLog)
								.post(wmbDomain, "/api/v1/permacodes/refresh", result, postParams)
								.then(new DonePipe<String, String, WmbApiException, Void>() {
									@Override
									public Promise pipeDone(String result) {
										/**
										 * Deserialize it and resolve the deferred
										 */
										RefreshPermacodeResponse response = JsonUtility.deserialize(result, RefreshPermacodeResponse.class);
										Tracer.tracePromiseSuccess("Session", "refreshPermacode", "Got a new permacode: '" + response.getPermacode() + "', notifying client");

										return new DeferredObject<String, WmbApiException, Void>().resolve(response.getPermacode());
									}
								}).fail(new FailCallback() {
									@Override
									public void onFail(final Object result) {
										ThreadUtility.runOnMainThread(new Runnable() {
											@Override
											public void run() {
												sessionEventListener.onError(self, new SessionError("web_request_error", sessionId, discriminator, result.toString()));
											}
										});
									}
								});
					}
				});
	}

	/**
	 * Resolves the session id a permacode maps to; only the permacode is sent, so the result does
	 * not depend on this session's id.
	 */
	@Override
	public Promise<String, WmbApiException, Void> resolvePermacode(final String permacode) {
		Tracer.trace("Session", "resolvePermacode", "Resolving permacode: " + permacode);

		return smartIDAuthTokenProvider
				.getToken()
				.then(new DonePipe<String, String, WmbApiException, Void>() {
					@Override
					public Promise pipeDone(String result) {

						/**
						 * Make a call to server to resolve the permacode
						 */
						WebRequest.PostParams postParams = new WebRequest.PostParams();
						postParams.put("permacode", permacode);

						return WmbRequest
								.initNew(webLog)
								.post(wmbDomain, "/api/v1/permacodes/resolve", result, postParams)
								.then(new DonePipe<String, String, WmbApiException, Void>() {
									@Override
									public Promise pipeDone(String result) {
										/**
										 * Deserialize it and resolve the deferred
										 */
										ResolvePermacodeResponse response = JsonUtility.deserialize(result, ResolvePermacodeResponse.class);
										Tracer.trace("Session", "resolvePermacode", "Permacode "  + permacode + " resolved to '" + response.getSessionId() + "', notifying the client");

										return new DeferredObject<String, WmbApiException, Void>().resolve(response.getSessionId());
									}
								}).fail(new FailCallback() {
									@Override
									public void onFail(final Object result) {
										ThreadUtility.runOnMainThread(new Runnable() {
											@Override
											public void run() {
												sessionEventListener.onError(self, new SessionError("web_request_error", sessionId, discriminator, result.toString()));
											}
										});
									}
								});
					}
				});
	}

	/**
	 * Uses a GET with query parameters, unlike the POSTs around it, and resolves with the data
	 * string from the deserialized response for that key.
	 */
	@Override
	public Promise<String, WmbApiException, Void> fetchPermacodeMetadata(final String key) {
		Tracer.trace("Session", "fetchPermacodeMetadata", "Fetching metadata for '" + key + "'");

		/**
		 * Make the call to server to fetch the permacode metadata for the given key
		 */
		return smartIDAuthTokenProvider
				.getToken()
				.then(new DonePipe<String, String, WmbApiException, Void>() {
					@Override
					public Promise pipeDone(String result) {

						/**
						 * Make a call to server to fetch the metadata
						 */
						WebRequest.QueryParams queryParams = new WebRequest.QueryParams();
						queryParams.put("sessionId", sessionId);
						queryParams.put("key", key);

						return WmbRequest
								.initNew(webLog)
								.get(wmbDomain, "/api/v1/permacodes/getMetadata", result, queryParams)
								.then(new DonePipe<String, String, WmbApiException, Void>() {
									@Override
									public Promise pipeDone(String result) {
										/**
										 * Deserialize it and resolve the deferred
										 */
										FetchPermacodeMetadataResponse response = JsonUtility.deserialize(result, FetchPermacodeMetadataResponse.class);
										Tracer.tracePromiseSuccess("Session", "fetchPermacodeMetadata", "Successfully fetched metadata for key '" + key + "'");

										return new DeferredObject<String, WmbApiException, Void>().resolve(response.getData());
									}
								}).fail(new FailCallback() {
									@Override
									public void onFail(final Object result) {
										ThreadUtility.runOnMainThread(new Runnable() {
											@Override
											public void run() {
												sessionEventListener.onError(self, new SessionError("web_request_error", sessionId, discriminator, result.toString()));
											}
										});
									}
								});
					}
				});
	}

	/**
	 * Sends the key and data for this session and resolves with null once the server accepts it;
	 * the response body is not read.
	 */
	@Override
	public Promise<String, WmbApiException, Void> setPermacodeMetadata(final String key, final String data) {
		Tracer.trace("Session", "setPermacodeMetadata", "Setting metadata for key '" + key + "'");

		/**
		 * Make the call to server to set the permacode metadata for the given key
		 */
		return smartIDAuthTokenProvider
				.getToken()
				.then(new DonePipe<String, String, WmbApiException, Void>() {
					@Override
					public Promise pipeDone(String result) {

						/**
						 * Make a call to server to set the metadata
						 */
						WebRequest.PostParams postParams = new WebRequest.PostParams();
						postParams.put("sessionId", sessionId);
						postParams.put("key", key);
						postParams.put("data", data);

						return WmbRequest
								.initNew(webLog)
								.post(wmbDomain, "/api/v1/permacodes/setMetadata", result, postParams)
								.then(new DonePipe<String, String, WmbApiException, Void>() {
									@Override
									public Promise pipeDone(String result) {
										/**
										 * All done
										 */
										Tracer.tracePromiseSuccess("Session", "setPermacodeMetadata", "Successfully set metadata for key '" + key + "'");
										return new DeferredObject<String, WmbApiException, Void>().resolve(null);
									}
								}).fail(new FailCallback() {
									@Override
									public void onFail(final Object result) {
										ThreadUtility.runOnMainThread(new Runnable() {
											@Override
											public void run() {
												sessionEventListener.onError(self, new SessionError("web_request_error", sessionId, discriminator, result.toString()));
											}
										});
									}
								});
					}
				});
	}

	/**
	 * Sets the name and description attached to this session's permacode; resolves with null and
	 * ignores the response body.
	 */
	@Override
	public Promise<Void, WmbApiException, Void> setPermacodeDescriptor(final String name, final String description) {
		Tracer.trace("Session", "setPermacodeDescriptor", "Setting descriptor for session: " + sessionId);

		/**
		 * Make the call to server to set the descriptor for the current session
		 */
		return smartIDAuthTokenProvider
				.getToken()
				.then(new DonePipe<String, Void, WmbApiException, Void>() {
					@Override
					public Promise pipeDone(String result) {

						/**
						 * Make a call to server to set the descriptor
						 */
						WebRequest.PostParams postParams = new WebRequest.PostParams();
						postParams.put("sessionId", sessionId);
						postParams.put("name", name);
						postParams.put("description", description);

						return WmbRequest
								.initNew(webLog)
								.post(wmbDomain, "/api/v1/permacodes/setDescriptor", result, postParams)
								.then(new DonePipe<String, String, WmbApiException, Void>() {
									@Override
									public Promise pipeDone(String result) {
										/**
										 * All done
										 */
										Tracer.tracePromiseSuccess("Session", "setPermacodeDescriptor", "Successfully set descriptor for session: '" + sessionId + "'");
										return new DeferredObject<String, WmbApiException, Void>().resolve(null);
									}
								}).fail(new FailCallback() {
									@Override
									public void onFail(final Object result) {
										ThreadUtility.runOnMainThread(new Runnable() {
											@Override
											public void run() {
												sessionEventListener.onError(self, new SessionError("web_request_error", sessionId, discriminator, result.toString()));
											}
										});
									}
								});
					}
				});
	}

	/**
	 * Asks the server to refresh the group member list. While a request is outstanding
	 * sessionRefreshed is non-null and later callers get its promise, which the
	 * group_members_refreshed notification resolves. The caller that starts the request instead
	 * gets a promise that resolves as soon as the POST has been issued.
	 */
	@Override
	public Promise<Void, WmbApiException, Void> refresh() {
		Tracer.trace("Session", "resolvePermacode", "Refreshing permacode");

		if (sessionRefreshed == null) {
			return smartIDAuthTokenProvider
					.getToken()
					.then(new DonePipe<String, Void, WmbApiException, Void>() {
						@Override
						public Promise pipeDone(String result) {

							/**
							 * Make a call to server to refresh the group session
							 */
							WebRequest.PostParams postParams = new WebRequest.PostParams();
							postParams.put("sessionId", sessionId);

							// Created before the POST is sent, so a notification that arrives
							// before the HTTP response still finds a deferred to resolve.
							sessionRefreshed = new DeferredObject<Void, WmbApiException, Void>();

							WmbRequest
									.initNew(webLog)
									.post(wmbDomain, "/api/v1/refreshSession/group", result, postParams)
									.fail(new FailCallback() {
										@Override
										public void onFail(final Object result) {
											// On failure the pending deferred is rejected and
											// cleared, so the next refresh call sends a fresh
											// request.
											PromiseUtility.reject(sessionRefreshed, result);
											sessionRefreshed = null;
											ThreadUtility.runOnMainThread(new Runnable() {
												@Override
												public void run() {
													sessionEventListener.onError(self, new SessionError("web_request_error", sessionId, discriminator, result.toString()));
												}
											});
										}
									});

							return new DeferredObject<>().resolve(null);
						}
					});
		}
		return sessionRefreshed.promise();
	}

	/**
	 * Resolves with the reference of the named collaboration space under this session; nothing is
	 * read or written.
	 */
	@Override
    public Promise<DatabaseReference, WmbApiException, Void> getCollaborationSpace(String name) {
        Tracer.trace("Session", "getCollaborationSpace", "Getting collaboration space: (" + name + ")");
        return firebaseUtility.getCollaborationSpaceNode(encodedSessionId, name);
    }

    /**
     * Posts the space name and content id and returns the request's own promise, so failures
     * reject it and also reach onError. Unlike most error paths here, onError is called on the
     * callback's thread rather than posted to the main thread; the same holds for the three calls
     * below.
     */
    @Override
    public Promise saveCollaborationSpace(String spaceName, String annotationUrl) {
        Tracer.trace("Session", "saveCollaborationSpace", "Saving collaboration space: (" + spaceName + ") and contentId (" + annotationUrl + ")");
        WebRequest.PostParams postParams = new WebRequest.PostParams();
        postParams.put("sessionId", sessionId);
        postParams.put("name", spaceName);
        postParams.put("contentId", annotationUrl);

        //make the post request
        return smartIDAuthTokenProvider
                .getToken()
                .then(new DonePipe<String, Void, WmbApiException, Void>() {
                    @Override
                    public Promise pipeDone(String result) {
                        return WmbRequest
                                .initNew(webLog)
                                .post(wmbDomain, "/api/v1/collaboration/space/save", result, postParams)
                                .fail(new FailCallback() {
                                    @Override
                                    public void onFail(Object result) {
                                        sessionEventListener.onError(self, new SessionError("web_request_error", sessionId, discriminator, result.toString()));
                                    }
                                });
                    }
                });
    }

    /**
     * Same request shape as saveCollaborationSpace, sent to the restore endpoint.
     */
    @Override
    public Promise restoreCollaborationSpace(String spaceName, String annotationUrl) {
        Tracer.trace("Session", "restoreCollaborationSpace", "Restoring collaboration space: (" + spaceName + ") and contentId (" + annotationUrl + ")");
        WebRequest.PostParams postParams = new WebRequest.PostParams();
        postParams.put("sessionId", sessionId);
        postParams.put("name", spaceName);
        postParams.put("contentId", annotationUrl);

        //make the post request
        return smartIDAuthTokenProvider
                .getToken()
                .then(new DonePipe<String, Void, WmbApiException, Void>() {
                    @Override
                    public Promise pipeDone(String result) {
                        return WmbRequest
                                .initNew(webLog)
                                .post(wmbDomain, "/api/v1/collaboration/space/restore", result, postParams)
                                .fail(new FailCallback() {
                                    @Override
                                    public void onFail(Object result) {
                                        sessionEventListener.onError(self, new SessionError("web_request_error", sessionId, discriminator, result.toString()));
                                    }
                                });
                    }
                });
    }

    /**
     * Adds the state id, sent as annotationId, and a location to the space and content id fields.
     */
    @Override
    public Promise saveCollaborationState(String spaceName, String contentId, String stateId, String location) {
        Tracer.trace("Session", "saveCollaborationState", "Saving collaboration state: (" + spaceName + "), contentId (" + contentId + "), annotationId (" + stateId + ") and location (" + location + ")");
        WebRequest.PostParams postParams = new WebRequest.PostParams();
        postParams.put("sessionId", sessionId);
        postParams.put("name", spaceName);
        postParams.put("contentId", contentId);
        postParams.put("annotationId", stateId);
        postParams.put("location", location);

        //make the post request
        return smartIDAuthTokenProvider
                .getToken()
                .then(new DonePipe<String, Void, WmbApiException, Void>() {
                    @Override
                    public Promise pipeDone(String result) {
                        return WmbRequest
                                .initNew(webLog)
                                .post(wmbDomain, "/api/v1/collaboration/state/save", result, postParams)
                                .fail(new FailCallback() {
                                    @Override
                                    public void onFail(Object result) {
                                        sessionEventListener.onError(self, new SessionError("web_request_error", sessionId, discriminator, result.toString()));
                                    }
                                });
                    }
                });
    }

    /**
     * Same fields as saveCollaborationState, sent to the restore endpoint.
     */
    @Override
    public Promise restoreCollaborationState(String spaceName, String contentId, String stateId, String location) {
        Tracer.trace("Session", "restoreCollaborationState", "Restoring collaboration state: (" + spaceName + "), contentId (" + contentId + "), annotationId (" + stateId + ") and location (" + location + ")");
        WebRequest.PostParams postParams = new WebRequest.PostParams();
        postParams.put("sessionId", sessionId);
        postParams.put("name", spaceName);
        postParams.put("contentId", contentId);
        postParams.put("annotationId", stateId);
        postParams.put("location", location);

        //make the post request
        return smartIDAuthTokenProvider
                .getToken()
                .then(new DonePipe<String, Void, WmbApiException, Void>() {
                    @Override
                    public Promise pipeDone(String result) {
                        return WmbRequest
                                .initNew(webLog)
                                .post(wmbDomain, "/api/v1/collaboration/state/restore", result, postParams)
                                .fail(new FailCallback() {
                                    @Override
                                    public void onFail(Object result) {
                                        sessionEventListener.onError(self, new SessionError("web_request_error", sessionId, discriminator, result.toString()));
                                    }
                                });
                    }
                });
    }

    /**
     * Returns the deferred current at call time; a failed remove replaces the field, so waiters
     * from before the failure see the rejection and later waiters get the new pending one.
     */
    @Override
    public Promise<Void, WmbApiException, Void> waitOnDeleted() {
		return sessionDeleted.promise();
	}
	
	@Override
	public Promise<Void, WmbApiException, Void> waitOnUserDetached() {
		return userDetached.promise();
	}

	@Override
	public boolean isUserInSession() {
		// userConnecting is nulled when this user's own connectionsAdded entry arrives in
		// onUserAdded, or without presence when enterSession's writes complete, and it is
		// recreated on detach.
		return (userConnecting == null);
	}

	/**
	 * With full false, SessionUtility extracts the identifier part; getSessionPrefix extracts the
	 * prefix that isGroupSession compares with group.
	 */
	@Override
	public String getSessionId(boolean full) {
		return full ? sessionId : SessionUtility.extractSessionIdentifer(sessionId);
	}

	@Override
	public String getPassword() {
		return password;
	}

	@Override
	public String getSessionPrefix() {
		return SessionUtility.extractSessionPrefix(sessionId);
	}

    @Override
    public boolean isDisposed() {
        return disposed;
    }

	@Override
	public String getDiscriminator() {
		return discriminator;
	}

    @Override
    public SessionEventListener getSessionEventListener() {
        return sessionEventListener;
    }

    @Override
    public String getShardUrl() {
		return shardUrl;
	}

	@Override
	public String getDatabaseName() {
		return databaseName;
	}

	/**
	 * Resets per-join state for a rejoin, possibly on another shard: members, sharedData and all
	 * four deferreds are renewed, while sessionId, encodedSessionId, databaseName, discriminator
	 * and the server time fields keep their values. Nothing is contacted here; initialise has to
	 * run next to attach to the new shardUrl, and reinstituted makes it send the rejoin callbacks.
	 */
	@Override
	public void reinstitute(
			String creatorUserId,
			String connectionId,
			String shardUrl,
			List<UserInfo> groupMembers,
			SessionEventListener sessionEventListener) {
		Tracer.trace("Session", "reinstitute", "Setting new session params");
		this.creatorUserId = creatorUserId;
		this.connectionId = connectionId;
		this.shardUrl = shardUrl;
		this.groupMembers = groupMembers;
		this.sessionEventListener = sessionEventListener;

		Tracer.trace("Session", "reinstitute", "Resetting member list and clearing shared data");
		this.members = new ArrayList();
		this.sharedData = new HashMap<>();

		Tracer.trace("Session", "reinstitute", "Resetting deferreds");
		this.userConnecting = new DeferredObject();
		this.userDetached = new DeferredObject();
		this.sessionDeleted = new DeferredObject();
		this.sessionRefreshed = null;

		this.reinstituted = true;
	}

	/**
	 * Initialises this session and joins it. Returns a promise which may resolve or reject
	 * @return a promise resolved with this session
	 */
	@Override
	public Promise<WMBSession, Throwable, Void> initialise() {

		/**
		 * Notify the client that we're rejoining the session
		 */
		if (this.reinstituted) {
			Tracer.trace("Session", "initialise", "Initialising and rejoining session " + sessionId);
			final Session self = this;
			// Posted before any shard work, so the client hears of the rejoin even if the shard
			// turns out to be out of service.
			ThreadUtility.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					sessionEventListener.onRejoiningSession(self);
				}
			});
		} else {
			Tracer.trace("Session", "initialise", "Initialising session " + sessionId);
		}

		/**
		 * Keep the handler to ourselves
		 */
		final Session self = this;

		/**
		 * First of all we need to connect to the session shard: this will register auth and connection callbacks
		 */
		return registerShard()
				.then(new DonePipe<Boolean, Session, Void, Void>() {
					@Override
					public Promise pipeDone(Boolean result) {

						/**
						 * Only run the main part of the init process if the shard is in service
						 */
						if (result) {
							// Server time is read before any subscription because
							// onSharedDataUpdated and onUserDisconnected compare entry timestamps
							// with serverTimeOnJoin as soon as their listeners attach and replay
							// existing children.
							return firebaseUtility
									.getFirebaseServerTime()
									.then(new DonePipe<FirebaseServerTimeOffset, Void, Void, Void>() {
										@Override
										public Promise pipeDone(FirebaseServerTimeOffset result) {

											/**
											 * Update our server time params
											 */
											serverTimeOnJoin = result.getEstimatedServerTimeMs();
											// The offset is kept for setSharedData, which adds it
											// to the local clock when stamping bundles.
											serverOffset = result.getOffset();
											Tracer.tracePromiseSuccess("Session", "initialise", "Registered the shard. Server time: " + serverTimeOnJoin + ", server offset: " + serverOffset);

											/**
											 * With presence enabled, seed the member list with the group members
											 */
											if (sessionFeatures.presence()) {
												// Runs with notify false; with members empty at this
												// point it simply adopts groupMembers with their
												// discriminators cleared, and fetchConnectedUsers
												// later fills in discriminators for the users who
												// are actually connected.
												return refreshMemberList(groupMembers, false);
											} else {
												return new DeferredObject().resolve(null);
											}
										}
									})
									.then(new DonePipe() {
										@Override
										public Promise pipeDone(Object result) {
											/**
											 * Start listening to the relevant data nodes
											 */
											return subscribeToFirebaseNodes();
										}
									})
									.then(new DonePipe() {
										@Override
										public Promise pipeDone(Object result) {
											/**
											 * Then get the current shared data and, with presence enabled,
											 * the connected users
											 */
											if (sessionFeatures.presence()) {
												// Both reads run in parallel; the combined promise
												// rejects on the first failure and otherwise
												// resolves once both are done.
												return new DefaultDeferredManager().when(fetchConnectedUsers(), fetchSharedData());
											} else {
												return fetchSharedData();
											}
										}
									})
									.then(new DonePipe() {
										@Override
										public Promise pipeDone(Object result) {
											// With presence this is the userConnecting promise, so
											// initialise resolves only after onUserAdded sees this
											// user's own connectionsAdded entry; without presence
											// it resolves when enterSession's writes complete.
											return enterSession();
										}
									})
									.then(new DonePipe() {
										@Override
										public Promise pipeDone(Object result) {
											Tracer.tracePromiseSuccess("Session", "initialise", "Completed initialisation");
											if (reinstituted) {
												ThreadUtility.runOnMainThread(new Runnable() {
													@Override
													public void run() {
														sessionEventListener.onSessionRejoined(self);
													}
												});
											}
											/**
											 * When everything has been done we return the current session instance
											 */
											return new DeferredObject().resolve(self);
										}
									});
						} else {
							// An out-of-service shard still resolves with the session, but nothing
							// is subscribed or joined; registerShard has already scheduled
							// recovery and reported RECONNECTING through handleShardRecovery.
							return new DeferredObject().resolve(self);
						}
					}
				});
	}

	/**
	 * Used by processUserLeft, where group sessions keep a member after their last connection
	 * goes.
	 */
	private boolean isGroupSession() {
		return getSessionPrefix().equals("group");
	}


	/**
	 * Queues a server-side write of the server timestamp to this session's lastUserDisconnectTime
	 * under the expiry node, to run when this client's connection drops; the promise resolves once
	 * the handler is queued, not when anything is written.
	 */
	private Promise registerExpiryHandler() {
		Tracer.trace("Session", "registerExpiryHandler", "Registering the session expiry handler");

		return firebaseUtility.getExpiryNode()
				.then(new DonePipe<DatabaseReference, Void, Void, Void>() {
					@Override
					public Promise<Void, Void, Void> pipeDone(final DatabaseReference result) {
						result.child("sessions")
								.child(encodedSessionId)
								.child("lastUserDisconnectTime")
								.onDisconnect()
								.setValue(ServerValue.TIMESTAMP);

						return new DeferredObject().resolve(null);
					}
				});
	}

	/**
	 * Cancels the onDisconnect operations queued at that location, so a deliberate detach leaves
	 * no disconnect timestamp behind.
	 */
	private Promise deregisterExpiryHandler() {
		Tracer.trace("Session", "deregisterExpiryHandler", "Deregistering the session expiry handler");

		return firebaseUtility.getExpiryNode()
				.then(new DonePipe<DatabaseReference, Void, Void, Void>() {
					@Override
					public Promise<Void, Void, Void> pipeDone(final DatabaseReference result) {
						result.child("sessions")
								.child(encodedSessionId)
								.child("lastUserDisconnectTime")
								.onDisconnect()
								.cancel();

						return new DeferredObject().resolve(null);
					}
				});
	}

	/**
	 * Runs on shard auth changes. When authenticated it re-subscribes every session node and
	 * queues the expiry handler again; when not, it removes the node listeners. Either way the
	 * client is told, but the session is not re-entered here; onConnectionUpdated does that.
	 */
	@Override
	@Subscribe
	public void onAuthenticationUpdated(final FirebaseAuthenticationEvent event) {
		synchronized (AUTH_UPDATE) {
			if (event.isAuthed()) {
				Tracer.trace("Session", "onAuthenticationUpdated", "We are authenticated with Firebase");
				subscribeToFirebaseNodes();
			} else {
				Tracer.trace("Session", "onAuthenticationUpdated", "No longer authenticated with Firebase");
				removeAllListeners();
			}
			Tracer.trace("Session", "onAuthenticationUpdated", "Notifying the consumer");
			ThreadUtility.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					sessionEventListener.onAuthenticationUpdated(self, event.isAuthed());
				}
			});
		}
	}

	/**
	 * Every connection change re-checks whether the shard is in service. In service, recovery is
	 * cancelled, the client gets CONNECTED and enterSession writes this connection's presence
	 * entries again, since the onDisconnect hooks will have removed them on the server when the
	 * link dropped. Out of service, recovery is scheduled. The lock covers only starting the
	 * check; its callbacks run later, outside it.
	 */
	@Override
	@Subscribe
	public void onConnectionUpdated(final ConnectionEvent event) {
		Tracer.trace("Session", "onConnectionUpdated", "Shard " + shardUrl + ", connection: "  + event.isConnected());

		synchronized (CONNECTION_UPDATE) {
			/**
			 * Only allow a single connection update to propagate through the system at a time
			 * Check to see if the shard is unavailable, otherwise enter the session again
			 */
			ShardService
					.getInstance()
					.setEnableFirebaseHealthChecks(sessionFeatures.firebaseHealthCheckEnabled())
					.isShardInService(shardUrl).then(new DoneCallback<Boolean>() {
						@Override
						public void onDone(Boolean result) {
							// inRecovery is passed as false here, so an in-service result always
							// cancels recovery and reports CONNECTED rather than taking the rejoin
							// branch.
							handleShardRecovery(result, false);

							/**
							 * Only automatically trigger the main logic if the shard is in service
							 */
							if (result) {
								Tracer.tracePromiseSuccess("Session", "onConnectionUpdated", "We are connected to the session");
								enterSession();
							} else {
								Tracer.tracePromiseSuccess("Session", "onConnectionUpdated", "We are NOT connected to the session");
								// Only a still-pending join gets a fresh deferred; a user already
								// in session keeps userConnecting null.
								if (userConnecting != null) {
									Tracer.tracePromiseSuccess("Session", "onConnectionUpdated", "Creating a new 'connecting' deferred");
									userConnecting = new DeferredObject();
								}
							}
						}
					}).fail(new FailCallback() {
						@Override
						public void onFail(Object result) {
							ThreadUtility.runOnMainThread(new Runnable() {
								@Override
								public void run() {
									sessionEventListener.onError(self, new SessionError("client_error", sessionId, discriminator, "Failed to check if the shard is in service"));
								}
							});
						}
					});
		}
	}

	/**
	 * Health status events matter only with health checks enabled. Unlike the connection path, the
	 * current recovery state is passed in, so a shard back in service during recovery takes the
	 * rejoin branch of handleShardRecovery instead of a plain cancel.
	 */
	@Override
	@Subscribe
	public void onShardServiceStatusUpdated(final FirebaseShardStatusEvent event) {
		if (!sessionFeatures.firebaseHealthCheckEnabled()) {
			return;
		}

		Tracer.trace("Session", "onShardServiceStatusUpdated", "Shard inService status: " + event.isInService());

		synchronized (SHARD_STATUS_UPDATE) {
			handleShardRecovery(event.isInService(), RecoveryService.getInstance().isSessionInRecovery(this));
		}
	}

	/**
	 * Tears down this client's side of the session in a fixed order: listeners are removed and the
	 * expiry onDisconnect cancelled first, as both go through firebaseUtility on this shard, then
	 * the session leaves the shard's event bus and releases the shard. Only then is the client
	 * told and userDetached resolved. disposed is not set here and nothing else is written to
	 * Firebase.
	 */
	@Override
	public Promise detachCurrentUser(final String reason) {
		Tracer.trace("Session", "detachCurrentUser", "Detaching this user from the session, reason: " + reason);

		return removeAllListeners()
				.then(new DonePipe() {
					@Override
					public Promise pipeDone(Object result) {
						return deregisterExpiryHandler();
					}
				})
				.then(new DonePipe() {
					@Override
					public Promise pipeDone(Object result) {
						return detachFromShard();
					}
				})
				.then(new DonePipe() {
					@Override
					public Promise pipeDone(Object result) {
						// A new pending deferred makes isUserInSession report false and makes
						// notifyMemberUpdated drop later member events until a join is confirmed
						// again.
						userConnecting = new DeferredObject<>();
						notifySessionClosed(reason);
						PromiseUtility.resolve(userDetached, null);
						Tracer.tracePromiseSuccess("Session", "detachCurrentUser", "User has been detached");
						return new DeferredObject<>().resolve(null);
					}
				});
	}

	/**
	 * Maps shard state to a recovery action and a state string for onConnectionUpdated: in service
	 * during recovery, the scheduling overload with false and 1l is called and RECONNECTING
	 * reported; in service otherwise, recovery is cancelled and CONNECTED reported; out of
	 * service, a new recovery is scheduled and RECONNECTING reported.
	 */
	private void handleShardRecovery(final boolean inService, boolean inRecovery) {
		Tracer.trace("Session", "handleShardRecovery", "Shard inService status: " + inService);

		// A StringBuilder lets the branches below fill in the text while the Runnable captures an
		// effectively final local; it is complete before the Runnable is posted.
		final StringBuilder state = new StringBuilder();

		/**
		 * Act depending on whether the shard is in service or not
		 */
		if (inService) {

			/**
			 * If the session is currently in recovery mode then immediately attempt a rejoin
			 */
			if (inRecovery) {
				RecoveryService.getInstance().scheduleRecovery(this, false, 1l, webLog);
				state.append("RECONNECTING");
			} else {

				/**
				 * In this case the shard has resumed service after a brief outage, so step down the recovery mode
				 */
				RecoveryService.getInstance().cancelRecovery(this, "CONNECTED");
				state.append("CONNECTED");
			}

		} else {

			/**
			 * This is a new outage. Step up into recovery mode
			 */
			RecoveryService.getInstance().scheduleRecovery(this, true, webLog);
			state.append("RECONNECTING");
		}

		/**
		 * Notify the client
		 */
		ThreadUtility.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				sessionEventListener.onConnectionUpdated(self, state.toString());
			}
		});
	}

	/**
	 * Attaches to the shard through ShardService, builds firebaseUtility on the shard's database,
	 * checks service status and registers this instance on the shard's event bus only when the
	 * shard is in service. The Boolean it resolves with decides in initialise whether the join
	 * continues.
	 */
	private Promise registerShard() {
		Tracer.trace("Session", "registerShard", "Connecting to shard " + shardUrl);

		/**
		 * Ensure that we stay on the session instance
		 */
		final Session self = this;

		/**
		 * Connect to the Firebase shard and subscribe to its change and auth events
		 */
		return ShardService
				.getInstance()
				.attachToShard(shardUrl, databaseName, webLog)
				.then(new DonePipe<Shard, Void, Void, Void>() {
					@Override
					public Promise pipeDone(Shard result) {
						// Every later step of initialise reads Firebase through the utility built
						// here, so this assignment has to come first.
						shard = result;

						/**
						 * Create the Firebase Utility
						 */
						firebaseUtility = new FirebaseUtility(shard.getFirebase());

						Tracer.tracePromiseSuccess("Session", "registerShard", "Connected to " + shardUrl + ", waiting for auth...");

						return new DeferredObject().resolve(null);
					}
				}).then(new DonePipe() {
					@Override
					public Promise pipeDone(Object result) {
						Tracer.tracePromiseSuccess("Session", "registerShard", "Registering auth and connection events");

						/**
						 * Check whether the shard is in service, with health checks if enabled
						 */
						return ShardService
								.getInstance()
								.setEnableFirebaseHealthChecks(sessionFeatures.firebaseHealthCheckEnabled())
								.isShardInService(shardUrl);
					}
				}).then(new DonePipe<Boolean, Boolean, Void, Void>() {
					@Override
					public Promise pipeDone(Boolean result) {

						if (result) {
							Tracer.tracePromiseSuccess("Session", "registerShard", "Shard is in service, registering auth callback");

							/**
							 * Register this session on the shard's event bus for auth and connection callbacks
							 */
							try {
								shard.getEventBus().register(self);
							} catch (EventBusException ex) {
								// greenrobot EventBus throws when a subscriber is registered
								// twice; that case is only traced so the join carries on.
								Tracer.tracePromiseSuccess("Session", "registerShard", "Session already registered for auth callbacks");
							}
						} else {
							Tracer.tracePromiseSuccess("Session", "registerShard", "Shard not in service, not registering auth callback");
						}

						/**
						 * Handle the result from Firebase:
						 * - If true, cancel any recovery attempts and notify client
						 * - If false, schedule a recovery and notify client
						 */
						handleShardRecovery(result, false);

						return new DeferredObject().resolve(result);
					}
				});
	}

	/**
	 * One-shot read of sessions/{encodedSessionId}/sharedData that fills the local map through
	 * setSharedData with the Firebase write skipped, so nothing is written back and no client
	 * callback fires. The returned deferred resolves once all children are stored, or rejects with
	 * the DatabaseError if the read is cancelled.
	 */
	private Promise fetchSharedData() {
		Tracer.trace("Session", "fetchSharedData", "Fetching...");

		final Deferred deferred = new DeferredObject();

		firebaseUtility.getSessionsNode().then(new DoneCallback<DatabaseReference>() {
			@Override
			public void onDone(final DatabaseReference firebase) {
				firebase
						.child(encodedSessionId)
						.child("sharedData")
						.addListenerForSingleValueEvent(new ValueEventListener() {
							@Override
							public void onDataChange(DataSnapshot snapshot) {
								if (snapshot != null && snapshot.hasChildren()) {
									Tracer.tracePromiseSuccess("Session", "fetchSharedData", "Got shared data");

									/**
									 * Loop through each of the data items and add them to the shared data map.
									 * Order isn't guaranteed here.
									 */
									for (DataSnapshot child : snapshot.getChildren()) {
										SharedDataBundle sharedDataBundle = child.getValue(SharedDataBundle.class);
										// Keys come back from Firebase in encoded form and are
										// decoded before use as map keys, the same as in
										// onSharedDataUpdated.
										setSharedData(firebaseUtility.decodeData(child.getKey()), sharedDataBundle.getData(), true);
									}

									Tracer.tracePromiseSuccess("Session", "fetchSharedData", "Added " + snapshot.getChildrenCount() + " keys");
									PromiseUtility.resolve(deferred, null);

								} else {
									Tracer.tracePromiseSuccess("Session", "fetchSharedData", "Shared data empty");
									PromiseUtility.resolve(deferred, null);
								}
							}

							@Override
							public void onCancelled(DatabaseError firebaseError) {
								PromiseUtility.reject(deferred, firebaseError);
							}
						});
			}
		});

		return deferred.promise();
	}

	/**
	 * Attaches the listeners on the session's own node: the connection and disconnection listeners
	 * only when presence is on, and the permacode listener always. removeAllListeners detaches
	 * these same instances, which is why they are held in fields.
	 */
	private Promise subscribeToSessionsNode() {
		Tracer.trace("Session", "subscribeToSessionsNode", "Subscribing to the Session node");

		return firebaseUtility.getSessionsNode().then(new DonePipe<DatabaseReference, Void, Void, Void>() {
			@Override
			public Promise<Void, Void, Void> pipeDone(final DatabaseReference firebase) {

				Tracer.tracePromiseSuccess("Session", "subscribeToSessionsNode", "Hooking Add, Remove and Update events");

				if (sessionFeatures.presence()) {
					/**
					 * When a new user is added to the session, we will receive that here and then fetch details about them
					 */
					firebase.child(encodedSessionId).child("connectionsAdded").addChildEventListener(connectionsAddedChildListener);

					/**
					 * When a new user left, they will be added to this node
					 */
					firebase.child(encodedSessionId).child("disconnectedUsers").addChildEventListener(disconnectedUsersChildListener);
				}

				/**
				 * When the permacode gets changed, notify the user
				 */
				firebase
						.child(encodedSessionId)
						.child("properties")
						.child("permacode")
						.addValueEventListener(permacodeValueListener);

				return new DeferredObject().resolve(null);
			}
		});
	}

	/**
	 * Attaches the listener that dispatches typed server notifications such as user removal,
	 * session deletion and member refreshes.
	 */
	private Promise subscribeToSystemNotificationsNode() {
		Tracer.trace("Session", "subscribeToSystemNotificationsNode", "Subscribing to system notifications");

		return firebaseUtility
				.getSystemNotificationNode(encodedSessionId)
				.then(new DonePipe<DatabaseReference, Void, Void, Void>() {
					@Override
					public Promise<Void, Void, Void> pipeDone(DatabaseReference result) {
						result.addChildEventListener(systemNotificationsChildListener);

						return new DeferredObject().resolve(null);
					}
				});
	}

	/**
	 * Every connected client watches the same public node; the listener removes each message after
	 * handing it over.
	 */
	private Promise subscribeToPublicMessagesNode() {
		Tracer.trace("Session", "subscribeToPublicMessagesNode", "Subscribing to public messages");

		return firebaseUtility
				.getMessagesNode("public", encodedSessionId, null)
				.then(new DonePipe<DatabaseReference, Void, Void, Void>() {
					@Override
					public Promise<Void, Void, Void> pipeDone(DatabaseReference result) {
						result.addChildEventListener(publicMessageChildListener);

						return new DeferredObject().resolve(null);
					}
				});

	}

	/**
	 * Watches only this user's node, the one sendMessageToUser targets when given this user's id.
	 */
	private Promise subscribeToPrivateMessagesNode() {
		Tracer.trace("Session", "subscribeToPrivateMessagesNode", "Subscribing to private messages");
		return firebaseUtility
				.getMessagesNode("users", encodedSessionId, userInfo.getId())
				.then(new DonePipe<DatabaseReference, Void, Void, Void>() {
					@Override
					public Promise<Void, Void, Void> pipeDone(DatabaseReference result) {
						result.addChildEventListener(privateMessageChildListener);

						return new DeferredObject().resolve(null);
					}
				});
	}

	/**
	 * Deletes a delivered message so it is not handed over again when the listener is attached
	 * anew; the removal is not awaited.
	 */
	private void removeMessage(final DataSnapshot snapshot) {
		Tracer.trace("Session", "removeMessage", "Removing message");
		snapshot.getRef().removeValue();
	}

	private Promise subscribeToSharedDataNode() {
		Tracer.trace("Session", "subscribeToSharedDataNode", "Subscribing to the shared data");

		return firebaseUtility.getSessionsNode().then(new DonePipe<DatabaseReference, Void, Void, Void>() {
			@Override
			public Promise pipeDone(DatabaseReference firebase) {
				firebase
						.child(encodedSessionId)
						.child("sharedData")
						.addChildEventListener(sharedDataChildListener);

				return new DeferredObject().resolve(null);
			}
		});
	}

	/**
	 * Starts all five subscriptions and the expiry handler in parallel and resolves when every one
	 * has attached; runs from initialise and again on each authenticated event.
	 */
	private Promise subscribeToFirebaseNodes() {
		Tracer.trace("Session", "subscribeToFirebaseNodes", "Subscribing to relevant session nodes");

		return new DefaultDeferredManager().when(
				subscribeToSessionsNode(),
				subscribeToSystemNotificationsNode(),
				subscribeToPublicMessagesNode(),
				subscribeToPrivateMessagesNode(),
				subscribeToSharedDataNode(),
				registerExpiryHandler()
		);
	}

	/**
	 * Replaces full members list but will add initial members for group session profile support
	 * @param memberList the new member list
	 * @param notify whether to notify the client of added and removed members
	 */
	private Promise refreshMemberList(List<UserInfo> memberList, final boolean notify) {
		if (memberList != null) {
			Tracer.trace("Session", "refreshMemberList", "Refreshing the member list with the " + memberList.size() + " members we've been passed");
		} else {
			Tracer.trace("Session", "refreshMemberList", "Refreshing the member list");
		}

		// groupMembers is replaced even when memberList is null, in which case members is left as
		// it is.
		groupMembers = memberList;

		/**
		 * If the list we are replacing with isn't null, act on it
		 */
		if (memberList != null) {

			/**
			 * Take in the current list of members
			 */
			List<UserInfo> originalMembers = new ArrayList(members);

			/**
			 * Prep the lists up that we're going to notify the change to
			 */
			final List<UserInfo> removedMembers = new ArrayList();
			final List<UserInfo> addedMembers = new ArrayList();

			/**
			 * If the original list size is 0 then we have nothing to update the primary list
			 * with, so just use the new list
			 */
			if (originalMembers.size() == 0) {
				Tracer.trace("Session", "refreshMemberList", "No members at the moment, so just make the list be what was passed in");

				// members is now the same list object as memberList and groupMembers, and the
				// discriminator reset below changes the caller's UserInfo objects.
				members = memberList;
				addedMembers.addAll(memberList);

				/**
				 * Make sure that we remove all discriminators from these members, they aren't
				 * part of the session group at the moment
				 */
				for (int i=0; i < members.size(); i++) {
					members.get(i).setDiscriminators(new ArrayList<String>());
				}

			} else {
				Tracer.trace("Session", "refreshMemberList", "we have " + originalMembers.size() + " at the moment, merging the list");

				/**
				 * We already have a list of members. Create a new list and add any members that we have
				 * anyway from the original list, so that we merge discriminator data
				 */
				members = new ArrayList<>();

				/**
				 * First of all for each new member add that to the proposed final list. Add any existing original
				 * member data here or add them to the added members list
				 */
				for (int i=0; i<memberList.size(); i++) {
					// Worked case: members [A with discriminator d1, B] and memberList [A2, C],
					// where A2 shares A's id, give members [A still with d1, C with discriminators
					// cleared], addedMembers [C] and removedMembers [B]; A2's own fields are not
					// copied over.
					UserInfo member = getMember(memberList.get(i).getId(), originalMembers);

					/**
					 * If there is no member in the original list with that ID then add it to the new members list
					 */
					if (member == null) {
						member = memberList.get(i);

						/**
						 * Ensure that there are no discriminators at this point
						 */
						member.setDiscriminators(new ArrayList<String>());

						/**
						 * Add the new member to the list of added members
						 */
						addedMembers.add(member);
					}

					/**
					 * Add this member (original or new) to the members list
					 */
					members.add(member);
				}

				/**
				 * So now we have to check the original list for any members that aren't in the second list. If
				 * there are any, then add them to the removed list
				 */
				for(int i=0; i<originalMembers.size(); i++) {
					// Anyone in the old list with no id match in the new one is reported as
					// removed.
					UserInfo member = getMember(originalMembers.get(i).getId(), memberList);

					if (member == null) {
						removedMembers.add(originalMembers.get(i));
					}
				}
			}

			Tracer.trace("Session", "refreshMemberList", "Added " + addedMembers.size() + "members and removed " + removedMembers.size() + " members");

			/**
			 * If we have actually change members then notify of a member update
			 */
			if (notify && (addedMembers.size() > 0 || removedMembers.size() > 0 ) ) {
				Tracer.trace("Session", "refreshMemberList", "Notifying the client's onMemberUpdate callback");
				// Both callbacks fire together whenever either list is non-empty, so one of them
				// may receive an empty list.
				ThreadUtility.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						sessionEventListener.onMembersAdded(self, addedMembers);
						sessionEventListener.onMembersRemoved(self, removedMembers);
					}
				});
			}
		}

		return new DeferredObject().resolve(null);
	}

	/**
	 * Handles one of a user's connections going away. For a known member it fetches the
	 * discriminators still registered for that user: in a group session, or while any remain, the
	 * member stays with that list and is reported updated; otherwise they are dropped and reported
	 * removed. An open session where the user had two clients leaves one discriminator, so they
	 * stay; with none left they go.
	 */
	private void processUserLeft(final String userId) {
		final UserInfo member = getMember(userId, null);
		Tracer.trace("Session", "processUserLeft", "user " + userId + " is leaving...");

		/**
		 * If we actually have them in the member list
		 */
		if (member != null) {

			/**
			 * Once we've left, do we still have any remaining connections? This is only for open (ad-hoc)
			 * sessions, group sessions will contain the user still
			 */
			firebaseUtility.
					fetchUserDiscriminators(encodedSessionId, userId)
					.then(new DoneCallback<List>() {
						@Override
						public void onDone(List result) {

							if (isGroupSession() || result.size() > 0) {
								Tracer.tracePromiseSuccess("Session", "processUserLeft", "This is a group session or user " + userId + " is connected from another client");

								/**
								 * This is a group session or the user is still connected from another client, so update the member list and keep them
								 * If the result is 0 then remove their discriminator list
								 */
								member.setDiscriminators(result);

								/**
								 * Update the user
								 */
								notifyMemberUpdated(null, null, member);
							} else {
								Tracer.tracePromiseSuccess("Session", "processUserLeft", "User " + userId + " was the last user in the session or this is NOT a group session, removing him");

								/**
								 * There are no other connections for this user in this session so remove the user
								 */
								removeUserFromMemberList(member);
								notifyMemberUpdated(null, member, null);
							}
						}
					})
					.fail(new FailCallback() {
						@Override
						public void onFail(final Object result) {
							ThreadUtility.runOnMainThread(new Runnable() {
								@Override
								public void run() {
									sessionEventListener.onError(self, new SessionError("client_error", sessionId, discriminator, "Failed to fetch discriminators for user: " + userId));
								}
							});
						}
					});

		} else {
			Tracer.trace("Session", "processUserLeft", "User " + userId + " left but isn't a member of the list");
		}
	}

	/**
	 * A user_left notice for this very connection is skipped, as this client's own exit runs
	 * through detachCurrentUser; notices for other connections, including this user's other
	 * clients, go to processUserLeft.
	 */
	private void handleUserLeftNotification(final UserLeftNotification userLeftNotification) {
		Tracer.trace("Session", "handleUserLeftNotification", "User " + userLeftNotification.getUserId() + " with connection " + userLeftNotification.getConnectionId() + " has left");

		if (userLeftNotification.getConnectionId().equals(connectionId)) {
			Tracer.trace("Session", "handleUserLeftNotification", "Primary user left notification, ignoring");
		} else {
			Tracer.trace("Session", "handleUserLeftNotification", "User " + userLeftNotification.getUserId() + " has left the session");
			processUserLeft(userLeftNotification.getUserId());
		}
	}

	/**
	 * Removal of the current user detaches this client with reason REMOVED, without setting
	 * disposed; another known user is dropped from members and reported removed.
	 */
	private void handleUserRemovedNotification(final UserRemovedNotification userRemovedNotification) {
		final String userId = userRemovedNotification.getUserId();

		Tracer.trace("Session", "handleUserRemovedNotification", "User " + userId + " has been removed");

		/**
		 * If it is us then we need to notify the consumer and clean up. Otherwise just remove the user
		 */
		if (userId.equals(userInfo.getId())) {
			detachCurrentUser("REMOVED");
		} else {
			/**
			 * Remove the user from the list and then notify the client
			 */
			UserInfo member = getMember(userId, null);
			if (member != null) {
				removeUserFromMemberList(member);
				notifyMemberUpdated(null, member, null);
			} else {
				Tracer.trace("Session", "handleUserRemovedNotification", "User " + userId + " was removed but isn't a member of the list");
			}
		}
	}

	/**
	 * detachCurrentUser runs asynchronously, so sessionDeleted resolves right away, before the
	 * teardown and the onSessionClosed callback have finished.
	 */
	private void handleSessionDeletedNotification(final SessionDeletedNotification sessionDeletedNotification) {
		Tracer.trace("Session", "handleSessionDeletedNotification", "Session was deleted");
		detachCurrentUser("DELETED");
		PromiseUtility.resolve(sessionDeleted, null);
	}

	/**
	 * Members are refreshed with notification on, so the client hears of additions and removals; a
	 * pending refresh call is then resolved. A notice that arrives with no refresh pending only
	 * updates the members.
	 */
	private void handleGroupMembersRefreshedNotification(final GroupMembersRefreshedNotification refreshedNotification) {
		Tracer.trace("Session", "handleGroupMembersRefreshedNotification", "Group member list was refreshed");
		refreshMemberList(refreshedNotification.getGroupMembers(), true);

		/**
		 * If we made the request (i.e. the deferred exists) then resolve it
		 */
		if (sessionRefreshed != null) {
			sessionRefreshed.resolve(null);
			sessionRefreshed = null;
		}
	}

	/**
	 * Profile changes are fetched fresh from Firebase for known members only; the fetched UserInfo
	 * replaces the stored one with the old discriminators carried across, so the connection data
	 * already held is kept.
	 */
	private void handleUserProfileUpdatedNotification(final UserProfileUpdatedNotification userProfileUpdatedNotification) {
		final String userId = userProfileUpdatedNotification.getUserId();
		final UserInfo member = getMember(userId, null);

		/**
		 * Update the user
		 */
		Tracer.trace("Session", "handleUserProfileUpdatedNotification", "User profile was updated for user " + userId);

		if (member != null) {
			firebaseUtility
					.fetchUserInfo(encodedSessionId, userId, false)
					.then(new DoneCallback<UserInfo>() {
						@Override
						public void onDone(UserInfo result) {
							/**
							 * Merge the discriminator data if needed
							 */
							if (member != null) {
								result.setDiscriminators(member.getDiscriminators());
							}
							addUpdateUserMemberList(result);
							notifyMemberUpdated(null, null, result);
						}
					})
					.fail(new FailCallback() {
						@Override
						public void onFail(final Object result) {
							ThreadUtility.runOnMainThread(new Runnable() {
								@Override
								public void run() {
									sessionEventListener.onError(self, new SessionError("client_error", sessionId, discriminator, result.toString()));
								}
							});
						}
					});
		} else {
			Tracer.trace("Session", "handleUserProfileUpdatedNotification", "User " + userId + " not in the session, ignoring");
		}
	}

	/**
	 * If all are null, then no update will be done.
	 * Several can be non-null at once
	 * @param addedUser an added user
	 * @param removedUser a removed user
     * @param updatedUser an existing user who has been updated
     */
	private void notifyMemberUpdated(final UserInfo addedUser, final UserInfo removedUser, final UserInfo updatedUser) {

		/**
		 * If we aren't fully connected to the session yet, then don't notify this update
		 */
		if (userConnecting == null) {

			/**
			 * Did we have a user added
			 */
			if (addedUser != null) {
				// Each non-null argument gets its own single-element list and callback, so one
				// call can produce up to three callbacks.
				Tracer.trace("Session", "notifyMemberUpdated", addedUser.getId() + " added");

				final List<UserInfo> members = new ArrayList<>();
				members.add(addedUser);
				ThreadUtility.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						sessionEventListener.onMembersAdded(self, members);
					}
				});
			}

			/**
			 * Did we have a user removed
			 */
			if (removedUser != null) {
				Tracer.trace("Session", "notifyMemberUpdated", removedUser.getId() + " removed");

				final List<UserInfo> members = new ArrayList<>();
				members.add(removedUser);
				ThreadUtility.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						sessionEventListener.onMembersRemoved(self, members);
					}
				});
			}

			/**
			 * Did we have a user updated?
			 */
			if (updatedUser != null) {
				Tracer.trace("Session", "notifyMemberUpdated", updatedUser.getId() + " updated");

				final List<UserInfo> members = new ArrayList<>();
				members.add(updatedUser);
				ThreadUtility.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						sessionEventListener.onMembersUpdated(self, members);
					}
				});

			}

		} else {
			// Events during a join are dropped, not queued; the callers have already updated
			// members, so the client can read getMembers once the join completes.
			Tracer.trace("Session", "notifyMemberUpdated", "Ignoring this update because current user is still connecting");
		}
	}

	private void notifySessionClosed(final String reason) {
		ThreadUtility.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				sessionEventListener.onSessionClosed(self, reason);
			}
		});
	}

	/**
	 * Handles a connectionsAdded entry, whose value is a user id. The user's info is fetched and
	 * merged; a new member is reported added, an existing one both added and updated. For this
	 * user's own id the pending userConnecting resolves and is cleared, completing the join; as
	 * the notification comes first, the own arrival is not reported then. The entry is deleted
	 * without waiting for the fetch.
	 */
	private void onUserAdded(final DataSnapshot snapshot) {
        final String userId = snapshot.getValue(String.class);
        Tracer.trace("Session", "onUserAdded", "User " + userId + " added to session " + sessionId + ", getting user info...");

        /**
         * Get the user information from Firebase and notify the client
         */
        firebaseUtility
                .fetchUserInfo(encodedSessionId, userId, true)
                .then(new DoneCallback<UserInfo>() {
                    @Override
                    public void onDone(UserInfo result) {
                        Tracer.tracePromiseSuccess("Session", "onUserAdded", "Got the user's info");

                        /**
                         * Do we already have this user in the list
                         */
                        UserInfo member = getMember(result.getId(), null);

                        /**
                         * If we do then we should merge it in
                         */
                        addUpdateUserMemberList(result);

                        if (member == null) {
                            Tracer.tracePromiseSuccess("Session", "onUserAdded", "User " + result.getId() + " added to session");
                            notifyMemberUpdated(result, null, null);
                        } else {
                            notifyMemberUpdated(result, null, result);
                        }

                        /**
                         * If this is the current user and we are connecting to the session, then
                         * mark the connection promise as completed
                         */
                        if (userId.equals(userInfo.getId())) {

                            /**
                             * Don't resolve the deferred more than once
                             */
                            if (userConnecting != null) {
                                Tracer.tracePromiseSuccess("Session", "onUserAdded", "Marking the userConnecting promise as resolved");

                                userConnecting.resolve(null);
                                userConnecting = null;
                            }
                        }
                    }
                })
                .fail(new FailCallback() {
                    @Override
                    public void onFail(final Object result) {
                        ThreadUtility.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                sessionEventListener.onError(self, new SessionError("client_error", sessionId, discriminator, "Failed to fetch user info for user: " + userId));
                            }
                        });
                    }
                });

        /**
         * Now remove the user from the added user node
         */
        firebaseUtility.remove(snapshot.getRef());
    }

	/**
	 * Handles a disconnected users entry holding a user id and a Long timestamp. The entry is
	 * deleted first, even when it cannot be parsed, and a parse failure is only traced. Only
	 * stamps after serverTimeOnJoin count: joined at 5000, an entry stamped 4800 is dropped as
	 * history while one stamped 5200 goes to processUserLeft.
	 */
	private void onUserDisconnected(final DataSnapshot snapshot) {
		UserDisconnectionData disconnectedUser = null;

		/**
		 * Get the user's ID
		 */
		try {
			disconnectedUser = snapshot.getValue(new GenericTypeIndicator<UserDisconnectionData<Long>>() {});
		} catch (Exception ex) {
			Tracer.traceException("Session", "onUserDisconnected", ex);
		}

		/**
		 * Remove their node now
		 */
		firebaseUtility.remove(snapshot.getRef());

		if (disconnectedUser == null) {
			return;
		}

		/**
		 * Only act if the user is leaving now. Missed users shouldn't be taken into account
		 */
		if ((Long) disconnectedUser.getTimestamp() > serverTimeOnJoin) {
			processUserLeft(disconnectedUser.getUserId());
		}

	}

	/**
	 * A value listener fires once with the current value when attached and then on each change, so
	 * the client receives the permacode on every subscription as well as on updates; the value is
	 * null when none is stored.
	 */
	private void onPermacodeUpdated(final DataSnapshot snapshot) {
		final String permacode = snapshot.getValue(String.class);
		Tracer.trace("Session", "onPermacodeUpdated", "Permacode updated to " + permacode);
		ThreadUtility.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				sessionEventListener.onPermacodeUpdated(self, permacode);
			}
		});
	}

	private void onFirebaseListenerCancelled(DatabaseError firebaseError) {
		/**
		 * Shard outages and recovery are handled by the recovery service, so the error is only traced
		 */
		Tracer.trace("Session", "onCancelled", "Got a firebase error but ignoring it, error was " + firebaseError.getMessage());
	}

	/**
	 * Only additions matter here because onUserAdded deletes each entry as soon as it is handled;
	 * the later removal events are ignored.
	 */
	private ChildEventListener connectionsAddedChildListener = new ChildEventListener() {
		@Override
		public void onChildAdded(DataSnapshot snapshot, String s) {
			onUserAdded(snapshot);
		}

		@Override
		public void onCancelled(DatabaseError firebaseError) {
			onFirebaseListenerCancelled(firebaseError);
		}

		@Override
		public void onChildChanged(DataSnapshot dataSnapshot, String s) {
		}

		@Override
		public void onChildMoved(DataSnapshot dataSnapshot, String s) {
		}

		@Override
		public void onChildRemoved(DataSnapshot dataSnapshot) {
		}
	};

	/**
	 * onUserDisconnected deletes each entry it receives, so the removal events that follow are
	 * ignored here.
	 */
	private ChildEventListener disconnectedUsersChildListener = new ChildEventListener() {
		@Override
		public void onChildAdded(DataSnapshot snapshot, String s) {
			onUserDisconnected(snapshot);
		}

		@Override
		public void onCancelled(DatabaseError firebaseError) {
			onFirebaseListenerCancelled(firebaseError);
		}

		@Override
		public void onChildChanged(DataSnapshot dataSnapshot, String s) {
		}

		@Override
		public void onChildMoved(DataSnapshot dataSnapshot, String s) {
		}

		@Override
		public void onChildRemoved(DataSnapshot dataSnapshot) {
		}
	};

	/**
	 * Attached to properties/permacode; each delivery goes straight to the client.
	 */
	private ValueEventListener permacodeValueListener = new ValueEventListener() {
		@Override
		public void onDataChange(DataSnapshot snapshot) {
			onPermacodeUpdated(snapshot);
		}

		@Override
		public void onCancelled(DatabaseError firebaseError) {
			onFirebaseListenerCancelled(firebaseError);
		}
	};

	/**
	 * Additions and changes both go through onSharedDataUpdated, so the first attach replays every
	 * existing key through the same timestamp filter; removals are not handled, so a deleted key
	 * stays in the local map.
	 */
	private ChildEventListener sharedDataChildListener = new ChildEventListener() {
		@Override
		public void onChildAdded(DataSnapshot snapshot, String s) {
			onSharedDataUpdated(snapshot);
		}

		@Override
		public void onChildChanged(DataSnapshot snapshot, String s) {
			onSharedDataUpdated(snapshot);
		}

		@Override
		public void onCancelled(DatabaseError firebaseError) {
			onFirebaseListenerCancelled(firebaseError);
		}

		@Override
		public void onChildMoved(DataSnapshot dataSnapshot, String s) {
		}

		@Override
		public void onChildRemoved(DataSnapshot dataSnapshot) {
		}
	};

	/**
	 * The try covers only posting the Runnable, so finally deletes the message as soon as the
	 * callback is queued, whether or not it has run or succeeded.
	 */
	private ChildEventListener privateMessageChildListener = new ChildEventListener() {
		@Override
		public void onChildAdded(DataSnapshot snapshot, String s) {

			/**
			 * Get the message object
			 */
			final Message message = snapshot.getValue(new GenericTypeIndicator<Message<Long>>() {
			});
			Tracer.trace("Session", "onPrivateMessageAdded", "Public message from " + message.getFrom() + ", key '" + message.getKey() + "'");

			try {
				Tracer.trace("Session", "onPrivateMessageAdded", "Notifying the client that a message was received");
				ThreadUtility.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						sessionEventListener.onPrivateMessageReceived(self, message);
					}
				});
			} catch (Exception ex) {
				Tracer.traceException("Session", "onPrivateMessageAdded", ex);
			} finally {
				/**
				 * Remove the message once it has been handed over
				 */
				removeMessage(snapshot);
			}
		}

		@Override
		public void onCancelled(DatabaseError firebaseError) {
			onFirebaseListenerCancelled(firebaseError);
		}

		@Override
		public void onChildChanged(DataSnapshot dataSnapshot, String s) {
		}

		@Override
		public void onChildMoved(DataSnapshot dataSnapshot, String s) {
		}

		@Override
		public void onChildRemoved(DataSnapshot dataSnapshot) {
		}
	};

	/**
	 * Same hand-over and deletion as the private listener, applied to the shared public node.
	 */
	private ChildEventListener publicMessageChildListener = new ChildEventListener() {
		@Override
		public void onChildAdded(DataSnapshot snapshot, String s) {

			/**
			 * Get the message object
			 */
			final Message message = snapshot.getValue(new GenericTypeIndicator<Message<Long>>() {
			});
			Tracer.trace("Session", "onPublicMessageAdded", "Public message from " + message.getFrom() + ", key '" + message.getKey() + "'");

			try {
				Tracer.trace("Session", "onPublicMessageAdded", "Notifying the client that a message was received");
				ThreadUtility.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						sessionEventListener.onPublicMessageReceived(self, message);
					}
				});
			} catch (Exception ex) {
				Tracer.traceException("Session", "onPublicMessageAdded", ex);
			} finally {
				/**
				 * Remove the message once it has been handed over
				 */
				removeMessage(snapshot);
			}
		}

		@Override
		public void onCancelled(DatabaseError firebaseError) {
			onFirebaseListenerCancelled(firebaseError);
		}

		@Override
		public void onChildChanged(DataSnapshot dataSnapshot, String s) {
		}

		@Override
		public void onChildMoved(DataSnapshot dataSnapshot, String s) {
		}

		@Override
		public void onChildRemoved(DataSnapshot dataSnapshot) {
		}
	};

	/**
	 * Dispatches on the notification's type field and deserializes the snapshot into the matching
	 * class. Entries are not deleted here, so any still on the node are delivered again whenever
	 * this listener is attached anew.
	 */
	private ChildEventListener systemNotificationsChildListener = new ChildEventListener() {
		@Override
		public void onChildAdded(final DataSnapshot dataSnapshot, String s) {
			final DynamicMap dynamicMap = new DynamicMap(dataSnapshot);

			Tracer.trace("Session", "onSystemNotificationAdded", "Received a " + dynamicMap.get("type") + " notification");

			switch (dynamicMap.get("type")) {
				case "user_removed": {
					handleUserRemovedNotification(dataSnapshot.getValue(UserRemovedNotification.class));
					break;
				}
				case "session_deleted": {
					handleSessionDeletedNotification(dataSnapshot.getValue(SessionDeletedNotification.class));
					break;
				}
				case "user_profile_updated": {
					handleUserProfileUpdatedNotification(dataSnapshot.getValue(UserProfileUpdatedNotification.class));
					break;
				}
				case "group_members_refreshed": {
					handleGroupMembersRefreshedNotification(dataSnapshot.getValue(GroupMembersRefreshedNotification.class));
					break;
				}
				case "user_left": {
					handleUserLeftNotification(dataSnapshot.getValue(UserLeftNotification.class));
					break;
				}
				default: {
					/**
					 * Other notification types are ignored
					 */
				}
			}
		}

		@Override
		public void onCancelled(DatabaseError firebaseError) {
			onFirebaseListenerCancelled(firebaseError);
		}

		@Override
		public void onChildChanged(DataSnapshot dataSnapshot, String s) {
		}

		@Override
		public void onChildMoved(DataSnapshot dataSnapshot, String s) {
		}

		@Override
		public void onChildRemoved(DataSnapshot dataSnapshot) {
		}
	};


	/**
	 * Replaces the first member with the same id by the given object, so its fields and
	 * discriminators come wholly from newMember, or appends it when no id matches; null is
	 * ignored.
	 */
	private void addUpdateUserMemberList(UserInfo newMember) {
		if (newMember != null) {

			boolean updated = false;

			/**
			 * Try to find a match for this member, then update it or add this as a new member
			 */
			for (int i = 0; i < members.size(); i++) {
				if (members.get(i).getId().equals(newMember.getId())) {

					/**
					 * Now update the list member
					 */
					members.set(i, newMember);

					/**
					 * Mark this as having been resolved
					 */
					updated = true;
					break;
				}
			}


			/**
			 * If we haven't resolved this the update then add it
			 */
			if (!updated) {
				members.add(newMember);
			}
		}
	}

	/**
	 * Matches by id rather than identity and removes only the first match; stopping at once also
	 * avoids skipping the element shifted into the removed index.
	 */
	private void removeUserFromMemberList(UserInfo userToRemove) {
		for (int i = 0; i < members.size(); i++) {
			if (members.get(i).getId().equals(userToRemove.getId())) {
				members.remove(i);
				break;
			}
		}
	}

	/**
	 * The map is updated for every event, including replays of old data, but the client is told
	 * only when the bundle's stamp is after serverTimeOnJoin: joined at 5000, a bundle stamped
	 * 4000 is stored silently while one stamped 6000 also calls onSharedDataUpdated. This client's
	 * own writes come back through here too.
	 */
	private void onSharedDataUpdated(DataSnapshot snapshot) {
		/**
		 * Get the data object from the change
		 */
		SharedDataBundle sharedDataBundle = snapshot.getValue(SharedDataBundle.class);
		final String key = firebaseUtility.decodeData(snapshot.getKey());
		Tracer.trace("Session", "onSharedDataUpdated", "Data updated for session '" + key +  "'");

		/**
		 * Update the structure
		 */
		final SharedData data = new SharedData(key, sharedDataBundle.getData());
		sharedData.put(key, data);

		/**
		 * Only act if the user is interacting with the session now. Missed updates shouldn't trigger notifications
		 */
		if (sharedDataBundle.getTimestamp() > serverTimeOnJoin) {
			ThreadUtility.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					sessionEventListener.onSharedDataUpdated(self, data);
				}
			});
		} else {
			Tracer.trace("Session", "onSharedDataUpdate", "This update happened before the user joined, ignoring it");
		}

	}

	/**
	 * Detaches all seven listener fields from their nodes in parallel, mirroring the
	 * subscriptions; the expiry handler is left alone because detachCurrentUser cancels it
	 * separately.
	 */
	private Promise removeAllListeners() {
		Tracer.trace("Session", "removeAllListeners", "Removing all listeners");

		/**
		 * Get the Session node and remove its child and value event listeners
		 */
		Promise sessionPromise = firebaseUtility.getSessionsNode().then(new DonePipe<DatabaseReference, Void, Void, Void>() {
			@Override
			public Promise pipeDone(final DatabaseReference firebase) {
				firebase
						.child(encodedSessionId)
						.child("connectionsAdded")
						.removeEventListener(connectionsAddedChildListener);
				firebase
						.child(encodedSessionId)
						.child("disconnectedUsers")
						.removeEventListener(disconnectedUsersChildListener);
				firebase
						.child(encodedSessionId)
						.child("sharedData")
						.removeEventListener(sharedDataChildListener);
				firebase
						.child(encodedSessionId)
						.child("properties")
						.child("permacode")
						.removeEventListener(permacodeValueListener);

				return new DeferredObject().resolve(null);
			}
		});

		/**
		 * Remove the system notifications listener
		 */
		Promise notificationsPromise = firebaseUtility.getSystemNotificationNode(encodedSessionId)
				.then(new DonePipe<DatabaseReference, Void, Void, Void>() {
					@Override
					public Promise pipeDone(DatabaseReference result) {
						result.removeEventListener(systemNotificationsChildListener);
						return new DeferredObject().resolve(null);
					}
				});

		Promise publicMessagesPromise = firebaseUtility.getMessagesNode("public", encodedSessionId, null)
				.then(new DonePipe<DatabaseReference, Void, Void, Void>() {
					@Override
					public Promise pipeDone(DatabaseReference result) {
						result.removeEventListener(publicMessageChildListener);
						return new DeferredObject().resolve(null);
					}
				});

		Promise privateMessagesPromise = firebaseUtility.getMessagesNode("users", encodedSessionId, userInfo.getId())
				.then(new DonePipe<DatabaseReference, Void, Void, Void>() {
					@Override
					public Promise pipeDone(DatabaseReference result) {
						result.removeEventListener(privateMessageChildListener);
						return new DeferredObject().resolve(null);
					}
				});

		/**
		 * Return a deferred promise when they're all done
		 */
		return new DefaultDeferredManager().when(sessionPromise, notificationsPromise, publicMessagesPromise, privateMessagesPromise);
	}

	/**
	 * Unregisters only when registered, since registerShard registers just for an in-service
	 * shard; the shard is released in both cases.
	 */
	private Promise detachFromShard() {
		Tracer.trace("Session", "detachFromShard", "Detaching from shard");
		/**
		 * Unregister from the shard's event bus and release the shard
		 */
		if (shard.getEventBus().isRegistered(this)) {
			shard.getEventBus().unregister(this);
		}

		ShardService.getInstance().releaseShard(shard);

		return new DeferredObject().resolve(null);
	}

	/**
	 * Queues a server-side write that, when this connection drops, records this user's id and a
	 * timestamp under the connection's key in the disconnected users node. ServerValue.TIMESTAMP
	 * is replaced by the server's clock at write time, and the promise means queued, not written.
	 */
	private Promise registerDisconnectionHandler() {
		Tracer.trace("Session", "registerDisconnectionHandler", "Registering the disconnection handler");

		return firebaseUtility
				.getDisconnectedUsersNode(encodedSessionId)
				.then(new DonePipe<DatabaseReference, Void, Void, Void>() {
					@Override
					public Promise pipeDone(final DatabaseReference result) {
						UserDisconnectionData disconnectionData = new UserDisconnectionData(userInfo.getId(), ServerValue.TIMESTAMP);
						result.child(connectionId).onDisconnect().setValue(disconnectionData);
						return new DeferredObject().resolve(null);
					}
				});
	}

	/**
	 * Announces the join by writing this user's id under connectionsAdded for this connection and
	 * deleting it once the write succeeds, so the entry exists only briefly; the onDisconnect
	 * removal clears it if the connection drops in between.
	 */
	private Promise notifyJoinedSession() {
		Tracer.trace("Session", "notifyJoinedSession", "Notify that we've joined the session");

		return firebaseUtility.getConnectionsAddedNode(encodedSessionId, connectionId)
				.then(new DonePipe<DatabaseReference, Void, Void, Void>() {
					@Override
					public Promise pipeDone(final DatabaseReference result) {
						result.onDisconnect().removeValue();

						return firebaseUtility
								.set(result, userInfo.getId())
								.then(new DonePipe<DatabaseReference, Void, Void, Void>() {
									@Override
									public Promise pipeDone(DatabaseReference result) {
										// Deleting the announcement straight away keeps later
										// subscribers to connectionsAdded from receiving this join
										// again.
										result.removeValue();
										Tracer.tracePromiseSuccess("Session", "notifyJoinedSession", "Sent the notification that we're online");
										return new DeferredObject().resolve(null);
									}
								});
					}
				});
	}

	/**
	 * Marks this connection as present: connectedUsers/{userId}/{connectionId} holds the
	 * discriminator, which fetchConnectedUsers reads. The onDisconnect removal is queued before
	 * the write, so a drop right after the write still removes the entry.
	 */
	private Promise enterSession() {
		Tracer.trace("Session", "enterSession", "Adding ourselves to the ConnectedUsers node");

		Promise promise = firebaseUtility.getSessionsNode()
				.then(new DonePipe<DatabaseReference, Void, Void, Void>() {
					@Override
					public Promise pipeDone(final DatabaseReference result) {
						/**
						 * Get the connected users node entry for this user's connection
						 */
						final DatabaseReference connection = result
								.child(encodedSessionId)
								.child("connectedUsers")
								.child(userInfo.getId())
								.child(connectionId);
						Tracer.tracePromiseSuccess("Session", "enterSession", "Registering onDisconnect handler");


						/**
						 * Add disconnection hook
						 */
						connection
								.onDisconnect()
								.removeValue();

						/**
						 * Now set the current user discriminator
						 */
						Tracer.tracePromiseSuccess("Session", "enterSession", "Adding the connection");
						return firebaseUtility.set(connection, discriminator);
					}
				})
				.then(new DonePipe() {
					@Override
					public Promise pipeDone(Object result) {
						if (sessionFeatures.presence()) {
							return new DefaultDeferredManager().when(registerDisconnectionHandler(), notifyJoinedSession());
						} else {
							return registerDisconnectionHandler();
						}
					}
				});
		// With presence, a pending join returns userConnecting's promise, resolved by onUserAdded
		// once this connection's announcement arrives; when userConnecting is already null, as on
		// a reconnect, the write chain is returned instead.
		if (sessionFeatures.presence()) {
			if (userConnecting != null) {
				return userConnecting.promise();
			}
		} else {
			// Without presence no connectionsAdded entry comes back to onUserAdded, so the
			// completed writes confirm the join.
			promise.then(new DoneCallback() {
				@Override
				public void onDone(Object result) {
					if (userConnecting != null) {
						userConnecting.resolve(null);
						userConnecting = null;
					}
				}
			});
		}
		return promise;
	}

	/**
	 * The timestamp is a placeholder that the server replaces with its own time when the message
	 * is stored, so ordering does not rely on this device's clock.
	 */
	private Message prepareMessage(String key, String messageBody) {
		return new Message<>(userInfo.getId(), messageBody, key, discriminator, ServerValue.TIMESTAMP);
	}

	/**
	 * Builds a bundle stamped with local time plus serverOffset and either writes it to the key's
	 * shared data node, leaving the local map to the listener, or, with sKipFirebaseUpdate true,
	 * stores only a local SharedData. A local time of 10000 with an offset of 250 gives a stamp of
	 * 10250.
	 */
	private Promise<Void, WmbApiException, Void> setSharedData(final String key, String jsonData, final boolean sKipFirebaseUpdate) {

		/**
		 * Set the shared data in Firebase
		 */
		Tracer.trace("Session", "setSharedData", "Setting data with key '" + key + "'");

		/*
		 * The timestamp is set to local time plus the server offset.
		 * We add this to allow us to only trigger sharedData updated events that occur after we've joined the session
		 */
		Long timestamp = new Date().getTime() + serverOffset;
		SharedDataBundle sharedDataBundle = new SharedDataBundle(jsonData, userInfo.getId(), timestamp);

		if (!sKipFirebaseUpdate) {

			return firebaseUtility.getSharedDataNode(key, encodedSessionId)
					.then(new DonePipe<DatabaseReference, Void, WmbApiException, Void>() {
						@Override
						public Promise pipeDone(DatabaseReference result) {
							return firebaseUtility.set(result, sharedDataBundle).then(new DonePipe() {
								@Override
								public Promise pipeDone(Object result) {
									Tracer.tracePromiseSuccess("Session", "setSharedData", "Key '" + key + "' updated successfully");
									return new DeferredObject().resolve(null);
								}
							});
						}
					});
		} else {
			Tracer.trace("Session", "setSharedData", "Local update only, not updating Firebase");
			sharedData.put(key, new SharedData(key, jsonData));
			return new DeferredObject().resolve(null);
		}
	}

	/**
	 * One-shot read of connectedUsers: for each user id the info is fetched in parallel, given the
	 * discriminators of that user's current connections, and merged into members, replacing any
	 * entry seeded from groupMembers. An empty node resolves directly without calling when; any
	 * failed fetch rejects the combined promise.
	 */
	private Promise fetchConnectedUsers() {
		Tracer.trace("Session", "fetchConnectedUsers", "Getting the list of connected users");

		return firebaseUtility
				.getSessionsNode()
				.then(new DonePipe<DatabaseReference, Void, Void, Void>() {
					@Override
					public Promise pipeDone(DatabaseReference result) {
						return firebaseUtility.oncePromise(result
								.child(encodedSessionId)
								.child("connectedUsers"));
					}

				}).then(new DonePipe<DataSnapshot, Void, Void, Void>() {
					@Override
					public Promise pipeDone(DataSnapshot connectedUsersSnapshot) {
						/**
						 * Create a list of promises for this foreach loop and pipe the user info into the session list,
						 * tracking their discriminators
						 */
						List<Promise> promises = new ArrayList<>();

						/**
						 * Pull the users out of the map
						 */
						ConnectedUsers connectedUsers = new ConnectedUsers(connectedUsersSnapshot);
						Tracer.tracePromiseSuccess("Session", "fetchConnectedUsers", connectedUsers.size() + " users are connected");

						/**
						 * Loop through the users who are currently connected and get their info and discriminator data
						 */
						for (Map.Entry<String, ConnectedUser> user : connectedUsers.entrySet()) {
							final String userId = user.getKey();
							final ConnectedUser connectedUser = user.getValue();

							/**
							 * Fetch the user info and if we get a user, merge in the discriminator data
							 */
							Promise promise = firebaseUtility
									.fetchUserInfo(encodedSessionId, userId, false)
									.then(new DonePipe<UserInfo, UserInfo, Void, Void>() {
										@Override
										public Promise pipeDone(UserInfo result) {

											/**
											 * Get the discriminators from the connected users map
											 */
											List<String> discriminators = connectedUser.extractDiscriminators();
											// These discriminators come from the snapshot's
											// connection entries, one per connected client of the
											// user.
											result.setDiscriminators(discriminators);
											return new DeferredObject().resolve(result);
										}

									}).then(new DonePipe<UserInfo, Void, Void, Void>() {
										@Override
										public Promise pipeDone(UserInfo result) {
											addUpdateUserMemberList(result);
											return new DeferredObject().resolve(null);
										}
									});

							promises.add(promise);
						}

						/**
						 * Wait on all of the user promises
						 */
						if (promises.size() > 0) {
							return new DefaultDeferredManager().when(promises.toArray(new Promise[promises.size()]));
						} else {
							return new DeferredObject().resolve(null);
						}
					}
				});
	}

}

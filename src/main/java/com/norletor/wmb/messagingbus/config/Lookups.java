/*
 * Gathers the SDK's fixed values as constants in nested interfaces grouped by purpose: timeouts,
 * logging and metrics settings, header and parameter names, node names for the Synapse and
 * Firebase backends, event and error strings, recovery numbers and environment keys. Nothing here
 * runs; DocumentServiceBroker switches on the Environment values. Every field is a compile-time
 * constant, so its value is copied into the calling code at compile time, and a changed value
 * needs those callers rebuilt.
 */
package com.norletor.wmb.messagingbus.config;

/**
 * All constant lookups for configuration or otherwise in the WMB API Android SDK.
 */
public interface Lookups {

    interface Constants {
        /**
         * DefaultConnectionTimeoutMs is 20000 milliseconds, 200 times DefaultThreadLoopTimeoutMs,
         * whose name carries no unit.
         */
        long DefaultConnectionTimeoutMs = 20000;
        long DefaultThreadLoopTimeoutMs = 100;
        /**
         * Kept as a charset name string, the form taken by APIs such as String.getBytes(String),
         * which declares UnsupportedEncodingException.
         */
        String DefaultStringEncoding = "UTF-8";
        float ExpiryDampener = .8f;
    }

    interface Diagnostics {

        interface Logging {

            String SourceName = "androidclient";
            int SendIntervalSeconds = 30;
            /**
             * Logging and Metrics each keep their own BatchSize of 20, so changing one leaves the
             * other as it is.
             */
            int BatchSize = 20;

            interface Fields {
                String TraceToken = "traceToken";
                String Source = "source";
                /**
                 * Unlike the camelCase keys around it, this value is upper snake case.
                 */
                String Environment = "APPLICATION_ENVIRONMENT";
                String ThreadId = "threadId";
                String Method = "method";
                String Message = "message";
                String Module = "module";
            }

        }

        interface Metrics {

            int ThreadCount = 5;
            int BatchSize = 20;
            /**
             * Declared long, while the logging interval is int; by name both count seconds, 20
             * here and 30 for logging.
             */
            long UploadIntervalSeconds = 20;
            String ServicePrefix = "wmb";
            String ClientPrefix = "client.android";

            interface Type {
                String Timer = "duration";
                String OccurrenceCounter = "occurrence";
            }

            interface Labels {
                /**
                 * The value "login" does not match the constant name, and Recovery is lower case
                 * beside capitalized labels; go by the values.
                 */
                String LoginAnonymous = "login";
                String CreateSession = "CreateSession";
                String JoinSession = "JoinSession";
                String Latencies = "Latencies";
                String Firebase = "Firebase";
                String Wmb = "Wmb";
                String Session = "Session";
                String Messages = "Messages";
                String Recovery = "recovery";
            }

            /**
             * Each environment key except local has both a US and an EU URL, mirroring
             * Environment, which has no local-eu entry.
             */
            interface Endpoint {
                String Prod = "https://metrics.vendor-prod.example/v2/event/prod";
                String Preprod = "https://metrics.vendor-prod.example/v2/event/preprod";
                String Uat = "https://metrics.vendor-prod.example/v2/event/uat";
                String Dev = "https://metrics.vendor-prod.example/v2/event/dev";
                String Local = "https://metrics.vendor-prod.example/v2/event/local";

                String ProdEu = "https://metrics-eu.vendor-prod.example/v2/event/prod";
                String PreprodEu = "https://metrics-eu.vendor-prod.example/v2/event/preprod";
                String UatEu = "https://metrics-eu.vendor-prod.example/v2/event/uat";
                String DevEu = "https://metrics-eu.vendor-prod.example/v2/event/dev";
            }
        }
    }

    interface Headers {
        /**
         * HTTP header names are case-insensitive, so these lower-case names match however the
         * other side capitalizes them.
         */
        String IpSecret = "x-norletor-wltoken";
        String AccessToken = "access-token";
    }

    interface ParamNames {
        /**
         * Several wire names differ from their constant names, such as SessionPassword as
         * "password" and AnonymousUsersEnabled as "isEnable".
         */
        String UserId = "userId";
        String UserConnectionId = "userConnectionId";
        String ProductId = "productId";
        String SessionPassword = "password";
        String Metadata = "metadata";
        String Resources = "resources";
        String AnonymousUsersEnabled = "isEnable";
        String SessionId = "sessionId";
        String Description = "description";
        String Permacode = "permacode";
        String Permacodes = "permacodes";
        String Location = "location";
        String Username = "username";
        String Data = "data";
        String DatabaseName = "databaseName";
        String Name = "name";
        String Key = "key";
        String ContentId = "contentId";
        String AnnotationId = "annotationId";
        String SynapseUserToken = "synapseUserToken";
    }

    interface SynapseNodes {
        String Messages = "messages";
        String SharedData = "sharedData";
        String Public = "public";
        String Connection = "connection";
        String Permacode = "permacode";
        String Expiry = "expiry";
        String TimePlaceHolder = "$time";
        String UsersInfo = "$usersInfo";
        String Sessions = "sessions";
        String ServerTime = "serverTime";
        String ServerTimeOffset = "serverTimeOffset";
        String UserStatus = "userStatus";

        /**
         * SynapseNodes.Private and FirebaseNodes.Private hold the same three values, as do the two
         * CollaborationSpaces roots, but they are separate constants, so changing one backend's
         * name leaves the other's alone.
         */
        interface Private {
            String Root = "private";
            String Users = "users";
            String Roles = "roles";
        }

        interface connectionStatus {
            String Online = "online";
            String Offline = "offline";
        }

        interface CollaborationSpaces {
            String Root = "spaces";
        }

        interface userMetadataNode {
            String Metadata = "metadata";
            String Name = "name";
            String Id = "id";
        }

        interface Constants {
            boolean GetSubTreeUpdates = true;
            boolean NoSubTreeUpdates = false;
        }
    }

    /**
     * Synapse event names are capitalized words, while FirebaseEvents uses lower snake case such
     * as "child_added"; "Value" and "value" differ only by case, so the two sets share no string.
     */
    interface SynapseEvents {
        String Added = "Added";
        String Value = "Value";
        String Removed = "Removed";
        String Changed = "Changed";
        String Deleted = "Deleted";
        String Created = "Created";

        interface Notice {
            String tokenExpired = "token_expired";
        }
    }

    interface FirebaseNodes {
        String Expiry = "expiry";
        String ExpiryTTL = "expiryTTL";
        /**
         * Firebase Realtime Database reserves ".info/connected" for the client's connection state
         * and ".info/serverTimeOffset" for its estimated clock offset in milliseconds.
         */
        String Connection = ".info/connected";
        String ServerTimeOffset = ".info/serverTimeOffset";
        String UsersInSession = "usersInSession";
        String PermittedUsers = "permittedUsers";
        String DisconnectedUsers = "disconnectedUsers";
        String ConnectedUsers = "connectedUsers";
        String ConnectionsAdded = "connectionsAdded";
        String LastUserDisconnectTime = "lastUserDisconnectTime";
        String Public = "public";
        String Messages = "messages";
        String Users = "users";
        String SharedData = "sharedData";
        String Sessions = "sessions";
        String Properties = "properties";

        interface Private {
            String Root = "private";
            String Users = "users";
            String Roles = "roles";
        }

        interface Channels {
            String Root = "channels";
            String SystemNotifications = "systemNotifications";
        }

        interface Sharding {
            String Root = "sharding";
            String Shards = "shards";
        }

        interface Cache {
            String Root = "cache";
            String Users = "users";
        }

        interface Diagnostics {
            String Root = "diagnostics";
            String ServiceHealth = "serviceHealth";
        }

        interface CollaborationSpaces {
            String Root = "spaces";
        }
    }

    interface FirebaseKeys {
        String Creator = "creator";
        String Permacode = "permacode";
    }

    interface FirebaseEvents {
        String Value = "value";
        String ChildAdded = "child_added";
        String ChildRemoved = "child_removed";
        String ChildChanged = "child_changed";
    }

    interface FirebaseAuth {
        String Token = "token";
        String Key = "key";
        String SecureKey = "returnSecureToken";
        String IdTokenUrl = "https://www.googleapis.com/identitytoolkit/v3/relyingparty/verifyCustomToken";
    }

    interface Connection {
        /**
         * Connection.Connected and Reason.Connected share the value "CONNECTED", so the bare
         * string alone does not show which set it came from.
         */
        String Reconnecting = "RECONNECTING";
        String Connected = "CONNECTED";
        String Disconnected = "DISCONNECTED";
    }

    interface SessionPrefix {
        /**
         * Four prefixes equal their SessionTypes value, but Synapse uses the single letter "s"
         * instead of "synapse"; Additional and Anonymous have types but no prefix, giving seven
         * types against five prefixes.
         */
        String Permacode = "permacode";
        String Group = "group";
        String Adhoc = "adhoc";
        String File = "file";
        String Synapse = "s";
    }

    interface SessionTypes {
        String Permacode = "permacode";
        String Group = "group";
        String Adhoc = "adhoc";
        String File = "file";
        String Additional = "additional";
        String Synapse = "synapse";
        String Anonymous = "anonymous";
    }

    interface System {
        String AutoSessionId = "auto_session_id";
        String MetricsEndpoint = "https://vendor-metricsproxy-dev.example/event";
    }

    interface Tracing {
        String AutoTraceToken = "auto_trace_token";
        /**
         * With String.format, %d takes an integral argument: 1234 gives "WMBANDROIDSDK-1234", and
         * a String argument throws IllegalFormatConversionException.
         */
        String TokenFormat = "WMBANDROIDSDK-%d"; // WMBANDROIDSDK-####
    }

    interface Recovery {
        /**
         * These names carry no unit; InitialTimeout (60000) is larger than BackoffMaxTimeout
         * (45000), and BackoffStartingTimeout (2000) plus four BackoffIncrement steps of 10000
         * reaches 42000, one step below that cap.
         */
        long Immediate = 1;
        long MaxRandomRequestDuration = 10000;
        long BackoffStartingTimeout = 2000;
        long InitialTimeout = 60000;
        long BackoffMaxTimeout = 45000;
        long BackoffIncrement = 10000;
        double BackoffRandomFactor = 0.5;
        int MaxSimultaneousRecoveryAttempts = 10;
    }

    interface Notifications {
        String GroupSessionRefreshed = "group_members_refreshed";
        String SessionDeleted = "session_deleted";
        String UserLeft = "user_left";
        String UserProfileUpdated = "user_profile_updated";
        String UserRemoved = "user_removed";
        /**
         * TypeDescriptor is the key name "type", not a notification value like the five above it.
         */
        String TypeDescriptor = "type";
    }

    interface Reason {
        String LostConnection = "LOST_CONNECTION";
        String ReconnectionAttempt = "RECONNECT_ATTEMPT";
        String Connected = "CONNECTED";
        String Removed = "REMOVED";
        String Left = "LEFT";
        String Deleted = "DELETED";
    }

    interface ErrorCodes {
        /**
         * Most codes are lower snake case, but PermissionDenied is "PERMISSION_DENIED" in upper
         * case, and String.equals is case-sensitive.
         */
        String Forbidden = "forbidden";
        String SessionNotFound = "not_found";
        String ClientError = "client_error";
        String RecoveryError = "recovery_error";
        String SessionDisposed = "session_disposed";
        String SynapseApiError = "synapse_api_error";
        String SynapseLibError = "synapse_lib_error";
        String WmbApiError = "wmb_api_error";
        String UnknownError = "unknown_error";
        String WebRequestError = "web_request_error";
        String AnonymousUsersBlocked = "anonymous_users_blocked";
        String UserNotAuthorized = "user_not_authorized";
        String NoShardsFound = "no_shards_found";
        String PermissionDenied = "PERMISSION_DENIED";
        String UserExitingSession = "user_exiting_session";
    }

    /**
     * These values are the case labels in DocumentServiceBroker.getByEnvironment, which needs
     * compile-time constants with distinct values; two equal values would be a duplicate case
     * label and fail to compile. EU keys append "-eu" to the base name, e.g. "prod" and "prod-eu".
     */
    interface Environment {
        String Local = "local";
        String Prod = "prod";
        String Preprod = "preprod";
        String Uat = "uat";
        String Dev = "dev";
        String ProdEu = "prod-eu";
        String PreprodEu = "preprod-eu";
        String UatEu = "uat-eu";
        String DevEu = "dev-eu";
    }

    /**
     * Segments a and b join as "a/b" in a Firebase path and as "a.b" in a Document Service path.
     */
    interface PathDelimiters {
        /** Use when working with Firebase based paths. **/
        String FIREBASE = "/";
        /** Use when working with Document Service paths. */
        String UNIFIED_REPOSITORY = ".";
    }

    interface DocumentService {
        /**
         * Same text as the error path written out in each request constant of
         * DocumentServiceEndpoint, which does not read this field, so changing one leaves the
         * other unchanged.
         */
        String DEFAULT_ERROR_PATH = "/user/reply/error";
    }

    interface DocumentTypes {
        /**
         * Values keep their mixed casing, such as "labCSessionData" beside "labcActivity" and
         * "LumioSessionData"; String.equals is case-sensitive, so the exact spelling matters.
         */
        String LABC_SESSION_DATA = "labCSessionData";
        String LABC_ACTIVITY = "labcActivity";
        String LABC_LONG_RUNNING_ACTIVITY = "labcLongRunningActivity";
        String LUMIO_SESSION_DATA = "LumioSessionData";
        String WMB_SESSION_DATA = "WmbSessionData";
        String LPP_DOCUMENT = "lppDocument";
        String LPP_PAGE = "lppPage";
    }

}

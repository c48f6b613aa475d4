/*
 * Holds relative REST paths for the WMB API as string constants, each made by joining a versioned
 * base to a suffix. Interface fields are implicitly public static final, and these are constant
 * expressions, so the full strings are fixed at compile time and copied into the classes that use
 * them. The version is chosen per constant, so neighbouring endpoints in one group can differ,
 * such as v1 and v2 in the auth group.
 */
package com.norletor.wmb.messagingbus.config;

/**
 * All possible endpoints the WMB API makes use of or exposes. "Endpoints" is a very loose
 * term here as the descriptor values for these endpoints are really just path suffixes appended to
 * the environment's base URL.
 */
public interface Endpoints {

    /**
     * Version and FirebaseDiscontinued hang off this unversioned base, giving "/api/version"; the
     * three versioned bases derive from it, so changing BaseApi moves every path here.
     */
    String BaseApi = "/api";
    String BaseApiV1 = BaseApi + "/v1";
    String BaseApiV2 = BaseApi + "/v2";
    String BaseApiV3 = BaseApi + "/v3";
    String Version = BaseApi + "/version";
    String Config = BaseApiV1 + "/config";
    String FirebaseDiscontinued = BaseApi + "/firebase/discontinued";
    String Health = BaseApiV1 + "/health";

    /**
     * Builds on Config rather than on a base, giving "/api/v1/config/shards".
     */
    String ConfigShards = Config + "/shards";

//  Login endpoints.
    String FetchNamespaceCredentials = BaseApiV1 + "/auth/fetchNamespaceCredentials";
    String FetchV2NamespaceCredentials = BaseApiV1 + "/auth/fetchV2NamespaceCredentials";
    String LoginAnonymously = BaseApiV1 + "/auth/loginAnonymously";
    String Login = BaseApiV1 + "/auth/login";
    /**
     * Uses the v2 base, giving "/api/v2/auth/refreshSessionGrant", while RevokeSessionGrant stays
     * on v1.
     */
    String RefreshSessionGrant = BaseApiV2 + "/auth/refreshSessionGrant";
    String RevokeSessionGrant = BaseApiV1 + "/auth/revokeSessionGrant";

//  Session membership and user metadata endpoints.
    String CreateAnonymousSession = BaseApiV3 + "/createSession/anonymous";
    String CreateAdditionalSession = BaseApiV3 + "/createSession/additional";
    String JoinPermacodeSession = BaseApiV1 + "/joinSession/permacode";
    String JoinGroupSession = BaseApiV2 + "/joinSession/group";
    String JoinAdhocSession = BaseApiV1 + "/joinSession/adhoc";
    String JoinFileSession = BaseApiV1 + "/joinSession/file";
    String JoinSynapseSession = BaseApiV1 + "/joinSession/synapse";
    String RefreshGroupSession = BaseApiV1 + "/refreshSession/group";
    String RemoveUserFromSession = BaseApiV1 + "/removeUser/fromSession";
    String LeaveSession = BaseApiV1 + "/leaveSession";
    String RemoveSession = BaseApiV1 + "/removeSession";
    String GetUserMetadata = BaseApiV1 + "/session/user/getMetadata";
    String SetUserMetadata = BaseApiV1 + "/session/user/setMetadata";

//  Shared data endpoints.
    String SaveCollaborationSpace = BaseApiV1 + "/collaboration/space/save";
    String RestoreCollaborationSpace = BaseApiV1 + "/collaboration/space/restore";
    String SaveCollaborationState = BaseApiV1 + "/collaboration/state/save";
    String RestoreCollaborationState = BaseApiV1 + "/collaboration/state/restore";

//  Permacode endpoints.
    String EvaluatePermacodes = BaseApiV1 + "/permacodes/evaluate";
    /**
     * All permacode paths share the v1 base plus "/permacodes", e.g. "/api/v1/permacodes/resolve";
     * GetAnonymousBlockState and SetAnonymousBlockState end in "AnonymousLock", not in their
     * constant names.
     */
    String ResolvePermacode = BaseApiV1 + "/permacodes/resolve";
    String GetPermacodeDescriptors = BaseApiV1 + "/permacodes/getDescriptors";
    String GetPermacodeMetadata = BaseApiV1 + "/permacodes/getMetadata";
    String GetAnonymousBlockState = BaseApiV1 + "/permacodes/getAnonymousLock";
    String GetPermacode = BaseApiV1 + "/permacodes/get";
    String SetPermacodeMetadata = BaseApiV1 + "/permacodes/setMetadata";
    String SetPermacodeDescriptor = BaseApiV1 + "/permacodes/setDescriptor";
    String RefreshPermacode = BaseApiV1 + "/permacodes/refresh";
    String SetAnonymousBlockState = BaseApiV1 + "/permacodes/setAnonymousLock";
    String IsPasswordEnabled = BaseApiV1 + "/permacodes/isPasswordEnabled";
    String DeleteSessionPassword = BaseApiV1 + "/permacodes/deleteSessionPassword";
    String SetSessionPassword = BaseApiV1 + "/permacodes/setSessionPassword";

}

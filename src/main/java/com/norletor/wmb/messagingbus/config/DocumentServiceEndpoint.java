/*
 * Describes one Document Service STOMP route as three path templates: where a client sends frames,
 * where replies arrive and where errors arrive. The four request constants share one error path
 * and differ in their send and reply paths. CHANGES builds an endpoint for one object id that has
 * only a reply path. Templates may hold %s markers, which the getParameterized methods fill from
 * per-path argument arrays set through the with methods; equals and hashCode cover both the
 * templates and the arguments.
 */
package com.norletor.wmb.messagingbus.config;

import java.util.Arrays;
import java.util.Objects;

/**
 * All possible endpoints for use in STOMPio message and subscription frames.
 */
public class DocumentServiceEndpoint {

    /**
     * Each request constant sends under /app and gets its reply under /user/reply with the same
     * suffix, e.g. /app/repository/sync replies on /user/reply/repository/sync; none holds a %s,
     * so the empty argument arrays format them unchanged.
     */
    public static final DocumentServiceEndpoint SYNC = new DocumentServiceEndpoint(
            "/app/repository/sync",
            "/user/reply/repository/sync",
            "/user/reply/error"
    );

    public static final DocumentServiceEndpoint SET = new DocumentServiceEndpoint(
            "/app/repository/set",
            "/user/reply/repository/set",
            "/user/reply/error"
    );

    public static final DocumentServiceEndpoint UPDATE = new DocumentServiceEndpoint(
            "/app/repository/update",
            "/user/reply/repository/update",
            "/user/reply/error"
    );

    public static final DocumentServiceEndpoint UNSET = new DocumentServiceEndpoint(
            "/app/repository/unset",
            "/user/reply/repository/unset",
            "/user/reply/error"
    );

    private final String destinationPath;
    private final String responsePath;
    private final String errorPath;
    
    /** 
     * These are dynamic paths that need to be formatted into the destinationPath, responsePath, or errorPath 
     * anchored by %s in the path string. When these endpoint specs are put into client messages, all the %s are
     * replaced with the parameters in order. 
     */
    private Object[] destinationPathParameters;
    private Object[] responsePathParameters;
    private Object[] errorPathParameters;

    /**
     * Every argument array starts empty, so a template without %s formats back to itself, while a
     * template with a %s and no arguments makes String.format throw
     * MissingFormatArgumentException.
     */
    DocumentServiceEndpoint(String destinationPath, String responsePath, String errorPath) {
        this.destinationPath = destinationPath;
        this.responsePath = responsePath;
        this.errorPath = errorPath;
        this.destinationPathParameters = new String[0];
        this.responsePathParameters = new String[0];
        this.errorPathParameters = new String[0];
    }
    
    /**
     * A null template gives null instead of a formatted string, which is how CHANGES reports that
     * it has no send path; arguments beyond the number of %s markers are ignored by String.format.
     */
    public String getParameterizedDestinationPath() {
        if (destinationPath == null) return null;
        return String.format(destinationPath, destinationPathParameters);
    }
    
    public String getParameterizedResponsePath() {
        if (responsePath == null) return null;
        return String.format(responsePath, responsePathParameters);
    }
    
    public String getParameterizedErrorPath() {
        if (errorPath == null) return null;
        return String.format(errorPath, errorPathParameters);
    }

    /**
     * Replaces the array on this instance and returns the same object for chaining; neither the
     * endpoint nor the array is copied, so later writes into the passed array show up in the
     * formatted path.
     */
    public DocumentServiceEndpoint withDestinationPathParameters(Object[] destinationPathParameters) {
        this.destinationPathParameters = destinationPathParameters;
        return this;
    }

    public DocumentServiceEndpoint withResponsePathParameters(Object[] responsePathParameters) {
        this.responsePathParameters = responsePathParameters;
        return this;
    }

    public DocumentServiceEndpoint withErrorPathParameters(Object[] errorPathParameters) {
        this.errorPathParameters = errorPathParameters;
        return this;
    }

    /**
     * Two endpoints are equal only when all three templates and all three argument arrays match
     * element by element; Arrays.equals ignores the runtime array type, so an empty String[]
     * equals an empty Object[].
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof DocumentServiceEndpoint)) return false;

        DocumentServiceEndpoint that = (DocumentServiceEndpoint)other;
        return Objects.equals(that.destinationPath, this.destinationPath) &&
                Objects.equals(that.responsePath, this.responsePath) &&
                Objects.equals(that.errorPath, this.errorPath) &&
                Arrays.equals(that.destinationPathParameters, this.destinationPathParameters) &&
                Arrays.equals(that.responsePathParameters, this.responsePathParameters) &&
                Arrays.equals(that.errorPathParameters, this.errorPathParameters);
    }

    @Override
    public int hashCode() {
        // Multiplies by 37 from a seed of 7 over the same six fields equals uses, so equal
        // endpoints hash alike; int arithmetic wraps, e.g. null templates with empty arrays (hash
        // 1 each) reach 17960086270, which wraps to 780217086.
        int hash = 7;

        hash = 37 * hash + Objects.hashCode(this.destinationPath);
        hash = 37 * hash + Objects.hashCode(this.responsePath);
        hash = 37 * hash + Objects.hashCode(this.errorPath);
        hash = 37 * hash + Arrays.hashCode(this.destinationPathParameters);
        hash = 37 * hash + Arrays.hashCode(this.responsePathParameters);
        hash = 37 * hash + Arrays.hashCode(this.errorPathParameters);
        
        return hash;
    }
    
    /**
     * Builds a new endpoint on each call, with only a reply template, so the destination and error
     * getters return null; objectId "abc" gives "/topic/documents/abc/changes", a % inside the id
     * is copied literally, and a null id becomes the text "null".
     */
    public static DocumentServiceEndpoint CHANGES(String objectId) {
        return new DocumentServiceEndpoint(
                null,
                "/topic/documents/%s/changes",
                null
        ).withResponsePathParameters(new String[] {
            objectId
        });
    }

}

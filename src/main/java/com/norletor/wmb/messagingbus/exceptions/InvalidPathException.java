/*
 * Unchecked exception outside the WmbException hierarchy; its message is Invalid path: followed by
 * the path, which getPath also returns.
 */
package com.norletor.wmb.messagingbus.exceptions;

public class InvalidPathException extends RuntimeException {

    private String path;

    public InvalidPathException(String path) {
        super(String.format("Invalid path: %s", path));
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}

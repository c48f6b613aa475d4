/*
 * Unchecked WmbException; for shard main and error denied, the message reads Failed to auth shard
 * 'main' with error denied.
 */
package com.norletor.wmb.messagingbus.exceptions;

public class ShardAuthenticationException extends WmbException {
    public ShardAuthenticationException(String databaseName, String error) {
        super("Failed to auth shard '" + databaseName + "' with error " + error);
    }
}

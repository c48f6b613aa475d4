/*
 * Unchecked WmbException with a fixed message saying the ShardService was not correctly
 * initialised.
 */
package com.norletor.wmb.messagingbus.exceptions;

public class ShardServiceNotInitialisedException extends WmbException {
    public ShardServiceNotInitialisedException() {
        super("The ShardService has not been correctly initialised");
    }
}

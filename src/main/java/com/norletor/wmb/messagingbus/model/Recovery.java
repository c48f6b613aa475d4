/*
 * State for a session recovery attempt: the session, a jdeferred Deferred to settle, a timeout, a
 * first-attempt flag and the pending scheduled task. The timeout, flag and future can change
 * between attempts, while the session and deferred stay fixed after construction.
 */
package com.norletor.wmb.messagingbus.model;

import com.norletor.wmb.messagingbus.session.WMBSession;

import java.util.concurrent.ScheduledFuture;

import org.jdeferred.Deferred;

public class Recovery {
    private long timeout;
    private boolean firstAttempt;
    private ScheduledFuture scheduledFuture;
    private WMBSession session;
    private Deferred deferred;

    public Recovery(long timeout, boolean firstAttempt, WMBSession session, Deferred deferred) {
        this.timeout = timeout;
        this.firstAttempt = firstAttempt;
        this.session = session;
        this.deferred = deferred;
    }

    /**
     * Cancels the pending task with interruption allowed and then clears the reference, so a
     * repeat call, or a call made before anything was scheduled, does nothing.
     */
    public void cancel() {
        if (scheduledFuture != null) {
            scheduledFuture.cancel(true);
            scheduledFuture = null;
        }
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public boolean isFirstAttempt() {
        return firstAttempt;
    }

    public void setFirstAttempt(boolean firstAttempt) {
        this.firstAttempt = firstAttempt;
    }

    public ScheduledFuture getScheduledFuture() {
        return scheduledFuture;
    }

    /**
     * Setting a new future does not cancel the previous one; call cancel first to stop it.
     */
    public void setScheduledFuture(ScheduledFuture scheduledFuture) {
        this.scheduledFuture = scheduledFuture;
    }

    public WMBSession getSession() {
        return session;
    }

    public Deferred getDeferred() {
        return deferred;
    }
}

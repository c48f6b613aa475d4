/*
 * Process-wide tracing switch: one shared instance holds an enabled flag and a token, and the
 * static trace helpers send every message through it to Logger.info. enableTracing stores the
 * token and disableTracing clears it. Each trace call builds a LogMessage from the current token,
 * the class, the method, the message text and the calling thread's id.
 */
package com.norletor.wmb.messagingbus.diagnostics;

import java.util.Locale;

public class Tracer {
    /**
     * A single instance is created when the class loads, and getInstance and every static helper
     * use it.
     */
    private static volatile Tracer tracer = new Tracer();

    private boolean enabled;
    private String token;

    private Tracer() {
    }

    public static Tracer getInstance() {
        return tracer;
    }

    public String enableTracing(String token) {
        if (token.equals("auto_trace_token")) {
            // The marker value is replaced by a random suffix from 0 to 9999999998; a
            // Math.random() of 0.5 gives 4999999999.5, which truncates to
            // WMBANDROIDSDK-4999999999.
            token = String.format(Locale.ENGLISH, "WMBANDROIDSDK-%d", (long) (Math.random() * (Math.pow(10, 10) - 1)));
        }
        this.token = token;
        enabled = true;
        return token;
    }

    public void disableTracing() {
        token = null;
        enabled = false;
    }

    public static void trace(String clazz, String method, String message) {
        tracer.traceInternal(clazz, method, message);
    }

    public static void tracePromiseSuccess(String clazz, String method, String message) {
        tracer.tracePromiseSuccessInternal(clazz, method, message);
    }

    public static void tracePromiseFail(String clazz, String method, String message) {
        tracer.tracePromiseFailInternal(clazz, method, message);
    }

    public static void traceException(String clazz, String method, Exception ex) {
        tracer.traceExceptionInternal(clazz, method, ex);
    }

    private void traceInternal(String clazz, String method, String message) {
        // The thread id becomes a plain decimal string, and enabled is passed along rather than
        // checked, so a LogMessage is built even while tracing is off.
        Logger.info(new LogMessage(
                this.token,
                clazz,
                method,
                message,
                String.format(Locale.ENGLISH, "%d", Thread.currentThread().getId())),
                enabled);
    }

    private void tracePromiseSuccessInternal(String clazz, String method, String message) {
        traceInternal(clazz, method, "[Promise.Success] " + message);
    }

    private void tracePromiseFailInternal(String clazz, String method, String message) {
        traceInternal(clazz, method, "[Promise.Fail] " + message);
    }

    private void traceExceptionInternal(String clazz, String method, Exception ex) {
        // A null exception message concatenates as the text null.
        traceInternal(clazz, method, "[Exception] " + ex.getMessage());
    }
}

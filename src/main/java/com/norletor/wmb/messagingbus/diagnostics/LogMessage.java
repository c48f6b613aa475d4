package com.norletor.wmb.messagingbus.diagnostics;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Value holder for a log message and its metadata.
 */
public class LogMessage {

  private String traceToken;
  private String module;
  private String method;
  private String message;
  private String threadId;
  private String environment;
  private String source;

  /**
   * Create an instance of a LogMessage.
   */
  public LogMessage(String traceToken, String module, String method,
      String message, String threadId) {
    this.traceToken = traceToken;
    this.module = module;
    this.method = method;
    this.message = message;
    this.threadId = threadId;
    // Every message reports the same fixed source, and it appears only in the map form, never in
    // the local log string.
    this.source = "androidclient";
  }

  public String getTraceToken() {
    return traceToken;
  }

  public String getModule() {
    return module;
  }

  public String getMethod() {
    return method;
  }

  public String getMessage() {
    return message;
  }

  public String getThreadId() {
    return threadId;
  }

  public String getEnvironment() {
    return environment;
  }

  public void setEnvironment(String environment) {
    this.environment = environment;
  }

  /**
   * Build a log string from this log message.
   *
   * @return A String representation of the Log message.
   */
  public String buildLogMessage() {
    // An empty trace token counts as absent here, so the message falls back to the LOG form
    // without a token.
    if (traceToken != null && !traceToken.isEmpty()) {
      return String.format(Locale.ENGLISH, "TRACE [%s %s %s::%s] %s",
          traceToken, threadId, module, method, message);
    }

    return String.format(Locale.ENGLISH, "LOG [%s %s::%s] %s",
        threadId, module, method, message);
  }

  /**
   * Create a Map representation of the log message.
   */
  public Map<String, String> getAsMap() {
    Map<String, String> map = new HashMap<String, String>();
    // Only a null token is left out of the map, so an empty token is still sent. Other fields are
    // added even when null.
    if (traceToken != null) {
      map.put("traceToken", traceToken);
    }
    map.put("module", module);
    map.put("method", method);
    map.put("message", message);
    map.put("threadId", threadId);
    map.put("APPLICATION_ENVIRONMENT", environment);
    map.put("source", source);

    return map;
  }
}

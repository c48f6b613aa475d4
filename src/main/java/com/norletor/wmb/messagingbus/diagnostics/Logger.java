package com.norletor.wmb.messagingbus.diagnostics;

import android.content.Context;
import android.util.Log;

import com.norletor.wmb.messagingbus.util.EnvironmentUtility;

/** Facade for both local and remote logging. */
public class Logger {

  private static String environment;

  private Logger() {
    // never called because Logger is static
  }

  /**
   * Initialise the Logger.
   *
   * <p>Extracts the environment from the base url and initialises the {@link BatchLogger}.
   */
  public static void initialise(Context context, String urlBase) {
    // The environment is shared by every log call. Until initialise runs, messages carry a null
    // environment.
    environment = EnvironmentUtility.extractEnvironment(urlBase);

    // Server uploads are batched, configured with a count of 20 and an interval of 30 seconds.
    BatchLogger.with(context)
        .url(urlBase)
        .uploadIntervalLogCount(20)
        .uploadIntervalSecs(30)
        .init();
  }

  /**
   * Log a debug message.
   *
   * @param logMessage the message to log.
   * @param logToServer whether to POST this message to the server or not.
   */
  public static void debug(LogMessage logMessage, boolean logToServer) {
    // This changes the caller's LogMessage. It must run before getAsMap so that the server payload
    // includes the environment.
    logMessage.setEnvironment(environment);
    Log.d(logMessage.getModule(), logMessage.buildLogMessage());

    // The local log line is always written. The server copy is sent only when asked for.
    if (logToServer) {
      BatchLogger.d(logMessage.getAsMap());
    }
  }

  /**
   * Log an info message.
   *
   * @param logMessage the message to log.
   * @param logToServer whether to POST this message to the server or not.
   */
  public static void info(LogMessage logMessage, boolean logToServer) {
    logMessage.setEnvironment(environment);
    Log.i(logMessage.getModule(), logMessage.buildLogMessage());

    if (logToServer) {
      BatchLogger.i(logMessage.getAsMap());
    }
  }

  /**
   * Log a warn message.
   *
   * @param logMessage the message to log.
   * @param logToServer whether to POST this message to the server or not.
   */
  public static void warn(LogMessage logMessage, boolean logToServer) {
    logMessage.setEnvironment(environment);
    Log.w(logMessage.getModule(), logMessage.buildLogMessage());

    if (logToServer) {
      BatchLogger.w(logMessage.getAsMap());
    }
  }

  /**
   * Log an error message.
   *
   * @param logMessage the message to log.
   * @param logToServer whether to POST this message to the server or not.
   */
  public static void error(LogMessage logMessage, boolean logToServer) {
    logMessage.setEnvironment(environment);
    Log.e(logMessage.getModule(), logMessage.buildLogMessage());

    if (logToServer) {
      BatchLogger.e(logMessage.getAsMap());
    }
  }
}

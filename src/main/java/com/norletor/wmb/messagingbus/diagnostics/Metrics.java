package com.norletor.wmb.messagingbus.diagnostics;

import com.norletor.wmb.messagingbus.exceptions.NotInitialisedException;
import com.norletor.wmb.messagingbus.model.Metric;
import com.norletor.wmb.messagingbus.util.EnvironmentUtility;
import com.norletor.wmb.messagingbus.util.IWebLog;
import com.norletor.wmb.messagingbus.util.JsonUtility;
import com.norletor.wmb.messagingbus.util.WebRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

/**
 * Log metrics to a remote http endpoint.
 */
public class Metrics {

  private static volatile Metrics instance;

  private String endpoint;
  private final ConcurrentLinkedQueue<Metric> metrics;
  private IWebLog webLog;
  private final ScheduledExecutorService executor;

  /**
   * Each instance owns a five-thread pool and a repeating flush, so create lets only the first
   * call build one.
   */
  private Metrics(String wmbDomain, IWebLog webLog) {
    this.webLog = webLog;
    this.metrics = new ConcurrentLinkedQueue<>();
    executor = Executors.newScheduledThreadPool(5);

    // The environment name chosen from the domain picks the endpoint, and any unmatched name goes
    // to the local endpoint. A null name would throw NullPointerException from the string switch.
    switch (EnvironmentUtility.extractEnvironment(wmbDomain)) {
      case "dev":
        endpoint = "https://metrics.analytics-host.example/v2/event/dev";
        break;
      case "dev-eu":
        endpoint = "https://metrics-eu.analytics-host.example/v2/event/dev";
        break;
      case "uat":
        endpoint = "https://metrics.analytics-host.example/v2/event/uat";
        break;
      case "uat-eu":
        endpoint = "https://metrics-eu.analytics-host.example/v2/event/uat";
        break;
      case "preprod":
        endpoint = "https://metrics.analytics-host.example/v2/event/preprod";
        break;
      case "preprod-eu":
        endpoint = "https://metrics-eu.analytics-host.example/v2/event/preprod";
        break;
      case "prod":
        endpoint = "https://metrics.analytics-host.example/v2/event/prod";
        break;
      case "prod-eu":
        endpoint = "https://metrics-eu.analytics-host.example/v2/event/prod";
        break;
      default:
        endpoint = "https://metrics.analytics-host.example/v2/event/local";
        break;
    }

    // The first timed flush runs 20 seconds after creation and then every 20 seconds, alongside
    // any flushes triggered by count.
    executor.scheduleAtFixedRate(new Runnable() {
      @Override
      public void run() {
        submitMetrics();
      }
    }, 20, 20, TimeUnit.SECONDS);
  }

  /**
   * Create the singleton Metrics instance.
   *
   * @param urlBase The domain of the wmb server.
   * @param webLog IWebLog to enable logging.
   */
  public static void create(String urlBase, IWebLog webLog) {
    // Only the first call builds the instance. Later calls are ignored, even with a different
    // urlBase or webLog.
    if (instance == null) {
      synchronized (Metrics.class) {
        if (instance == null) {
          instance = new Metrics(urlBase, webLog);
        }
      }
    }
  }

  /**
   * Record a count metric.
   *
   * @param action The high level category under which the metric will appear.
   * @param category The second level category - to narrow things down.
   * @param name The specific metric within the action/category.
   */
  public static void count(String action, String category, String name) {
    Metrics.getInstance().countInternal(action, category, name);
  }

  /**
   * Record a timed metric.
   *
   * @param action The high level category under which the metric will appear.
   * @param category The second level category - to narrow things down.
   * @param name The specific metric within the action/category.
   * @param start The system time at the start of the event being timed.
   */
  public static void time(String action, String category, String name, long start) {
    Metrics.getInstance().timeInternal(action, category, name, start);
  }

  /**
   * count and time throw NotInitialisedException until create has been called.
   */
  private static Metrics getInstance() {
    if (instance == null) {
      throw new NotInitialisedException("Metrics");
    }

    return instance;
  }

  private void countInternal(String action, String category, String name) {
    Metric metric = new Metric(action, category, name, "occurrence", 1L);
    metrics.add(metric);

    // Once 20 metrics are queued, every further add queues another flush. Flushes that find the
    // queue empty send nothing.
    if (metrics.size() >= 20) {
      executor.execute(new Runnable() {
        @Override
        public void run() {
          submitMetrics();
        }
      });
    }
  }

  private void timeInternal(String action, String category, String name, long start) {
    // start must come from System.currentTimeMillis. For example, start 1000 and now 1250 give a
    // duration of 250 ms.
    long duration = System.currentTimeMillis() - start;
    Metric metric = new Metric(action, category, name, "duration", duration);
    metrics.add(metric);

    if (metrics.size() >= 20) {
      executor.execute(new Runnable() {
        @Override
        public void run() {
          submitMetrics();
        }
      });
    }
  }

  private void submitMetrics() {
    if (metrics.size() > 0) {
      String bodyStr;
      // Serialising and clearing under one lock keeps two flushes from sending the same queued
      // metrics.
      synchronized (metrics) {
        List<Metric> drained = new ArrayList<>();
        Metric next;
        while ((next = metrics.poll()) != null) {
          drained.add(next);
        }
        bodyStr = JsonUtility.serialize(drained.toArray(new Metric[drained.size()]));
      }

      // The queue is already cleared here, so the outcome of the post is only traced and failed
      // metrics are not queued again.
      WebRequest.initNew(webLog)
          .postJson(endpoint, new WebRequest.Headers(), new WebRequest.QueryParams(), bodyStr)
          .then(new DoneCallback() {
            @Override
            public void onDone(Object result) {
              Tracer.tracePromiseSuccess("Metrics", "submitMetrics", "Successfully logged metrics");
            }
          }).fail(new FailCallback() {
            @Override
            public void onFail(Object result) {
              Tracer.tracePromiseSuccess("Metrics", "submitMetrics", "Failed to log metrics");
            }
          });
    }
  }
}

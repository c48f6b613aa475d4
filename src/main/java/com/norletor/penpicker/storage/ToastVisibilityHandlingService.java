/*
 * Shows and hides per-tool toasts by sending local broadcasts, driven by start requests that carry
 * a show/hide flag and the tool's extras. Each request is handed to a one-thread executor, which
 * keeps at most one scheduled dismiss per tool id in a map. A show request announces the toast
 * only when no dismiss is pending for that tool, then schedules a dismiss after the delay. A hide
 * request cancels a pending dismiss and announces an immediate dismiss. The request handlers and
 * the dismiss tasks all run on that single thread, so the map and lastStartId are never touched
 * concurrently, and the service stops itself once the map is empty.
 */
package com.norletor.penpicker.storage;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norletor.boardtoolid.ToolID;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ToastVisibilityHandlingService extends Service {
    private static final String TAG = "ToastVisibilityHandlingService";

    /**
     * Each show for a tool restarts the full delay, so the dismiss fires this many seconds after
     * the last show, not the first.
     */
    static final int TOASTS_DELAY_SEC = 3;

    /**
     * Read with default false, so a request without this extra is handled as a hide request.
     */
    static final String IN_EXTRA_SHOULD_SHOW_TOAST = "should_show_toast";

    static final String OUT_EXTRA_INK_TYPE = "ink_type";
    static final String OUT_EXTRA_COLOR = "color";
    static final String OUT_EXTRA_THICKNESS = "thickness";

    /**
     * Sent only when a tool has no pending dismiss, so repeated shows announce the toast once.
     */
    static final String ACTION_SHOW_TOAST = "com.norletor.toast_shown";
    static final String ACTION_DISMISS_TOAST_AFTER_DELAY = "com.norletor.toast_dismiss_delay";
    static final String ACTION_DISMISS_TOAST_ON_REQUEST = "com.norletor.toast_dismiss_force";

    private LocalBroadcastManager localBroadcastManager;

    // Single worker thread; the pending dismiss map is only touched from it
    private ScheduledExecutorService executor;
    /**
     * A tool has an entry only while its dismiss is scheduled and has not yet run or been
     * cancelled.
     */
    private Map<ToolID, ScheduledFuture> toastDismissRunnables;
    // Start id of the latest request handled on the worker thread
    private int lastStartId;


    @Override
    public void onCreate() {
        super.onCreate();

        // One thread makes the scheduled dismiss tasks and the request handlers run one after
        // another, which is what lets the map go without locking.
        executor = Executors.newScheduledThreadPool(1);
        toastDismissRunnables = new HashMap<>();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    static void start(Context context, Intent upDownIntent, boolean shouldShow) {
        final Intent serviceIntent = new Intent(context, ToastVisibilityHandlingService.class);
        serviceIntent.putExtra(IN_EXTRA_SHOULD_SHOW_TOAST, shouldShow);
        // Added after the flag, so the tool extras that getToolID reads travel with the request.
        serviceIntent.putExtras(upDownIntent);
        context.startService(serviceIntent);
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Drops dismisses that have not run yet, so no dismiss broadcast goes out after the
        // service is destroyed.
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                lastStartId = startId;
                ToolID toolID = ToolBroadcastReceiver.getToolID(intent);
                boolean shouldShowToast = intent.getBooleanExtra(IN_EXTRA_SHOULD_SHOW_TOAST, false);

                if (shouldShowToast) {
                    scheduleDismiss(toolID, intent, startId);
                } else {
                    cancelReset(toolID, intent, startId);
                }
            }
        });

        // If the process dies before stopSelf has covered this start id, the system delivers the
        // same intent again.
        return START_REDELIVER_INTENT;
    }

    private void scheduleDismiss(final ToolID toolID, final Intent parentIntent, final int startId) {
        ScheduledFuture runningDismissToast = toastDismissRunnables.get(toolID);

        if (runningDismissToast != null) {
            // Only the timer is reset and no new show broadcast is sent. For example, shows at 0 s
            // and 2 s give a single dismiss at 5 s.
            runningDismissToast.cancel(false);
        } else {
            Intent showToastIntent = new Intent(ACTION_SHOW_TOAST);
            showToastIntent.putExtras(parentIntent.getExtras());

            localBroadcastManager.sendBroadcast(showToastIntent);
        }

        toastDismissRunnables.put(toolID, executor.schedule(new Runnable() {
            @Override
            public void run() {
                // Removed before the emptiness check below, so the service can stop after the last
                // tool's toast is gone.
                toastDismissRunnables.remove(toolID);
                Intent dismissToastIntent = new Intent(ACTION_DISMISS_TOAST_AFTER_DELAY);
                dismissToastIntent.putExtras(parentIntent);

                localBroadcastManager.sendBroadcast(dismissToastIntent);

                // Stops the service only if no dismiss is pending and no newer start request has arrived.
                if (toastDismissRunnables.isEmpty()) {
                    ToastVisibilityHandlingService.this.stopSelf(lastStartId);
                }
            }
        }, TOASTS_DELAY_SEC, TimeUnit.SECONDS));
    }

    /**
     * A hide for a tool with no pending dismiss sends nothing, but it can still stop the service.
     */
    private void cancelReset(ToolID toolID, Intent intent, int startId) {
        ScheduledFuture runningDismissToast = toastDismissRunnables.get(toolID);

        if (runningDismissToast != null) {
            runningDismissToast.cancel(false);
            toastDismissRunnables.remove(toolID);

            Intent dismissToastIntent = new Intent(ACTION_DISMISS_TOAST_ON_REQUEST);
            dismissToastIntent.putExtras(intent);

            localBroadcastManager.sendBroadcast(dismissToastIntent);
        }

        if (toastDismissRunnables.size() == 0) {
            // stopSelf(startId) has no effect if a newer start request has arrived since.
            stopSelf(startId);
        }
    }
}

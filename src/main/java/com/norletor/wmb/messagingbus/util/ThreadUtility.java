/*
 * Posts a runnable to the main looper's queue, so it runs later on Android's main thread.
 */
package com.norletor.wmb.messagingbus.util;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtility {
	private ThreadUtility() {
	}

	public static void runOnMainThread(Runnable action) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(action);
	}
}

/*
 * Adds and removes views as windows of one fixed type, using a WindowManager from a window context
 * made for that type. A synchronized set records the added views, so add and remove act once per
 * view and removeAll knows what to take down. Window calls made on the given looper's thread run
 * at once. Calls from other threads are posted to a Handler on that looper and run there in
 * posting order.
 */
package com.norletor.iq;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class Overlay {
    private final Set<View> mAddedViews = new HashSet<>();
    private final Handler mHandler;
    private final Looper mLooper;
    private final int mWindowType;
    private final WindowManager mWindowManager;

    /**
     * Uses the calling thread's looper; requireNonNull throws NullPointerException if that thread
     * has none.
     */
    public Overlay(Context context, int type) {
        this(context, type, Objects.requireNonNull(Looper.myLooper()));
    }

    public Overlay(Context context, int type, Looper looper) {
        // Construction fails with RuntimeException unless the app holds INTERNAL_SYSTEM_WINDOW.
        if (context.checkSelfPermission("android.permission.INTERNAL_SYSTEM_WINDOW") != PackageManager.PERMISSION_GRANTED) {
            throw new RuntimeException("Calling app should grant android.permission.INTERNAL_SYSTEM_WINDOW in order to use Overlay");
        }
        mLooper = looper;
        mHandler = new Handler(mLooper);
        mWindowManager = Objects.requireNonNull(
                context.createWindowContext(type, null /* options */).getSystemService(WindowManager.class));
        mWindowType = type;
    }

    /**
     * Adds the {@code view} once; further calls with the same view are ignored until it is removed.
     */
    public void add(View view, WindowManager.LayoutParams lp) {
        synchronized (mAddedViews) {
            // The view is recorded before the window call is made or posted, so a second add of
            // the same view returns here even if the first add has not run yet.
            if (!mAddedViews.add(view)) {
                return;
            }
        }
        if (isRunningOnMainThread()) {
            addViewInternal(view, lp);
        } else {
            mHandler.post(() -> addViewInternal(view, lp));
        }
    }

    public void remove(View view) {
        synchronized (mAddedViews) {
            // A view that was never added, or was already removed, returns here with no window
            // call.
            if (!mAddedViews.remove(view)) {
                return;
            }
        }
        if (isRunningOnMainThread()) {
            mWindowManager.removeViewImmediate(view);
        } else {
            mHandler.post(() -> mWindowManager.removeViewImmediate(view));
        }
    }

    private boolean isRunningOnMainThread() {
        // True when the caller is on the constructor's looper thread, whichever thread that is.
        return mLooper.isCurrentThread();
    }

    private void addViewInternal(View view, WindowManager.LayoutParams lp) {
        // The caller's lp.type is overwritten, so every view gets the type the window context was
        // created for.
        lp.type = mWindowType;
        mWindowManager.addView(view, lp);
    }

    public void removeAll() {
        View[] views;
        synchronized (mAddedViews) {
            // Takes a snapshot and clears the set under the lock, then makes the window calls
            // outside it; with an empty set the loop does nothing.
            views = mAddedViews.toArray(new View[]{});
            mAddedViews.clear();
        }
        if (isRunningOnMainThread()) {
            for (var view : views) {
                mWindowManager.removeViewImmediate(view);
            }
        } else {
            mHandler.post(() -> {
                for (var view : views) {
                    mWindowManager.removeViewImmediate(view);
                }
            });
        }
    }
}

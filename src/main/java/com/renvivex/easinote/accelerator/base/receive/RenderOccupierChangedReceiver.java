/*
 * Forwards the package name and enabled flag of each render-occupier broadcast to one listener;
 * registerMe creates and registers a receiver in one step and unregister reverses it.
 */
package com.renvivex.easinote.accelerator.base.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renvivex.easinote.accelerator.base.listener.IOnRenderOccupierChanged;

/** Hears which app takes or releases the accelerated rendering, as CvtRenderAcceleratorManager announces it. */
public class RenderOccupierChangedReceiver extends BroadcastReceiver {
    private static final String ACTION = "com.renvivex.easinote.accelerator.base.RENDER_OCCUPIER_CHANGED";
    private final IOnRenderOccupierChanged mListener;

    private RenderOccupierChangedReceiver(IOnRenderOccupierChanged listener) {
        mListener = listener;
    }

    /**
     * Callers must keep the returned receiver, because unregister needs that same instance.
     */
    public static RenderOccupierChangedReceiver registerMe(Context context, IOnRenderOccupierChanged listener) {
        RenderOccupierChangedReceiver receiver = new RenderOccupierChangedReceiver(listener);
        context.registerReceiver(receiver, new IntentFilter(ACTION));
        return receiver;
    }

    public static void unregister(Context context, RenderOccupierChangedReceiver receiver) {
        // A null context or receiver is ignored; unregistering a receiver that is not registered
        // still throws IllegalArgumentException from Android.
        if (context != null && receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing render_package extra reaches the listener as null, and a missing render_enable
        // extra as false.
        mListener.onRenderOccupierChanged(intent.getStringExtra("render_package"), intent.getBooleanExtra("render_enable", false));
    }
}

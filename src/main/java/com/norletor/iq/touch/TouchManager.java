/*
 * Binds to a remote touch service, exposes its requests as CompletableFuture results and relays
 * its callbacks to local listeners. connectToService caches one future under mLock.
 * onServiceConnected turns the user-service binder into the touch service, registers the four
 * callback stubs through initWithService and completes that future. Each request method chains its
 * binder call onto the future with thenApply or thenAccept. Binder callbacks arrive in anonymous
 * stubs that convert service types and fan out over copy-on-write listener lists. A
 * RemoteException in a request clears the cached future so the next request binds again, while
 * close unregisters the stubs, fails the cached future, unbinds and empties the listener lists.
 */
package com.norletor.iq.touch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.norletor.iq.Input;
import com.norletor.iq.touch.i.IPenConfigurationListener;
import com.norletor.iq.touch.i.IPenLockStatusListener;
import com.norletor.iq.touch.i.IPenTrayEventListener;
import com.norletor.iq.touch.i.IToolStatusEventListener;
import com.norletor.iq.touch.i.ITouchService;
import com.norletor.iq.touch.i.ITouchUserService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinPool;

/**
 * Client for the iQ touch service. Binds to the service and relays its
 * pen tray, tool status, pen lock and pen configuration events to registered listeners.
 */

public class TouchManager implements AutoCloseable
{
    private static final String TAG = "iq-touch";

    /**
     * Flattened component name. connectToService parses it with ComponentName.unflattenFromString,
     * where the part before the slash is the package and a class starting with a dot is relative
     * to that package.
     */
    public static final String SERVICE_NAME = "com.norletor.iq.touch.service/.TouchUserService";
    public static final String ACCESS_SECURE_TOUCH_API = "com.norletor.iq.touch.ACCESS_SECURE_TOUCH_API";

    public interface PenTrayEventListener
    {
        /**
         * Receives the five values exactly as the service stub was given them, with no conversion.
         */
        void onPenTrayEvent(int trayEvent, int trayId, int penSlot, boolean pressed,
                            int pressure);
    }

    public interface ToolStatusEventListener
    {
        /**
         * The stub passes its toolName and toolStatus binder arguments into the second and third
         * positions here, in that order.
         */
        void onToolStatusEvent(final String toolId, final String stoolStatus,
                final String stoolType, final int toolType, final int penSlot, final boolean pressed);
    }

    public interface PenLockEventListener
    {
        void onPenLockEvent(int mode, boolean lock, int state);
    }

    public interface PenConfigurationEventListener
    { 
        /**
         * The stub builds penConfig as a fresh list of wrappers for each callback. Every
         * registered listener gets that same list and the same objects, so a listener that changes
         * them affects the listeners called after it.
         */
        void onPenConfigObtained(int serial, List<PenConfiguration> penConfig, PenConfiguration quickPenConfig, PenConfiguration eraserConfig);

        /**
         * Receives the stub's first binder argument as the slot, together with a wrapper built
         * from the configuration the service sent.
         */
        void onToolSlotChanged(int slot, PenConfiguration cfg);
    }

    /**
     * Used for bindService, unbindService and the main-thread executor, so it must stay valid for
     * as long as this manager is open.
     */
    private Context mContext;
    /**
     * Created lazily by connectToService and set to null only in close. Connection callbacks
     * compare themselves with it under mLock, so a connection that close has detached ignores late
     * events.
     */
    private MyServiceConnection mConnection;
    /**
     * Refreshed from the service by initWithService on every connect.
     */
    private boolean mbDebugToolID = false;

    /**
     * Dispatch iterates these copy-on-write lists directly. Listeners may be registered or
     * unregistered from any thread, including from inside a callback.
     */
    private List<PenTrayEventListener> mPenTrayListernersList;
    private List<ToolStatusEventListener> mToolStatusListenersList;
    private List<PenLockEventListener> mPenLockListenerList;
    private List<PenConfigurationEventListener> mPenConfigListenerList;

    /**
     * Created once in the constructor so that close unregisters the same binder objects that
     * initWithService registered; a new stub instance would not match the registered one.
     */
    private IPenTrayEventListener.Stub mPenTrayListener;
    private IToolStatusEventListener.Stub mToolStatusListener;
    private IPenLockStatusListener.Stub mPenLockEventListener;
    private IPenConfigurationListener.Stub mPenConfigEventListener;

    public TouchManager(Context context)
    {
        mPenTrayListernersList = new CopyOnWriteArrayList<PenTrayEventListener>();
        mToolStatusListenersList = new CopyOnWriteArrayList<ToolStatusEventListener>();
        mPenLockListenerList = new CopyOnWriteArrayList<PenLockEventListener>();
        mPenConfigListenerList = new CopyOnWriteArrayList<PenConfigurationEventListener>();
        
        // Forwards straight to the private dispatch method. It runs on whichever thread delivers
        // the binder call.
        mPenTrayListener = new IPenTrayEventListener.Stub()
        {
            @Override public void onPenTrayEvent(int trayEvent, int trayId, int penSlot, boolean pressed, int pressure) throws RemoteException
            {
                TouchManager.this.onPenTrayEvent(trayEvent, trayId, penSlot, pressed, pressure);
            }
        };

        mToolStatusListener = new IToolStatusEventListener.Stub()
        {
            @Override public void onToolStatusEvent(String toolId, String toolName, String toolStatus, int toolType, int penSlot, boolean pressed)
            {
                TouchManager.this.onToolStatusEvent(toolId, toolName, toolStatus, toolType, penSlot, pressed);
            }
        };

        mPenLockEventListener = new IPenLockStatusListener.Stub()
        {
            @Override public void onPenLockEvent(int mode, boolean lock, int state)
            {
                TouchManager.this.onPenLockEvent(mode, lock, state);
            }
        };

        mPenConfigEventListener = new IPenConfigurationListener.Stub()
        {
            // Converts the service array and the two single configurations into local
            // PenConfiguration wrappers before dispatch, so listeners receive the local type.
            @Override public void onPenConfigObtained(int Serial, com.norletor.iq.touch.i.PenConfiguration[] servicePenConfig, com.norletor.iq.touch.i.PenConfiguration serviceQuickPenConfig, com.norletor.iq.touch.i.PenConfiguration serviceEraserConfig) throws RemoteException
            {
                List<PenConfiguration> penConfig = new ArrayList<PenConfiguration>();
                // Keeps the service order, so index i of the list wraps element i of the array; an
                // empty array gives an empty list.
                for (com.norletor.iq.touch.i.PenConfiguration pen: servicePenConfig) {
                    penConfig.add(new PenConfiguration(pen));
                }
                PenConfiguration quickPenConfig = new PenConfiguration(serviceQuickPenConfig);
                PenConfiguration eraserConfig = new PenConfiguration(serviceEraserConfig);
                TouchManager.this.onPenConfigObtained(Serial, penConfig, quickPenConfig, eraserConfig);
            }

            // Wraps the one configuration the service sends for this slot change and forwards it,
            // with the first argument as the slot.
            @Override public void onToolSlotChanged(int serial, com.norletor.iq.touch.i.PenConfiguration serviceEraserConfig)
            { 
                PenConfiguration penConfig = new PenConfiguration(serviceEraserConfig);
                TouchManager.this.onToolSlotChanged(serial, penConfig);
            }
        };

        mContext = context;
    }

    /**
     * Executor backed by the context's main looper. Callers can pass it to the async stage methods
     * of the returned futures to run follow-up work on the main thread.
     */
    public Executor uiThread()
    {
        return mContext.getMainExecutor();
    }

    /**
     * Passed to bindService in connectToService, so onServiceConnected and onServiceDisconnected
     * run on common-pool threads and not on the main thread.
     */
    public Executor backgroundThread()
    {
        return ForkJoinPool.commonPool();
    }

    /**
     * Guarded by mLock. Null when there is no connection or after a failure, incomplete while a
     * bind is pending, and complete once the service is ready.
     */
    private CompletableFuture<ITouchService> mService;
    /**
     * Shared by request threads, the connection callbacks on pool threads, and close.
     */
    private final Object mLock = new Object();

    /**
     * Returns the cached future or starts a new bind. When bindService accepts the request, an
     * incomplete future is cached for onServiceConnected to complete. When it refuses, an already
     * failed future is returned without being cached, so the next call tries again.
     */
    private CompletableFuture<ITouchService> connectToService()
    {
        synchronized(mLock)
        {
            // The connection object is reused for every rebind until close discards it.
            if (mConnection == null)
            {
                mConnection = new MyServiceConnection();
            }

            if (mService == null)
            {
                final CompletableFuture<ITouchService> service = new CompletableFuture<ITouchService>();
                Log.i(TAG, "will bind to service: " + SERVICE_NAME);
                // BIND_AUTO_CREATE starts the service if needed. A true result only means the
                // request was accepted; the service connects later through mConnection.
                if (mContext.bindService(new Intent().setComponent(ComponentName.unflattenFromString(SERVICE_NAME)),
                    Context.BIND_AUTO_CREATE, backgroundThread(), mConnection))
                {
                    mService = service;
                }
                else
                {
                    service.completeExceptionally(new RemoteException("Unable to bind to service: " + SERVICE_NAME));
                    return service;
                }
            }
            // Concurrent callers all get this same future, so a single pending bind serves them
            // all.
            return mService;
        }
    }

    public CompletableFuture<TouchManager> open()
    {
        // Completes with this manager when the cached service future completes, and fails with the
        // same cause when it fails.
        return connectToService().thenApply(s -> this);
    }

    /**
     * Order matters: unregister the stubs while the service can still be reached, fail the cached
     * future so waiting callers stop, unbind after leaving the lock, and finally empty the local
     * listener lists.
     */
    @Override public void close()
    {
        MyServiceConnection connectionToKill;
        boolean bindPending;
        synchronized(mLock)
        {
            // Captured before the future is failed below, because completeExceptionally makes
            // isDone true and the pending state would be lost.
            bindPending = mService != null && !mService.isDone();
            if (mService != null)
            {
                // getNow(null) returns the service once the future has completed normally, and
                // null while it is still pending, in which case there is nothing registered to
                // remove.
                ITouchService service = mService.getNow(null);
                if (service != null)
                {
                    // Each unregister call has its own try, so a failure on one still lets the
                    // remaining ones run.
                    try
                    {
                        service.unregisterPenTrayEventListener(mPenTrayListener);
                    }
                    catch (Exception e) 
                    {
                        Log.e(TAG, "Caught exception registering pen tray listener", e);
                    }
                    try
                    {
                        service.unregisterToolStatusEventListener(mToolStatusListener);
                    }
                    catch (Exception e) 
                    {
                        Log.e(TAG, "Caught exception registering tool status listener", e);
                    }
                    try
                    {
                        service.unregisterPenLockEventListener(mPenLockEventListener);
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, "Caught exception registering tool status listener", e);
                    }
                    try
                    {
                        service.unregisterPenConfigEventListener(mPenConfigEventListener);
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, "Caught exception registering pen config listener", e);
                    }
                }
                // Callers still waiting on a pending bind fail with this exception. On a future
                // that has already completed it has no effect.
                mService.completeExceptionally(new RemoteException("Service connection closed"));
            }
            mService = null;
            // The connection is detached under the lock and unbound after the lock is released.
            connectionToKill = mConnection;
            mConnection = null;
        }

        if (connectionToKill != null)
        {
            // mIsBound is true only after initWithService succeeded. Unbinding also happens
            // while a bind is still pending; otherwise it is skipped.
            if (connectionToKill.mIsBound || bindPending)
            {
                try
                {
                    mContext.unbindService(connectionToKill);
                }
                catch (IllegalArgumentException e)
                {
                    // Ignore if we unbind one too many times.
                    Log.w(TAG, "Caught IllegalArgumentException. Is service registered? " + connectionToKill.mIsBound);
                }
            }
            else
            {
                Log.i(TAG, "Service is not registered");
            }
        }

        // Local listeners are dropped even if unbinding failed. After open is called again,
        // listeners must be registered anew to receive events.
        mPenTrayListernersList.clear();
        mToolStatusListenersList.clear();
        mPenLockListenerList.clear();
        mPenConfigListenerList.clear();
    }

    /**
     * Handles bind results for one bindService call. mIsBound records whether initWithService
     * succeeded for this connection.
     */
    private class MyServiceConnection implements ServiceConnection
    {
        protected boolean mIsBound = false;

        /**
         * On success the cached future completes with the touch service and the method returns. A
         * null binder, a RemoteException or a failed registration falls through to the cleanup
         * block below.
         */
        @Override public void onServiceConnected(ComponentName name, IBinder service)
        {
            Log.i(TAG, "onServiceConnected");

            try
            {
                // The user service hands out the touch service binder
                final ITouchUserService touchUserService = ITouchUserService.Stub.asInterface(service);

                if (touchUserService != null)
                {
                    // getService is itself a binder call, so it can throw RemoteException, which
                    // the catch below handles.
                    final ITouchService touchService = ITouchService.Stub.asInterface(touchUserService.getService());
                    if (touchService != null)
                    {
                        synchronized (mLock)
                        {
                            // A connection that close has already detached skips all of this, so a
                            // late connect cannot revive a closed manager.
                            if (this == mConnection)
                            {
                                // mService is null here when a disconnect or a request failure
                                // cleared it while this connection stayed bound, for example when
                                // the system reconnects after onServiceDisconnected. The new
                                // completed future lets later requests reuse this service.
                                if (mService == null)
                                {
                                    mService = CompletableFuture.completedFuture(touchService);
                                }

                                // Runs while mLock is held, so close cannot unregister or unbind
                                // in the middle of registration.
                                Exception e = initWithService(touchService);
                                if (e == null)
                                {
                                    mIsBound = true;
                                    // Dependent stages already attached to a pending future run on
                                    // this pool thread during this call, while mLock is still
                                    // held.
                                    mService.complete(touchService);
                                    return;
                                } 
                                else
                                {
                                    mIsBound = false;
                                    // The failed future stays cached until the cleanup block below
                                    // clears it and unbinds.
                                    mService.completeExceptionally(e);
                                }
                            }
                        }
                    }
                }
            }
            catch (RemoteException e)
            {
                // Only logged. The cleanup block below then fails the future if this connection is
                // still current.
                Log.e(TAG, "service binder already died", e);
            }

            synchronized (mLock)
            {
                // Also reached after initWithService fails. completeExceptionally then has no
                // effect because the future already holds that exception, but mService is still
                // cleared and the service unbound.
                if (this == mConnection && mService != null)
                {
                    // No usable service was obtained: fail the pending future and unbind.
                    mService.completeExceptionally(new RemoteException("Unable to bind to service: " + SERVICE_NAME));
                    mService = null;
                    try
                    {
                        mContext.unbindService(mConnection);
                    }
                    catch (IllegalArgumentException e)
                    {
                        Log.e(TAG, "ignored exception thrown when unbinding service, is bound: " + mIsBound, e);
                    }
                    // With mIsBound false and mService null, a later close finds no pending bind
                    // and does not unbind this connection a second time.
                    mIsBound = false;
                }
            }
        }

        /**
         * The binding is kept. Clearing mService makes the next request call bindService again,
         * and mIsBound is left unchanged.
         */
        @Override public void onServiceDisconnected(ComponentName name)
        {
            Log.i(TAG, "service disconnected");
            synchronized (mLock)
            {
                if (this == mConnection)
                {
                    mService = null;
                }
            }
        }
    }

    /**
     * Returns null on success, or the first exception met. Steps stop at that exception, so
     * listeners registered before it stay registered with the service.
     */
    private Exception initWithService(final ITouchService service)
    {
        try
        {
            mbDebugToolID = service.getToolIDLoggingEnabled();
        }
        catch (Exception e)
        {
            Log.e(TAG, "Caught exception querying tool ID logging",e);
            return e;
        }
        try
        {
            service.registerPenTrayEventListener(mPenTrayListener);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Caught exception registering pen tray listener", e);
            return e;
        }
        try
        {
            service.registerToolStatusEventListener(mToolStatusListener);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Caught exception registering tool status listener", e);
            return e;
        }
        try 
        {
            service.registerPenLockEventListener(mPenLockEventListener);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Caught exception registering tool status listener", e);
            return e;
        }

        try {
            service.registerPenConfigEventListener(mPenConfigEventListener);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Caught exception registering pen config listener", e);
            return e;
        }
        return null;
    }

    // --------------------------------------------------------------------------------------
    // NTAs
    // --------------------------------------------------------------------------------------
    private int mMaxNumNoTouchAreas;

    /**
     * Get the max number of NTAs supported.
     * @return Max number of NTAs
     */
    public CompletableFuture<Integer> maxNumNoTouchAreas()
    {
        return connectToService().thenApply((service) ->
        {
            // This is only a starting value. A successful call overwrites it, and a
            // RemoteException leaves through onRemoteException's throw, so the future fails
            // instead of yielding -1.
            int num = -1;
            try {
                Log.i(TAG, "maxNumNoTouchAreas: after connect");
                num = service.getMaxNumNoTouchAreas();
            }
            catch (RemoteException e)
            {
                onRemoteException(e);
            }
            return num;
        });

    }

    /**
     * notTouchAreaId
     * @return NotTouchAreaId
     */
    public CompletableFuture<Integer> getNotTouchAreaId()
    {
        return connectToService().thenApply((service) ->
        {
            int id = -1;
            try {
                Log.i(TAG, "getNotTouchAreaId: after connect");
                // The id comes from the service; nothing here checks its range.
                id = service.getNoTouchAreaId();
                Log.d(TAG, "getNoTouchAreaId: mgr: id is " + id);
            }
            catch (RemoteException e)
            {
                onRemoteException(e);
            }
            return id;
        });
    }


    /**
     * addNoTouchArea
     * @return returns whether NTA was added or not
     */
    public CompletableFuture<Boolean> addNoTouchArea(NoTouchAreaRect rect)
    {
        return connectToService().thenApply((service) ->
        {
            Log.i(TAG, "addNoTouchArea: rect - " +  rect.mId + ", " +  rect.mRect);
            boolean ret = false;
            // The caller's rect is read when this stage runs, after the connection completes, not
            // when addNoTouchArea is called. Its bounds are then copied into a new Rect for the
            // service parcelable.
            com.norletor.iq.touch.i.NoTouchAreaRect areaR = new com.norletor.iq.touch.i.NoTouchAreaRect();
            areaR.id = rect.mId;
            areaR.rect = new Rect(rect.mRect.left, rect.mRect.top, rect.mRect.right, rect.mRect.bottom);
            try
            {
                ret = service.addNoTouchArea(areaR);
            }
            catch (RemoteException e)
            {
                onRemoteException(e);
            }
            return ret;
        });
    }

    /**
     * removeNoTouchArea
     * @return returns whether NTA was removed or not
     */
    public CompletableFuture<Boolean> removeNoTouchArea(int id)
    {
        return connectToService().thenApply((service) ->
        {
            boolean ret = false;
            try 
            {
                Log.i(TAG, "removeNoTouchArea: " +  id);
                // The result is the service's answer; false is returned only if the service itself
                // answers false.
                ret = service.removeNoTouchArea(id);
            }
            catch (RemoteException e)
            {
                onRemoteException(e);
            }
            return ret;
        });
    }

    /**
     * get the NTA list up to max number of NTAs
     * @param max
     * @return NTA list
     */
    public CompletableFuture<NoTouchAreaRect[]> getNoTouchAreaList(int max)
    {
        return connectToService().thenApply((service) ->
        {
            // max must be positive
            if (max <= 0)
            {
                Log.e(TAG, "error to get nta list, must be greater than 0");
                // Completes normally with null rather than failing, and the connection is still
                // made first; for example max = 0 yields a null array.
                return null;
            }

            NoTouchAreaRect list [] = null;
            try 
            {
                com.norletor.iq.touch.i.NoTouchAreaRect areaRListRet [] = service.getNoTouchAreaList(max); 
                // Each returned element is wrapped in a local NoTouchAreaRect at the same index;
                // an empty service array gives an empty result.
                list = new NoTouchAreaRect[areaRListRet.length];
                for (int i = 0; i < areaRListRet.length; i++)
                {
                    list[i] = new NoTouchAreaRect(areaRListRet[i]);
                }
            }
            catch (RemoteException e)
            {
                onRemoteException(e);
            }
            return list;
        });
    }


    // --------------------------------------------------------------------------------------
    // Pen tray
    // --------------------------------------------------------------------------------------

    public void registerPenTrayEventListener(PenTrayEventListener listener)
    {
        // CopyOnWriteArrayList.add accepts duplicates, so a listener registered twice receives
        // every event twice. unregister removes one occurrence per call.
        mPenTrayListernersList.add(listener); 
    }

    public void unregisterPenTrayEventListener(PenTrayEventListener listener)
    {
        // Uses equals to find the listener; removing one that was never registered does nothing.
        mPenTrayListernersList.remove(listener);
    }

    /**
     * notify all Listeners when pen tray events are received
     *
     */
    private void onPenTrayEvent(int trayEvent, int trayId, int penSlot, boolean pressed, int pressure)
    {
        // Runs synchronously on the thread that delivered the binder call, in registration order.
        // A listener that throws stops delivery to the listeners after it.
        for (PenTrayEventListener listener : mPenTrayListernersList)
        {
            listener.onPenTrayEvent(trayEvent, trayId, penSlot, pressed, pressure);
        }
    }

    // --------------------------------------------------------------------------------------
    // Tools status
    // --------------------------------------------------------------------------------------

    public void registerToolStatusEventListener(ToolStatusEventListener listener)
    {
        // Duplicates are kept here too, so each registration means one more delivery per event.
        mToolStatusListenersList.add(listener);
    }

    public void unregisterToolStatusEventListener(ToolStatusEventListener listener)
    {
        mToolStatusListenersList.remove(listener);
    }

    /**
     * notify all Listeners when tool status events are received.
     *
     */
    private void onToolStatusEvent(final String toolid, final String toolname, final String toolStatus,
            final int toolType, final int penSlot, final boolean pressed)
    {
        for (ToolStatusEventListener listener : mToolStatusListenersList)
        {
            // The strings are passed on unchanged from the stub, with no null checks.
            listener.onToolStatusEvent(toolid, toolname, toolStatus, toolType, penSlot, pressed);
        }
    }

    public CompletableFuture<Void> queryToolStatusList()
    {
        // The future carries no data; it completes once the service call returns.
        return connectToService().thenAccept((service) ->
        {
            try
            {
                service.queryToolStatusList();
            }
            catch(RemoteException e)
            {
                onRemoteException(e);
            }
        });
    }

    // --------------------------------------------------------------------------------------
    // Pens lock/unlock events.
    // --------------------------------------------------------------------------------------

    public void registerPenLockEventListener(PenLockEventListener listener)
    {
        mPenLockListenerList.add(listener);
    }

    public void unregisterPenLockEventListener(PenLockEventListener listener)
    {
        mPenLockListenerList.remove(listener);
    }

    /**
     * notify all Listeners when Pens lock/unlock events are received.
     *
     */
    private void onPenLockEvent(int mode, boolean lock, int state)
    {
        for (PenLockEventListener listener : mPenLockListenerList)
        {
            // Same synchronous, registration-order delivery as the other dispatch loops.
            listener.onPenLockEvent(mode, lock, state);
        }
    }

    // --------------------------------------------------------------------------------------
    // Input
    // --------------------------------------------------------------------------------------

    /**
     * Set the touch rect of an input source.
     * @param inputSourceRect source rectangle
     * @param Xdet X value passed to the service
     * @param Ydet Y value passed to the service
     * @param srcType input source
     * @return whether the set touch rect was successful or not
     */

    public CompletableFuture<Boolean> setInputSourceTouchRect(Rect inputSourceRect, int Xdet, int Ydet, Input srcType)
    {
        return connectToService().thenApply((service) ->
        {
            boolean ret = false;
            try
            {
                // Input is sent as srcType.name(), the enum constant's declared name, so renaming
                // a constant changes the string the service receives.
                ret = service.setSourceTouchRect(inputSourceRect, Xdet, Ydet, srcType.name());
            }
            catch (RemoteException e)
            {
                onRemoteException(e);
            }
            return ret;
        });
    }

    /**
     * Set the rect offset of an input source.
     * @param offset offset rectangle
     * @param srcType input source
     * @return the service's result
     */
    public CompletableFuture<Boolean> setInputSourceRectOffset(Rect offset, Input srcType)
    {
        return connectToService().thenApply((service) ->
        {
            boolean ret = false;
            try
            {
                // Sends the source type by constant name, as setInputSourceTouchRect does; false
                // is returned only when the service answers false.
                ret = service.setSourceRectOffset(offset, srcType.name());
            }
            catch (RemoteException e)
            {
                onRemoteException(e); 
            }
            return ret;
        });
    }

    /**
     * clear an old set touch rect
     * @param srcType input source
     * @return if clear err return false
     */
    public CompletableFuture<Boolean> clearInputSourceTouchRect(Input srcType)
    {
        return connectToService().thenApply((service) ->
        {
            boolean ret = false;
            try 
            {
                // Sends the source type by constant name, like the setters above.
                ret = service.clearSourceTouchRect(srcType.name());
            }
            catch (RemoteException e) 
            {
                onRemoteException(e);
            }
            return ret;
        });
    }

    /**
     * Enable or disable pen pressure.
     */
    public CompletableFuture<Void> enableTouchPressure(boolean enable)
    {
        // Completes with no value and does not report whether the setting took effect.
        return connectToService().thenAccept((service) ->
        {
            try
            {
                service.setEnablePenPressure(enable);
            }
            catch (RemoteException e)
            {
                onRemoteException(e);
            }
        });
    }

    /**
     * Disable Palm reject.
     * @param disable iQ touch service disables palm rejection if it is true
     *                otherwise enable palm rejection
     */
    public CompletableFuture<Void> disablePalmReject(boolean disable)
    {
        return connectToService().thenAccept((service) ->
        {
            try
            {
                // The flag is passed through as is; true asks the service to turn palm rejection
                // off.
                service.setDisablePalmReject(disable);
            }
            catch (RemoteException e)
            {
                onRemoteException(e);
            }            
        });
    }

    // --------------------------------------------------------------------------------------
    // Demo pen style/colour
    // --------------------------------------------------------------------------------------

    public CompletableFuture<Void> loadDefaultPenConfigurations(int serial)
    {
        // Serial 0 is rejected before any connection attempt, by returning a future that has
        // already failed.
        if (serial == 0)
        {
            Log.e(TAG, "Serial is invalid");
            CompletableFuture<Void> ret = new CompletableFuture<Void>();
            ret.completeExceptionally(new IllegalArgumentException("Pen serial is invalid"));
            return ret;
        }

        return connectToService().thenAccept((service) ->
        {
            try
            {
                service.loadDefaultPenConfigurations(serial);
            }
            catch (RemoteException e)
            {
                onRemoteException(e);
            }
        });
    }

    /**
     * Validation runs synchronously on the calling thread and returns a failed future before any
     * bind; connectToService is called only for valid input.
     */
    public CompletableFuture<Boolean> setPenConfiguration(int serial, List<PenConfiguration> penConfig, PenConfiguration quickPenConfig, PenConfiguration eraserConfig)
    {
        CompletableFuture<Boolean> ret = new CompletableFuture<Boolean>();
        // A null list throws NullPointerException here instead of returning a failed future. The
        // accepted size is 1 to 6, so seven configurations fail with IllegalArgumentException.
        if (penConfig.isEmpty())
        {
            Log.w(TAG, "Must have at least 1 pen config");
            ret.completeExceptionally(new IllegalArgumentException("Must have at least 1 pen config"));
            return ret;
        }
        if (penConfig.size() > 6)
        {
            Log.w(TAG, "Cannot have more than 6 pen configs");
            ret.completeExceptionally(new IllegalArgumentException("Cannot have more than 6 pen configs"));
            return ret;
        }

        if (serial == 0)
        {
            Log.e(TAG, "Serial is invalid");
            ret.completeExceptionally(new IllegalArgumentException("Pen serial is invalid"));
            return ret;
        }

        boolean error = false;
        // Gets one line for each invalid line colour among the pens, the quick pen and the eraser,
        // and becomes the exception message.
        String errString = "";
        List<com.norletor.iq.touch.i.PenConfiguration> servicePenConfig = new ArrayList<com.norletor.iq.touch.i.PenConfiguration>();
        for (int i = 0; i < penConfig.size(); i++)
        {
            PenConfiguration pen = penConfig.get(i);

            // An invalid line colour is an error; an invalid LED colour falls back to the line colour
            final int mask = 0xff000000;
            // Colours must fit in the low 24 bits: 0x00FF8000 passes, while 0xFFFF8000 has a top
            // byte of 0xFF and is rejected.
            if ((pen.iLineColour & mask) != 0)
            {
                Log.e(TAG, "pen config " + i + " has invalid line colour");
                errString += "Pen config " + i + " has invalid line colour.\n";
                error = true;
            }

            // The fallback changes the caller's own PenConfiguration object, and only while no
            // line-colour error has been seen for this pen or an earlier one. The whole call fails
            // anyway once any error exists.
            if ((pen.iLedColour & mask) != 0)
            {
                Log.w(TAG, "pen config " + i + " has invalid LED colour, using line colour if applicable");
                if (!error)
                {
                    pen.iLedColour = pen.iLineColour;
                }
            }

            // Only build service configs while no error has been found
            if (!error)
            {
                // Copied from the caller's objects at call time, so later edits to them do not
                // reach the service. The local field iPenStyles maps to the service field
                // iPenStyle.
                com.norletor.iq.touch.i.PenConfiguration cfg = new com.norletor.iq.touch.i.PenConfiguration();
                cfg.iPenStyle = pen.iPenStyles;
                cfg.iLineThickness = pen.iLineThickness;
                cfg.iLineColour = pen.iLineColour;
                cfg.iLedColour = pen.iLedColour;
                servicePenConfig.add(cfg);
            }
        }

        // The quick pen and eraser are optional, and null skips them. They are checked after the
        // pen list, so an error on any pen also blocks their LED fallback.
        if (quickPenConfig != null)
        {
            if ((quickPenConfig.iLineColour & 0xff000000) != 0)
            {
                Log.e(TAG, "quick pen config has invalid line colour");
                errString += "Quick pen config has invalid line colour.\n";
                error = true;
            }

            if ((quickPenConfig.iLedColour & 0xff000000) != 0)
            {
                Log.w(TAG, "quick pen config has invalid LED colour, using line colour if applicable");
                if (!error)
                {
                    quickPenConfig.iLedColour = quickPenConfig.iLineColour;
                }
            }
        }

        if (eraserConfig != null)
        {
            if ((eraserConfig.iLineColour & 0xff000000) != 0)
            {
                Log.e(TAG, "eraser pen config has invalid line colour");
                errString += "Eraser pen config has invalid line colour.\n";
                error = true;
            }

            if ((eraserConfig.iLedColour & 0xff000000) != 0)
            {
                Log.w(TAG, "eraser pen config has invalid LED colour, using line colour if applicable");
                if (!error)
                {
                    eraserConfig.iLedColour = eraserConfig.iLineColour;
                }
            }
        }

        // Any line-colour error fails the whole call with every collected message, and nothing is
        // sent.
        if (error)
        {
            ret.completeExceptionally(new IllegalArgumentException(errString));
            return ret;
        }

        return connectToService().thenApply((service) ->
        {
            // The quick pen and eraser are copied when this stage runs, after the connection
            // completes, unlike the pen list, which was copied at call time.
            com.norletor.iq.touch.i.PenConfiguration sendQuickPenConfig = null;
            if (quickPenConfig != null)
            {
                sendQuickPenConfig = new com.norletor.iq.touch.i.PenConfiguration();
                sendQuickPenConfig.iPenStyle = quickPenConfig.iPenStyles;
                sendQuickPenConfig.iLineThickness = quickPenConfig.iLineThickness;
                sendQuickPenConfig.iLineColour = quickPenConfig.iLineColour;
                sendQuickPenConfig.iLedColour = quickPenConfig.iLedColour;
            }

            com.norletor.iq.touch.i.PenConfiguration sendEraserConfig = null;
            if (eraserConfig != null)
            {
                sendEraserConfig = new com.norletor.iq.touch.i.PenConfiguration();
                sendEraserConfig.iPenStyle = eraserConfig.iPenStyles;
                sendEraserConfig.iLineThickness = eraserConfig.iLineThickness;
                sendEraserConfig.iLineColour = eraserConfig.iLineColour;
                sendEraserConfig.iLedColour = eraserConfig.iLedColour;
            }

            try
            {
                // The service's own answer is not read.
                service.setPenConfiguration(serial, servicePenConfig, sendQuickPenConfig, sendEraserConfig);
            }
            catch (RemoteException e)
            {
                onRemoteException(e);
            }
            // True whenever the service call returns. A RemoteException fails the future through
            // onRemoteException instead of producing false.
            return true;
        });
    }

    public CompletableFuture<Void> queryPenConfigurations(int serial)
    {
        // Same early rejection of serial 0 as loadDefaultPenConfigurations, so no bind is started.
        if (serial == 0)
        {
            Log.e(TAG, "Serial is invalid");
            CompletableFuture<Void> ret = new CompletableFuture<Void>();
            ret.completeExceptionally(new IllegalArgumentException("Pen serial is invalid"));
            return ret;
        }

        return connectToService().thenAccept((service) ->
        {
            try
            {
                service.queryPenConfigurations(serial);
            }
            catch (RemoteException e)
            {
                onRemoteException(e);
            }
        });
    }

    public void registerPenConfigEventListener(PenConfigurationEventListener listener)
    {
        // Duplicates are kept, and each registration receives both pen configuration callbacks.
        mPenConfigListenerList.add(listener);
    }

    public void unregisterPenConfigEventListener(PenConfigurationEventListener listener)
    {
        mPenConfigListenerList.remove(listener);
    }

    /**
     * notify all Listeners when pen config is obtained
     *
     */
    private void onPenConfigObtained(int Serial, List<PenConfiguration> penConfig, PenConfiguration quickPenConfig, PenConfiguration eraserConfig)
    {
        // Delivered in registration order on the binder thread, all sharing the one list the stub
        // built.
        for (PenConfigurationEventListener listener: mPenConfigListenerList)
        {
            listener.onPenConfigObtained(Serial, penConfig, quickPenConfig, eraserConfig);
        }
    }

    /**
     * notify all Listeners when tool slot changed occurs
     *
     */
    private void onToolSlotChanged(int toolSlot, PenConfiguration trayPenConfig)
    {
        for (PenConfigurationEventListener listener : mPenConfigListenerList)
        {
            // Every listener gets the same wrapper object for the slot change.
            listener.onToolSlotChanged(toolSlot, trayPenConfig);
        }
    }

    // --------------------------------------------------------------------------------------
    // Exceptions
    // --------------------------------------------------------------------------------------
    private void onRemoteException(RemoteException e)
    {
        // Shared failure path for request methods. It drops the cached future so the next request
        // rebinds, then throws; inside thenApply or thenAccept that throw makes the returned
        // future complete exceptionally with a CompletionException wrapping it.
        Log.e(TAG, "Service remote exception; connection is broken", e);

        synchronized(mLock)
        {
            // mConnection is kept, so the next connectToService calls bindService again with the
            // same connection object.
            mService = null;
        }

        throw new UnsupportedOperationException(e);
    }
}

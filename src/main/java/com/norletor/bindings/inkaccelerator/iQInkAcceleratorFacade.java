/*
 * Manages the device's ink-acceleration service behind one object: the constructor opens an
 * InkAcceleratorManager in the background on iQ4 hardware only, and _iQInkAcceleratorOpenFuture
 * signals when that attempt has settled. connect() then requests the service once, and
 * initializeUniqueCanvasAsync() waits for both the open and the service before querying the canvas
 * state. Results are written into the shared coordinate mapper and wet-ink renderer, which callers
 * get from the getters and which keep their state across calls. disconnect() cancels pending work,
 * closes the manager and clears all shared references.
 */
package com.norletor.bindings.inkaccelerator;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.norletor.bindings.framebufferaccess.DirectFramebufferCoordinateMapper;
import com.norletor.bindings.framebufferaccess.IDirectFramebufferCoordinateMapper;
import com.norletor.bindings.iQVersion;
import com.norletor.bindings.inkingoverlay.IWetInkLeadingEdgeDirectFramebufferRenderer;
import com.norletor.bindings.inkingoverlay.WetInkLeadingEdgeiQInkAcceleratorRenderer;
import com.norletor.iq.inkaccelerator.InkAcceleratorManager;
import com.norletor.iq.inkaccelerator.proxy.InkAcceleratorService;
import com.norletor.iq.inkaccelerator.proxy.StateQuery;
import com.norletor.iq.inkaccelerator.proxy.UniqueCanvas;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Encapsulates all the iQ Ink Accelerator specific logics in one place
 */
public class iQInkAcceleratorFacade
{ 
    static final String LOG_TAG = "Whiteboard";

    /**
     * Result of a canvas query; the defaults (not initialized, scaling 1.0, no canvas) are also
     * what callers get when no manager is available.
     */
    public static class UniqueCanvasPayload
    {
        public boolean isInitialized = false;
        public float   framebufferScaling = 1.0f;

        public UniqueCanvas   canvas;
    }

    /**
     * Set only when open() produced a non-null result, so a non-null value is the single test this
     * class uses for "accelerator available".
     */
    private final AtomicReference<InkAcceleratorManager>     _mgr = new AtomicReference<>();
    private final AtomicReference<InkAcceleratorService>     _service = new AtomicReference<>();
    private CompletableFuture<InkAcceleratorService>         _serviceFuture;
    private CompletableFuture<Void>                          _serviceCreated;
    /**
     * Starts at scaling 1.0; doGetUniqueCanvasAsync overwrites it with the service's framebuffer
     * scaling and releaseCanvas resets it to 1.0.
     */
    private final DirectFramebufferCoordinateMapper          _fbCoordinateMapper = new DirectFramebufferCoordinateMapper(1.0f);
    private final AtomicReference<UniqueCanvas>              _iQInkAcceleratorUniqueCanvas = new AtomicReference<>();
    /**
     * Handed out once by getFramebufferRenderer; later canvas changes go through setCanvas on this
     * same instance, so callers keep a stable reference.
     */
    private final WetInkLeadingEdgeiQInkAcceleratorRenderer  _iQInkAcceleratorFramebufferRenderer = new WetInkLeadingEdgeiQInkAcceleratorRenderer(null/*initialize with null canvas*/);
    CompletableFuture<Boolean>                               _iQInkAcceleratorOpenFuture;
    Executor                                                 _executor;

    public iQInkAcceleratorFacade(Context context, Executor executor)
    {
        InkAcceleratorManager local_mgr = new InkAcceleratorManager(context);
        _iQInkAcceleratorOpenFuture = new CompletableFuture<>();
        _executor = executor;

        if (iQVersion.isIQ4())
        {
            // An open error arrives here with a null result, so the future completes with false
            // rather than exceptionally.
            local_mgr.open().whenCompleteAsync((result, error) ->
            {
                _mgr.set(result == null ? null : local_mgr);
                _iQInkAcceleratorOpenFuture.complete(result != null);
            }, _executor);
        }
        else
        {
            _iQInkAcceleratorOpenFuture.complete(Boolean.FALSE);
        }
    }

    /**
     * Gives a still-pending open one 2 ms wait; if the manager is still missing and the future
     * still pending, fails the future with a RemoteException so later callers stop waiting for it.
     */
    private void completingInkAcceleratorManagerOpenFuture()
    {
        if(!_iQInkAcceleratorOpenFuture.isDone())
        {
            Log.w(LOG_TAG, "iQInkAcceleratorFacade.completingInkAcceleratorManagerOpenFuture: the open future is not done, performing the final wait");
            try
            {
                _iQInkAcceleratorOpenFuture.get(2, TimeUnit.MILLISECONDS);
            }
            catch(Exception e)
            {
                // timeout or failure; the state is checked below
            }
            catch(Throwable t)
            {
                if ((_mgr.get() == null) && (!_iQInkAcceleratorOpenFuture.isDone()))
                {
                    Log.w(LOG_TAG, "iQInkAcceleratorFacade.completingInkAcceleratorManagerOpenFuture: the open future is still not done, completing the future");
                    _iQInkAcceleratorOpenFuture.completeExceptionally(new RemoteException("Service does not response"));
                }
                throw t;
            }
            if ((_mgr.get() == null) && (!_iQInkAcceleratorOpenFuture.isDone()))
            {
                Log.w(LOG_TAG, "iQInkAcceleratorFacade.completingInkAcceleratorManagerOpenFuture: the open future is still not done, completing the future");
                _iQInkAcceleratorOpenFuture.completeExceptionally(new RemoteException("Service does not response"));
            }
        }
    }

    public IDirectFramebufferCoordinateMapper getDirectFramebufferCoordinateMapper()
    {
        return _fbCoordinateMapper;
    }
                                                                                                              
    public IWetInkLeadingEdgeDirectFramebufferRenderer getFramebufferRenderer()
    {
        return _iQInkAcceleratorFramebufferRenderer;
    }

    /**
     * Starts service creation at most once: the guard holds while either the service is stored or
     * a creation future exists, and both are cleared only by disconnect.
     */
    public void connect()
    {
        completingInkAcceleratorManagerOpenFuture();
        if ((_service.get() == null) && (_serviceFuture == null))
        {
            InkAcceleratorManager local_mgr = _mgr.get();
            if (local_mgr != null)
            {
                _serviceFuture = local_mgr.createInkAcceleratorService();
                // The service is published on the executor; initializeUniqueCanvasAsync waits on
                // this stage, not on _serviceFuture, so the reference is set before the canvas
                // query reads it.
                _serviceCreated = _serviceFuture.thenAcceptAsync((result) ->
                {
                    _service.set(result);
                }, _executor);
            }
        }
    }

    /**
     * Completes with true only if the manager was stored; an open future that completed
     * exceptionally also runs the callback and yields false.
     */
    public CompletableFuture<Boolean> isSupported()
    {
        final CompletableFuture<Boolean> future = new CompletableFuture<>();
        if (_iQInkAcceleratorOpenFuture.isDone())
        {
            future.complete(_mgr.get() != null);
        }
        else
        {
            _iQInkAcceleratorOpenFuture.whenCompleteAsync((result, error) ->
            {
                future.complete(_mgr.get() != null);
            }, _executor);
        }
        return future;
    }

    /**
     * Settles the open future first so a still-running open cannot store a manager after it has
     * been closed here.
     */
    public void disconnect()
    {
        completingInkAcceleratorManagerOpenFuture();
        if ((_serviceFuture != null) && !_serviceFuture.isDone())
        {
            _serviceFuture.cancel(true);
        }
        if ((_serviceCreated != null) && !_serviceCreated.isDone())
        {
            _serviceCreated.cancel(true);
        }

        InkAcceleratorManager local_mgr = _mgr.get();
        if (local_mgr != null)
        {
            local_mgr.close();
            local_mgr.destroy();
        }

        _mgr.set(null);
        _service.set(null);
        _serviceFuture = null;
        _serviceCreated = null;
        _iQInkAcceleratorOpenFuture = null;
    }

    /**
     * Completes exceptionally if service creation failed; otherwise it completes with the payload
     * from doGetUniqueCanvasAsync.
     */
    public CompletableFuture<UniqueCanvasPayload> initializeUniqueCanvasAsync()
    {
        connect();
        final CompletableFuture<UniqueCanvasPayload> future = new CompletableFuture<UniqueCanvasPayload>();
        // The service is not stored yet but creation is pending, so the query waits for that stage
        // to finish.
        if ((_service.get() == null) && (_serviceCreated != null))
        {
            _serviceCreated.whenCompleteAsync((result, error) ->
            {
                if (error != null)
                {
                    future.completeExceptionally(error);
                }
                else
                {
                    doGetUniqueCanvasAsync(future);
                }
            }, _executor);
        }
        else
        {
            doGetUniqueCanvasAsync(future);
        }

        return future;
    }

    /**
     * Reverses what a successful canvas query set up: releases the canvas, detaches it from the
     * renderer and resets the mapper scaling to 1.0.
     */
    public void releaseCanvas()
    {
        UniqueCanvas uniqueCanvas = _iQInkAcceleratorUniqueCanvas.get();
        if(uniqueCanvas != null)
        {
            uniqueCanvas.release();
        }
        _iQInkAcceleratorUniqueCanvas.set(null);
        _iQInkAcceleratorFramebufferRenderer.setCanvas(null);
        _fbCoordinateMapper.setFramebufferScaler(1.0f);
    }

    void doGetUniqueCanvasAsync(CompletableFuture<UniqueCanvasPayload> future)
    {
        // Re-enters itself on the executor once the open has finished, so the manager check below
        // sees the final state.
        if(!_iQInkAcceleratorOpenFuture.isDone())
        {
            _iQInkAcceleratorOpenFuture.thenAcceptAsync((result)->
            {
                doGetUniqueCanvasAsync(future);
            }, _executor);
        }
        else if(_mgr.get() != null)
        {
            InkAcceleratorService service = _service.get();
            StateQuery query = service.getStateQuery();

            // The initialized flag and the scaling are requested together and merged into one
            // payload; the mapper scaling is set even when the canvas is not initialized.
            query.
                isInitialized().
                thenCombineAsync(query.getFramebufferScaling(), (isInitialized, framebufferScaling) ->
                {
                    UniqueCanvasPayload payload = new UniqueCanvasPayload();
                    payload.isInitialized = isInitialized;
                    payload.framebufferScaling = framebufferScaling;

                    _fbCoordinateMapper.setFramebufferScaler(framebufferScaling);
                    return payload;

                }, _executor).
                thenCombineAsync(service.getUniqueCanvas(), (payload, uniqueCanvas) ->
                {
                    // The canvas is kept only when the service reports it initialized; otherwise
                    // any earlier canvas reference is cleared from both the field and the
                    // renderer.
                    if (payload.isInitialized)
                    {
                        payload.canvas = uniqueCanvas;
                        _iQInkAcceleratorUniqueCanvas.set(uniqueCanvas);
                        _iQInkAcceleratorFramebufferRenderer.setCanvas(uniqueCanvas);
                    }
                    else
                    {
                        payload.canvas = null;
                        _iQInkAcceleratorUniqueCanvas.set(null);
                        _iQInkAcceleratorFramebufferRenderer.setCanvas(null);
                    }
                    return payload;

                }, _executor).
                whenComplete((payload, error) ->
                {
                    if (error != null)
                    {
                        future.completeExceptionally(error);
                    }
                    else
                    {
                        future.complete(payload);
                    }
                });
        }
        else
        {
            future.complete(new UniqueCanvasPayload());
        }
    }

}

/*
 * Wraps a remote ink-accelerator binder for callers, reporting each RemoteException from the
 * canvas and framebuffer calls to the shared manager instead of throwing it. The state-query
 * wrapper is built once in the constructor, where a failing remote call still throws.
 */
package com.norletor.iq.inkaccelerator.proxy;

import android.os.Binder;
import android.os.IInterface;
import android.os.RemoteException;

import com.norletor.iq.inkaccelerator.i.IInkAcceleratorService;
import com.norletor.iq.inkaccelerator.i.IUniqueCanvas;
import com.norletor.iq.inkaccelerator.i.IUniqueCanvasHandler;

import java.util.concurrent.CompletableFuture;

public class InkAcceleratorService {
	public InkAcceleratorService(IInkAcceleratorManager mgr, IInterface binderService) throws RemoteException {
		// Any other interface type is refused before a field is set.
		if (!(binderService instanceof IInkAcceleratorService)) {
			throw new ClassCastException();
		}

		_mgr = mgr;
		_remote = (IInkAcceleratorService) binderService;
		_stateQuery = new StateQuery(mgr, _remote.getStateQuery());
	}

	public StateQuery getStateQuery() {
		return _stateQuery;
	}

	public CompletableFuture<UniqueCanvas> getUniqueCanvas() {
		final CompletableFuture<UniqueCanvas> rv = new CompletableFuture<>();
		try {
			// Fresh token for each request; the same Binder goes to the remote call and to the
			// resulting UniqueCanvas.
			final Binder token = new Binder();
			IUniqueCanvasHandler.Stub o = new IUniqueCanvasHandler.Stub() {
				@Override
				public void handle(IUniqueCanvas canvas) {
					if (canvas != null) {
						rv.complete(new UniqueCanvas(_mgr, canvas, token));
					} else {
						// A null canvas from the service completes the future exceptionally.
						rv.completeExceptionally(new RuntimeException());
					}
				}
			};
			_remote.getUniqueCanvas(token, o);
		} catch (RemoteException e) {
			_mgr.onRemoteException(e);
			// After the manager is told, the future is cancelled so it does not stay pending.
			rv.cancel(true);
		}
		return rv;
	}

	/** Asks the remote service to reinitialize the display controller framebuffer. */
	public void reinitializeDisplayControllerFramebuffer() {
		try {
			_remote.reinitializeDisplayControllerFramebuffer();
		} catch (RemoteException e) {
			_mgr.onRemoteException(e);
		}
	}

	IInkAcceleratorManager _mgr;
	IInkAcceleratorService _remote;
	StateQuery _stateQuery;
}

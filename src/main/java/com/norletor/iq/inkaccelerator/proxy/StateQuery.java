package com.norletor.iq.inkaccelerator.proxy;

import android.os.RemoteException;

import com.norletor.iq.inkaccelerator.i.IStateQuery;

import java.util.concurrent.CompletableFuture;

/** Asks the ink accelerator service about its state. A remote failure is reported to the manager and cancels the answer. */
public class StateQuery {
	public StateQuery(IInkAcceleratorManager mgr, IStateQuery remote) {
		_mgr = mgr;
		_remote = remote;
	}

	public CompletableFuture<Boolean> isInitialized() {
		CompletableFuture<Boolean> rv = new CompletableFuture<>();
		try {
			rv.complete(_remote.isInitialized());
		} catch (RemoteException e) {
			_mgr.onRemoteException(e);
			rv.cancel(true);
		}
		return rv;
	}

	public CompletableFuture<Float> getFramebufferScaling() {
		CompletableFuture<Float> rv = new CompletableFuture<>();
		try {
			rv.complete(_remote.getFramebufferScaling());
		} catch (RemoteException e) {
			_mgr.onRemoteException(e);
			rv.cancel(true);
		}
		return rv;
	}

	IInkAcceleratorManager _mgr;
	IStateQuery _remote;
}

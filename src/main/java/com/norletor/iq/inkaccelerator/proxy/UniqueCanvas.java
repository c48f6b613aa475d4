package com.norletor.iq.inkaccelerator.proxy;

import android.os.IBinder;
import android.os.RemoteException;

import com.norletor.iq.inkaccelerator.i.IUniqueCanvas;
import com.norletor.iq.inkaccelerator.i.IUniqueCanvasArgs.DrawBitmapArgs;

/** The display's unique canvas, held under the token it was asked for with. */
public class UniqueCanvas {
	public UniqueCanvas(IInkAcceleratorManager mgr, IUniqueCanvas remote, IBinder token) {
		_mgr = mgr;
		_remote = remote;
		_token = token;
	}

	public void drawBitmap(DrawBitmapArgs args) {
		if (_remote == null) return;
		try {
			_remote.drawBitmap(args);
		} catch (RemoteException e) {
			_mgr.onRemoteException(e);
		}
	}

	public void clear() {
		if (_remote == null) return;
		try {
			_remote.clear();
		} catch (RemoteException e) {
			_mgr.onRemoteException(e);
		}
	}

	/** Gives the canvas back: this object no longer draws. */
	public void release() {
		_remote = null;
	}

	IInkAcceleratorManager _mgr;
	IUniqueCanvas _remote;
	IBinder _token;
}

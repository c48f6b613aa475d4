/*
 * Defines a Binder handle for a running image-generation request whose only operation is cancel.
 * It uses the same Stub/Proxy arrangement as the other interfaces here: asInterface picks a local
 * object or a Proxy, and the Proxy sends cancel as a one-way call, so the caller never waits and
 * gets no reply. A once-settable default implementation receives the cancel when the remote
 * reports the code as unhandled.
 */
package com.norletor.imagegenerator;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ImageGeneratorTask extends IInterface {
    public static abstract class Stub extends Binder implements ImageGeneratorTask {
        private static final java.lang.String DESCRIPTOR = "com.norletor.imagegenerator.ImageGeneratorTask";
        /**
         * Must match on both sides, since the Proxy sends it and onTransact dispatches on it.
         */
        static final int TRANSACTION_cancel = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ImageGeneratorTask asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            } else {
                IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
                return localInterface != null && localInterface instanceof ImageGeneratorTask ? (ImageGeneratorTask)localInterface : new ImageGeneratorTask.Stub.Proxy(iBinder);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case TRANSACTION_cancel:
                    data.enforceInterface(DESCRIPTOR);
                    // No reply is written because the Proxy sends this code one-way with a null
                    // reply parcel.
                    this.cancel();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
        
        /**
         * Same once-only rule as the other interfaces: any call after a fallback is set throws,
         * and a first call with null returns false.
         */
        public static boolean setDefaultImpl(ImageGeneratorTask iface) {
      // Only one user of this interface can use this function
      // at a time. This is a heuristic to detect if two different
      // users in the same process use this function.
            if (ImageGeneratorTask.Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (iface != null) {
                ImageGeneratorTask.Stub.Proxy.sDefaultImpl = iface;
                return true;
            } else {
                return false;
            }
        }
        
        public static ImageGeneratorTask getDefaultImpl() {
            return ImageGeneratorTask.Stub.Proxy.sDefaultImpl;
        }
        private static class Proxy implements ImageGeneratorTask {
            private IBinder mRemote;
            public static ImageGeneratorTask sDefaultImpl;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }
            
            public String getInterfaceDescriptor() {
                return "com.norletor.imagegenerator.ImageGeneratorTask";
            }
            
            @Override
            public void cancel() throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    IBinder remote = this.mRemote;
                    // FLAG_ONEWAY returns without waiting for the remote, so only a request parcel
                    // is needed and exceptions thrown by the remote's cancel never reach this
                    // caller.
                    if (!remote.transact(TRANSACTION_cancel, data, null, IBinder.FLAG_ONEWAY)) {
                        if (ImageGeneratorTask.Stub.getDefaultImpl() != null) {
                            ImageGeneratorTask.Stub.getDefaultImpl().cancel();
                        }
                    }
                } finally {
                    data.recycle();
                }
            }
        }
    }
    public static class Default implements ImageGeneratorTask {
        /**
         * Cancelling through the default handle has no effect.
         */
        public void cancel() throws RemoteException {}
        public IBinder asBinder() {
        	return null;
        }
    }
    void cancel() throws RemoteException;
}

/*
 * Defines the Binder callback a page-image generator uses to report back: either a batch of page
 * images as file descriptors, with a total page count and a DPI value, or an error string. Both
 * methods are sent one-way, so the generator never waits for the receiver and gets no result or
 * exception back. Stub unpacks each call in the order Proxy packs it and dispatches to the
 * implementing object. A process-wide default implementation, settable once, receives calls the
 * remote reports as unhandled. ImageGenerator.Stub turns the binder it receives into this
 * interface with asInterface.
 */
package com.norletor.imagegenerator;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public interface PageImagesGeneratorCallback extends IInterface {
    public static abstract class Stub extends Binder implements PageImagesGeneratorCallback {
        private static final java.lang.String DESCRIPTOR = "com.norletor.imagegenerator.PageImagesGeneratorCallback";
        static final int TRANSACTION_onImagesGenerated = 1;
        /**
         * Codes shared by Stub and Proxy to tell the two callbacks apart.
         */
        static final int TRANSACTION_onError = 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static PageImagesGeneratorCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            } else {
                IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
                return localInterface != null && localInterface instanceof PageImagesGeneratorCallback ? (PageImagesGeneratorCallback)localInterface : new PageImagesGeneratorCallback.Stub.Proxy(iBinder);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case TRANSACTION_onImagesGenerated:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the page count, then the DPI value, then the descriptor array.
                    // createTypedArray returns null when the sender wrote a null array.
                    this.onImagesGenerated(data.readInt(), data.readInt(), data.createTypedArray(ParcelFileDescriptor.CREATOR));
                    return true;
                case TRANSACTION_onError:
                    data.enforceInterface(DESCRIPTOR);
                    // The error string may be null if the sender passed null.
                    this.onError(data.readString());
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
        
        /**
         * Once a fallback is set, any further call throws, even with null. A first call with null
         * returns false and sets nothing.
         */
        public static boolean setDefaultImpl(PageImagesGeneratorCallback iface) {
      // Only one user of this interface can use this function
      // at a time. This is a heuristic to detect if two different
      // users in the same process use this function.
            if (PageImagesGeneratorCallback.Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (iface != null) {
                PageImagesGeneratorCallback.Stub.Proxy.sDefaultImpl = iface;
                return true;
            } else {
                return false;
            }
        }
        
        public static PageImagesGeneratorCallback getDefaultImpl() {
            return PageImagesGeneratorCallback.Stub.Proxy.sDefaultImpl;
        }
        
        private static class Proxy implements PageImagesGeneratorCallback {
            private IBinder mRemote;
            /**
             * Static, so it is shared by every Proxy of this callback in the process.
             */
            public static PageImagesGeneratorCallback sDefaultImpl;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onImagesGenerated(int totalPageCount, int maxDpi, ParcelFileDescriptor[] parcelFileDescriptor) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(totalPageCount);
                    data.writeInt(maxDpi);
                    data.writeTypedArray(parcelFileDescriptor, 0);
                    IBinder remote = this.mRemote;
                    // A handled one-way call returns at once. Only an unhandled one goes on to the
                    // fallback below.
                    if (remote.transact(PageImagesGeneratorCallback.Stub.TRANSACTION_onImagesGenerated, data, null, IBinder.FLAG_ONEWAY)) {
                        return;
                    }
                    if (PageImagesGeneratorCallback.Stub.getDefaultImpl() != null) {
                        PageImagesGeneratorCallback.Stub.getDefaultImpl().onImagesGenerated(totalPageCount, maxDpi, parcelFileDescriptor);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onError(String s) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(s);
                    //no return value so flag_oneway
                    boolean transacted = this.mRemote.transact(PageImagesGeneratorCallback.Stub.TRANSACTION_onError, data, null, IBinder.FLAG_ONEWAY);
                    // The fallback runs only when transact reports the code unhandled, and it gets
                    // the same message.
                    if (!transacted) {
                        if (PageImagesGeneratorCallback.Stub.getDefaultImpl() != null) {
                            PageImagesGeneratorCallback.Stub.getDefaultImpl().onError(s);
                        }
                    }
                } finally {
                    data.recycle();
                }
            }
            
            public String getInterfaceDescriptor() {
                return "com.norletor.imagegenerator.PageImagesGeneratorCallback";
            }
        }
    }
    /**
     * Ignores both callbacks and has no binder; suitable as a setDefaultImpl fallback.
     */
    public static class Default implements PageImagesGeneratorCallback {
        public void onImagesGenerated(int totalPageCount, int maxDpi, ParcelFileDescriptor[] parcelFileDescriptor) throws RemoteException {}
        public void onError(String exceptionName) throws RemoteException {}
        public IBinder asBinder() {
        	return null;
        }
    }

    void onImagesGenerated(int totalPageCount, int maxDpi, ParcelFileDescriptor[] parcelFileDescriptor) throws RemoteException;

    void onError(String exceptionName) throws RemoteException;
}

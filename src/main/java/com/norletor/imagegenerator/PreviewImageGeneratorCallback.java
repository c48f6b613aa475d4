/*
 * Defines a Binder callback with two one-way calls: one delivers a file descriptor for a generated
 * preview, the other an error message. On the receiving side, Stub reads each incoming transaction
 * code, unpacks the Parcel and calls the implementer's method. On the sending side, Proxy packs
 * the arguments and calls transact with FLAG_ONEWAY and a null reply, so the sender does not wait
 * for the call to finish. asInterface decides which side a caller gets, and a single static
 * default implementation stored on Proxy takes calls that transact reports as unhandled.
 */
package com.norletor.imagegenerator;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public interface PreviewImageGeneratorCallback extends IInterface {
    void onFilePreviewGenerated(ParcelFileDescriptor fileDescriptor) throws RemoteException;

    void onError(String errorMessage) throws RemoteException;

    abstract class Stub extends Binder
            implements PreviewImageGeneratorCallback {
        /**
         * Both sides must agree on this string: Proxy writes it as the interface token and Stub
         * checks it with enforceInterface before reading any arguments.
         */
        private static final String DESCRIPTOR = "com.norletor.imagegenerator.PreviewImageGeneratorCallback";
        /**
         * Transaction codes are matched by value on both ends, so renumbering one side alone would
         * route calls to the wrong method.
         */
        static final int TRANSACTION_onFilePreviewGenerated = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface in asInterface
            // return it directly when the caller is in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A local object with the matching descriptor is returned as is,
         * so its methods are called without parceling. Any other binder is wrapped in a new Proxy.
         */
        public static PreviewImageGeneratorCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if ((iInterface != null) && (iInterface instanceof PreviewImageGeneratorCallback)) {
                return ((PreviewImageGeneratorCallback) iInterface);
            }
            return new Proxy(obj);
        }

        /**
         * Only one default can ever be installed: a call made while one is set throws, even when
         * the argument is null. With none set, a null argument returns false and changes nothing.
         */
        public static boolean setDefaultImpl(PreviewImageGeneratorCallback impl) {
            if (PreviewImageGeneratorCallback.Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                PreviewImageGeneratorCallback.Stub.Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static PreviewImageGeneratorCallback getDefaultImpl() {
            return PreviewImageGeneratorCallback.Stub.Proxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // The standard interface query is answered with the descriptor so the remote
                    // side can check which interface this binder implements.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onFilePreviewGenerated: {
                    data.enforceInterface(DESCRIPTOR);
                    ParcelFileDescriptor file;
                    // A leading int flag tells whether a descriptor follows: 0 means null, any
                    // other value means a ParcelFileDescriptor is read next, matching the 1 or 0
                    // Proxy writes.
                    if (0 != data.readInt()) {
                        file = ParcelFileDescriptor.CREATOR.createFromParcel(data);
                    } else {
                        file = null;
                    }
                    this.onFilePreviewGenerated(file);
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    String error = data.readString();
                    this.onError(error);
                    return true;
                }
            }
            // Codes this Stub does not define fall through to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements PreviewImageGeneratorCallback {
            /**
             * Static, so one default is shared by every Proxy instance.
             */
            public static PreviewImageGeneratorCallback sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return PreviewImageGeneratorCallback.Stub.DESCRIPTOR;
            }

            public void onFilePreviewGenerated(ParcelFileDescriptor fileDescriptor) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (fileDescriptor != null) {
                        _data.writeInt(1);
                        fileDescriptor.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // When transact returns false, the call goes to the default implementation if
                    // one is set. Otherwise nothing further happens and no error is raised.
                    if (!(this.mRemote.transact(TRANSACTION_onFilePreviewGenerated, _data, null, IBinder.FLAG_ONEWAY))) {
                        if (PreviewImageGeneratorCallback.Stub.getDefaultImpl() != null) {
                            PreviewImageGeneratorCallback.Stub.getDefaultImpl().onFilePreviewGenerated(fileDescriptor);
                            return;
                        }
                    }
                } finally {
                    // Recycling in finally returns the Parcel to the pool even when writing or
                    // transact throws.
                    _data.recycle();
                }
            }

            public void onError(String errorMessage) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(errorMessage);
                    if (!(this.mRemote.transact(TRANSACTION_onError, _data, null, IBinder.FLAG_ONEWAY))) {
                        if (Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().onError(errorMessage);
                            return;
                        }
                    }
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation whose asBinder returns null, so it has no binder to pass to another
     * process.
     */
    class Default implements PreviewImageGeneratorCallback {
        public void onFilePreviewGenerated(ParcelFileDescriptor fileDescriptor) throws RemoteException {
        }

        public void onError(String errorMessage) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}

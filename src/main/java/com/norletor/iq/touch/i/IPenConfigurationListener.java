/*
 * Defines a Binder interface that sends pen configuration callbacks from one process to another. A
 * caller gets a listener through Stub.asInterface: this returns the local object when the binder
 * is in the same process, and otherwise returns a Proxy. The Proxy writes each call into a Parcel
 * and sends it one-way through transact. Stub.onTransact reads the Parcel back in the same order
 * and calls the implementation. The nested _Parcel helpers put an int marker before each optional
 * object, so a null value comes through as null on the other side.
 */
package com.norletor.iq.touch.i;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IPenConfigurationListener extends IInterface {
    /**
     * The proxy writes this string as the interface token, and onTransact checks it with
     * enforceInterface. Both sides must use exactly the same value.
     */
    String DESCRIPTOR = "com.norletor.iq.touch.i.IPenConfigurationListener";

    /**
     * Encodes an optional Parcelable as 1 followed by the object, or as 0 alone for null. The
     * write and read helpers must be used as a pair at the same position in the parcel.
     */
    class _Parcel {
        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T val, int parcelableFlags) {
            if (val != null) {
                parcel.writeInt(1);
                val.writeToParcel(parcel, parcelableFlags);
                return;
            }
            parcel.writeInt(0);
        }

        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            }
            return null;
        }
    }

    public static abstract class Stub extends Binder implements IPenConfigurationListener {
        /**
         * Both processes must agree on these codes, so they must keep their values.
         */
        static final int TRANSACTION_onPenConfigObtained = 1;
        /**
         * New codes must lie between FIRST_CALL_TRANSACTION and LAST_CALL_TRANSACTION, or
         * onTransact skips the interface-token check for them.
         */
        static final int TRANSACTION_onToolSlotChanged = 2;

        private static class Proxy implements IPenConfigurationListener {
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Writes the token, then index, the array, primary and secondary, which is the order
             * onTransact reads them in. With FLAG_ONEWAY the call returns once the data is sent
             * and gets nothing back.
             */
            public void onPenConfigObtained(int index, PenConfiguration[] configurations, PenConfiguration primaryPenConfig, PenConfiguration secondaryPenConfig) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(index);
                    _data.writeTypedArray(configurations, 0);
                    _Parcel.writeTypedObject(_data, primaryPenConfig, 0);
                    _Parcel.writeTypedObject(_data, secondaryPenConfig, 0);
                    // No reply parcel is passed and FLAG_ONEWAY is set, so nothing is read back; only
                    // _data needs recycling.
                    this.mRemote.transact(TRANSACTION_onPenConfigObtained, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Runs in finally, so the pooled parcel goes back even when transact throws.
                    _data.recycle();
                }
            }

            /**
             * Writes the token, then slotId, then the optional configuration with its presence
             * marker, and sends the call one-way.
             */
            public void onToolSlotChanged(int slotId, PenConfiguration penConfiguration) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(slotId);
                    _Parcel.writeTypedObject(_data, penConfiguration, 0);
                    this.mRemote.transact(TRANSACTION_onToolSlotChanged, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }
        }

        /**
         * Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface finds
         * it in-process and no Proxy is used.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. It returns the local object if that object implements
         * this interface, and otherwise a new Proxy wrapping the binder.
         */
        public static IPenConfigurationListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IPenConfigurationListener)) {
                return new Stub.Proxy(iBinder);
            }
            return (IPenConfigurationListener) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user call codes carry an interface token. System codes such as
            // INTERFACE_TRANSACTION have none, so the check is limited to this range.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code == TRANSACTION_onPenConfigObtained) {
                // Java evaluates arguments left to right, so the parcel is consumed as int, array,
                // primary, secondary. Reordering these reads would mismatch what the proxy wrote.
                onPenConfigObtained(data.readInt(), data.createTypedArray(PenConfiguration.CREATOR), _Parcel.readTypedObject(data, PenConfiguration.CREATOR), _Parcel.readTypedObject(data, PenConfiguration.CREATOR));
                return true;
            } else if (code != TRANSACTION_onToolSlotChanged) {
                return super.onTransact(code, data, reply, flags);
            } else {
                onToolSlotChanged(data.readInt(), _Parcel.readTypedObject(data, PenConfiguration.CREATOR));
                return true;
            }
        }
    }

    /**
     * A do-nothing implementation. asBinder returns null, so no binder stands behind it.
     */
    public static class Default implements IPenConfigurationListener {
        public void onPenConfigObtained(int index, PenConfiguration[] penConfigurations, PenConfiguration primaryPenConfig, PenConfiguration secondaryPenConfig) throws RemoteException {
        }

        public void onToolSlotChanged(int slotId, PenConfiguration penConfiguration) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }

    void onPenConfigObtained(int index, PenConfiguration[] configurations, PenConfiguration primaryPenConfig, PenConfiguration secondaryPenConfig) throws RemoteException;

    void onToolSlotChanged(int slotId, PenConfiguration penConfiguration) throws RemoteException;
}

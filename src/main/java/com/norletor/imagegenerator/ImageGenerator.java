/*
 * Defines a Binder interface for asking another process to render a preview image, or a batch of
 * page images, from a string entry. Each request returns an ImageGeneratorTask handle at once, and
 * results come back later through a callback binder. Stub is the receiving side: onTransact reads
 * arguments in exactly the order Proxy writes them and calls the abstract methods. Proxy is the
 * calling side: it marshals arguments into a Parcel, transacts synchronously and reads back the
 * task binder. asInterface chooses between a local object and a Proxy, and a once-settable
 * process-wide default implementation answers calls that the remote reports as unhandled.
 */
package com.norletor.imagegenerator;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ImageGenerator extends IInterface {
    public static abstract class Stub extends Binder implements ImageGenerator {
        /**
         * Written as the interface token by Proxy and checked by enforceInterface in onTransact.
         * Both sides must use the same string, or enforceInterface throws SecurityException.
         */
        private static final java.lang.String DESCRIPTOR = "com.norletor.imagegenerator.ImageGenerator";

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface return it
            // directly to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, and the object itself when the binder lives in this
         * process. Any other binder is wrapped in a new Proxy that sends calls over IPC.
         */
        public static ImageGenerator asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            } else {
                IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
                return localInterface != null && localInterface instanceof ImageGenerator ? (ImageGenerator)localInterface : new ImageGenerator.Stub.Proxy(iBinder);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * For preview requests it reads a string, then a callback binder. For page requests it
         * reads a string, two ints (count, then width), then a callback binder. writeNoException
         * goes first so the caller's readException finds the status before the task binder, which
         * is written as null when no task is returned.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case TRANSACTION_generatePreviewImage:
                    data.enforceInterface(DESCRIPTOR);
                    ImageGeneratorTask result = this.generatePreviewImage(data.readString(), PreviewImageGeneratorCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                case TRANSACTION_generatePageImages:
                    data.enforceInterface(DESCRIPTOR);
                    result = this.generatePageImages(data.readString(), data.readInt(), data.readInt(), PageImagesGeneratorCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                // Answers descriptor queries from the Binder framework without running any method.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes fall to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
        
        /**
         * Stores the fallback in Proxy.sDefaultImpl. Once one is set, any further call throws,
         * even with null. A null argument on the first call returns false and leaves nothing set.
         */
        public static boolean setDefaultImpl(ImageGenerator iface) {
      // Only one user of this interface can use this function
      // at a time. This is a heuristic to detect if two different
      // users in the same process use this function.
            if (ImageGenerator.Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (iface != null) {
                ImageGenerator.Stub.Proxy.sDefaultImpl = iface;
                return true;
            } else {
                return false;
            }
        }
        
        public static ImageGenerator getDefaultImpl() {
            return ImageGenerator.Stub.Proxy.sDefaultImpl;
        }

        private static class Proxy implements ImageGenerator {
            private IBinder mRemote;
            /**
             * Static, so one fallback serves every Proxy of this interface in the process.
             */
            public static ImageGenerator sDefaultImpl;
            
            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public ImageGeneratorTask generatePreviewImage(String base64entry, PreviewImageGeneratorCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(base64entry);
                    IBinder callbackBinder = null;
                    if (callback != null) {
                        callbackBinder = callback.asBinder();
                    }

                    data.writeStrongBinder(callbackBinder);
                    // transact returns false when the remote did not handle the code. Only then is
                    // the fallback tried, with the same arguments.
                    if (!mRemote.transact(TRANSACTION_generatePreviewImage, data, reply, 0)) {
                        if (ImageGenerator.Stub.getDefaultImpl() != null) {
                            return ImageGenerator.Stub.getDefaultImpl().generatePreviewImage(base64entry, callback);
                        }
                    }
                    
                    // Rethrows any exception the remote wrote into the reply. It must come before
                    // reading the result, matching the order in onTransact.
                    reply.readException();
                    return ImageGeneratorTask.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    // Both parcels go back to the pool in finally, whether the call succeeds,
                    // falls back or throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ImageGeneratorTask generatePageImages(String base64entry, int maxCount, int maxWidth, PageImagesGeneratorCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(base64entry);
                    data.writeInt(maxCount);
                    data.writeInt(maxWidth);
                    IBinder callbackBinder = null;
                    if (callback != null) {
                        callbackBinder = callback.asBinder();
                    }

                    data.writeStrongBinder(callbackBinder);
                    if (!mRemote.transact(TRANSACTION_generatePageImages, data, reply, 0)) {
                        if (ImageGenerator.Stub.getDefaultImpl() != null) {
                            return ImageGenerator.Stub.getDefaultImpl().generatePageImages(base64entry, maxCount, maxWidth, callback);
                        }
                    }
                    
                    reply.readException();
                    return ImageGeneratorTask.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return "com.norletor.imagegenerator.ImageGenerator";
            }
            
        }
        /**
         * Codes shared by Stub and Proxy. A call whose code reaches onTransact unmatched goes to
         * Binder's default handling.
         */
        static final int TRANSACTION_generatePreviewImage = 1;
        static final int TRANSACTION_generatePageImages = 2;
    }
    /**
     * No-op implementation whose requests return no task and whose binder is null; suitable as a
     * setDefaultImpl fallback.
     */
    public static class Default implements ImageGenerator {
        public ImageGeneratorTask generatePreviewImage(String base64Entry, PreviewImageGeneratorCallback callback)
        	throws RemoteException {
            return null;
        }

        public ImageGeneratorTask generatePageImages(String base64entry, int maxCount, int maxWidth, PageImagesGeneratorCallback callback) throws RemoteException {
            return null;
        }

        public IBinder asBinder() {
            return null;
        }
    }

    ImageGeneratorTask generatePreviewImage(String base64entry, PreviewImageGeneratorCallback callback) throws RemoteException;

    ImageGeneratorTask generatePageImages(String base64entry, int maxCount, int maxWidth, PageImagesGeneratorCallback callback) throws RemoteException;;

}

/*
 * Defines a Binder interface with three calls (fetching a state-query object, requesting a canvas
 * through a callback handler, and reinitializing a display framebuffer) plus the plumbing to use
 * it across processes. Callers turn an IBinder into the interface with Stub.asInterface, which
 * returns the local object in-process or wraps the binder in a Proxy otherwise. The Proxy writes
 * the interface token and arguments into a Parcel and transacts by code; Stub.onTransact on the
 * serving side checks the token, reads the arguments in the same order, calls the abstract method
 * and writes the reply. One process-wide fallback implementation can be registered for
 * transactions the remote side does not handle.
 */
package com.norletor.iq.inkaccelerator.i;

public interface IInkAcceleratorService extends android.os.IInterface
{
  /** Default implementation for IInkAcceleratorService. */
  public static class Default implements com.norletor.iq.inkaccelerator.i.IInkAcceleratorService
  {
    @Override public com.norletor.iq.inkaccelerator.i.IStateQuery getStateQuery() throws android.os.RemoteException
    {
      return null;
    }
    @Override public void getUniqueCanvas(android.os.IBinder token, com.norletor.iq.inkaccelerator.i.IUniqueCanvasHandler handler) throws android.os.RemoteException
    {
    }
    @Override public void reinitializeDisplayControllerFramebuffer() throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.norletor.iq.inkaccelerator.i.IInkAcceleratorService
  {
    /**
     * Interface token that every Proxy call writes first and that onTransact checks with
     * enforceInterface, which throws on a mismatch, so both sides must use the same string.
     */
    private static final java.lang.String DESCRIPTOR = "com.norletor.iq.inkaccelerator.i.IInkAcceleratorService";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registers this object under DESCRIPTOR so queryLocalInterface returns the object itself,
      // which lets asInterface skip the Proxy for in-process callers.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.norletor.iq.inkaccelerator.i.IInkAcceleratorService interface,
     * generating a proxy if needed.
     */
    public static com.norletor.iq.inkaccelerator.i.IInkAcceleratorService asInterface(android.os.IBinder obj)
    {
      // A null binder yields a null interface rather than a Proxy around nothing.
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.norletor.iq.inkaccelerator.i.IInkAcceleratorService))) {
        return ((com.norletor.iq.inkaccelerator.i.IInkAcceleratorService)iin);
      }
      // The binder has no local implementation of this interface, so calls are marshalled through
      // a Proxy.
      return new com.norletor.iq.inkaccelerator.i.IInkAcceleratorService.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        // Answers the descriptor query without enforceInterface, since the caller is asking which
        // interface this is.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_getStateQuery:
        {
          data.enforceInterface(descriptor);
          com.norletor.iq.inkaccelerator.i.IStateQuery _result = this.getStateQuery();
          reply.writeNoException();
          // A null result is sent as a null binder, and the Proxy's asInterface turns it back into
          // null.
          reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
          return true;
        }
        case TRANSACTION_getUniqueCanvas:
        {
          data.enforceInterface(descriptor);
          android.os.IBinder _arg0;
          // Arguments are read in the order the Proxy wrote them: the token binder first, then the
          // handler binder, which asInterface wraps so calls on it reach the caller's handler.
          _arg0 = data.readStrongBinder();
          com.norletor.iq.inkaccelerator.i.IUniqueCanvasHandler _arg1;
          _arg1 = com.norletor.iq.inkaccelerator.i.IUniqueCanvasHandler.Stub.asInterface(data.readStrongBinder());
          this.getUniqueCanvas(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_reinitializeDisplayControllerFramebuffer:
        {
          data.enforceInterface(descriptor);
          this.reinitializeDisplayControllerFramebuffer();
          reply.writeNoException();
          return true;
        }
        default:
        {
          // Unknown codes fall through to Binder's own handling.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.norletor.iq.inkaccelerator.i.IInkAcceleratorService
    {
      /**
       * Binder that every call is sent to; asBinder returns it so the Proxy can be passed on or
       * wrapped again.
       */
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public com.norletor.iq.inkaccelerator.i.IStateQuery getStateQuery() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        com.norletor.iq.inkaccelerator.i.IStateQuery _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // A false status means the remote side did not handle the code; only then, and only if a
          // fallback is set, the call is answered locally instead.
          boolean _status = mRemote.transact(Stub.TRANSACTION_getStateQuery, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getStateQuery();
          }
          // Reads the status header that writeNoException wrote on the serving side and throws if
          // the remote call failed, so the result binder is read only after success.
          _reply.readException();
          _result = com.norletor.iq.inkaccelerator.i.IStateQuery.Stub.asInterface(_reply.readStrongBinder());
        }
        finally {
          // Both parcels come from Parcel.obtain and are recycled on every path, including the
          // early return and exceptions.
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void getUniqueCanvas(android.os.IBinder token, com.norletor.iq.inkaccelerator.i.IUniqueCanvasHandler handler) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder(token);
          // Only the handler's binder crosses the process boundary; a null handler is sent as a
          // null binder.
          _data.writeStrongBinder((((handler!=null))?(handler.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_getUniqueCanvas, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().getUniqueCanvas(token, handler);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void reinitializeDisplayControllerFramebuffer() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_reinitializeDisplayControllerFramebuffer, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().reinitializeDisplayControllerFramebuffer();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      /**
       * Fallback shared by all Proxy instances, set through setDefaultImpl.
       */
      public static com.norletor.iq.inkaccelerator.i.IInkAcceleratorService sDefaultImpl;
    }
    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION in declaration order; Proxy and onTransact
     * must agree on them, so renumbering changes what each code means on the wire.
     */
    static final int TRANSACTION_getStateQuery = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_getUniqueCanvas = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_reinitializeDisplayControllerFramebuffer = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    /**
     * Stores the fallback at most once: a call after a non-null impl was stored throws
     * IllegalStateException, while passing null stores nothing and returns false, leaving the slot
     * open for a later call.
     */
    public static boolean setDefaultImpl(com.norletor.iq.inkaccelerator.i.IInkAcceleratorService impl) {
      // Only one default implementation may be set.
      if (Stub.Proxy.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      }
      if (impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.norletor.iq.inkaccelerator.i.IInkAcceleratorService getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public com.norletor.iq.inkaccelerator.i.IStateQuery getStateQuery() throws android.os.RemoteException;
  /**
   * The canvas is not returned; the serving side is expected to deliver it by calling handler,
   * with token passed through unchanged.
   */
  public void getUniqueCanvas(android.os.IBinder token, com.norletor.iq.inkaccelerator.i.IUniqueCanvasHandler handler) throws android.os.RemoteException;
  public void reinitializeDisplayControllerFramebuffer() throws android.os.RemoteException;
}

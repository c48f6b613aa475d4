/*
 * Binder interface for the one canvas the ink accelerator draws wet ink on, with two calls:
 * drawBitmap and clear. asInterface returns the object registered in this process when there is
 * one. Otherwise it wraps the binder in Proxy, which puts the interface token and the arguments
 * into a parcel, calls transact and rethrows any exception carried back in the reply.
 */
package com.norletor.iq.inkaccelerator.i;

/** Binder interface of the board's ink accelerator service. The one canvas of the display that the accelerator draws wet ink on. */
public interface IUniqueCanvas extends android.os.IInterface
{
  /** Local-side stub: an object of this process that the service's side calls. */
  public static abstract class Stub extends android.os.Binder implements com.norletor.iq.inkaccelerator.i.IUniqueCanvas
  {
    private static final java.lang.String DESCRIPTOR = "com.norletor.iq.inkaccelerator.i.IUniqueCanvas";
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /** The local object registered under this interface, or a proxy for the service's canvas. */
    public static com.norletor.iq.inkaccelerator.i.IUniqueCanvas asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.norletor.iq.inkaccelerator.i.IUniqueCanvas))) {
        return ((com.norletor.iq.inkaccelerator.i.IUniqueCanvas)iin);
      }
      // A binder from another process gets a Proxy here. IUniqueCanvasHandler's stub passes each
      // canvas it receives through this method, so the service's canvas can be called from this
      // process.
      return new com.norletor.iq.inkaccelerator.i.IUniqueCanvas.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    private static class Proxy implements com.norletor.iq.inkaccelerator.i.IUniqueCanvas
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      @Override public void drawBitmap(com.norletor.iq.inkaccelerator.i.IUniqueCanvasArgs.DrawBitmapArgs args) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // A leading 1 or 0 tells the receiving side whether a parcelled DrawBitmapArgs follows,
          // so a null args arrives as null.
          if ((args!=null)) {
            _data.writeInt(1);
            args.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          mRemote.transact(Stub.TRANSACTION_drawBitmap, _data, _reply, 0);
          // readException rethrows an exception that the service's side wrote into the reply, so a
          // failure there surfaces as this call's exception.
          _reply.readException();
        }
        finally {
          // Both parcels come from Parcel.obtain's pool and are handed back in finally, even when
          // transact throws.
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void clear() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_clear, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
    /**
     * Codes count up from FIRST_CALL_TRANSACTION in declaration order: drawBitmap is +0 and clear
     * is +1. The service's side must use the same numbers.
     */
    static final int TRANSACTION_drawBitmap = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_clear = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
  }
  void drawBitmap(com.norletor.iq.inkaccelerator.i.IUniqueCanvasArgs.DrawBitmapArgs args) throws android.os.RemoteException;
  void clear() throws android.os.RemoteException;
}

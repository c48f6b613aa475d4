package com.norletor.iq.inkaccelerator.i;

/** Binder interface of the board's ink accelerator service. Receives the unique canvas the service hands out. */
public interface IUniqueCanvasHandler extends android.os.IInterface
{
  /** Local-side stub: an object of this process that the service's side calls. */
  public static abstract class Stub extends android.os.Binder implements com.norletor.iq.inkaccelerator.i.IUniqueCanvasHandler
  {
    private static final java.lang.String DESCRIPTOR = "com.norletor.iq.inkaccelerator.i.IUniqueCanvasHandler";
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /** The local object registered under this interface, or null: no remote proxy is made here. */
    public static com.norletor.iq.inkaccelerator.i.IUniqueCanvasHandler asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.norletor.iq.inkaccelerator.i.IUniqueCanvasHandler))) {
        return ((com.norletor.iq.inkaccelerator.i.IUniqueCanvasHandler)iin);
      }
      return null;
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      if (code == TRANSACTION_handle) {
        data.enforceInterface(DESCRIPTOR);
        this.handle(com.norletor.iq.inkaccelerator.i.IUniqueCanvas.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      }
      return super.onTransact(code, data, reply, flags);
    }
    static final int TRANSACTION_handle = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
  }
  void handle(com.norletor.iq.inkaccelerator.i.IUniqueCanvas canvas) throws android.os.RemoteException;
}

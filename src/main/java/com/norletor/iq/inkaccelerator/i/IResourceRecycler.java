package com.norletor.iq.inkaccelerator.i;

/** Binder interface of the board's ink accelerator service. Told when the service is done with a resource it was lent. */
public interface IResourceRecycler extends android.os.IInterface
{
  /** Local-side stub: an object of this process that the service's side calls. */
  public static abstract class Stub extends android.os.Binder implements com.norletor.iq.inkaccelerator.i.IResourceRecycler
  {
    private static final java.lang.String DESCRIPTOR = "com.norletor.iq.inkaccelerator.i.IResourceRecycler";
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /** The local object registered under this interface, or null: no remote proxy is made here. */
    public static com.norletor.iq.inkaccelerator.i.IResourceRecycler asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.norletor.iq.inkaccelerator.i.IResourceRecycler))) {
        return ((com.norletor.iq.inkaccelerator.i.IResourceRecycler)iin);
      }
      return null;
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      if (code == TRANSACTION_recycle) {
        data.enforceInterface(DESCRIPTOR);
        this.recycle();
        reply.writeNoException();
        return true;
      }
      return super.onTransact(code, data, reply, flags);
    }
    static final int TRANSACTION_recycle = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
  }
  void recycle() throws android.os.RemoteException;
}

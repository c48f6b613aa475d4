package com.norletor.iq.inkaccelerator.i;

/** Binder interface of the board's ink accelerator service. The accelerator service's state. */
public interface IStateQuery extends android.os.IInterface
{
  /** Local-side stub: an object of this process that the service's side calls. */
  public static abstract class Stub extends android.os.Binder implements com.norletor.iq.inkaccelerator.i.IStateQuery
  {
    private static final java.lang.String DESCRIPTOR = "com.norletor.iq.inkaccelerator.i.IStateQuery";
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /** The local object registered under this interface, or null: no remote proxy is made here. */
    public static com.norletor.iq.inkaccelerator.i.IStateQuery asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.norletor.iq.inkaccelerator.i.IStateQuery))) {
        return ((com.norletor.iq.inkaccelerator.i.IStateQuery)iin);
      }
      return null;
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
  }
  boolean isInitialized() throws android.os.RemoteException;
  float getFramebufferScaling() throws android.os.RemoteException;
}

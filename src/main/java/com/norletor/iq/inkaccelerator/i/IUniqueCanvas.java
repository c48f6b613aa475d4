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
    /** The local object registered under this interface, or null: no remote proxy is made here. */
    public static com.norletor.iq.inkaccelerator.i.IUniqueCanvas asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.norletor.iq.inkaccelerator.i.IUniqueCanvas))) {
        return ((com.norletor.iq.inkaccelerator.i.IUniqueCanvas)iin);
      }
      return null;
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
  }
  void drawBitmap(com.norletor.iq.inkaccelerator.i.IUniqueCanvasArgs.DrawBitmapArgs args) throws android.os.RemoteException;
  void clear() throws android.os.RemoteException;
}

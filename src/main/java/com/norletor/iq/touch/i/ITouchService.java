/*
 * Declares the touch service's calls and a Stub that is a Binder returning itself from asBinder. A
 * client gets the interface through asInterface, which succeeds only when the binder has an
 * interface attached under this descriptor, as the Stub constructor does. Listener interfaces are
 * handed in through paired register and unregister calls. The query calls for tool status and pen
 * configurations return void.
 */
package com.norletor.iq.touch.i;

import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * The board's touch service: pen tray, tool status, pen configurations, no-touch areas and input source mapping. The Stub serves in-process callers.
 */
public interface ITouchService extends IInterface {
    boolean getToolIDLoggingEnabled() throws RemoteException;

    void registerPenTrayEventListener(IPenTrayEventListener listener) throws RemoteException;

    void unregisterPenTrayEventListener(IPenTrayEventListener listener) throws RemoteException;

    void registerToolStatusEventListener(IToolStatusEventListener listener) throws RemoteException;

    void unregisterToolStatusEventListener(IToolStatusEventListener listener) throws RemoteException;

    void registerPenLockEventListener(IPenLockStatusListener listener) throws RemoteException;

    void unregisterPenLockEventListener(IPenLockStatusListener listener) throws RemoteException;

    void registerPenConfigEventListener(IPenConfigurationListener listener) throws RemoteException;

    void unregisterPenConfigEventListener(IPenConfigurationListener listener) throws RemoteException;

    int getMaxNumNoTouchAreas() throws RemoteException;

    int getNoTouchAreaId() throws RemoteException;

    /**
     * addNoTouchArea takes a whole NoTouchAreaRect, while removeNoTouchArea takes only an int id.
     */
    boolean addNoTouchArea(NoTouchAreaRect area) throws RemoteException;

    boolean removeNoTouchArea(int id) throws RemoteException;

    NoTouchAreaRect[] getNoTouchAreaList(int max) throws RemoteException;

    void queryToolStatusList() throws RemoteException;

    /**
     * setSourceTouchRect, setSourceRectOffset and clearSourceTouchRect all name the input source
     * by the same String source argument.
     */
    boolean setSourceTouchRect(Rect inputSourceRect, int xDet, int yDet, String source) throws RemoteException;

    boolean setSourceRectOffset(Rect offset, String source) throws RemoteException;

    boolean clearSourceTouchRect(String source) throws RemoteException;

    void setEnablePenPressure(boolean enable) throws RemoteException;

    void setDisablePalmReject(boolean disable) throws RemoteException;

    /**
     * loadDefaultPenConfigurations, setPenConfiguration and queryPenConfigurations all take an int
     * serial first. setPenConfiguration also takes a slot list plus separate quick-pen and eraser
     * configurations.
     */
    void loadDefaultPenConfigurations(int serial) throws RemoteException;

    void setPenConfiguration(int serial, List<PenConfiguration> penConfig, PenConfiguration quickPenConfig, PenConfiguration eraserConfig) throws RemoteException;

    void queryPenConfigurations(int serial) throws RemoteException;

    abstract class Stub extends Binder implements ITouchService {
        private static final String DESCRIPTOR = "com.norletor.iq.touch.i.ITouchService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and for any binder with no local interface attached under
         * this descriptor.
         */
        public static ITouchService asInterface(IBinder binder) {
            return binder == null ? null : (ITouchService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

/*
 * Dispatches messages arriving on the main thread to one of two registered listeners, chosen by
 * the bundle's "METHOD" entry. The matching result string is turned into the listener's enum with
 * valueOf and passed to the callback. Messages with no recognised method or no result key go to
 * the base Handler. The listener fields are volatile, so they can be set from any thread.
 */
package com.norletor.smartregionapi.IPC;

import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.norletor.smartregionapi.IRegionRequestListener;
import com.norletor.smartregionapi.IRegionSwitchListener;

public class RegionRequestHandler extends Handler {
  private static final String TAG = "RegionRequestHandler";

  private volatile IRegionSwitchListener switchListener;
  private volatile IRegionRequestListener requestListener;

  public RegionRequestHandler() {
    super(Looper.getMainLooper());
  }

  public void setSwitchListener(IRegionSwitchListener cb) {
    switchListener = cb;
  }

  public void setRequestListener(IRegionRequestListener cb) {
    requestListener = cb;
  }

  public boolean hasRequestListener() {
    return (requestListener != null);
  }

  public boolean hasSwitchListener() {
    return (switchListener != null);
  }

  public void handleMessage(Message msg) {
    BaseBundle data = msg.getData();
    if (data != null && data.containsKey("METHOD")) {
      String method = data.getString("METHOD");
      if ("METHOD_FETCH_MAPPING".equals(method) && data.containsKey("REQUEST_RESULT")) {
        try {
          // Copying the field to a local first means another thread clearing the listener between
          // the null check and the call cannot cause a NullPointerException.
          IRegionRequestListener listener = requestListener;
          if (listener != null)
            listener.onMappingFetchResult(IRegionRequestListener.RegionResponse.valueOf(data.getString("REQUEST_RESULT")));
        }
        catch(Exception ex) {
          Log.e(TAG, ex.toString());
        }

        // Returning here keeps a handled message away from super.handleMessage.
        return;
      }
      if ("METHOD_SWITCH_REGION".equals(method) && data.containsKey("REGION_SWITCH_RESULT")) {
        try {
          IRegionSwitchListener listener = switchListener;
          if (listener != null)
            listener.onRegionSwitchResult(IRegionSwitchListener.RegionSwitchResult.valueOf(data.getString("REGION_SWITCH_RESULT")));
        }
        catch(Exception ex) {
          Log.e(TAG, ex.toString());
        }
        return;
      }
    }

    // Reached on a missing "METHOD", an unknown method, or a known method whose result key is
    // absent.
    super.handleMessage(msg);
  }
}

// A plain stand-in for the board's handwriting recognition service
// (com.norletor.hwrservice/.HWRService), which can't be had here. It serves the app's own
// in-process handwriting service (LocalHWRService: languages, their assets and the current
// locale) to the clients that bind to the board's service, keeping its files under the service's
// own "HWR" folder.
package com.norletor.hwrservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.norletor.bindings.magicmarker.internal.hwrservice.LocalHWRService;

import java.io.File;

import kotlinx.coroutines.CoroutineScopeKt;

public class HWRService extends Service {
    private LocalHWRService service;

    @Override
    public void onCreate() {
        super.onCreate();
        service = new LocalHWRService(this, CoroutineScopeKt.MainScope(), new File(getFilesDir(), "HWR"));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return service;
    }
}

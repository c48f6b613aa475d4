/*
 * Listens for a paper-care broadcast and responds to each one on a background AsyncTask. The task
 * reads the eye-care image path and alpha from preferences, then either sets or removes the native
 * eye-care layer. It takes its Context from the current render accelerator manager rather than
 * from the broadcast. Every failure path ends by removing the layer: an empty path, an unparsable
 * or -1 alpha, or an image that cannot be decoded.
 */
package com.renvivex.easinote.accelerator.base.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.renvivex.easinote.accelerator.base.CvtRenderNativeInterface;
import com.renvivex.easinote.accelerator.base.RenderAcceleratorManagerFactory;
import com.renvivex.easinote.accelerator.base.util.CvtPreferencesUtil;

public class PagerEyeCareChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "EyeCareChangeReceiver";
    private static final String PAPER_DRAWABLE_PATH_KEY = "key_paper_drawable_path";
    private static final String PAPER_ALPHA_KEY = "key_paper_mode_alpha";

    public void registerSelf(Context context) {
        if (context == null) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ifpdos.touchpanel.papercare.action_notify");
        // Pair each registerSelf with unregisterSelf on the same Context, since unregisterReceiver
        // throws IllegalArgumentException for a receiver that is not registered.
        context.registerReceiver(this, intentFilter);
    }

    public void unregisterSelf(Context context) {
        if (context == null) {
            return;
        }
        // The layer is removed before unregistering, so it does not outlive the receiver.
        removeEyeCareLayer();
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive:action:" + intent.getAction());
        // The intent's contents are not read. Any delivery just triggers a fresh read of the
        // stored preferences.
        checkPaperEyeCareDataChange();
    }



    /**
     * 异步获取护眼数据状态，并处理
     */
    public void checkPaperEyeCareDataChange () {
        new NotifyEyeCareDataChangeTask().execute();
    }


    /**
     * 读取护眼数据，并进行设置，正常情况下只在asyncTask中会更新护眼
     */
    private static void handleEyeCareDataChange(Context context) {
        if (context == null) {
            return;
        }
        String eyeCareBitmapPath = CvtPreferencesUtil.getString(context, PAPER_DRAWABLE_PATH_KEY);

        if (TextUtils.isEmpty(eyeCareBitmapPath)) {
            Log.i(TAG, " eyeCareBitmapPath isEmpty removeEyeCareLayer");
            removeEyeCareLayer();
        } else {
            String eyeCareAlphaStr = CvtPreferencesUtil.getString(context, PAPER_ALPHA_KEY);
            // The value stays -1 when the stored string is null or not a number, since the parse
            // exception is caught.
            int eyeCareAlpha = -1;
            try {
                eyeCareAlpha = Integer.parseInt(eyeCareAlphaStr);
            } catch (Exception e) {
                Log.i(TAG, " handleEyeCareDataChange fail to parse int eyeCareAlphaStr=" + eyeCareAlphaStr, e);
            }

            // A stored value of -1 is treated like a parse failure. Otherwise the percentage is
            // scaled and rounded up: 50 gives 255*50/100 = 127.5, ceiled to 128, and 100 gives
            // 255.
            if (eyeCareAlpha == -1) {
                Log.e(TAG, " handleEyeCareDataChange eyeCareAlpha == -1 removeEyeCareLayer");
                removeEyeCareLayer();
                return;
            }
            // percentage (0-100) to 0-255
            int alpha = (int) Math.ceil((255 * eyeCareAlpha) / 100f);
            Log.i(TAG, "CvtRenderAcceleratorManager initEyeCare eyeCareBitmapPath = " + eyeCareBitmapPath);
            Log.i(TAG, "CvtRenderAcceleratorManager initEyeCare eyeCareAlpha = " + eyeCareAlpha);
            Log.i(TAG, "CvtRenderAcceleratorManager initEyeCare alpha = " + alpha);
            Bitmap bitmap = null;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decoding treats the file as 160 dpi and scales it to the screen density. For
                // example, on a 320 dpi screen a 100 pixel wide image decodes 200 pixels wide.
                options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
                options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
                bitmap = BitmapFactory.decodeFile(eyeCareBitmapPath, options);
            } catch (Exception e) {
                Log.e(TAG, " handleEyeCareDataChange fail to decodeFile to bitmap eyeCareBitmapPath=" + eyeCareBitmapPath, e);
            }
            // decodeFile returns null rather than throwing when the file is missing or not an
            // image, so this check covers that case as well as a caught exception.
            if (bitmap == null) {
                Log.e(TAG, " handleEyeCareDataChange bitmap == null removeEyeCareLayer");
                removeEyeCareLayer();
                return;
            }
            setEyeCareLayer(bitmap, alpha);
        }
    }

    private static void setEyeCareLayer(Bitmap bitmap, int eyeCareAlpha) {
        if (bitmap == null) {
            Log.i(TAG, " setEyeCareLayer failed, bitmap == null");
            return;
        }
        CvtRenderNativeInterface.setPagerEyeCareLayer(bitmap, true, eyeCareAlpha);
    }

    private static void removeEyeCareLayer() {
        CvtRenderNativeInterface.removePagerEyeCareLayer();
    }




    static class NotifyEyeCareDataChangeTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            Log.i(TAG, "NotifyEyeCareDataChangeTask doInBackground ");
            // This runs off the main thread. A null Context here makes handleEyeCareDataChange
            // return without touching the layer.
            Context context = RenderAcceleratorManagerFactory.getCurrentRenderAcceleratorManager().getContext();

            PagerEyeCareChangeReceiver.handleEyeCareDataChange(context);
            return null;
        }
    }
}

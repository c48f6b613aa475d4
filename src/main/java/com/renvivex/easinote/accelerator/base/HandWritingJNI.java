/*
 * Loads the writingaccelerate native library on construction and forwards init and exit to its
 * native methods; invokeMethodNoParameter is a separate reflection helper.
 */
package com.renvivex.easinote.accelerator.base;

import android.graphics.Rect;
import android.util.Log;

import java.lang.reflect.Method;

public class HandWritingJNI {

    public HandWritingJNI() {
        getClassLoader();
        try {
            System.loadLibrary("writingaccelerate");
        } catch (Exception e) {
            Log.e("HandWritingJNI", "load libwritingaccelerate error " + e);
        }
    }

    public int init(Rect rect, int bpp, int width, int height, int line_length, int color_format) {
        return native_init(rect, bpp, width, height, line_length, color_format);
    }

    /**
     * The status code from native_exit is discarded.
     */
    public void exit() {
        native_exit();
    }

    public native int native_init(Rect rect, int bpp, int width, int height, int line_length, int color_format);

    public native int native_exit();

    public native long native_getFBAddr();



    public static ClassLoader getClassLoader() {
        Log.d("HandWritingJNI", "zc add getClassLoader");
        return HandWritingJNI.class.getClassLoader();
    }

    /**
     * 反射调用hide的方法
     *
     * @param target     目标对象
     * @param methodName 方法名
     * @return 返回的参数
     */
    public static Object invokeMethodNoParameter(Object target, String methodName) {
        try {
            // getDeclaredMethod searches only the target's own runtime class, not its
            // superclasses; a missing method, a null target or an exception from the call is
            // logged and yields null, as does a method that returns null or void.
            Method method = target.getClass().getDeclaredMethod(methodName);
            method.setAccessible(true);
            return method.invoke(target);
        } catch (Exception ex) {
            Log.e("HandWritingJNI", "invokeMethod->methodName:" + methodName);
        }
        return null;
    }
}

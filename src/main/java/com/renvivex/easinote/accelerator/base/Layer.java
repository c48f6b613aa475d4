package com.renvivex.easinote.accelerator.base;

import android.graphics.Bitmap;
import android.graphics.Rect;

/** One layer the accelerator composes: its index, bitmap and place on the screen. */
class Layer {
    int index;
    Bitmap mBitmap;
    Rect mBounds;
}

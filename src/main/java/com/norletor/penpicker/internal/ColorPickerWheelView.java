/*
 * Draws a hue and saturation disc and turns touches into colours at full brightness. onSizeChanged
 * builds the wheel shader for each new size, onDraw paints the disc and a ring marker at the angle
 * and distance taken from the hsv array, and onTouchEvent turns the touch's offset from the centre
 * into hue and saturation for pick. pick stores the colour through setColor, then tells the
 * moving, selection and binding listeners in that order. The hsv array is the state that setColor
 * and onDraw share.
 */
package com.norletor.penpicker.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour wheel: the angle picks the hue and the distance from the centre the saturation. While
 * a finger moves on it, every colour passed is reported as a moving (temporary) choice; lifting
 * the finger reports the final one.
 */
public class ColorPickerWheelView extends View {
    /**
     * Gets true while a finger drags and false when it lifts or the gesture is cancelled.
     */
    public interface OnMoveChangingListener {
        void onMoveChanging(boolean moving);
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Hue, saturation and value of the current colour, kept in step with color by setColor and
     * read by onDraw to place the marker. It starts as white's HSV while color starts black, so
     * the marker sits at the centre until setColor or a touch runs.
     */
    private final float[] hsv = {0f, 0f, 1f};
    private int color = Color.BLACK;
    private OnMoveChangingListener movingListener;
    private OnColorSelectedListener colorSelectedListener;
    private Runnable colorAttrChanged;

    public ColorPickerWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(4f);
    }

    public int getColor() {
        return color;
    }

    /**
     * Converting to HSV lets the marker follow colours set from outside, even ones below full
     * value that a touch never gives. No listener is called here; only pick notifies.
     */
    public void setColor(int color) {
        this.color = color;
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    public void setOnMovingListener(OnMoveChangingListener listener) {
        movingListener = listener;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        colorSelectedListener = listener;
    }

    /** Told of every colour change, so that a data binding can read the colour back. */
    public void setColorAttrChanged(Runnable listener) {
        colorAttrChanged = listener;
    }

    /**
     * Radius of the largest circle that fits the view; it is 0 before layout, which onTouchEvent
     * checks.
     */
    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float cx = w / 2f;
        float cy = h / 2f;
        // Seven stops at 0, 60, … 360 degrees; the first and last are both red, so the sweep
        // closes without a seam.
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{360f * i / (hues.length - 1), 1f, 1f});
        }
        Shader sweep = new SweepGradient(cx, cy, hues, null);
        // White fading to transparent over the sweep lightens it towards the centre, matching
        // saturation 0 there and 1 at the rim. The max with 1 keeps the radius positive, which
        // RadialGradient requires.
        Shader white = new RadialGradient(cx, cy, Math.max(1f, Math.min(w, h) / 2f), Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP);
        wheelPaint.setShader(new ComposeShader(sweep, white, PorterDuff.Mode.SRC_OVER));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = radius();
        canvas.drawCircle(cx, cy, r, wheelPaint);
        double angle = Math.toRadians(hsv[0]);
        // The marker sits at the hue's angle, saturation × r from the centre: hue 90, saturation
        // 0.5 and r 100 put it 50 px below the centre, since y grows downwards.
        float mx = cx + (float) (Math.cos(angle) * hsv[1] * r);
        float my = cy + (float) (Math.sin(angle) * hsv[1] * r);
        // A black ring on light colours and a white one on dark colours keeps the marker visible.
        markerPaint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(mx, my, 10f, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        float r = radius();
        // Before layout the view has no size, so touches are ignored instead of dividing by zero.
        if (r <= 0) {
            return false;
        }
        // atan2 gives −180 to 180 degrees with y downwards, matching onDraw; negatives are moved
        // into 0 to 360 below, so a touch straight above the centre gives −90 and becomes 270.
        float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
        // Distance over radius, capped at 1, so a touch outside the circle picks the rim colour:
        // 150 px out with r 100 gives 1.
        float saturation = (float) Math.min(1.0, Math.hypot(dx, dy) / r);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                pick(hue < 0 ? hue + 360f : hue, saturation, true);
                return true;
            case MotionEvent.ACTION_UP:
                pick(hue < 0 ? hue + 360f : hue, saturation, false);
                return true;
            // Cancel only ends the move; no new colour is picked, so the last moving colour stays.
            case MotionEvent.ACTION_CANCEL:
                if (movingListener != null) {
                    movingListener.onMoveChanging(false);
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * The colour is stored first so that listeners reading getColor see the new value.
     */
    private void pick(float hue, float saturation, boolean moving) {
        setColor(Color.HSVToColor(new float[]{hue, saturation, 1f}));
        if (movingListener != null) {
            movingListener.onMoveChanging(moving);
        }
        if (colorSelectedListener != null) {
            colorSelectedListener.onColorSelected(color);
        }
        if (colorAttrChanged != null) {
            colorAttrChanged.run();
        }
    }
}

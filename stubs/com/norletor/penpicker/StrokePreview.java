// Part of the board's pen picker library (com.norletor.penpicker), whose root package the project
// does not hold: a sample stroke in the pen's colour and thickness, drawn as a highlighter (wide
// and see-through) for ink type 2 and as a pen line otherwise.
package com.norletor.penpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class StrokePreview extends View {
    private static final int INK_TYPE_HIGHLIGHTER = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int inkType;
    private int thicknessStep = 1;

    public StrokePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.BLACK);
    }

    public void setInkType(int inkType) {
        this.inkType = inkType;
        invalidate();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * The pen picker's thickness step (its InkThickness: min, medium, max, in that order); null
     * keeps the medium step.
     */
    public void setThickness(Enum<?> thickness) {
        thicknessStep = thickness == null ? 1 : thickness.ordinal();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        boolean highlighter = inkType == INK_TYPE_HIGHLIGHTER;
        float width = h * (thicknessStep + 1) / 20f;
        paint.setStrokeWidth(highlighter ? width * 3 : width);
        paint.setAlpha(highlighter ? 0x80 : 0xFF);
        path.reset();
        path.moveTo(w * 0.1f, h * 0.6f);
        path.cubicTo(w * 0.35f, h * 0.1f, w * 0.65f, h * 0.9f, w * 0.9f, h * 0.4f);
        canvas.drawPath(path, paint);
    }
}

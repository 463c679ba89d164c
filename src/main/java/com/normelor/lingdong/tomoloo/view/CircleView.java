/*
 * Draws a 12 px stroked arc whose sweep is progress/max of a full turn, starting 144° left of
 * straight up. Both setters store the value and call invalidate so the next onDraw uses it.
 */
package com.normelor.lingdong.tomoloo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 速度圆环：从指针零位（-144°）起画 progress/max 的一圈
 */
public class CircleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * max must stay above zero, since the sweep divides by it.
     */
    private int max = 360;
    private int progress;

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(12);
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = paint.getStrokeWidth();
        // Inset by the stroke width so the stroke is not cut off at the view edges.
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // 零位在正上方左侧 144°，与指针 rotation 一致
        canvas.drawArc(oval, -90 - 144, 360f * progress / max, false, paint);
    }
}

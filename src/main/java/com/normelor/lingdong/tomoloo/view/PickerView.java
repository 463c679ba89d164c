/*
 * Draws a three-row vertical wheel over a list of strings and reports the selected string when a
 * drag ends. The selected string sits large and black in the middle, with its neighbours small and
 * grey. onTouchEvent adds each move's distance to offset and turns every half row passed into a
 * one-step change of selected, and onDraw paints from both fields.
 */
package com.normelor.lingdong.tomoloo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下拖动选择一项，松手后回调选中的文字
 */
public class PickerView extends View {

    public interface onSelectListener {
        void onSelect(String text);
    }

    private List<String> data = new ArrayList<>();
    /**
     * setData starts it at size / 2, so a list of four or of five items both start on index 2.
     */
    private int selected;
    private float lastY;
    private float offset;
    private onSelectListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> data) {
        this.data = data;
        selected = data.size() / 2;
        invalidate();
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.listener = listener;
    }

    private float rowHeight() {
        return getHeight() / 3f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // Returning true claims the gesture, so the move and up events that follow reach this
            // view.
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // With a height of 300, rows are 100 high; dragging up 60 px makes offset -60,
                // past -50, so selected rises by one and offset becomes 40. The floor of 1 keeps
                // each step reducing offset while the height is still 0.
                float row = Math.max(rowHeight(), 1);
                while (offset > row / 2 && selected > 0) {
                    selected--;
                    offset -= row;
                }
                while (offset < -row / 2 && selected < data.size() - 1) {
                    selected++;
                    offset += row;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Dropping the leftover offset snaps the chosen row back to the centre.
                offset = 0;
                invalidate();
                if (listener != null && !data.isEmpty()) {
                    listener.onSelect(data.get(selected));
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        for (int i = -1; i <= 1; i++) {
            int index = selected + i;
            if (index < 0 || index >= data.size()) {
                continue;
            }
            paint.setTextSize(i == 0 ? row * 0.6f : row * 0.45f);
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            // Subtracting half of descent plus ascent centres the text on its row instead of
            // sitting it on the baseline.
            float y = getHeight() / 2f + i * row + offset - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(data.get(index), getWidth() / 2f, y, paint);
        }
    }
}

/*
 * Custom view that draws a grey bar over its full size, then a filled bar sized by the current
 * value's share of the maximum. Each setter triggers a redraw.
 */
package com.zendetro.kindergarten.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下载进度条：灰色底条上按 current/max 画出绿色进度
 */
public class DownLoadProgressbar extends View {
    /**
     * One Paint is reused for both rectangles, and onDraw sets its color before each one.
     */
    private final Paint paint = new Paint();
    private int maxValue = 100;
    private int currentValue = 0;

    public DownLoadProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setCurrentValue(int currentValue) {
        this.currentValue = currentValue;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        if (maxValue > 0) {
            paint.setColor(Color.rgb(0x2E, 0x9E, 0x44));
            // current is capped at max and max is cast to float, so an overfull value draws a full
            // bar. For example, width 300, current 30 and max 120 give 300*30/120 = 75 px. A max
            // of 0 or less draws only the grey bar.
            canvas.drawRect(0, 0, getWidth() * Math.min(currentValue, maxValue) / (float) maxValue,
                    getHeight(), paint);
        }
    }
}

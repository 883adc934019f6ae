/*
 * A percent-based layout that draws a rounded border around its children while it is selected. The
 * view keeps its own selected flag, updated in setSelected, and onDraw reads that flag together
 * with the colour from setBorderColor. The stroke width and corner radius are recomputed from
 * screen density on every draw.
 */
package com.talvivan.myacurite.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.talvivan.myacurite.R;

public class ChartValueLayout extends PercentRelativeLayout {
    private Paint strokePaint;
    private boolean selected;
    private RectF borderRect;
    private int borderColor;

    public ChartValueLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        borderRect = new RectF();
        strokePaint = new Paint();
        // The width and colour set here are replaced on each onDraw by the density-scaled width
        // and borderColor.
        strokePaint.setStrokeWidth(3f);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(ContextCompat.getColor(getContext(), R.color.AcuRiteOrange));
        selected = false;
        borderColor = ContextCompat.getColor(getContext(), R.color.AcuRiteOrange);
        // ViewGroups skip onDraw by default, and without this line the border would never be
        // drawn.
        setWillNotDraw(false);
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float scale = getContext().getResources().getDisplayMetrics().density;
        // One density-independent pixel in screen pixels; for example, at density 3 this is 3px.
        float lineWidth = 1f * scale;

        strokePaint.setStrokeWidth(lineWidth);
        strokePaint.setColor(borderColor);

        if (selected) {
            // The rectangle is inset by the line width so the stroke, which is centred on the
            // rectangle edge, isn't clipped. For example, a 100x40 view at density 2 gets the
            // rectangle (2, 2, 98, 38) with a corner radius of 14px.
            borderRect.left = lineWidth;
            borderRect.top = lineWidth;
            borderRect.right = getWidth() - lineWidth;
            borderRect.bottom = getHeight() - lineWidth;
            float rounding = 7f * scale;
            canvas.drawRoundRect(borderRect, rounding, rounding, strokePaint);
        }
    }

    public void setBorderColor(int color) {
        // The view is not invalidated here, so a new colour appears only on the next redraw.
        borderColor = color;
    }

    @Override
    public void setSelected(boolean selected) {
        // The View implementation redraws when the state changes, and that draw happens after the
        // flag below is set, so onDraw sees the new value.
        super.setSelected(selected);
        this.selected = selected;
    }
}

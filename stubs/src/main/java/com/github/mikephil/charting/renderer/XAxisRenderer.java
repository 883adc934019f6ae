package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Stand-in for MPAndroidChart's XAxisRenderer: draws the x axis' labels (each through drawLabel,
 * anchored at its top centre) at the label values the chart computed.
 */
public class XAxisRenderer extends Renderer {
    protected XAxis mXAxis;
    protected Transformer mTrans;
    protected Paint mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] pt = new float[2];

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler);
        this.mXAxis = xAxis;
        this.mTrans = trans;
    }

    private float pixelX(float value) {
        pt[0] = value;
        pt[1] = 0f;
        mTrans.pointValuesToPixel(pt);
        return pt[0];
    }

    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        Paint.FontMetrics fm = mAxisLabelPaint.getFontMetrics();
        // Positions other than TOP all draw below the content here; the library also handles
        // both-sided and inside placements.
        boolean top = mXAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float y = top ? mViewPortHandler.contentTop() - mXAxis.getYOffset() - (fm.descent - fm.ascent)
                : mViewPortHandler.contentBottom() + mXAxis.getYOffset();
        MPPointF anchor = new MPPointF(0.5f, 0f);
        for (int i = 0; i < mXAxis.mEntryCount; i++) {
            float x = pixelX(mXAxis.mEntries[i]);
            if (mViewPortHandler.isInBoundsX(x)) {
                // The angle is always 0; the library passes the axis' label rotation angle.
                drawLabel(c, mXAxis.getFormattedLabel(i), x, y, anchor, 0f);
            }
        }
    }

    /** Draws one label with its anchor point (fractions of its width and height) at x, y. */
    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        Paint.FontMetrics fm = mAxisLabelPaint.getFontMetrics();
        mAxisLabelPaint.setTextAlign(Paint.Align.LEFT);
        float dx = -mAxisLabelPaint.measureText(formattedLabel) * anchor.x;
        float dy = -fm.ascent - (fm.descent - fm.ascent) * anchor.y;
        int saved = c.save();
        c.translate(x, y);
        c.rotate(angleDegrees);
        c.drawText(formattedLabel, dx, dy, mAxisLabelPaint);
        c.restoreToCount(saved);
    }
}

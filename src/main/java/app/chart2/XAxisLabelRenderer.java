/*
 * X-axis renderer whose labels may hold several lines separated by '\n'. drawLabel routes every
 * label to drawAlignedLabel. That method measures the whole string, draws each line horizontally
 * centered and steps down one line height per line, rotating around the anchor when an angle is
 * set. renderAxisLabels only delegates to the base class.
 */
package app.chart2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.FSize;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

class XAxisLabelRenderer extends XAxisRenderer {
    /**
     * Reused for every label drawn instead of allocating per call.
     */
    private Rect mTextBounds = new Rect();
    private Paint.FontMetrics mFontMetrics = new Paint.FontMetrics();

    XAxisLabelRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, xAxis, trans);
    }

    // Draws a label that may span several lines separated by '\n'
    private void drawAlignedLabel(Canvas c, String label, float x, float y,
                                  Paint paint, MPPointF anchor, float angleDegrees) {

        float drawOffsetX = 0.f;
        float drawOffsetY = 0.f;

        // getFontMetrics fills mFontMetrics and returns the font's recommended line spacing, used
        // as one line's height.
        final float lineHeight = paint.getFontMetrics(mFontMetrics);

        paint.getTextBounds(label, 0, label.length(), mTextBounds);

        // To have the correct align, we have to offset the drawing coordinates by our text bound width/height

        drawOffsetX -= mTextBounds.left;
        // Adding -ascent moves the baseline down so the text's top sits at y.
        drawOffsetY += -mFontMetrics.ascent;

        Paint.Align originalTextAlign = paint.getTextAlign();
        // CENTER alignment is forced for drawing, and the caller's alignment is restored at the
        // end.
        paint.setTextAlign(Paint.Align.CENTER);

        if (angleDegrees != 0) {

            // Move the text drawing rect in a way that it always rotates around its center

            drawOffsetX -= mTextBounds.width() * 0.5f;
            drawOffsetY -= lineHeight * 0.5f;
            // CENTER alignment already centers each line horizontally, so the half-width terms cancel.
            drawOffsetX += mTextBounds.width() * 0.5f;

            float x1 = x;
            float y1 = y;

            // Off-center anchors shift the rotation point by the rotated box size: anchor (0.5, 0)
            // with a rotated height of 40 moves y1 down by 20.
            if (anchor.x != 0.5f || anchor.y != 0.5f) {
                FSize rotatedSize = Utils.getSizeOfRotatedRectangleByDegrees(mTextBounds.width(), lineHeight, angleDegrees);

                x1 -= rotatedSize.width * (anchor.x - 0.5f);
                y1 -= rotatedSize.height * (anchor.y - 0.5f);

                FSize.recycleInstance(rotatedSize);
            }

            // save and restore confine the translate and rotate to this label.
            c.save();
            c.translate(x1, y1);
            c.rotate(angleDegrees);
            String[] splits = label.split("\n");
            for (String str : splits) {
                c.drawText(str, drawOffsetX, drawOffsetY, paint);
                // Each further line starts descent minus ascent lower, so ascent -28 and descent 7
                // give 35 pixels.
                drawOffsetY += paint.descent() - paint.ascent();
            }

            c.restore();
        } else {

            if (anchor.x != 0.f || anchor.y != 0.f) {

                drawOffsetX -= mTextBounds.width() * anchor.x;
                drawOffsetY -= lineHeight * anchor.y;
            }
            // With CENTER alignment, adding half the width cancels the anchor shift for anchor x
            // 0.5: a width of 60 gives -30 + x + 30, so each line centers on x, ignoring the left
            // bound.
            drawOffsetX += (x + (mTextBounds.width() / 2f));
            drawOffsetY += y;
            String[] splits = label.split("\n");
            for (String str : splits) {
                c.drawText(str, drawOffsetX, drawOffsetY, paint);
                drawOffsetY += paint.descent() - paint.ascent();
            }
        }

        paint.setTextAlign(originalTextAlign);
    }

    @Override
    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        drawAlignedLabel(c, formattedLabel, x, y,
                mAxisLabelPaint, anchor, angleDegrees);
    }

    @Override
    public void renderAxisLabels(Canvas c) {
        super.renderAxisLabels(c);
    }
}

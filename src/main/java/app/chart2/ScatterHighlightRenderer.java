/*
 * Rings a combined chart's highlighted scatter points. For each highlight it finds the scatter
 * entry at that x, converts the value to pixels with the chart's transformer for the set's axis,
 * stores that position on the highlight, and strokes a circle just outside the point's shape. The
 * ring paint is set up once, in the constructor.
 */
package app.chart2;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.renderer.ScatterChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * The scatter renderer of a combined chart that rings the highlighted point of its scatter set
 * in one colour, whichever set (bar or scatter) the tap selected.
 */
class ScatterHighlightRenderer extends ScatterChartRenderer {
    private final CombinedChart combinedChart;
    private final ScatterDataSet scatterSet;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    ScatterHighlightRenderer(CombinedChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler,
                             ScatterDataSet scatterSet, BarData barData, int highlightColor) {
        super(chart, animator, viewPortHandler);
        this.combinedChart = chart;
        this.scatterSet = scatterSet;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3f);
        ringPaint.setColor(highlightColor);
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        // A missing or hidden scatter set draws no rings at all.
        if (scatterSet == null || !scatterSet.isVisible()) {
            return;
        }
        for (Highlight high : indices) {
            Entry e = scatterSet.getEntryForXValue(high.getX(), high.getY());
            // The lookup returns the closest entry, so this skips highlights where the scatter set
            // has no point at that exact x, such as a bar tapped at x=3 when the scatter points
            // sit at 2 and 4.
            if (e == null || e.getX() != high.getX()) {
                continue;
            }
            // Scaling y by the animation phase keeps the ring on the point while the chart
            // animates in.
            float[] p = {e.getX(), e.getY() * mAnimator.getPhaseY()};
            combinedChart.getTransformer(scatterSet.getAxisDependency()).pointValuesToPixel(p);
            // Anything that later reads the highlight's draw position gets this scatter point's
            // pixels.
            high.setDraw(p[0], p[1]);
            // The radius is half the shape size plus 3, so a shape size of 20 gives a radius of 13
            // and the ring clears the point.
            c.drawCircle(p[0], p[1], scatterSet.getScatterShapeSize() / 2f + 3f, ringPaint);
        }
    }
}

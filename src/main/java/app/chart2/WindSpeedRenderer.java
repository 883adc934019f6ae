/*
 * Line renderer that draws the series labelled "Wind Speed High" as arrow bitmaps instead of
 * circles. Each arrow is rotated by the value at the same position in a separate direction data
 * set given to the constructor. drawCircles draws arrows for that series and hands the other
 * series to the library's circle drawing once, with the arrow series' circles switched off for
 * that call. drawHighlighted draws an arrow at each highlighted point of the arrow series when its
 * circles are disabled, and uses the default highlight for other series.
 */
package app.chart2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.BaseEntry;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.talvivan.myacurite.R;

import java.util.ArrayList;
import java.util.List;

class WindSpeedRenderer extends LineChartRenderer {
    /**
     * Direction values; each entry's y gives the arrow's rotation in degrees.
     */
    private final DataSet dataSet;
    private Bitmap markerBitmap;

    WindSpeedRenderer(Context context, DataSet dataSet,
                      LineDataProvider chart,
                      ChartAnimator animator,
                      ViewPortHandler viewPortHandler) {

        super(chart, animator, viewPortHandler);
        markerBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.markerinvertedicon);
        // The icon is scaled to 48 by 48 pixels without filtering.
        markerBitmap = Bitmap.createScaledBitmap(markerBitmap, 48, 48, false);
        this.dataSet = dataSet;
    }

    /**
     * Reused x,y pair that is converted from chart values to pixels in place.
     */
    private final float[] mCirclesBuffer = new float[2];

    @Override
    protected void drawCircles(Canvas c) {

        mRenderPaint.setStyle(Paint.Style.FILL);

        float phaseY = mAnimator.getPhaseY();

        mCirclesBuffer[0] = 0;
        mCirclesBuffer[1] = 0;
        boolean othersDrawn = false;

        List<ILineDataSet> dataSets = mChart.getLineData().getDataSets();

        for (int i = 0; i < dataSets.size(); i++) {

            ILineDataSet dataSet = dataSets.get(i);

            if (dataSet.getLabel().equalsIgnoreCase("Wind Speed High")) {

                // Hidden series, series with circles disabled and empty series draw no arrows.
                if (!dataSet.isVisible() || !dataSet.isDrawCirclesEnabled() || dataSet.getEntryCount() == 0) {
                    continue;
                }
                Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
                // mXBounds gives the visible entry range; the loop is inclusive at both ends.
                mXBounds.set(mChart, dataSet);
                for (int j = mXBounds.min; j <= mXBounds.range + mXBounds.min; j++) {

                    Entry e = dataSet.getEntryForIndex(j);
                    if (e == null)
                        break;
                    // Zero or negative speeds get no arrow.
                    if (e.getY() <= 0) {
                        continue;
                    }
                    mCirclesBuffer[0] = e.getX();
                    mCirclesBuffer[1] = e.getY() * phaseY;
                    trans.pointValuesToPixel(mCirclesBuffer);
                    // Past the right edge the loop stops, since later entries lie further right.
                    // Points off the left edge or vertically out of view are skipped.
                    if (!mViewPortHandler.isInBoundsRight(mCirclesBuffer[0]))
                        break;
                    if (!mViewPortHandler.isInBoundsLeft(mCirclesBuffer[0]) || !mViewPortHandler.isInBoundsY(mCirclesBuffer[1]))
                        continue;

                    // The marker icon is rotated by the matching value of the direction data set
                    Matrix matrix = new Matrix();
                    // The rotation is the direction value plus 180 degrees about the icon's
                    // center, so 90 turns it 270. With no direction entry at j, the icon stays
                    // unrotated.
                    if (j >= 0 && j < this.dataSet.getEntryCount()) {
                        Entry entryForIndex = (Entry) this.dataSet.getEntryForIndex(j);
                        matrix.postRotate(entryForIndex.getY() + 180, markerBitmap.getWidth() / 2f, markerBitmap.getHeight() / 2f);
                    }
                    // Offsetting by half the icon size centers it on the point: pixel (300, 120)
                    // with a 48-pixel icon puts its top-left at (276, 96).
                    matrix.postTranslate(mCirclesBuffer[0] - markerBitmap.getWidth() / 2f, mCirclesBuffer[1] - markerBitmap.getHeight() / 2f);
                    if (markerBitmap != null)
                        c.drawBitmap(markerBitmap, matrix, null);
                }
            } else if (!othersDrawn) {
                // The flag limits the library circle drawing to one call, however many other
                // series there are.
                othersDrawn = true;
                drawOtherCircles(c);
            }
        }
    }

    // Base circles for every series except "Wind Speed High", drawn once.
    private void drawOtherCircles(Canvas c) {
        // Circles of the arrow series are switched off only for the library call and restored in
        // finally, so the flag is back even if drawing throws.
        List<LineDataSet> hidden = new ArrayList<>();
        for (ILineDataSet set : mChart.getLineData().getDataSets()) {
            if (set instanceof LineDataSet && set.isDrawCirclesEnabled()
                    && set.getLabel().equalsIgnoreCase("Wind Speed High")) {
                ((LineDataSet) set).setDrawCircles(false);
                hidden.add((LineDataSet) set);
            }
        }
        try {
            super.drawCircles(c);
        } finally {
            for (LineDataSet set : hidden)
                set.setDrawCircles(true);
        }
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {

        ViewPortHandler viewPortHandler = mViewPortHandler;

        List<ILineDataSet> dataSets = mChart.getLineData().getDataSets();

        float phaseY = mAnimator.getPhaseY();

        for (int i = 0; i < dataSets.size(); i++) {

            ILineDataSet set = dataSets.get(i);

            if (set.getLabel().equalsIgnoreCase("Wind Speed High") && !set.isDrawCirclesEnabled()) {

                if (!set.isVisible() || set.getEntryCount() == 0)
                    continue;

                Transformer trans = mChart.getTransformer(set.getAxisDependency());

                for (Highlight high : indices) {

                    mCirclesBuffer[0] = high.getX();

                    // The highlight's x is truncated to an int before the lookup, so 12.7 looks up
                    // 12.
                    Entry entry = set.getEntryForXValue((int) high.getX(), 0);
                    if (entry == null) {
                        continue;
                    } else {
                        mCirclesBuffer[1] = entry.getY() * phaseY;
                        trans.pointValuesToPixel(mCirclesBuffer);
                        if (!viewPortHandler.isInBoundsRight(mCirclesBuffer[0]))
                            break;
                        if (!viewPortHandler.isInBoundsLeft(mCirclesBuffer[0]) || !viewPortHandler.isInBoundsY(mCirclesBuffer[1]))
                            continue;
                    }
                    Transformer trans1 = mChart.getTransformer(set.getAxisDependency());
                    float mReturnedValuePoint_x1 = entry.getX();
                    float mReturnedValuePoint_y1 = entry.getY();
                    MPPointD pixels = trans1.getPixelForValues(mReturnedValuePoint_x1, mReturnedValuePoint_y1 * mAnimator.getPhaseY());
                    // The pixel position is stored on the highlight before the y test, so the
                    // marker view is placed even where no arrow is drawn.
                    high.setDraw((float) pixels.x, (float) pixels.y);
                    if (high.getY() <= 0) {
                        continue;
                    }
                    Matrix matrix = new Matrix();
                    // entry.getX() is checked as an index bound for the direction set, and then
                    // the direction entry is looked up by x.
                    if (entry.getX() >= 0 && entry.getX() < this.dataSet.getEntryCount()) {
                        BaseEntry entryForXValue = (BaseEntry) this.dataSet.getEntryForXValue(entry.getX(), 0);
                        if (entryForXValue != null) {
                            matrix.postRotate(entryForXValue.getY() + 180, markerBitmap.getWidth() / 2f, markerBitmap.getHeight() / 2f);
                        }
                    }
                    // Unlike drawCircles, y is shifted by the full height, so the icon sits above
                    // the point: y 120 with a 48-pixel icon puts its top at 72.
                    matrix.postTranslate(mCirclesBuffer[0] - markerBitmap.getWidth() / 2f, mCirclesBuffer[1] - markerBitmap.getHeight());
                    if (markerBitmap != null)
                        c.drawBitmap(markerBitmap, matrix, null);
                }
            } else {
                // Any other series, or the arrow series with circles enabled, uses the default
                // highlight; this runs once per such series.
                super.drawHighlighted(c, indices);
            }
        }
    }
}

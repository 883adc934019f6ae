package com.github.mikephil.charting.renderer;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.dataprovider.BarLineScatterCandleBubbleDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Stand-in for MPAndroidChart's BarLineScatterCandleBubbleRenderer: the visible index window of a set. */
public abstract class BarLineScatterCandleBubbleRenderer extends DataRenderer {
    protected XBounds mXBounds = new XBounds();
    private final float[] buf = new float[2];

    public BarLineScatterCandleBubbleRenderer(ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
    }

    /** Pixel position of an entry, in a buffer shared by each call. */
    float[] pixel(Transformer trans, Entry e) {
        buf[0] = e.getX();
        buf[1] = e.getY() * mAnimator.getPhaseY();
        trans.pointValuesToPixel(buf);
        return buf;
    }

    /** Entry indices min to min + range cover the visible x range, plus one entry either side. */
    protected class XBounds {
        public int min;
        public int max;
        public int range;

        public void set(BarLineScatterCandleBubbleDataProvider chart, IBarLineScatterCandleBubbleDataSet dataSet) {
            int n = dataSet.getEntryCount();
            min = 0;
            while (min + 1 < n && dataSet.getEntryForIndex(min + 1).getX() <= chart.getLowestVisibleX()) min++;
            max = Math.max(min, n - 1);
            while (max - 1 > min && dataSet.getEntryForIndex(max - 1).getX() >= chart.getHighestVisibleX()) max--;
            range = max - min;
        }
    }
}

/*
 * Wraps the chart library's touch handling so that, while the chart is zoomed in horizontally, an
 * enclosing scrolling parent cannot take over the gesture. Each event with data present is still
 * passed on to the base listener.
 */
package app.chart;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;
import com.github.mikephil.charting.listener.BarLineChartTouchListener;

/**
 * Touch listener that keeps the parent from intercepting touches while the chart is zoomed in.
 */
public class ZoomTouchListener extends BarLineChartTouchListener {

    private final BarLineChartBase<? extends BarLineScatterCandleBubbleData<? extends IBarLineScatterCandleBubbleDataSet<? extends Entry>>> chart;

    public ZoomTouchListener(BarLineChartBase<? extends BarLineScatterCandleBubbleData<? extends IBarLineScatterCandleBubbleDataSet<? extends Entry>>> chart, Matrix touchMatrix) {
        // 0f is passed as the drag trigger distance.
        super(chart, touchMatrix, 0f);
        this.chart = chart;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (chart == null || chart.getData() == null || chart.getData().getDataSetCount() <= 0) {
            // With no data or no data sets the event is not consumed and the base listener is not
            // reached.
            return false;
        }

        // Scale x above 1 means zoomed in; the parent is blocked on ACTION_DOWN and released on
        // ACTION_UP, and other actions change nothing.
        if (chart.getViewPortHandler().getScaleX() > 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }

        return super.onTouch(v, event);
    }

}

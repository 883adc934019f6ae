/*
 * Shows a popup over a highlighted chart point with the entry's String payload or its y value,
 * plus a label from WeatherUtils.getWindDirectionName taken from the matching entry of a second
 * DataSet. The chart calls refreshContent to set the text, then getOffsetForDrawingAtPoint, which
 * starts from the cached getOffset value and clamps it to the display width and chart height.
 */
package app.chart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import com.talvivan.myacurite.R;
import app.ui.WeatherUtils;

/**
 * Custom implementation of the MarkerView.
 */
@SuppressLint("ViewConstructor")
public class DataSetMarkerView extends MarkerView {

    private final DataSet dataSet;
    private final TextView textView;
    private MPPointF offset;
    private MPPointF drawOffset = new MPPointF();

    public DataSetMarkerView(Context context, DataSet dataSet) {
        super(context, R.layout.marker_default);
        this.dataSet = dataSet;
        textView = findViewById(R.id.markerTextTime);
    }

    @Override
    public MPPointF getOffset() {
        // Size is read only on the first call and then cached, so later size changes do not move
        // the popup; width 100 and height 40 give (-50, -50).
        if (offset == null) {
            // center the marker horizontally, above the touched point
            offset = new MPPointF(-(getWidth() / 2), -getHeight() - 10);
        }
        return offset;
    }

    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        MPPointF offset = getOffset();
        drawOffset.x = offset.x;
        drawOffset.y = offset.y;

        View chart = getChartView();

        float width = getWidth();
        float height = getHeight();

        DisplayMetrics metrics = new DisplayMetrics();
        // noinspection DataFlowIssue
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int displayWidth = metrics.widthPixels;
        // With offset x -50, posX 30 gives -20, so x becomes -30 and the left edge sits at 0; with
        // display width 1080, posX 1050 and width 100, x becomes -70, putting the right edge at
        // 1080.
        if (posX + drawOffset.x < 0) {
            drawOffset.x = -posX;
        } else if (posX + width + drawOffset.x > displayWidth) {
            drawOffset.x = displayWidth - posX - width;
        }

        if (posY + drawOffset.y < 0) {
            drawOffset.y = -posY;
        } else if (chart != null && posY + height + drawOffset.y > chart.getHeight()) {
            drawOffset.y = chart.getHeight() - posY - height;
        }

        return drawOffset;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        Object o = e.getData();
        String unit = "";
        // x is truncated before the lookup, so 3.7 looks up 3; the label is added only if an entry
        // is found and the highlighted y is positive.
        Entry dataSetEntry = dataSet.getEntryForXValue((int) e.getX(), 0);
        if (dataSetEntry != null && e.getY() > 0) {
            unit = WeatherUtils.getWindDirectionName(getContext(), dataSetEntry.getY());
        }

        String text = o instanceof String s ? s : String.valueOf(e.getY());
        if (!unit.isEmpty()) {
            text += " " + unit;
        }
        textView.setText(text);

        super.refreshContent(e, highlight);
    }

}

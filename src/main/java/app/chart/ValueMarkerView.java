/*
 * Shows a popup over a highlighted chart point with two lines: a fixed caption built once from
 * R.string.value_unit and the unit passed to the constructor, and a text refreshed per highlight
 * from the entry's String payload or its y value. Placement works as in the other marker views,
 * with a cached offset clamped against the display width and the chart height.
 */
package app.chart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import com.talvivan.myacurite.R;

/**
 * Custom implementation of the MarkerView.
 */
@SuppressLint("ViewConstructor")
public class ValueMarkerView extends MarkerView {

    private final TextView textView;
    private MPPointF offset;
    private MPPointF drawOffset = new MPPointF();

    public ValueMarkerView(Context context, String unit) {
        super(context, R.layout.marker);
        textView = findViewById(R.id.markerTextTime);
        TextView tvContent = findViewById(R.id.markerTextValue);
        // The unit fills the format string's argument once; this caption is not changed later, so
        // a different unit needs a new marker.
        String text = String.format(getContext().getString(R.string.value_unit), unit);
        tvContent.setText(text);
    }

    @Override
    public MPPointF getOffset() {
        if (offset == null) {
            // center the marker horizontally, above the touched point
            offset = new MPPointF(-(getWidth() / 2), -getHeight() / 1.5f);
        }
        return offset;
    }

    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        MPPointF offset = getOffset();
        // drawOffset is one object reused and overwritten on every call, so a caller must not keep
        // it across calls.
        drawOffset.x = offset.x;
        drawOffset.y = offset.y;

        View chart = getChartView();

        float width = getWidth();
        float height = getHeight();

        DisplayMetrics metrics = new DisplayMetrics();
        // noinspection DataFlowIssue
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int displayWidth = metrics.widthPixels;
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
        if (o instanceof String s) {
            textView.setText(s);
        } else {
            textView.setText(String.valueOf(e.getY()));
        }

        // Called after setText so the library's measure and layout pass uses the new text.
        super.refreshContent(e, highlight);
    }

}

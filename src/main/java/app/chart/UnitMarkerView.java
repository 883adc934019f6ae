/*
 * Shows a popup over a highlighted chart point with a numeric value followed by the label
 * WeatherUtils.getUvLabel returns for it. The value comes from the entry's String payload when
 * present, otherwise from its y value. getOffsetForDrawingAtPoint starts from the cached getOffset
 * result and shifts it so the popup stays within the display width and, when a chart view is
 * attached, the chart's height.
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

import java.util.Locale;

import com.talvivan.myacurite.R;
import app.ui.WeatherUtils;

/**
 * Custom implementation of the MarkerView.
 */
@SuppressLint("ViewConstructor")
public class UnitMarkerView extends MarkerView {

    private final TextView textView;
    private MPPointF offset;
    private MPPointF drawOffset = new MPPointF();

    public UnitMarkerView(Context context) {
        super(context, R.layout.marker_default);
        textView = findViewById(R.id.markerTextTime);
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

        // With y -40, posY 10 gives -30, so y becomes -10 and the top sits at 0; the bottom check
        // is skipped when no chart view is attached.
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
        // A String payload must parse as a float, since Float.valueOf throws otherwise; the string
        // itself is shown as given rather than reformatted.
        if (o instanceof String s) {
            String uv = String.format(Locale.getDefault(),
                    "%s %s", s, WeatherUtils.getUvLabel(Float.valueOf(s), getContext()));
            textView.setText(uv);
        } else {
            String uv = e.getY() + " " + WeatherUtils.getUvLabel(e.getY(), getContext());
            textView.setText(uv);
        }

        super.refreshContent(e, highlight);
    }

}

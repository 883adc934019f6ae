/*
 * Marker popup for the chart that shows the highlighted entry's y value as minutes and seconds.
 * refreshContent sets the text before each draw, and getOffsetForDrawingAtPoint starts from the
 * cached offset of getOffset, then moves the popup to stay inside the screen width and the chart
 * height.
 */
package app.chart;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class ChartMarkerView extends MarkerView {

    private final TextView contentText;
    private MPPointF offset;
    private MPPointF drawOffset = new MPPointF();

    public ChartMarkerView(Context context) {
        super(context, 2131558451);
        this.contentText = findViewById(2131362359);
    }

    @Override
    public MPPointF getOffset() {
        // Computed once, from the view size at the first call, and reused afterwards; a 200 x 80
        // marker gives (-100, -90), centred 10 px above the point.
        if (offset == null)
            offset = new MPPointF(-(getWidth() / 2), -getHeight() - 10);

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

        // Requires the context to be an Activity, since the display width is read from its window
        // manager.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;

        // Example: at posX 30 with offset.x -100 the left edge would be at -70, so x becomes -30
        // and the popup starts at 0.
        if (posX + drawOffset.x < 0) {
            drawOffset.x = -posX;
        } else if (posX + width + drawOffset.x > screenWidth) {
            drawOffset.x = screenWidth - posX - width;
        }

        if (posY + drawOffset.y < 0) {
            drawOffset.y = -posY;
        } else if (chart != null && posY + height + drawOffset.y > chart.getHeight()) {
            drawOffset.y = chart.getHeight() - posY - height;
        }

        return drawOffset;
    }

    @Override
    public void refreshContent(Entry entry, Highlight highlight) {
        // The int cast drops any fraction; a y of 125.7 becomes 125, shown as 2 minutes and 5
        // seconds.
        int time = (int) entry.getY();
        int minutes = time / 60;
        int seconds = time % 60;
        String timeString = String.format(getContext().getString(2131952168), minutes, seconds);
        contentText.setText(timeString);
        super.refreshContent(entry, highlight);
    }
}

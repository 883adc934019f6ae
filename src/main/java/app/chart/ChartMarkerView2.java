/*
 * Shows a chart marker over a highlighted entry with its label or Y value, centred above the touch
 * point. When it would spill over, it is pushed back inside the screen width and the chart's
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
import com.talvivan.myacurite.R;

public class ChartMarkerView2 extends MarkerView {
    private final TextView contentView;
    /**
     * Reused on every draw call instead of allocating a point each frame; callers receive this
     * same object, overwritten each time.
     */
    private MPPointF drawOffset = new MPPointF();
    private MPPointF offset;

    public ChartMarkerView2(Context context) {
        super(context, R.layout.chart_marker_view);
        this.contentView = findViewById(R.id.tvContent);
    }

    public MPPointF getOffset() {
        if (this.offset == null) {
            // Computed once and cached: a 200x90px marker gives (-100, -60), centring it
            // horizontally and lifting it two thirds of its height above the point.
            this.offset = new MPPointF((float) (-(getWidth() / 2)), -((float) getHeight()) / 1.5f);
        }
        return this.offset;
    }

    // Keeps the marker inside the screen width and the chart's height
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        MPPointF baseOffset = getOffset();
        this.drawOffset.x = baseOffset.x;
        this.drawOffset.y = baseOffset.y;

        View chartView = getChartView();
        float width = (float) getWidth();
        float height = (float) getHeight();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        // With offset.x -100 and posX 30 the left edge would be at -70, so x becomes -30 and the
        // left edge sits at 0. With a 1080px screen, posX 1050 and width 200, the right edge would
        // be at 1150, so x becomes -170 and the right edge lands at 1080.
        if (this.drawOffset.x + posX < 0.0f) {
            this.drawOffset.x = -posX;
        } else if (this.drawOffset.x + posX + width > ((float) screenWidth)) {
            this.drawOffset.x = (((float) screenWidth) - posX) - width;
        }
        // The bottom is only clamped when a chart view is attached, against that view's height
        // rather than the screen's.
        if (this.drawOffset.y + posY < 0.0f) {
            this.drawOffset.y = -posY;
        } else if (chartView != null && this.drawOffset.y + posY + height > ((float) chartView.getHeight())) {
            this.drawOffset.y = (((float) chartView.getHeight()) - posY) - height;
        }
        return this.drawOffset;
    }

    public void refreshContent(Entry entry, Highlight highlight) {
        // A String attached to the entry as data wins; otherwise the Y value is shown through
        // String.valueOf, e.g. 21.5 as "21.5".
        Object data = entry.getData();
        if (data instanceof String) {
            this.contentView.setText((String) data);
        } else {
            this.contentView.setText(String.valueOf(entry.getY()));
        }
        // Runs after the text is set so the base class measures and lays out the view with the new
        // content.
        super.refreshContent(entry, highlight);
    }
}

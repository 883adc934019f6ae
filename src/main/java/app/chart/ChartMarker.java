/*
 * A MarkerView for a chart that has bar and scatter data together. On each highlight it looks for
 * an entry with the highlighted x in the bar data and in the scatter data, and fills or hides one
 * text line for each. Values are shown with the given label and rounded to one decimal.
 */
package app.chart;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.talvivan.myacurite.R;

/**
 * The tooltip of a combined chart: the bar value and the scatter value at the tapped x, each with
 * its label. Either data may be null, and an x with no value of one kind leaves that line out.
 */
public class ChartMarker extends MarkerView {
    private final BarData barData;
    private final ScatterData scatterData;
    private final String barLabel;
    private final String scatterLabel;
    private final TextView barText;
    private final TextView scatterText;

    public ChartMarker(Context context, BarData barData, ScatterData scatterData, String barLabel, String scatterLabel) {
        super(context, R.layout.marker);
        this.barData = barData;
        this.scatterData = scatterData;
        this.barLabel = barLabel;
        this.scatterLabel = scatterLabel;
        // The bar line is written to markerTextTime and the scatter line to markerTextValue.
        this.barText = findViewById(R.id.markerTextTime);
        this.scatterText = findViewById(R.id.markerTextValue);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Both lookups use the tapped x, whichever kind of entry was tapped, so a bar tap also
        // shows the scatter value at that x.
        show(barText, barLabel, valueAt(barData, e.getX()));
        show(scatterText, scatterLabel, valueAt(scatterData, e.getX()));
        // Called after the texts are set, so the base class measures the marker with the new
        // content.
        super.refreshContent(e, highlight);
    }

    private static void show(TextView view, String label, Entry value) {
        if (value == null) {
            view.setVisibility(GONE);
        } else {
            view.setVisibility(VISIBLE);
            // Rounds to one decimal: 23.46 × 10 = 234.6, rounded to 235, divided by 10f gives
            // 23.5.
            view.setText(label + ": " + Math.round(value.getY() * 10) / 10f);
        }
    }

    private static Entry valueAt(ChartData<? extends IDataSet<? extends Entry>> data, float x) {
        if (data == null) {
            return null;
        }
        // The first data set with an entry at exactly x wins, and later sets are not checked.
        for (IDataSet<? extends Entry> set : data.getDataSets()) {
            Entry entry = set.getEntryForXValue(x, Float.NaN);
            // getEntryForXValue returns the closest entry, so the exact match check drops
            // neighbours: with entries at x 2 and 4, a tap at x 3 gets an entry back but hides the
            // line.
            if (entry != null && entry.getX() == x) {
                return entry;
            }
        }
        return null;
    }
}

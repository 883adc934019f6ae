/*
 * Base for bar-chart pages. The constructor shows only barChart and walks the display channel's
 * included sensors in order. For each sensor it takes the bar set of that sensor's summary graph
 * data, labels and colours it, keeps it in dataSets and adds it to barData, then calls the
 * subclass's addRecordValues for the sensor's record rows. setDataSetVisible later removes a set
 * from barData or puts it back by its index in dataSets.
 */
package app.chart2;

import android.content.Context;
import android.view.View;

import app.chart.ChannelHelper;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.talvivan.myacurite.model.ChartDisplayChannel;
import com.talvivan.myacurite.model.ChartRecordValue;
import com.talvivan.myacurite.model.GraphData;
import com.talvivan.myacurite.model.Sensor;
import com.talvivan.myacurite.model.SummaryFile;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar chart of the display channel: one bar set per included sensor (its summary series), shown
 * in barChart while the line and combined charts are hidden. Subclasses add the record rows of
 * each sensor; a tapped row shows or hides its set.
 */
abstract class BaseChartDisplay extends ChartBase {
    /**
     * barData holds the sets currently drawn, while dataSets holds every set built, in build
     * order; hidden sets stay only in dataSets.
     */
    BarData barData = new BarData();
    final List<BarDataSet> dataSets = new ArrayList<>();

    BaseChartDisplay(Context context, ChartDisplayChannel channel, SummaryFile summaryFile, boolean dropNonResetChannels,
                     LineChart lineChart, BarChart barChart, CombinedChart combinedChart, List<ChartRecordValue> records) {
        super(lineChart, barChart, combinedChart, records);
        // Only the bar chart of the page's three charts is shown.
        lineChart.setVisibility(View.GONE);
        combinedChart.setVisibility(View.GONE);
        barChart.setVisibility(View.VISIBLE);

        for (int i = 0; i < channel.includedChannels.size(); i++) {
            Sensor sensor = channel.includedChannels.get(i);
            // Graph data is keyed by the sensor's channel number as a string.
            GraphData graphData = summaryFile.getGraphData(String.valueOf(sensor.getChannel()));
            BarDataSet dataSet = graphData != null ? (BarDataSet) graphData.getBarDataSet() : null;
            if (dataSet != null) {
                dataSet.setLabel(ChannelHelper.getAlternateLabel(context, sensor.getSensorCode()));
                // The colour comes from the sensor's position i in the channel list, not from its
                // index in dataSets.
                dataSet.setColor(ChannelHelper.getChannelColor(context, i, false));
                dataSets.add(dataSet);
                barData.addDataSet(dataSet);
            }
            // Called even when the sensor has no bar set, so subclasses get a null dataSet in that
            // case. The index i can differ from the set's index in dataSets once a sensor without
            // data has been skipped.
            addRecordValues(summaryFile, sensor, dataSet, context, i, dropNonResetChannels);
        }
        // With no sets the chart is cleared instead of being given empty data.
        if (barData.getDataSetCount() > 0) {
            barChart.setData(barData);
        } else {
            barChart.clear();
        }
        barChart.invalidate();
    }

    @Override
    public void setDataSetVisible(int dataIndex, boolean show, boolean linked, int adapterPos, Context context) {
        // Indexes outside dataSets are ignored.
        if (dataIndex < 0 || dataIndex >= dataSets.size()) {
            return;
        }
        BarDataSet dataSet = dataSets.get(dataIndex);
        // A set is added only if it is not already drawn, so repeated show requests do not draw it
        // twice. A set that is added back is appended after the others.
        if (show && !barData.getDataSets().contains(dataSet)) {
            barData.addDataSet(dataSet);
            barChart.setData(barData);
        } else if (!show) {
            // The highlight is cleared first, so the marker does not refer to a set that is no
            // longer drawn.
            barChart.highlightValues(null);
            barData.removeDataSet(dataSet);
        }
        // Makes the chart recompute its ranges for the changed set list before it redraws.
        barChart.notifyDataSetChanged();
        barChart.invalidate();
    }

    /**
     * Receives the display position of the sensor and a dataSet that may be null.
     */
    protected abstract void addRecordValues(SummaryFile summaryFile, Sensor sensor, BarDataSet dataSet, Context context,
                                            int displayChannel, boolean dropNonResetChannels);
}

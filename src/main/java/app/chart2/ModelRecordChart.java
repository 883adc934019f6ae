/*
 * Builds record rows for a model's sensors. For the mb210 model at a summary frequency of 15 or
 * less, it also swaps in WindSpeedRenderer and a DataSetMarkerView, both built from the graph data
 * under channelKey. Each call adds one row to recordValues: the text stored with the entry at the
 * high index, or the dash text when there is no usable data.
 */
package app.chart2;

import android.content.Context;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.DataSet;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.ChartDisplayChannel;
import com.talvivan.myacurite.model.ChartRecordValue;
import com.talvivan.myacurite.model.Device;
import com.talvivan.myacurite.model.GraphData;
import com.talvivan.myacurite.model.RecordData;
import com.talvivan.myacurite.model.Sensor;
import com.talvivan.myacurite.model.SummaryFile;

import app.chart.ChannelHelper;
import app.chart.DataSetMarkerView;

import java.util.List;

class ModelRecordChart extends SensorLineChart {
    /**
     * Fixed summary key whose graph data feeds the renderer and the marker.
     */
    private final String channelKey = "4";

    ModelRecordChart(Context context, ChartDisplayChannel currentChannel, SummaryFile summary,
                     boolean noData, BarChart barChart, LineChart lineChart, CombinedChart combinedChart,
                     String recordDate, Device currentDevice, List<ChartRecordValue> recordValues) {
        super(context, currentChannel, summary, noData, barChart, lineChart, combinedChart, recordDate, currentDevice, recordValues);
    }

    @Override
    void resetAxisLimits() {
        lineChart.getAxisLeft().setAxisMinimum(0f);
        lineChart.getAxisRight().setAxisMinimum(0f);
    }

    /**
     * currentDevice is dereferenced first, so it must be non-null; when the model test passes, the
     * graph data under channelKey must be non-null too. The renderer and marker are installed
     * again on each call.
     */
    @Override
    protected void addRecordValues(SummaryFile summary, Sensor sensor, DataSet rawDataBarSet, DataSet rawDataSet,
                                   Context context, ChartDisplayChannel channel, boolean makeDatasetVisible, Device currentDevice) {

        if (currentDevice.getModelCode().equalsIgnoreCase(context.getString(R.string.mb210)) && summary.getFrequency() <= 15) {
            GraphData dataSet = summary.getGraphData(channelKey);
            WindSpeedRenderer renderer = new WindSpeedRenderer(context, dataSet.getDataSet(),
                    lineChart, lineChart.getAnimator(), lineChart.getViewPortHandler());
            lineChart.setRenderer(renderer);
            DataSetMarkerView mv = new DataSetMarkerView(context, dataSet.getDataSet());
            lineChart.setMarker(mv);
        }

        RecordData recordData = summary.getRecordData(String.valueOf(sensor.getChannel()));
        int xAxisLabelWidth = ChannelHelper.getLabelWidth(context, sensor.getSensorCode(), summary.getFrequency());
        int xAxisLabelSpacing = ChannelHelper.getLabelSpacing(context, sensor.getSensorCode(), summary.getFrequency());

        if (recordData != null && rawDataBarSet != null && rawDataBarSet.getEntryCount() != 0) {
            int highIndex = recordData.getHighIndex();
            // A high index past the end is clamped to the last entry, e.g. 40 with 24 entries
            // becomes 23.
            if (highIndex >= rawDataBarSet.getEntryCount())
                highIndex = rawDataBarSet.getEntryCount() - 1;
            String direction = "";
            if (highIndex >= 0 && highIndex < rawDataBarSet.getEntryCount()) {
                // The row's text is the data object attached to the entry, cast to String, not its
                // y value.
                direction = (String) rawDataBarSet.getEntryForIndex(highIndex).getData();
            }
            int valueType;
            // The s_wd_dir sensor forces the flag passed to the row to false, uses type 1 and
            // leaves the y axis alone. Other sensors pass their peak y to updateYAxisLimits and
            // use type 0.
            if (sensor.getSensorCode().equalsIgnoreCase(context.getString(R.string.s_wd_dir))) {
                makeDatasetVisible = false;
                valueType = 1;
            } else {
                if (highIndex >= 0)
                    updateYAxisLimits(rawDataBarSet.getEntryForIndex(highIndex).getY());
                valueType = 0;
            }
            recordValues.add(new ChartRecordValue(direction, null, xAxisLabelSpacing, "",
                    recordData.getHighTimeStamp(), ChannelHelper.getAlternateLabel(context, sensor.getSensorCode()),
                    xAxisLabelWidth, context.getString(R.string.historical_label), makeDatasetVisible,
                    valueType, false,
                    rawDataBarSet.getColor()));
        } else {
            // Missing data gives a dash row with type -1 and channel color 0, keeping the caller's
            // flag.
            recordValues.add(new ChartRecordValue(context.getString(R.string.no_data_dash_text), null,
                    xAxisLabelSpacing, "", "",
                    ChannelHelper.getAlternateLabel(context, sensor.getSensorCode()),
                    xAxisLabelWidth, context.getString(R.string.historical_label), makeDatasetVisible,
                    -1, false,
                    ChannelHelper.getChannelColor(context, 0, false)));
        }
    }
}

/*
 * Builds the line chart for a channel from a summary and fills the shared recordValues list with
 * one record row per included sensor, plus a total row in some cases. populateData walks the
 * included sensors in order and collects each sensor's graph data set into dataSets. For the
 * sensor whose code matches the sbe88 string, that set becomes the sole content of a new lineData
 * attached to lineChart. populateData then calls addRecordValues for each sensor that has graph
 * data. setDataSetVisible later adds or removes the first collected set in lineData, and
 * resetAxisLimits pins both y axes at zero.
 */
package app.chart2;

import android.content.Context;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.ChartDisplayChannel;
import com.talvivan.myacurite.model.ChartRecordValue;
import com.talvivan.myacurite.model.Device;
import com.talvivan.myacurite.model.GraphData;
import com.talvivan.myacurite.model.RecordData;
import com.talvivan.myacurite.model.Sensor;
import com.talvivan.myacurite.model.SummaryFile;

import app.chart.ChannelHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

class ChannelLineChart extends SensorLineChart {
    ChannelLineChart(Context context, ChartDisplayChannel currentChannel, SummaryFile summary,
                     boolean noData, BarChart barChart, LineChart lineChart, CombinedChart combinedChart,
                     String recordDate, Device currentDevice, List<ChartRecordValue> recordValues) {
        super(context, currentChannel, summary, noData, barChart, lineChart, combinedChart, recordDate, currentDevice, recordValues);
        this.barChart = barChart;
        this.lineChart = lineChart;
        this.combinedChart = combinedChart;
    }

    /**
     * Only datasetIndex 1 changes the series, and it maps to dataSets.get(0), the first set
     * collected by populateData. Any other index only re-attaches or clears the chart data.
     * Nothing happens while lineData is null.
     */
    @Override
    public void setDataSetVisible(int datasetIndex, boolean makeVisible, boolean animateChart, int duration, Context context) {
        if (lineData != null) {
            if (makeVisible) {
                // lineChart.clear() in the hide path detaches the data from the chart, so showing
                // a set while lineData is empty first attaches it to the chart again.
                if (lineData.getDataSetCount() == 0)
                    lineChart.setData(lineData);
                if (datasetIndex == 1 && !dataSets.isEmpty()) {
                    lineData.addDataSet((ILineDataSet) dataSets.get(0));
                }
            } else {
                // Any highlight is cleared first so none remains on the series being removed.
                lineChart.highlightValues(null);
                if (datasetIndex == 1 && !dataSets.isEmpty()) {
                    lineData.removeDataSet((ILineDataSet) dataSets.get(0));
                }
                // Once the last set is gone, the chart is cleared so it shows the no-data text.
                if (lineData.getDataSetCount() == 0) {
                    lineChart.setNoDataText(context.getString(R.string.no_chart_data_available));
                    lineChart.clear();
                }
            }
            // Both branches end here: notifyDataSetChanged recomputes the chart's value ranges
            // after the add or remove, and invalidate redraws.
            lineChart.notifyDataSetChanged();
            lineChart.invalidate();
        }
    }

    /**
     * Graph and record data are looked up by the sensor's channel number as a string. Every sensor
     * with graph data sets the x-axis maximum, so the last one wins. Each such sensor also gets
     * addRecordValues, even when noData is set or its data set is null.
     */
    @Override
    void populateData(Context context, ChartDisplayChannel currentChannel, SummaryFile summary,
                                  boolean noData, String recordDate, Device currentDevice) {

        for (int index = 0; index < currentChannel.includedChannels.size(); index++) {
            Sensor sensor = currentChannel.includedChannels.get(index);
            GraphData graphData = summary.getGraphData(String.valueOf(sensor.getChannel()));
            if (graphData != null) {
                // Entries are indexed from 0, so 24 timestamps give an x maximum of 23; an empty
                // list gives -1.
                lineChart.getXAxis().setAxisMaximum(graphData.getFormattedTimeStamps().size() - 1);
                DataSet rawDataSet = graphData.getDataSet();
                if (rawDataSet != null) {
                    // With noData the set is neither labelled nor kept; only the summary no-data
                    // text is set.
                    if (!noData) {
                        rawDataSet.setLabel(ChannelHelper.getAlternateLabel(context, sensor.getSensorCode()) + " " + context.getString(R.string.historical_label));
                        // Sets go into dataSets in sensor order, so dataSets.get(0), used by
                        // setDataSetVisible, is the first included sensor that has a data set.
                        dataSets.add(rawDataSet);
                        if (sensor.getSensorCode().equalsIgnoreCase(context.getString(R.string.sbe88))) {
                            RecordData recordData = summary.getRecordData(String.valueOf(sensor.getChannel()));
                            if (recordData != null && rawDataSet.getEntryCount() != 0) {
                                int yIndex = recordData.getHighIndex();
                                // A high index past the end is clamped to the last entry: 30 with
                                // 24 entries becomes 23.
                                if (yIndex >= rawDataSet.getEntryCount())
                                    yIndex = rawDataSet.getEntryCount() - 1;
                                // If the peak value is below 0.01, both y maxima are fixed at 1 so
                                // a near-zero series still gets a scale. A negative index skips
                                // the test and resets the maxima to automatic.
                                if (yIndex >= 0 && rawDataSet.getEntryForIndex(yIndex).getY() < 0.01f) {
                                    lineChart.getAxisLeft().setAxisMaximum(1);
                                    lineChart.getAxisRight().setAxisMaximum(1);
                                } else {
                                    lineChart.getAxisLeft().resetAxisMaximum();
                                    lineChart.getAxisRight().resetAxisMaximum();
                                }
                                // Five evenly spaced labels are forced on both y axes whenever
                                // record data and entries exist.
                                lineChart.getAxisRight().setLabelCount(5, true);
                                lineChart.getAxisLeft().setLabelCount(5, true);
                            }
                            // lineData is replaced by a LineData holding only this set, and the x
                            // labels come from this graph data's formatted timestamps.
                            List<ILineDataSet> dataSets1 = new ArrayList<>();
                            dataSets1.add((ILineDataSet) rawDataSet);
                            int channelColor = ChannelHelper.getChannelColor(context, 0, false);
                            ((LineDataSet) rawDataSet).setCircleColor(channelColor);
                            ((LineDataSet) rawDataSet).setCircleHoleColor(channelColor);
                            ((LineDataSet) rawDataSet).setColor(channelColor);
                            lineData = new LineData(dataSets1);
                            lineChart.getXAxis().setValueFormatter(new TimeLabelFormatter(graphData.getFormattedTimeStamps()));
                            lineChart.setData(lineData);
                        } else {
                            // Other sensors only get channel color 1 for circles, holes and line;
                            // their sets stay in dataSets without being attached to lineData here.
                            int channelColor = ChannelHelper.getChannelColor(context, 1, false);
                            ((LineDataSet) rawDataSet).setCircleColor(channelColor);
                            ((LineDataSet) rawDataSet).setCircleHoleColor(channelColor);
                            ((LineDataSet) rawDataSet).setColor(channelColor);
                        }
                    } else {
                        lineChart.setNoDataText(context.getString(R.string.no_chart_data_summary_text));
                    }
                }
                // rawDataSet, possibly null, is passed as the rawDataBarSet argument, with null
                // for the second set; the record rows are built from it.
                addRecordValues(summary, sensor, rawDataSet, null, context, currentChannel, false, currentDevice);
            } else {
                // A sensor without graph data only sets the server-error text and gets no record
                // row.
                lineChart.setNoDataText(context.getString(R.string.server_error));
            }
        }
    }

    /**
     * Pins the minimum of both y axes at zero; the maxima are left to populateData.
     */
    @Override
    void resetAxisLimits() {
        lineChart.getAxisLeft().setAxisMinimum(0f);
        lineChart.getAxisRight().setAxisMinimum(0f);
    }

    /**
     * Adds record rows to recordValues for one sensor, using rawDataBarSet as the values. Rows for
     * the sbe88 sensor go to index 0 and rows for other sensors are appended. The total row exists
     * only for sbe88 with a non-null device. It is appended for the mb210 model and otherwise
     * inserted at 0. Starting from [A], the high row gives [H, A] and the total gives [T, H, A],
     * while mb210 gives [H, A, T].
     */
    @Override
    protected void addRecordValues(SummaryFile summary, Sensor sensor, DataSet rawDataBarSet,
                                   DataSet rawDataSet, Context context, ChartDisplayChannel channel,
                                   boolean makeDatasetVisible1, Device currentDevice) {

        // Label width and spacing depend on the sensor code and the summary frequency.
        int xAxisLabelWidth = ChannelHelper.getLabelWidth(context, sensor.getSensorCode(), summary.getFrequency());
        int xAxisLabelSpacing = ChannelHelper.getLabelSpacing(context, sensor.getSensorCode(), summary.getFrequency());
        RecordData recordData = summary.getRecordData(String.valueOf(sensor.getChannel()));
        // Real values need record data and a non-empty set. Otherwise the else branch writes dash
        // rows in the same positions.
        if (recordData != null && rawDataBarSet != null && rawDataBarSet.getEntryCount() != 0) {
            int highIndex = recordData.getHighIndex();
            // The format gives two decimals and at least one integer digit: 3.5 formats as 3.50
            // and 0.257 as 0.26.
            DecimalFormat df = new DecimalFormat("##0.00");
            if (sensor.getSensorCode().equalsIgnoreCase(context.getString(R.string.sbe88))) {
                String highValue = "";
                // An out-of-range high index leaves the number empty, so the row shows only the
                // unit.
                if (highIndex >= 0 && highIndex < rawDataBarSet.getEntryCount()) {
                    highValue = df.format(rawDataBarSet.getEntryForIndex(highIndex).getY());
                }
                // The unit is lower-cased and appended, so 3.50 with unit MM becomes "3.50 mm".
                highValue += " " + sensor.getChartUnit().toLowerCase();
                // The sbe88 row is inserted at the front with true and value type 1, and takes the
                // set's own color.
                recordValues.add(0, new ChartRecordValue(highValue, null, xAxisLabelSpacing, "",
                        recordData.getHighTimeStamp(), ChannelHelper.getAlternateLabel(context, sensor.getSensorCode()),
                        xAxisLabelWidth, context.getString(R.string.historical_label), true, 1,
                        false, rawDataBarSet.getColor()));
            } else {
                String highValue = "";
                if (highIndex >= 0 && highIndex < rawDataBarSet.getEntryCount()) {
                    highValue = df.format(rawDataBarSet.getEntryForIndex(highIndex).getY());
                }
                // Other sensors get the values_in_inches string after the unit and are appended
                // with false and value type 0.
                highValue += " " + sensor.getChartUnit().toLowerCase() + context.getString(R.string.values_in_inches);
                // The set is recolored to channel color 1 before its color is read for the row.
                rawDataBarSet.setColor(ChannelHelper.getChannelColor(context, 1, false));
                recordValues.add(new ChartRecordValue(highValue, null, xAxisLabelSpacing, "", recordData.getHighTimeStamp(),
                        ChannelHelper.getAlternateLabel(context, sensor.getSensorCode()), xAxisLabelWidth,
                        context.getString(R.string.historical_label), false, 0, false,
                        rawDataBarSet.getColor()));
            }

            if (sensor.getSensorCode().equalsIgnoreCase(context.getString(R.string.sbe88))) {
                // The total uses the record's total value with the same two-decimal format and
                // lower-cased unit.
                String total = df.format(recordData.getTotalValue()) + " " + sensor.getChartUnit().toLowerCase();
                if (currentDevice != null) {
                    if (currentDevice.getModelCode().equalsIgnoreCase(context.getString(R.string.mb210))) {
                        recordValues.add(new ChartRecordValue(total, null, xAxisLabelSpacing, "",
                                "", context.getString(R.string.total_label), xAxisLabelWidth,
                                context.getString(R.string.line_break), false, -1, false,
                                androidx.core.content.ContextCompat.getColor(context, R.color.solid_red)));
                    } else {
                        recordValues.add(0, new ChartRecordValue(total, null, xAxisLabelSpacing, "",
                                "", context.getString(R.string.total_label), xAxisLabelWidth,
                                context.getString(R.string.line_break), false, -1, false,
                                androidx.core.content.ContextCompat.getColor(context, R.color.solid_red)));
                    }
                }
            }
        } else {
            // Without usable data, the same rows are written with the dash text, using channel
            // colors 0 and 1 in place of the set's color.
            if (sensor.getSensorCode().equalsIgnoreCase(context.getString(R.string.sbe88))) {
                recordValues.add(0, new ChartRecordValue(context.getString(R.string.no_data_dash_text), null, xAxisLabelSpacing,
                        "", "", ChannelHelper.getAlternateLabel(context, sensor.getSensorCode()),
                        xAxisLabelWidth, context.getString(R.string.historical_label), true, 1,
                        false, ChannelHelper.getChannelColor(context, 0, false)));
            } else {
                recordValues.add(new ChartRecordValue(context.getString(R.string.no_data_dash_text), null, xAxisLabelSpacing,
                        "", "", ChannelHelper.getAlternateLabel(context, sensor.getSensorCode()),
                        xAxisLabelWidth, context.getString(R.string.historical_label), false, 0,
                        false, ChannelHelper.getChannelColor(context, 1, false)));
            }
            if (sensor.getSensorCode().equalsIgnoreCase(context.getString(R.string.sbe88))) {
                if (currentDevice != null) {
                    if (currentDevice.getModelCode().equalsIgnoreCase(context.getString(R.string.mb210))) {
                        recordValues.add(new ChartRecordValue(context.getString(R.string.no_data_dash_text), null, xAxisLabelSpacing, "",
                                "", context.getString(R.string.total_label), xAxisLabelWidth,
                                context.getString(R.string.line_break), false, -1, false,
                                androidx.core.content.ContextCompat.getColor(context, R.color.solid_red)));
                    } else {
                        recordValues.add(0, new ChartRecordValue(context.getString(R.string.no_data_dash_text), null, xAxisLabelSpacing, "",
                                "", context.getString(R.string.total_label), xAxisLabelWidth,
                                context.getString(R.string.line_break), false, -1, false,
                                androidx.core.content.ContextCompat.getColor(context, R.color.solid_red)));
                    }
                }
            }
        }
    }
}

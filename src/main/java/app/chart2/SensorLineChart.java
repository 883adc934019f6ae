/*
 * Builds a line chart for a display channel that groups one or more sensors. For each included
 * sensor, populateData takes its graph data from the summary file, labels and colours the average
 * series and, above frequency 15, a dashed cumulative series, and appends them to dataSets; only
 * the selected sensor's series go into lineData. It tracks the highest record value across sensors
 * to choose the Y axis top, and addRecordValues appends one or two record entries per sensor to
 * the shared recordValues list, each pointing at a position in dataSets. The constructor runs
 * setupChart, so the chart is drawn as soon as the object exists.
 */
package app.chart2;

import android.content.Context;

import app.chart.ChannelHelper;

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

import java.util.ArrayList;
import java.util.List;

class SensorLineChart extends LineChartBase {

    SensorLineChart(Context context, ChartDisplayChannel channel, SummaryFile summaryFile, boolean noDataToDisplay, BarChart barChart, LineChart chart, CombinedChart combinedChart, String defaultSelectedChannelName, Device device, List<ChartRecordValue> recordValues) {
        super(chart, barChart, combinedChart, recordValues);
        // setupChart calls back into populateData and resetAxisLimits, which use only state set up
        // by the super constructor.
        setupChart(context, channel, summaryFile, noDataToDisplay, defaultSelectedChannelName, device);
    }

    @Override
    void populateData(Context context, ChartDisplayChannel channel, SummaryFile summaryFile, boolean noDataToDisplay, String defaultSelectedChannelName, Device device) {
        // Stays -1 if no sensor has a usable high record, which makes updateYAxisLimits pick the
        // fixed top of 4.
        float graphMaxValue = -1;


        for (int x = 0; x < channel.includedChannels.size(); x++) {
            Sensor sens = channel.includedChannels.get(x);
            GraphData graphData = summaryFile.getGraphData(String.valueOf(sens.getChannel()));
            // The first sensor is selected unless a default name is given; then every sensor whose
            // name matches it case-insensitively is selected, which may be none.
            boolean isSelected = x == 0;
            if (defaultSelectedChannelName != null && !defaultSelectedChannelName.isEmpty()) {
                isSelected = defaultSelectedChannelName.equalsIgnoreCase(sens.getName());
            }
            if (graphData != null) {
                // X indices run from 0 to the timestamp count minus one, so 96 timestamps give a
                // maximum of 95; each sensor that has data overwrites this, and the last one wins.
                chart.getXAxis().setAxisMaximum(graphData.getFormattedTimeStamps().size() - 1);

                //region Chart Data Sets
                DataSet ds = graphData.getDataSet();
                // With noDataToDisplay the series is kept out of dataSets and only the
                // fetching-error empty text is set.
                if (ds != null) {
                    if (!noDataToDisplay) {
                        ds.setLabel(ChannelHelper.getAlternateLabel(context, sens.getSensorCode()) + " " + context.getString(R.string.chart_legend_average));
                        // Appended before this sensor's cumulative series, which addRecordValues
                        // relies on when it computes the average series' position.
                        dataSets.add(ds);
                        if (isSelected) {
                            // This local list shadows the dataSets field: lineData is rebuilt to
                            // hold only the selected average series, while the field keeps every
                            // series for later toggling.
                            List<ILineDataSet> dataSets = new ArrayList<>();
                            dataSets.add((ILineDataSet) ds);
                            lineData = new LineData(dataSets);
                            chart.getXAxis().setValueFormatter(new TimeLabelFormatter(graphData.getFormattedTimeStamps()));
                            chart.setData(lineData);
                        }
                        // Colours follow the sensor's index in includedChannels, not its channel
                        // number.
                        int color = ChannelHelper.getChannelColor(context,x, false);
                        LineDataSet lds = (LineDataSet) ds;
                        lds.setCircleColor(color);
                        lds.setCircleHoleColor(color);
                        // At frequency 15 or less, circles start hidden; the zoom listener in
                        // LineChartBase turns them on past 3.4x.
                        if (summaryFile.getFrequency() <= 15) {
                            lds.setDrawCircles(false);
                        }
                        ds.setColor(color);
                    }
                    else {
                        chart.setNoDataText(context.getString(R.string.data_fetching_error));
                    }
                }

                DataSet ds1 = graphData.getSubDataSet();
                // The cumulative series is built only above frequency 15, when the device model
                // shows this channel, and when there is data to display.
                if (summaryFile.getFrequency() > 15) {
                    boolean shownInChart = ChannelHelper.isShownInChart(context, device.getModelCode(), sens.getChannel());
                    if (shownInChart) {
                        if (ds1 != null && !noDataToDisplay) {
                            ds1.setLabel(ChannelHelper.getAlternateLabel(context, sens.getSensorCode()) + " " + context.getString(R.string.chart_legend_cumulative));
                            LineDataSet lds = (LineDataSet) ds1;
                            // Dashed with 20-unit dashes, 5-unit gaps and no phase offset, unlike
                            // the solid average line.
                            lds.enableDashedLine(20f, 5f, 0f);
                            int color = ChannelHelper.getChannelColor(context,x, true);
                            lds.setCircleColor(color);
                            lds.setCircleHoleColor(color);
                            ds1.setColor(color);
                            dataSets.add(ds1);
                            if (isSelected) {
                                // Joins the average series already placed in lineData for this
                                // selected sensor.
                                lineData.addDataSet((ILineDataSet) ds1);
                                chart.notifyDataSetChanged();
                            }
                        }
                    }
                }
                //endregion

                //region Record Data
                RecordData rd = summaryFile.getRecordData(String.valueOf(sens.getChannel()));
                // The Y scale follows the high-record value rather than the series maximum: the
                // high index is clamped to the last entry (index 120 with 96 entries reads entry
                // 95), and a negative index counts as -1.
                if (rd != null) {
                    if (ds != null && ds.getEntryCount() != 0) {
                        int recordIndex = rd.getHighIndex();
                        if (recordIndex >= ds.getEntryCount()) {
                            recordIndex = ds.getEntryCount() - 1;
                        }
                        float tmp = recordIndex >= 0 ? ds.getEntryForIndex(recordIndex).getY() : -1;
                        if (tmp > graphMaxValue) {
                            graphMaxValue = tmp;
                        }
                    }

                    // Record entries are added whether or not record data exists; addRecordValues
                    // itself emits placeholders when it is missing.
                    addRecordValues(summaryFile, sens, ds, ds1, context, channel, isSelected, device);
                }
                else {
                    addRecordValues(summaryFile, sens, ds, ds1, context, channel, isSelected, device);
                }
                //endregion

            }
            else {
                // A sensor without graph data adds no series and no record entry, only the
                // empty-data text.
                chart.setNoDataText(context.getString(R.string.data_empty_error));
            }

        }

        // Uses the largest high record found to choose between the fixed small-value axis and an
        // automatic maximum.
        updateYAxisLimits(graphMaxValue);

    }

    @Override
    void resetAxisLimits() {
        chart.getAxisLeft().resetAxisMinimum();
        chart.getAxisRight().resetAxisMinimum();
    }

    /**
     * Appends an entry for the sensor's high record and, when the device shows this channel, one
     * for its low record; with no record data or an empty average series, it appends placeholders
     * instead. Each entry carries an index into dataSets.
     */
    void addRecordValues(SummaryFile summaryFile, Sensor sens, DataSet ds, DataSet ds1, Context context, ChartDisplayChannel channel, boolean isSelected, Device device) {
        int mldCount = ChannelHelper.getLabelWidth(context, sens.getSensorCode(), summaryFile.getFrequency());
        int vc = ChannelHelper.getLabelSpacing(context, sens.getSensorCode(), summaryFile.getFrequency());
        RecordData rd = summaryFile.getRecordData(String.valueOf(sens.getChannel()));
        if (rd != null && ds != null && ds.getEntryCount() != 0) {
            // Clamped as in populateData: a high index past the end falls back to the last entry,
            // and a negative one leaves the value empty.
            int index = rd.getHighIndex();
            if (index >= ds.getEntryCount()) {
                index = ds.getEntryCount() - 1;
            }
            String value = "", unitSymbol = null;
            if (index >= 0 && index < ds.getEntryCount()) {
                // Entry data is cast to the display string for that point; only indoor and outdoor
                // temperature channels get a unit symbol built from the sensor's chart unit.
                value = (String) ds.getEntryForIndex(index).getData();
                if (channel.name.equalsIgnoreCase(context.getString(R.string.sensor_indoor_temp))
                        || channel.name.equalsIgnoreCase(context.getString(R.string.sensor_outdoor_temp))) {
                    unitSymbol = String.format(context.getString(R.string.chart_unit), sens.getChartUnit());
                }
            }

            // Unless the sensor shows tenths or the channel is the total channel, the decimal
            // point and the digits after it are cut, so "23.7" becomes "23" with no rounding.
            if (!sens.showTenths() && !channel.name.equalsIgnoreCase(context.getString(R.string.sensor_total))) {
                value = value.replaceAll("\\.\\d*", "");
            }

            // The average series was appended just before this call, so it is the last entry in
            // dataSets, or second to last when its cumulative series followed it; with two sensors
            // that both have both series, the size is 4 and the index is 2.
            int dataIndex = dataSets.size() - 1;
            if (summaryFile.getFrequency() > 15 && ds1 != null && dataSets.contains(ds1)) {
                dataIndex = dataSets.size() - 2;
            }

            recordValues.add(new ChartRecordValue(
                    value,
                    unitSymbol,
                    vc,
                    ChannelHelper.parseAndFormatValue(context, sens.getSensorCode(), value),
                    rd.getHighTimeStamp(),
                    ChannelHelper.getAlternateLabel(context,sens.getSensorCode()),
                    mldCount,
                    context.getString(R.string.chart_legend_average),
                    isSelected,
                    dataIndex,
                    summaryFile.getFrequency() <= 15,
                    ds.getColor()
            ));

            if (device != null && ChannelHelper.isShownInChart(context, device.getModelCode(), sens.getChannel())) {
                // At frequency 15 or less, the low record is read from the same average series,
                // takes the last dataSets position and uses the average series' colour.
                if (summaryFile.getFrequency() <= 15) {
                    index = rd.getLowIndex();
                    if (index >= ds.getEntryCount()) {
                        index = ds.getEntryCount() - 1;
                    }
                    value = "";
                    unitSymbol = null;
                    if (index >= 0 && index < ds.getEntryCount()) {
                        value = (String) ds.getEntryForIndex(index).getData();
                        if (channel.name.equalsIgnoreCase(context.getString(R.string.sensor_indoor_temp))
                                || channel.name.equalsIgnoreCase(context.getString(R.string.sensor_outdoor_temp))) {
                            unitSymbol = String.format(context.getString(R.string.chart_unit), sens.getChartUnit());
                        }
                    }

                    if (!sens.showTenths() && !channel.name.equalsIgnoreCase(context.getString(R.string.sensor_total))) {
                        value = value.replaceAll("\\.\\d*", "");
                    }
                    recordValues.add(new ChartRecordValue(
                            value,
                            unitSymbol,
                            vc,
                            ChannelHelper.parseAndFormatValue(context, sens.getSensorCode(), value),
                            rd.getLowTimeStamp(),
                            ChannelHelper.getAlternateLabel(context,sens.getSensorCode()),
                            mldCount,
                            context.getString(R.string.chart_legend_cumulative),
                            isSelected,
                            dataSets.size() - 1,
                            true,
                            ds.getColor()

                    ));
                }
                else {
                    // Above frequency 15, the low record comes from the cumulative series, which
                    // was added last to dataSets, and only when that series has points.
                    if (ds1 != null && ds1.getEntryCount() != 0) {
                        index = rd.getLowIndex();
                        if (index >= ds1.getEntryCount()) {
                            index = ds1.getEntryCount() - 1;
                        }
                        value = "";
                        unitSymbol = null;
                        if (index >= 0 && index < ds1.getEntryCount()) {
                            value = (String) ds1.getEntryForIndex(index).getData();
                            if (channel.name.equalsIgnoreCase(context.getString(R.string.sensor_indoor_temp))
                                    || channel.name.equalsIgnoreCase(context.getString(R.string.sensor_outdoor_temp))) {
                                unitSymbol = String.format(context.getString(R.string.chart_unit), sens.getChartUnit());
                            }
                        }

                        if (!sens.showTenths() && !channel.name.equalsIgnoreCase(context.getString(R.string.sensor_total))) {
                            value = value.replaceAll("\\.\\d*", "");
                        }
                        recordValues.add(new ChartRecordValue(
                                value,
                                unitSymbol,
                                vc,
                                ChannelHelper.parseAndFormatValue(context, sens.getSensorCode(), value),
                                rd.getLowTimeStamp(),
                                ChannelHelper.getAlternateLabel(context,sens.getSensorCode()),
                                mldCount,
                                context.getString(R.string.chart_legend_cumulative),
                                isSelected,
                                dataSets.size() - 1,
                                false,
                                ds1.getColor()
                        ));
                    }
                }
            }
        }
        else {
            // A placeholder with index -1, so it points at no series, and with the first palette
            // colour.
            recordValues.add(new ChartRecordValue(context.getString(R.string.empty_data),
                    "",
                    vc,
                    "",
                    "",
                    ChannelHelper.getAlternateLabel(context, sens.getSensorCode()),
                    mldCount,
                    context.getString(R.string.chart_legend_average),
                    isSelected,
                    -1,
                    summaryFile.getFrequency() <= 15,
                    ChannelHelper.getChannelColor(context, 0, false)
            ));
            // A second placeholder stands in for the low-record entry when the device model shows
            // this channel.
            if (ChannelHelper.isShownInChart(context, device.getModelCode(), sens.getChannel()))
            {
                recordValues.add(new ChartRecordValue(context.getString(R.string.empty_data),
                        "",
                        vc,
                        "",
                        "",
                        ChannelHelper.getAlternateLabel(context, sens.getSensorCode()),
                        mldCount,
                        context.getString(R.string.chart_legend_cumulative),
                        isSelected,
                        dataSets.size() - 1,
                        false,
                        ChannelHelper.getChannelColor(context, 0, false)
                ));
            }
        }
    }

}

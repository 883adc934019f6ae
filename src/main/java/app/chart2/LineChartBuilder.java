/*
 * Fills a line chart from a summary file's graph data, channel by channel, and records the high
 * and low readings as ChartRecordValue entries. Range-limited channels add their main line, plus a
 * dashed sub line at frequencies above 15, to dataSets along with a high record and possibly a low
 * record. Other channels that are shown in the chart add only one set and a low record. Only the
 * channel chosen as shown becomes the first LineData; the rest wait in dataSets, and each record
 * stores dataSets.size() - 1 as the position of its set. The constructor then adds a value marker
 * that uses the first included channel's unit.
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
import app.chart.ValueMarkerView;

import java.util.ArrayList;
import java.util.List;

class LineChartBuilder extends LineChartBase {

    LineChartBuilder(Context context, ChartDisplayChannel displayChannel, SummaryFile summaryFile, boolean disableData, BarChart barChart, LineChart lineChart, CombinedChart combinedChart, String primaryChart, Device device, List<ChartRecordValue> records) {
            super(lineChart,barChart, combinedChart,records);
            setupChart(context, displayChannel, summaryFile, disableData, primaryChart, device);

            // No marker is set when the display channel has no included channels.
            if(displayChannel != null && displayChannel.includedChannels != null && !displayChannel.includedChannels.isEmpty()) {

                ValueMarkerView mv = new ValueMarkerView(context, displayChannel.includedChannels.get(0).getChartUnit());
                lineChart.setMarker(mv);
            }
    }

    @Override
    void populateData(Context context, ChartDisplayChannel displayChannel, SummaryFile summaryFile, boolean disableData, String primaryChart, Device device) {

        for(int i = 0; i < displayChannel.includedChannels.size(); i++){
            Sensor s = displayChannel.includedChannels.get(i);

            // The text width and label spacing depend on the sensor code and frequency, and are
            // copied into each record made for this channel.
            int textWidth = ChannelHelper.getLabelWidth(context, s.getSensorCode(), summaryFile.getFrequency());
            int labelSpacing = ChannelHelper.getLabelSpacing(context, s.getSensorCode(), summaryFile.getFrequency());

            // The first channel is shown by default; a non-empty primaryChart replaces this with a
            // case-insensitive name match, so it is possible that no channel is shown.
            boolean shown = (i == 0);

            GraphData graphData = summaryFile.getGraphData(String.valueOf(s.getChannel()));
            if(primaryChart != null && !primaryChart.isEmpty()) {
                shown = primaryChart.equalsIgnoreCase(s.getName());
            }

            // Channels without graph data, or any channel when device is null, only set the
            // data-missing text.
            if(graphData != null && device != null) {

                // Line points sit on whole x values, so the axis ends at the last index: 24
                // timestamps give 23.
                lineChart.getXAxis().setAxisMaximum(graphData.getFormattedTimeStamps().size() - 1f);

                if (ChannelHelper.isRangeLimited(context, device.getModelCode(), s.getChannel())) {

                    DataSet ds = graphData.getDataSet();

                    if (ds != null) {
                        if (!disableData) {
                            // The label is the alternate sensor label followed by the
                            // limited-range text.
                            ds.setLabel(ChannelHelper.getAlternateLabel(context, s.getSensorCode()) + " " + context.getString(R.string.limited_range));
                            dataSets.add(ds);

                            // Only the shown channel becomes chart data and sets the time
                            // formatter; the others stay in dataSets for later.
                            if (shown) {
                                List<ILineDataSet> dataSet = new ArrayList<>();
                                dataSet.add((ILineDataSet) ds);
                                lineData = new LineData(dataSet);

                                lineChart.getXAxis().setValueFormatter(new TimeLabelFormatter(graphData.getFormattedTimeStamps()));
                                lineChart.setData(lineData);
                            }

                            int color = ChannelHelper.getChannelColor(context, i, false);
                            ((LineDataSet) ds).setCircleColor(color);
                            ((LineDataSet) ds).setCircleHoleColor(color);

                            // At frequency 15 or below, no circles are drawn on the points.
                            if (summaryFile.getFrequency() <= 15) {
                                ((LineDataSet) ds).setDrawCircles(false);
                            }
                            ds.setColor(color);
                        }

                        // Records are still built when disableData is set, because this part sits
                        // outside that check.
                        RecordData recordData = summaryFile.getRecordData(String.valueOf(s.getChannel()));
                        if (recordData != null && ds.getEntryCount() != 0) {
                            int highIndex = recordData.getHighIndex();
                            // Clamps the index to the last entry: a high index of 30 with 24
                            // entries becomes 23. A negative index leaves the timestamp empty.
                            if (highIndex >= ds.getEntryCount())
                                highIndex = ds.getEntryCount() - 1;

                            String timeStamp = "";

                            if (highIndex >= 0 && highIndex < ds.getEntryCount())
                                timeStamp = (String) ds.getEntryForIndex(highIndex).getData();

                            // The high record shows a cursor only if the channel is shown in the
                            // chart and the frequency is 15 or below.
                            boolean showCursor = ChannelHelper.isShownInChart(context, device.getModelCode(), s.getChannel()) && summaryFile.getFrequency() <= 15;

                            // dataSets.size() - 1 points at the set just added, which is this
                            // channel's main line.
                            ChartRecordValue record = new ChartRecordValue(timeStamp, String.format(context.getString(R.string.single_unit), s.getChartUnit()), labelSpacing, "", recordData.getHighTimeStamp(), ChannelHelper.getAlternateLabel(context, s.getSensorCode()), textWidth, context.getString(R.string.limited_range), shown, dataSets.size() - 1, showCursor, ds.getColor());
                            records.add(record);

                            // The low index is clamped against the main set in the same way.
                            int lowIndex = recordData.getLowIndex();
                            if (lowIndex >= ds.getEntryCount())
                                lowIndex = ds.getEntryCount() - 1;

                            if (lowIndex >= 0 && lowIndex < ds.getEntryCount())
                                timeStamp = (String) ds.getEntryForIndex(lowIndex).getData();
                            else
                                timeStamp = "";

                            if (ChannelHelper.isShownInChart(context, device.getModelCode(), s.getChannel())) {

                                // Above frequency 15 the low reading comes from the sub set, which
                                // is drawn as a dashed line of 20 on, 5 off.
                                if (summaryFile.getFrequency() > 15) {
                                    DataSet subDs = graphData.getSubDataSet();
                                    if (subDs != null) {
                                        if (!disableData) {
                                            subDs.setLabel(ChannelHelper.getAlternateLabel(context, s.getSensorCode()) + " " + context.getString(R.string.cal));

                                            //Dashed data line
                                            ((LineDataSet) subDs).enableDashedLine(20f, 5f, 0f);
                                            int color = ChannelHelper.getChannelColor(context, i, true);
                                            ((LineDataSet) subDs).setCircleColor(color);
                                            ((LineDataSet) subDs).setCircleHoleColor(color);
                                            subDs.setColor(color);

                                            dataSets.add(subDs);
                                        }
                                        // lowIndex was clamped against the main set, not the sub
                                        // set, so it is checked again before the sub set is read.
                                        if (lowIndex >= 0 && lowIndex < subDs.getEntryCount())
                                            timeStamp = (String) subDs.getEntryForIndex(lowIndex).getData();
                                    }
                                }

                                // The low record is visible, and has a cursor, only at frequency
                                // 15 or below; its index points at the sub set when one was just
                                // added.
                                ChartRecordValue record1 = new ChartRecordValue(timeStamp, String.format(context.getString(R.string.single_unit), s.getChartUnit()), labelSpacing, "", recordData.getLowTimeStamp(), ChannelHelper.getAlternateLabel(context, s.getSensorCode()), textWidth, context.getString(R.string.cal), shown && summaryFile.getFrequency() <= 15, dataSets.size() - 1, summaryFile.getFrequency() <= 15, ds.getColor());
                                records.add(record1);
                            }
                        }
                    }
                } else {

                    // A shown channel that is not range-limited gets an empty LineData with the
                    // time formatter and no record.
                    if (shown) {
                        List<ILineDataSet> dataSet = new ArrayList<>();

                        lineChart.getXAxis().setValueFormatter(new TimeLabelFormatter(graphData.getFormattedTimeStamps()));

                        lineData = new LineData(dataSet);
                        lineChart.setData(lineData);
                    } else if (ChannelHelper.isShownInChart(context, device.getModelCode(), s.getChannel())) {

                        DataSet ds = graphData.getDataSet();

                        // Above frequency 15 the sub set is used in place of the main set.
                        if(summaryFile.getFrequency() > 15)
                            ds = graphData.getSubDataSet();

                        if (ds != null) {
                            if (!disableData) {

                                ds.setLabel(ChannelHelper.getAlternateLabel(context, s.getSensorCode()) + " " + context.getString(R.string.cal));

                                int color = ChannelHelper.getChannelColor(context, i, false);

                                ((LineDataSet) ds).setCircleColor(color);
                                ((LineDataSet) ds).setCircleHoleColor(color);

                                ds.setColor(color);

                                dataSets.add(ds);
                            } else
                                lineChart.setNoDataText(context.getString(R.string.no_chart_selected_error));

                            RecordData recordData = summaryFile.getRecordData(String.valueOf(s.getChannel()));
                            if (recordData != null && ds.getEntryCount() != 0) {
                                // The low index is clamped to the last entry, as in the
                                // range-limited branch.
                                int index = recordData.getLowIndex();

                                if (index >= ds.getEntryCount())
                                    index = ds.getEntryCount() - 1;

                                String timeStamp = "";
                                if (index >= 0 && index < ds.getEntryCount())
                                    timeStamp = (String) ds.getEntryForIndex(index).getData();

                                // This record starts hidden and without a cursor; its index points
                                // at the set just added.
                                ChartRecordValue sb = new ChartRecordValue(timeStamp, String.format(context.getString(R.string.single_unit), s.getChartUnit()), labelSpacing, "", recordData.getLowTimeStamp(), ChannelHelper.getAlternateLabel(context, s.getSensorCode()), textWidth, context.getString(R.string.cal), false, dataSets.size() - 1, false, ds.getColor());
                                records.add(sb);
                            }
                        }
                    }
                }
            } else {
                lineChart.setNoDataText(context.getString(R.string.data_missing_error));
            }
        }
    }

    @Override
    void resetAxisLimits() {
        // Removes any custom minimum on both y-axes, so the library works them out from the data
        // again.
        lineChart.getAxisLeft().resetAxisMinimum();
        lineChart.getAxisRight().resetAxisMinimum();
    }
}

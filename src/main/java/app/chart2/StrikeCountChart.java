/*
 * Fills the combined strike chart's record list from the summary file. It adds a total-strikes
 * entry, a last-lightning entry for expanded list items, and a minimum-distance entry inserted at
 * position 1. getBarLabel and getScatterLabel supply the series labels, and addDataSets receives
 * the bar and scatter series already built. The total strike count also decides whether the left
 * axis is pinned to a small fixed range; the distance value is kept only as a list entry, after
 * which the scatter data is cleared.
 */
package app.chart2;

import android.content.Context;

import androidx.core.content.ContextCompat;

import app.chart.ChannelHelper;
import app.chart.ChartMarkerView2;
import app.ui.DateFormats;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.DataSet;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.ChartDisplayChannel;
import com.talvivan.myacurite.model.ChartRecordValue;
import com.talvivan.myacurite.model.RecordData;
import com.talvivan.myacurite.model.Sensor;
import com.talvivan.myacurite.model.SummaryFile;

import java.util.List;

class StrikeCountChart extends CombinedChartBuilder {


    StrikeCountChart(Context context, ChartDisplayChannel channel, SummaryFile summaryFile, String defaultSelectedChannelName, boolean isExpandedListItem, LineChart rawValueChart, BarChart barChart, CombinedChart combinedChart, List<ChartRecordValue> recordValues) {
        super(context, channel, summaryFile, defaultSelectedChannelName, isExpandedListItem, rawValueChart, barChart, combinedChart, recordValues);
    }

    @Override
    protected String getBarLabel(Context context) {
        return context.getString(R.string.chart_total_strikes);
    }

    @Override
    protected String getScatterLabel(Context context) {
        return context.getString(R.string.chart_distance);
    }

    /**
     * Inserting the distance entry at index 1 needs at least one entry already in recordValues,
     * because List.add(1, ...) throws on an empty list, so the order of includedChannels matters.
     */
    @Override
    protected void addDataSets(SummaryFile summaryFile, ChartDisplayChannel channel, String defaultSelectedChannelName, DataSet scatterDataSet, DataSet barDataSet, Context context, boolean isExpandedListItem) {

        ChartMarkerView2 markerView = new ChartMarkerView2(context);
        combinedChart.setMarker(markerView);

        // Only the left axis is drawn; the maximum set below on the right axis still changes but
        // is not shown.
        combinedChart.getAxisRight().setEnabled(false);

        for (Sensor sens : channel.includedChannels) {
            int vc = ChannelHelper.getLabelSpacing(context, sens.getSensorCode(), summaryFile.getFrequency());
            RecordData rd = summaryFile.getRecordData(String.valueOf(sens.getChannel()));

            if (rd != null) {
                if (sens.getSensorCode().equalsIgnoreCase(context.getString(R.string.channel_total_strikes))) {
                    // The record total is truncated to a whole count, so 3.9 becomes 3.
                    long totalStrike = (long) rd.getTotalValue();

                    // Fewer than 4 strikes pins the axis top at 4 with a granularity of 1, so
                    // small counts get whole-number labels; otherwise the maximums go back to
                    // automatic.
                    if (totalStrike < 4) {
                        combinedChart.getAxisLeft().setAxisMaximum(4);
                        combinedChart.getAxisRight().setAxisMaximum(4);
                        combinedChart.getAxisLeft().setLabelCount(5, false);
                        combinedChart.getAxisLeft().setGranularityEnabled(true);
                        combinedChart.getAxisLeft().setGranularity(1f);
                    }
                    else {
                        combinedChart.getAxisLeft().resetAxisMaximum();
                        combinedChart.getAxisRight().resetAxisMaximum();
                    }
                    // The bar series' colour is used when it exists, so the entry matches the
                    // bars; palette slot 0 is the fallback.
                    int color = ChannelHelper.getChannelColor(context,0, false);
                    if( barDataSet != null){
                        color = barDataSet.getColor();
                    }

                    // Appended at the end, marked selected and given series index 0.
                    recordValues.add(new ChartRecordValue(String.valueOf(totalStrike),
                            "",
                            vc,
                            "",
                            "",
                            "",
                            0,
                            context.getString(R.string.chart_total_strikes),
                            true,
                            0,
                            false,
                            color
                    ));

                    // Expanded items also get the last strike: a placeholder when the count is
                    // zero, the date with "/" separators in the file's timezone when a last strike
                    // exists, and nothing otherwise.
                    if (isExpandedListItem) {
                        if (totalStrike == 0) {
                            recordValues.add(new ChartRecordValue(context.getString(R.string.empty_data),
                                    null,
                                    vc,
                                    "",
                                    "",
                                    "",
                                    0,
                                    context.getString(R.string.chart_last_lightning),
                                    false,
                                    -1,
                                    false,
                                    ContextCompat.getColor(context, R.color.chart_default_color)
                            ));
                        }
                        else if (rd.getLastStrike() != null) {

                            String lastStrike = DateFormats.formatDateWithSeparator(context, rd.getLastStrike().getTime(), summaryFile.getTimezone(), "/");
                            recordValues.add(new ChartRecordValue(lastStrike,
                                    null,
                                    vc,
                                    "",
                                    "",
                                    "",
                                    0,
                                    context.getString(R.string.chart_last_lightning),
                                    false,
                                    -1,
                                    false,
                                    ContextCompat.getColor(context, R.color.chart_default_color)
                            ));
                        }
                    }

                }
                else if (sens.getSensorCode().equalsIgnoreCase(context.getString(R.string.channel_minimum_distance))) {
                    String value = "";
                    if (scatterDataSet != null) {
                        // Unlike the line charts, an out-of-range low index is not clamped; it
                        // leaves the value empty and produces a placeholder.
                        int dataIndex = rd.getLowIndex();
                        if (dataIndex >= 0 && dataIndex < scatterDataSet.getEntryCount()) {
                            value = (String) scatterDataSet.getEntryForIndex(dataIndex).getData();
                        }
                    }
                    int color = ChannelHelper.getChannelColor(context,1, false);
                    if(scatterDataSet != null){
                        color = scatterDataSet.getColor();
                    }
                    // Both branches insert at position 1, right after the first entry and before
                    // any last-lightning entry appended earlier, so [total, last] becomes [total,
                    // distance, last].
                    if (value.isEmpty()) {
                        //add a place holder
                        recordValues.add(1, new ChartRecordValue(context.getString(R.string.empty_data),
                                null,
                                vc,
                                "",
                                "",
                                "",
                                0,
                                context.getString(R.string.chart_distance),
                                false,
                                -1,
                                false,
                                color
                        ));
                    }
                    else {
                        recordValues.add(1, new ChartRecordValue(value,
                                null,
                                vc,
                                "",
                                rd.getLowTimeStamp(),
                                "",
                                0,
                                context.getString(R.string.chart_distance),
                                false,
                                -1,
                                false,
                                color
                        ));
                    }

                    //region Remove the Distance dataset
                    if(scatterData != null) {
                        // Once its value has been read, the scatter data is emptied and the
                        // reference dropped, so later code sees scatterData as null.
                        scatterData.clearValues();
                        scatterData = null;
                    }
                    //endregion
                }
            }
            else {
                // Without record data, a total-strikes sensor reports "0" in the same form as a
                // real total, and any other sensor gets a distance placeholder at position 1.
                if (sens.getSensorCode().equalsIgnoreCase(context.getString(R.string.channel_total_strikes))) {
                    int color = ChannelHelper.getChannelColor(context,0, false);
                    recordValues.add(new ChartRecordValue("0",
                            "",
                            vc,
                            "",
                            "",
                            "",
                            0,
                            context.getString(R.string.chart_total_strikes),
                            true,
                            0,
                            false,
                            color
                    ));
                }
                else {
                    // Palette slot 1 matches the fallback colour of a distance entry that has
                    // record data.
                    int color = ChannelHelper.getChannelColor(context,1, false);
                    recordValues.add(1, new ChartRecordValue(context.getString(R.string.empty_data),
                            null,
                            vc,
                            "",
                            "",
                            "",
                            0,
                            context.getString(R.string.chart_distance),
                            false,
                            -1,
                            false,
                            color
                    ));

                }
            }

        }

    }
}

/*
 * Builds a combined chart for a channel group that pairs a run channel, shown through the bar data
 * set, with an optional hours channel, shown through the scatter data set. It also fills the
 * shared records list with their high and total rows. hasSensorChannel stays false until
 * addDataSets runs. That flag later decides how updateSelection maps a selection index onto
 * dataSets and when the chart counts as empty. Each updateSelection call adds or removes one data
 * set. When the chart goes from empty to having data, it reattaches combinedData and a scatter
 * highlight renderer, and it always ends with a redraw.
 */
package app.chart2;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.renderer.CombinedChartRenderer;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.ChartDisplayChannel;
import com.talvivan.myacurite.model.ChartRecordValue;
import com.talvivan.myacurite.model.RecordData;
import com.talvivan.myacurite.model.Sensor;
import com.talvivan.myacurite.model.SummaryFile;

import app.chart.ChannelHelper;
import app.chart.ChartMarkerView2;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

class CombinedChartDisplay extends CombinedChartBuilder {

    /**
     * Set by addDataSets when an rt_time channel is among the included channels. Until then,
     * updateSelection treats the chart as having no scatter channel.
     */
    private boolean hasSensorChannel = false;

    CombinedChartDisplay(final Context context, final ChartDisplayChannel channel,
                                final SummaryFile summaryFile, final String chartDate,
                                final boolean dropNonReset, final LineChart lineChart,
                                final BarChart barChart,
                            final CombinedChart combinedChart,
                                final List<ChartRecordValue> recordValues) {

        super(context, channel, summaryFile, chartDate, dropNonReset, lineChart, barChart,
                combinedChart, recordValues);
    }

    /**
     * Applies one selection toggle to the chart data. The adjusted index must address the dataSets
     * list prepared by the builder.
     */
    @Override
    public void updateSelection(final int selectionIdx, final boolean isSelected,
                                final boolean isAdded, final int addedIdx,
                                final Context context) {
        int i = selectionIdx;
        // Without an hours channel, selection 0 maps to no data set and returns at once. Later
        // indexes shift down by one, so selection 2 targets dataSets entry 1.
        if (!hasSensorChannel) {
            if (i == 0) {
                return;
            }
            i--;
        }
        if (combinedData != null) {
            if (isSelected) {
                // The chart counts as empty when barData has no sets and, if an hours channel
                // exists, scatterData has none either. Only then is combinedData set again, since
                // Chart.clear() in the deselect branch detaches it.
                if (barData != null && barData.getDataSetCount() == 0
                        && (!hasSensorChannel
                        || (scatterData != null && scatterData.getDataSetCount() == 0))) {
                    combinedChart.setData(combinedData);
                    // The highlight renderer replaces sub-renderer slot 1 only when a scatter set
                    // exists and the combined renderer holds exactly two sub-renderers; any other
                    // layout is left unchanged.
                    if (!(scatterSet == null || combinedChart.getRenderer() == null || ((CombinedChartRenderer) combinedChart.getRenderer()).getSubRenderers() == null || ((CombinedChartRenderer) combinedChart.getRenderer()).getSubRenderers().size() != 2)) {
                        CombinedChart combinedChart = this.combinedChart;
                        ScatterHighlightRenderer highlightRenderer = new ScatterHighlightRenderer(combinedChart, combinedChart.getAnimator(), this.combinedChart.getViewPortHandler(), (ScatterDataSet) scatterSet, barData, ContextCompat.getColor(context, R.color.chartOrangeHighlightRenderer));
                        ((CombinedChartRenderer) this.combinedChart.getRenderer()).getSubRenderers().set(1, highlightRenderer);
                    }
                }
                // An out-of-range index changes no data but still reaches the redraw at the end.
                if (i >= 0 && i < dataSets.size()) {
                    // The set's type picks the target: bar sets go to barData, and any other set
                    // goes to scatterData.
                    if (dataSets.get(i) instanceof BarDataSet) {
                        barData.addDataSet((IBarDataSet) dataSets.get(i));
                    } else if (scatterData != null) {
                        scatterData.addDataSet((IScatterDataSet) dataSets.get(i));
                    }
                }
            } else {
                // Highlights are cleared first so none remains on the set being removed.
                combinedChart.highlightValues(null);
                if (i >= 0 && i < dataSets.size()) {
                    if (dataSets.get(i) instanceof BarDataSet) {
                        barData.removeDataSet((IBarDataSet) dataSets.get(i));
                    } else {
                        scatterData.removeDataSet((IScatterDataSet) dataSets.get(i));
                    }
                }
                // After the last set goes, the chart shows no_chart_data and is cleared. That
                // means both bar and scatter sets when an hours channel exists, and bar sets alone
                // otherwise. The selection branch above undoes this by setting combinedData again.
                if (barData != null && barData.getDataSetCount() == 0) {
                    if (hasSensorChannel) {
                        if (scatterData != null && scatterData.getDataSetCount() == 0) {
                            combinedChart.setNoDataText(context.getString(R.string.no_chart_data));
                            combinedChart.clear();
                        }
                    } else {
                        combinedChart.setNoDataText(context.getString(R.string.no_chart_data));
                        combinedChart.clear();
                    }
                }
            }
        }
        // Runs on every call, even when combinedData is null, so the chart recalculates its data
        // and redraws.
        combinedChart.notifyDataSetChanged();
        combinedChart.invalidate();
    }

    /**
     * Builds the bar legend text from bar_label, a space, the runtime string and a colon.
     */
    @Override
    protected String getBarLabel(final Context context) {

        return context.getString(R.string.bar_label) + " " + context
                .getString(R.string.runtime)
                + ":";
    }

    /**
     * Builds the scatter legend text the same way, from scatter_label and the high string.
     */
    @Override
    protected String getScatterLabel(final Context context) {
        return context.getString(R.string.scatter_label) + " " + context
                .getString(R.string.high)
                + ":";
    }

    /**
     * Finds the run and hours channels, then sets axis ranges and inserts their rows into records.
     * hasSensorChannel is set here before any row is placed.
     */
    @Override
    protected void addDataSets(final SummaryFile summaryFile,
                               final ChartDisplayChannel displayCH,
                               final String dateStr, final DataSet scatterDataSet,
                               final DataSet barDataSet, final Context context,
                               final boolean dropNonReset) {

        // Prints at most two fraction digits with no forced zeros: 2.0 prints as 2, and 1.25 as
        // 1.25.
        final NumberFormat formatter = new DecimalFormat("###.##");

        Sensor hoursChannel = null;
        Sensor runChannel = null;
        // Channels are matched by sensor code ignoring case; if several share a code, the last one
        // wins.
        for (final Sensor sensor : displayCH.includedChannels) {
            if (sensor.getSensorCode().equalsIgnoreCase(
                    context.getString(R.string.run_time))) {

                runChannel = sensor;

            } else if (sensor.getSensorCode().equalsIgnoreCase(
                    context.getString(R.string.rt_time))) {

                hoursChannel = sensor;
            }
        }

        // Stored for updateSelection; it also decides the right axis, the marker and where the
        // total row goes below.
        hasSensorChannel = (hoursChannel != null);


        if (runChannel != null) {

            // A null barData gives display index 0, otherwise 1; the index is stored in the run
            // high row.
            final boolean dataTab = this.barData == null;
            final int displayIdx = dataTab ? 0 : 1;
            final int maxLabelWidth = ChannelHelper.getLabelWidth(context,
                    runChannel.getSensorCode(), summaryFile.getFrequency());
            final int amountWidth = ChannelHelper.getLabelSpacing(context,
                    runChannel.getSensorCode(), summaryFile.getFrequency());

            final RecordData recordData = summaryFile
                    .getRecordData(String.valueOf(runChannel.getChannel()));
            if (recordData != null && barDataSet != null && barDataSet.getEntryCount() != 0) {

                // A high index past the end is clamped to the last entry; a negative index stays
                // negative and is caught by the checks that follow.
                final int currentIndex = recordData.getHighIndex() >= barDataSet.getEntryCount() ? barDataSet.getEntryCount() - 1 : recordData.getHighIndex();
                // Keep a visible axis range when the highest value is near zero
                if (currentIndex >= 0 && barDataSet.getEntryForIndex(currentIndex).getY() < 0.01F) {
                    this.combinedChart.getAxisLeft().setAxisMaximum(1.0F);
                } else {
                    // Otherwise the maximum returns to automatic, so a 1.0 limit from an earlier
                    // near-zero load does not persist.
                    this.combinedChart.getAxisLeft().resetAxisMaximum();
                }
                this.combinedChart.getAxisRight().setLabelCount(5, true);
                this.combinedChart.getAxisLeft().setLabelCount(5, true);

                // With an invalid index, the text is just a space and the lowercased unit.
                String str = (currentIndex >= 0 && currentIndex < barDataSet.getEntryCount()
                        ? formatter.format(barDataSet.getEntryForIndex(currentIndex).getY()) : "")
                        + " " + runChannel.getChartUnit().toLowerCase();


                ChartRecordValue highRecord = new ChartRecordValue(str, null, amountWidth, "", recordData.getHighTimeStamp(), ChannelHelper.getAlternateLabel(context, runChannel.getSensorCode()), maxLabelWidth, context.getString(R.string.high), true, displayIdx, false, barDataSet.getColor());
                // The run high row goes to the front of records.
                records.add(0, highRecord);
                String totalValueStr = formatter.format(recordData.getTotalValue()) + " " +
                        runChannel.getChartUnit().toLowerCase();

                // Both branches build the same total row; only its position differs. With an hours
                // channel it is appended at the end. Without one it is put at the front, ahead of
                // the run high row.
                if (hasSensorChannel) {
                    ChartRecordValue totalRecord = new ChartRecordValue(totalValueStr, null, amountWidth, "", "", context.getString(R.string.bar_label), maxLabelWidth, context.getString(R.string.runtime), false, -1, false, ContextCompat.getColor(context, R.color.runtimeTextColor));
                    records.add(totalRecord);
                } else {
                    ChartRecordValue totalRecord = new ChartRecordValue(totalValueStr, null, amountWidth, "", "", context.getString(R.string.bar_label), maxLabelWidth, context.getString(R.string.runtime), false, -1, false, ContextCompat.getColor(context, R.color.runtimeTextColor));
                    records.add(0, totalRecord);
                }
            }

        }

        // This block runs only when hoursChannel is non-null, so the getSensorCode calls below
        // always have a channel.
        if (hasSensorChannel) {
            this.combinedChart.getAxisRight().setEnabled(true);

            final int maxLabelWidth = ChannelHelper.getLabelWidth(context,
                    hoursChannel.getSensorCode(), summaryFile.getFrequency());
            final int amountWidth = ChannelHelper.getLabelSpacing(context,
                    hoursChannel.getSensorCode(), summaryFile.getFrequency());

            final RecordData recordData = summaryFile
                    .getRecordData(String.valueOf(hoursChannel.getChannel()));
            if (recordData != null && scatterDataSet != null &&
                    scatterDataSet.getEntryCount() != 0) {

                // The same clamping and near-zero axis rule as for the run channel, applied to the
                // right axis.
                final int currentIndex = recordData.getHighIndex() >= scatterDataSet.getEntryCount() ? scatterDataSet.getEntryCount() - 1 : recordData.getHighIndex();
                if (currentIndex >= 0 && scatterDataSet.getEntryForIndex(currentIndex).getY() < 0.01F) {
                    this.combinedChart.getAxisRight().setAxisMaximum(1.0F);
                } else {
                    this.combinedChart.getAxisRight().resetAxisMaximum();
                }

                String str = "";
                if (currentIndex >= 0 && currentIndex < scatterDataSet
                        .getEntryCount()) {
                    final String entryStr =
                            formatter.format(scatterDataSet.getEntryForIndex(currentIndex).getY());
                    // A high of 2.5 with unit H gives "2.5 h" followed by the pg_hour string.
                    str = entryStr + " " + hoursChannel.getChartUnit().toLowerCase()
                            + context.getString(R.string.pg_hour);
                }

                ChartRecordValue highRecord = new ChartRecordValue(str, null, amountWidth, "", recordData.getHighTimeStamp(), ChannelHelper.getAlternateLabel(context, hoursChannel.getSensorCode()), maxLabelWidth, context.getString(R.string.high), true, 0, false, scatterDataSet.getColor());
                // Inserted at position 1, right after the first record; List.add(1, ...) needs at
                // least one record already in the list.
                records.add(1, highRecord);
            }
        }
        else {
            // Without an hours channel, the right axis is hidden and a ChartMarkerView2 marker is
            // set; with one, this method leaves the marker as it was.
            this.combinedChart.getAxisRight().setEnabled(false);
            ChartMarkerView2 markerView = new ChartMarkerView2(context);
            combinedChart.setMarker(markerView);
        }
    }
}

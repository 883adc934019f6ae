/*
 * Builds a combined chart with bars on the left axis and scatter points on the right, using the
 * graph data in a summary file. The constructor runs setupChart, which sets up the axes according
 * to the sampling frequency. It then turns each included channel into a bar set or a scatter set,
 * links the marker, the highlight renderer and a selection listener, and finally shows only the
 * combined chart view. Each set built is kept in dataSets, and that order gives the positions
 * updateSelection uses to add a set back to barData or scatterData, or to take it out. Subclasses
 * supply addDataSets, which runs near the end of setup, and the two marker labels.
 */
package app.chart2;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.CombinedChartRenderer;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.ChartDisplayChannel;
import com.talvivan.myacurite.model.ChartRecordValue;
import com.talvivan.myacurite.model.GraphData;
import com.talvivan.myacurite.model.Sensor;
import com.talvivan.myacurite.model.SummaryFile;

import app.chart.ChannelHelper;
import app.chart.ChartMarker;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

abstract class CombinedChartBuilder extends  ChartBase {

    /**
     * Makes sure the x-axis time formatter comes from the first channel that has graph data, so
     * any later channels share those labels.
     */
    private boolean formatterApplied = false;
    /**
     * The data the chart draws; each setData call on it replaces the bar or scatter part that was
     * there before.
     */
    CombinedData combinedData;
    BarData barData;
    ScatterData scatterData;
    /**
     * The last scatter set found; the highlight renderer and updateMaxScale both read it.
     */
    DataSet<Entry> scatterSet;
    /**
     * Every bar or scatter set added, in order; a set's index here is the pos that updateSelection
     * expects.
     */
    final List<DataSet> dataSets = new ArrayList<>();

    CombinedChartBuilder(Context context, ChartDisplayChannel displayChannel, SummaryFile summaryFile, String primaryChart, boolean disableData, LineChart lineChart, BarChart barChart, CombinedChart combinedChart, List<ChartRecordValue> records) {
        super(lineChart,barChart,combinedChart,records);

        // updateMaxScale must run after setupChart, because it reads axis ranges that only exist
        // once data is on the chart.
        setupChart(context, displayChannel, summaryFile, primaryChart, disableData);
        updateMaxScale(context, displayChannel.name);
    }


    private void setupChart(Context context, ChartDisplayChannel displayChannel, SummaryFile summaryFile, String primaryChart, boolean disableData) {
        // Starts from the library's plain x-axis renderer; multi-day data at frequency 15 or below
        // swaps it for a label renderer further down.
        combinedChart.setXAxisRenderer(new XAxisRenderer(combinedChart.getViewPortHandler(), combinedChart.getXAxis(), combinedChart.getTransformer(YAxis.AxisDependency.LEFT)));
        combinedChart.setExtraBottomOffset(0f);

        // Label counts: frequency 15 forces 5 labels; below 15 forces 5 for multi-day data and 6
        // otherwise; above 15 asks for about 7 without forcing them.
        if(summaryFile.getFrequency() == 15) {
            combinedChart.getXAxis().setLabelCount(5,true);
        } else if (summaryFile.getFrequency() < 15) {
            if (summaryFile.isMultipleDay()) {
                combinedChart.getXAxis().setLabelCount(5,true);
            } else {
                combinedChart.getXAxis().setLabelCount(6,true);
            }
        } else {
            combinedChart.getXAxis().setLabelCount(7,false);
        }

        if (summaryFile.getFrequency() <= 15) {

            combinedChart.getXAxis().setAxisMinimum(0f);

            if (summaryFile.isMultipleDay()) {
                combinedChart.setXAxisRenderer(new XAxisLabelRenderer(combinedChart.getViewPortHandler(), combinedChart.getXAxis(), combinedChart.getTransformer(YAxis.AxisDependency.LEFT)));
                combinedChart.setExtraBottomOffset(20f);
            }
        } else {
            // Coarse data draws 0.9-wide bars centred on whole x values, so starting at -0.5 keeps
            // the first bar, which spans -0.45 to 0.45, inside the axis.
            combinedChart.getXAxis().setAxisMinimum(-0.5f);
        }

        // Both y-axes start at zero, and each shows exactly 5 labels, which updateMaxScale divides
        // its range by.
        combinedChart.getAxisLeft().setAxisMinimum(0f);
        combinedChart.getAxisRight().setAxisMinimum(0f);

        combinedChart.getAxisRight().setLabelCount(5, true);
        combinedChart.getAxisLeft().setLabelCount(5, true);

        combinedData = new CombinedData();
        // Holds the last bar set found, and addDataSets receives it even when disableData kept it
        // off the chart.
        DataSet<BarEntry> ds = null;


        for(int i = 0; i < displayChannel.includedChannels.size(); i++){
            Sensor s = displayChannel.includedChannels.get(i);

            GraphData graphData = summaryFile.getGraphData(String.valueOf(s.getChannel()));
            // A channel with no graph data only sets the no-data text; the loop goes on with the
            // other channels.
            if (graphData == null) {

                combinedChart.setNoDataText(context.getString(R.string.data_missing_error));

                continue;
            }

            if (!formatterApplied) {
                formatterApplied = true;
                combinedChart.getXAxis().setValueFormatter(new TimeLabelFormatter(graphData.getFormattedTimeStamps()));
            }

            // A channel is drawn as bars if it has a bar set; its scatter set is looked at only
            // when there is no bar set.
            ds = graphData.getBarDataSet();
            if (ds != null) {

                if (!disableData) {

                    ds.setLabel(s.getName());
                    dataSets.add(ds);

                    List<IBarDataSet> barDataSet = new ArrayList<IBarDataSet>();
                    barDataSet.add((IBarDataSet) ds);
                    // A new BarData is made for each bar channel, so when there are several bar
                    // channels, combinedData ends up holding only the last one.
                    barData = new BarData(barDataSet);
                    if (summaryFile.getFrequency() > 15)
                        barData.setBarWidth(.9f);
                    else
                        barData.setBarWidth(1.0f);
                    combinedData.setData(barData);

                    // Ends the axis half a bar past the last index: with 24 timestamps and width
                    // 1.0 the maximum is 23.5, the right edge of the bar centred at 23.
                    combinedChart.getXAxis().setAxisMaximum(graphData.getFormattedTimeStamps().size() - (barData.getBarWidth() / 2f));

                    // Bars always use channel colour 0 and the left axis text matches it; scatter
                    // points use colour 1 and the right axis.
                    ds.setColor(ChannelHelper.getChannelColor(context, 0, false));

                    BarDataSet foo = (BarDataSet) ds;

                    foo.setBarBorderColor(ds.getColor());
                    foo.setBarBorderWidth(2.0f);

                    foo.setHighLightColor(ContextCompat.getColor(context, R.color.chartHighlight));
                    foo.setHighLightAlpha(125);

                    ds.setAxisDependency(YAxis.AxisDependency.LEFT);

                    ds.setHighlightEnabled(true);
                    ds.setDrawValues(false);

                    combinedChart.getAxisLeft().setTextColor(ChannelHelper.getChannelColor(context, 0, false));
                } else {
                    // With data disabled, the bar set stays out of dataSets and the chart shows
                    // the no-chart-selected text.
                    combinedChart.setNoDataText(context.getString(R.string.no_chart_selected_error));
                }
            } else {
                if (graphData.getScatterDataSet() != null) {

                    scatterSet = graphData.getScatterDataSet();
                    // Scatter sets are added only when data is enabled; unlike the bar branch, no
                    // message is set otherwise.
                    if (scatterSet != null && !disableData) {
                        scatterSet.setLabel(s.getName());
                        dataSets.add(scatterSet);

                        List<IScatterDataSet> scatterDataSet = new ArrayList<IScatterDataSet>();
                        scatterDataSet.add((IScatterDataSet) scatterSet);
                        scatterData = new ScatterData(scatterDataSet);

                        scatterSet.setColor(ChannelHelper.getChannelColor(context, 1, false));

                        ScatterDataSet foo = (ScatterDataSet) scatterSet;

                        foo.setScatterShape(ScatterChart.ScatterShape.CIRCLE);

                        scatterSet.setDrawValues(false);

                        // Points are size 12 at frequency 15 or below and size 25 for coarser
                        // data.
                        if (summaryFile.getFrequency() <= 15)
                            ((ScatterDataSet) scatterSet).setScatterShapeSize(12f);
                        else
                            ((ScatterDataSet) scatterSet).setScatterShapeSize(25f);

                        scatterSet.setHighlightEnabled(true);

                        scatterSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
                        combinedChart.getAxisRight().setTextColor(ChannelHelper.getChannelColor(context, 1, false));

                        combinedData.setData(scatterData);
                    }
                }
            }
        }

        // The marker gets whatever barData and scatterData the loop left behind, and either may be
        // null.
        ChartMarker marker = new ChartMarker(context, barData, scatterData, getBarLabel(context), getScatterLabel(context));
        combinedChart.setMarker(marker);

        if (dataSets.isEmpty()) {
            // With nothing added the chart is cleared, so the no-data text set earlier in the loop
            // is what the user sees.
            combinedChart.clear();
        } else {

            // Give the combined data an empty counterpart for whichever kind is missing
            if (barData == null && scatterData != null) {
                combinedData.setData(new BarData());
            }

            if (barData != null && scatterData == null){
                combinedData.setData(new ScatterData());
            }

            combinedChart.setData(combinedData);
        }


        if (scatterSet != null) {
            // With both kinds present, the sub-renderers are the bar renderer followed by the
            // scatter renderer; the size check protects that layout before slot 1 is replaced with
            // the highlight renderer.
            if (combinedChart.getRenderer() != null && ((CombinedChartRenderer) combinedChart.getRenderer()).getSubRenderers() != null && ((CombinedChartRenderer) combinedChart.getRenderer()).getSubRenderers().size() == 2) {

                ScatterHighlightRenderer scatterHighlightRenderer = new ScatterHighlightRenderer(combinedChart, combinedChart.getAnimator(), combinedChart.getViewPortHandler(), (ScatterDataSet) scatterSet, barData, ContextCompat.getColor(context, R.color.chartHighlightOutLine));
                ((CombinedChartRenderer) combinedChart.getRenderer()).getSubRenderers().set(1, scatterHighlightRenderer);
            }
        }


        // Runs after the combined data and renderers are in place, and passes on the last scatter
        // and bar sets, which may be null.
        addDataSets(summaryFile, displayChannel, primaryChart, scatterSet, ds, context, disableData);

        combinedChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {

                // Entries with negative x values are ignored.
                if (e.getX() >= 0) {

                    if (e instanceof BarEntry) {

                        if (scatterData != null && scatterData.getDataSetByIndex(0) != null) {

                            IScatterDataSet set = (IScatterDataSet) scatterData.getDataSetByIndex(0);

                            // A lookup on the nearest value may return a neighbour, so the exact x
                            // check below makes sure only a point at the same time is linked.
                            Entry entry = set.getEntryForXValue(e.getX(), 0f);

                            if (entry != null && entry.getX() == e.getX()) {

                                combinedChart.invalidate();

                                // Highlight the scatter point at the same x as the selected bar
                                Highlight high = new Highlight(e.getX(), 0, 0);
                                // In combined data with bars and scatter, data index 0 is the bar
                                // data and 1 is the scatter data; data set index 0 is the first
                                // set in each.
                                high.setDataIndex(1);
                                Highlight[] list = {h, high};
                                combinedChart.highlightValues(list);
                            }
                        }
                    } else if (barData != null && barData.getDataSetByIndex(0) != null) {

                        IBarDataSet set  = (IBarDataSet) barData.getDataSetByIndex(0);
                        Entry entry = set.getEntryForXValue(e.getX(), 0f);

                        if (entry != null && entry.getX() == e.getX()) {

                            combinedChart.invalidate();

                            // Highlight the bar at the same x as the selected scatter point
                            Highlight high = new Highlight(e.getX(), 0, 0);
                            high.setDataIndex(0);
                            Highlight[] list = {h, high};
                            combinedChart.highlightValues(list);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });

        if(lineChart != null)
            lineChart.setVisibility(View.GONE);

        if(barChart != null)
            barChart.setVisibility(View.GONE);

        if(combinedChart != null) {
            combinedChart.setVisibility(View.VISIBLE);
            // Recomputes the axis ranges from the new data; updateMaxScale depends on these ranges
            // after setup.
            combinedChart.notifyDataSetChanged();
            combinedChart.invalidate();
        }
    }

    private void updateMaxScale(Context context, String channelName) {
        // Applies only to the channel whose name matches the dew point label, ignoring case.
        if(channelName.equalsIgnoreCase(context.getString(R.string.rh_dew_point_graph_base_label))) {
            // The left axis step is its range over the 4 gaps between 5 labels; for example, a
            // range of 100 gives 25.
            float scaleLeft = combinedChart.getAxisLeft().mAxisRange / (combinedChart.getAxisLeft().getLabelCount() - 1);
            // With no scatter points, the right axis stays at MAX_VALUE, so the left step wins.
            float scaleRight = Float.MAX_VALUE;
            if(scatterData != null && scatterSet != null && scatterSet.getEntryCount() > 0)
                scaleRight = (combinedChart.getAxisRight().mAxisRange / (combinedChart.getAxisRight().getLabelCount() - 1));

            float scale = scaleLeft < scaleRight?scaleLeft:scaleRight;
            // The smaller step is cut down to one decimal through its decimal string: 25.37
            // becomes 25.3, and that is the greatest y zoom allowed.
            BigDecimal scaleValue = new BigDecimal(Float.toString(scale));
            scaleValue = scaleValue.setScale(1, RoundingMode.DOWN);
            combinedChart.getViewPortHandler().setMaximumScaleY(scaleValue.floatValue());
        }
    }

    @Override
    public void updateSelection(int pos, boolean selected, boolean left, int segment, Context context){


        if(combinedData != null) {

            if(selected) {

                // When both kinds are empty after earlier removals, the combined data goes back on
                // the chart, and the highlight renderer is put back in slot 1 as in setupChart.
                if ((barData != null || scatterData != null) && (barData == null || barData.getDataSetCount() == 0) && (scatterData == null || scatterData.getDataSetCount() == 0)) {
                    combinedChart.setData(combinedData);

                    if (scatterSet != null) {
                        if (combinedChart.getRenderer() != null && ((CombinedChartRenderer) combinedChart.getRenderer()).getSubRenderers() != null && ((CombinedChartRenderer) combinedChart.getRenderer()).getSubRenderers().size() == 2) {

                            ScatterHighlightRenderer scatterHighlightRenderer = new ScatterHighlightRenderer(combinedChart, combinedChart.getAnimator(), combinedChart.getViewPortHandler(), (ScatterDataSet) scatterSet, barData, ContextCompat.getColor(context, R.color.chartHighlightOutLine));
                            ((CombinedChartRenderer) combinedChart.getRenderer()).getSubRenderers().set(1, scatterHighlightRenderer);

                        }
                    }
                }
                if (pos >= 0 && pos < dataSets.size()) {
                    if (dataSets.get(pos) instanceof BarDataSet) {
                        barData.addDataSet((IBarDataSet) dataSets.get(pos));
                    } else {
                        if (scatterData != null)
                            scatterData.addDataSet((IScatterDataSet) dataSets.get(pos));
                    }
                }
            } else {
                // Highlights are cleared before a set is removed.
                combinedChart.highlightValues(null);
                if (pos >= 0 && pos < dataSets.size()) {
                    if (dataSets.get(pos) instanceof BarDataSet)
                        barData.removeDataSet((IBarDataSet) dataSets.get(pos));
                    else
                        scatterData.removeDataSet((IScatterDataSet) dataSets.get(pos));
                }

                // Once the last bar and scatter sets are gone, the chart is cleared to show the
                // no-data text.
                if ((barData != null || scatterData != null) && (barData == null || barData.getDataSetCount() == 0) && (scatterData == null || scatterData.getDataSetCount() == 0)) {

                    combinedChart.setNoDataText(context.getString(R.string.no_data_error));

                    combinedChart.clear();
                }
            }
        }

        combinedChart.notifyDataSetChanged();
        combinedChart.invalidate();
    }

    /**
     * Called once from setupChart, after the built data is on the chart.
     */
    abstract protected void addDataSets(SummaryFile summaryFile, ChartDisplayChannel displayChannel, String primaryChart, DataSet scatterSet, DataSet ds, Context context, boolean disableData);

    /**
     * This label and the scatter label are passed to the marker.
     */
    abstract protected String getBarLabel(Context context);

    abstract protected String getScatterLabel(Context context);
}

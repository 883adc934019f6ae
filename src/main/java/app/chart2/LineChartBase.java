/*
 * Shared setup for sensor line charts built on MPAndroidChart. setupChart sets the axes and the X
 * renderer from the summary file's frequency, has populateData fill dataSets and lineData, then
 * lets resetAxisLimits set the minimums and applyMaxScale cap zoom from the resulting axis ranges.
 * dataSets keeps every series that was built, so setDataSetVisible can later add one to the shown
 * lineData or remove it by position. A gesture listener, attached only for frequencies of 15 or
 * less, turns point circles on once the chart is zoomed in.
 */
package app.chart2;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import app.chart.ChartMarkerView2;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.ChartDisplayChannel;
import com.talvivan.myacurite.model.ChartRecordValue;
import com.talvivan.myacurite.model.Device;
import com.talvivan.myacurite.model.SummaryFile;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses must fill dataSets and assign lineData inside populateData; setupChart starts
 * dataSets afresh on each call.
 */
abstract class LineChartBase extends ChartBase {

    /**
     * Every series built for the chart, in creation order; record entries and setDataSetVisible
     * address series by their position in this list.
     */
    List<DataSet> dataSets;
    /**
     * The data object on screen, holding only the currently visible subset of dataSets.
     */
    LineData lineData;

    private final OnChartGestureListener gestureListener;

    LineChartBase(LineChart lineChart, BarChart barChart, CombinedChart combinedChart, List<ChartRecordValue> recordValues) {
        super(lineChart, barChart, combinedChart, recordValues);
        // MPAndroidChart treats a maximum scale of 0 as no limit, so vertical zoom is unbounded
        // until applyMaxScale sets a cap for certain channels.
        lineChart.getViewPortHandler().setMaximumScaleY(0);
        // Forces exactly five evenly spaced labels on the left axis.
        lineChart.getAxisLeft().setLabelCount(5, true);

        //region Line Chart
        LineChartRenderer lineChartRenderer = new LineChartRenderer(lineChart, lineChart.getAnimator(), lineChart.getViewPortHandler());
        // Replaces the chart's renderer with a standard line renderer bound to the chart's own
        // animator and viewport.
        lineChart.setRenderer(lineChartRenderer);
        //endregion

        gestureListener = new OnChartGestureListener() {
            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
            }

            @Override
            public void onChartLongPressed(MotionEvent me) {
            }

            @Override
            public void onChartDoubleTapped(MotionEvent me) {
            }

            @Override
            public void onChartSingleTapped(MotionEvent me) {
            }

            @Override
            public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
            }

            @Override
            public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
                // Reads the chart's total horizontal zoom rather than this gesture's scaleX step:
                // above 3.4x every set in lineData draws circles, and at or below 3.4x they are
                // hidden again; lineData may still be null if no sensor was selected.
                if(lineData != null &&  (lineData.getDataSets() != null)) {
                    for (ILineDataSet dataSet: lineData.getDataSets()){
                        LineDataSet set = (LineDataSet) dataSet;
                        set.setDrawCircles(chart.getViewPortHandler().getScaleX() > 3.4f);
                    }
                }
            }

            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {
            }

        };

    }

    /**
     * Caps horizontal zoom at the span between two X labels, truncated to one decimal: a range of
     * 95 with 5 labels gives 95 / 4 = 23.75, stored as 23.7. Float.toString feeds BigDecimal so
     * the cut works on the printed value, and the data must already be set so mAxisRange is
     * current.
     */
    private void applyMaxScale(Context context, String k) {
        float chartLabelInterval = chart.getXAxis().mAxisRange / ((float) (chart.getXAxis().getLabelCount() - 1f));
        BigDecimal bdx = new BigDecimal(Float.toString(chartLabelInterval));
        bdx = bdx.setScale(1, RoundingMode.DOWN);
        chart.getViewPortHandler().setMaximumScaleX(bdx.floatValue());


        // Only humidity and pressure channels get a vertical zoom cap, computed the same way from
        // the left axis range and label count; other channels keep the unbounded Y zoom set in the
        // constructor. Names are matched case-insensitively against resource strings.
        if (k.equalsIgnoreCase(context.getString(R.string.sensor_indoor_humidity))
                || k.equalsIgnoreCase(context.getString(R.string.sensor_outdoor_humidity))
                || k.equalsIgnoreCase(context.getString(R.string.sensor_total_pressure))) {
            float chartLabelIntervalVert = chart.getAxisLeft().mAxisRange / ((float) (chart.getAxisLeft().getLabelCount() - 1f));
            BigDecimal bd = new BigDecimal(Float.toString(chartLabelIntervalVert));
            bd = bd.setScale(1, RoundingMode.DOWN);
            chart.getViewPortHandler().setMaximumScaleY(bd.floatValue());
        }

    }

    /**
     * Shows or hides the series at position in dataSets by adding it to or removing it from
     * lineData, then redraws; an out-of-range position changes nothing, but the chart is still
     * refreshed.
     */
    @Override
    public void setDataSetVisible(int position, boolean visible, boolean shown, int chartType, Context context) {
        if (lineData != null) {
            if (visible) {
                // Hiding the last series cleared the chart, so lineData has to be attached again
                // before a series is added back.
                if (lineData.getDataSetCount() == 0) //restore the dataset
                {
                    chart.setData(lineData);
                }

                if (position >= 0 && position < dataSets.size()) {
                    lineData.addDataSet((ILineDataSet) dataSets.get(position));
                }
            }
            else {
                // Highlights are cleared first so no marker keeps pointing at a series that is
                // about to be removed.
                chart.highlightValues(null);
                if (position >= 0 && position < dataSets.size()) {
                    lineData.removeDataSet((ILineDataSet) dataSets.get(position));
                }
                // With no series left, the chart is cleared and its empty text becomes the default
                // dialog message.
                if (lineData.getDataSetCount() == 0) {

                    chart.setNoDataText(context.getString(R.string.dialog_default_message));
                    chart.clear();
                }
            }

            // notifyDataSetChanged recomputes axis bounds for the new set of series before
            // invalidate redraws.
            chart.notifyDataSetChanged();
            chart.invalidate();
        }
    }

    /**
     * Small data fixes the axis top at 4 with whole-number steps: a maximum of 2.5, or the -1 used
     * when no record was found, both give an axis ending at 4 with a spacing of 1. Above 4 only
     * the maximums go back to automatic; the label count and granularity set here stay as they
     * are.
     */
    void updateYAxisLimits(float graphMaxValue) {
        if (graphMaxValue <= 4) {
            chart.getAxisLeft().setAxisMaximum(4);
            chart.getAxisRight().setAxisMaximum(4);
            chart.getAxisLeft().setLabelCount(5, false);
            chart.getAxisLeft().setGranularityEnabled(true);
            chart.getAxisLeft().setGranularity(1f);
        }
        else {
            chart.getAxisLeft().resetAxisMaximum();
            chart.getAxisRight().resetAxisMaximum();
        }
    }

    /**
     * Order matters: the axis maximums are reset before populateData because it ends with
     * updateYAxisLimits, and applyMaxScale runs after the data is in place so it reads the final
     * ranges.
     */
    void setupChart(Context context, ChartDisplayChannel channel, SummaryFile summaryFile, boolean noDataToDisplay, String defaultSelectedChannelName, Device device) {
        dataSets = new ArrayList<>();
        ChartMarkerView2 markerView = new ChartMarkerView2(context);
        chart.setMarker(markerView);

        //region Chart Axis
        chart.getAxisLeft().setValueFormatter(null);
        chart.getAxisRight().setValueFormatter(null);
        chart.setXAxisRenderer(new XAxisRenderer(chart.getViewPortHandler(), chart.getXAxis(), chart.getTransformer(YAxis.AxisDependency.LEFT)));
        chart.setExtraBottomOffset(0);

        // At frequency 15 there are exactly 5 labels, above 15 up to 7 (not forced), and below 15
        // exactly 5 for multi-day files or 6 for single-day files.
        if (summaryFile.getFrequency() == 15) {
            chart.getXAxis().setLabelCount(5, true);
        }
        else if (summaryFile.getFrequency() > 15) {
            chart.getXAxis().setLabelCount(7, false);
        }
        else {

            if (summaryFile.isMultipleDay()) {
                chart.getXAxis().setLabelCount(5, true);
            }
            else {
                chart.getXAxis().setLabelCount(6, true);
            }
        }

        // Only frequencies of 15 or less get the zoom listener; multi-day files among them also
        // switch to XAxisLabelRenderer with 20 extra bottom offset.
        if (summaryFile.getFrequency() <= 15) {
            chart.setOnChartGestureListener(gestureListener);

            if (summaryFile.isMultipleDay()) {
                chart.setXAxisRenderer(new XAxisLabelRenderer(chart.getViewPortHandler(), chart.getXAxis(),  chart.getTransformer(YAxis.AxisDependency.LEFT)));
                chart.setExtraBottomOffset(20f);
            }
        }

        chart.getAxisLeft().resetAxisMaximum();
        chart.getAxisRight().resetAxisMaximum();
        //endregion

        populateData(context, channel, summaryFile, noDataToDisplay, defaultSelectedChannelName, device);

        resetAxisLimits();
        applyMaxScale(context, channel.name);

        // If no series was built, any data still on the chart is cleared.
        if (dataSets.isEmpty()) {
            chart.clear();
        }

        // The line chart becomes the visible one, and the bar and combined views are hidden when
        // they exist.
        if (chart != null) {
            chart.setVisibility(View.VISIBLE);
            chart.invalidate();
        }

        if (barChart != null) {
            barChart.setVisibility(View.GONE);
        }

        if (combinedChart != null) {
            combinedChart.setVisibility(View.GONE);
        }
    }

    /**
     * Must add each built series to dataSets and assign lineData for the selected one; it may call
     * updateYAxisLimits.
     */
    abstract void populateData(Context context, ChartDisplayChannel channel, SummaryFile summaryFile, boolean noDataToDisplay, String defaultSelectedChannelName, Device device);

    /**
     * Runs after populateData and before applyMaxScale to set the axis minimums.
     */
    abstract void resetAxisLimits();

}

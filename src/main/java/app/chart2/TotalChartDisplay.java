/*
 * Shows a channel's total time over a line chart whose y-axes are floored at zero. Axis labels are
 * made by splitting the value by 60 through time_format. The constructor passes everything to
 * SensorLineChart, then installs a truncating axis formatter on both y-axes and a marker.
 * addRecordValues appends one row per call to the shared records list: the total, or an NA row
 * when the channel lacks data.
 */
package app.chart2;

import android.content.Context;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.ChartDisplayChannel;
import com.talvivan.myacurite.model.ChartRecordValue;
import com.talvivan.myacurite.model.Device;
import com.talvivan.myacurite.model.RecordData;
import com.talvivan.myacurite.model.Sensor;
import com.talvivan.myacurite.model.SummaryFile;

import app.chart.ChannelHelper;
import app.chart.ChartMarkerView;

import java.util.List;

class TotalChartDisplay extends SensorLineChart {

    TotalChartDisplay(final Context context, final ChartDisplayChannel channel,
                             final SummaryFile summaryFile, final boolean dropNonResetChannels,
                             final BarChart barChart, final LineChart lineChart,
                              final CombinedChart combinedChart,
                             final String chartDate, final Device device,
                             final List<ChartRecordValue> recordValues) {

        super(context, channel, summaryFile, dropNonResetChannels, barChart, lineChart, combinedChart,
                chartDate, device, recordValues);

        final MinuteAxisFormatter axisFormatter = new MinuteAxisFormatter(context);
        lineChart.getAxisLeft().setValueFormatter(axisFormatter);
        lineChart.getAxisRight().setValueFormatter(axisFormatter);
        lineChart.setMarker(new ChartMarkerView(context));
    }

    @Override
    void resetAxisLimits() {
        // Only the minimum of both y-axes is fixed, at 0; maxima are not set here.
        lineChart.getAxisLeft().setAxisMinimum(0);
        lineChart.getAxisRight().setAxisMinimum(0);
    }

    @Override
    protected void addRecordValues(final SummaryFile summaryFile,
                                      final Sensor sensor, final DataSet runDataSet,
                                      final DataSet hoursDataSet, final Context context,
                                      final ChartDisplayChannel displayCH,
                                      final boolean dropNonReset, final Device device) {

        final RecordData recordData = summaryFile
                .getRecordData(String.valueOf(sensor.getChannel()));
        // Data counts as present only when record data exists and the run data set has entries.
        // hoursDataSet, displayCH, dropNonReset and device are not read in this method.
        if (recordData != null && runDataSet != null && runDataSet.getEntryCount() != 0) {
            // The total is truncated to int, then split by 60: 135.9 gives 135, shown as 2 and 15.
            final int totalSeconds = (int) recordData.getTotalValue();
            final int hours = totalSeconds / 60;
            final int seconds = totalSeconds % 60;
            final String totalTimeStr = String.format(context.getString(R.string.time_format),
                    hours, seconds);
            List list = records;
            ChartRecordValue totalRecord = new ChartRecordValue(totalTimeStr, null, 24, "", "", context.getString(R.string.total_time), 20, context.getString(R.string.runtime), true, 0, true, runDataSet.getColor());
            list.add(totalRecord);
        } else {
            List list2 = records;
            // The NA row keeps the total row's layout but takes the channel color for index 0,
            // since runDataSet may be null or empty.
            ChartRecordValue emptyRecord = new ChartRecordValue("NA", null, 24, "", "", context.getString(R.string.total_time), 20, context.getString(R.string.runtime), true, 0, true, ChannelHelper.getChannelColor(context, 0, false));
            list2.add(emptyRecord);
        }
    }

    private class MinuteAxisFormatter extends ValueFormatter {

        private final Context context;

        MinuteAxisFormatter(final Context context) {
            this.context = context;
        }

        @Override
        public String getAxisLabel(float value, AxisBase axis) {
            // Casting truncates toward zero, unlike the rounding up in BarChartRecordDisplay: 59.9
            // labels as 0 and 59.
            final int seconds = (int) value;
            final int minutes = seconds / 60;

            return String.format(context.getString(R.string.time_format),
                    minutes, seconds % 60);
        }
    }
}

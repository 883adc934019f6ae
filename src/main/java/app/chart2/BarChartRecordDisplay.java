/*
 * Shows a channel's record rows beside a bar chart whose values are printed through the
 * time_format string as the quotient and remainder of division by 60. The constructor hands all
 * three charts to the base display and keeps its own references. It then puts a rounding-up axis
 * formatter and a marker on the bar chart. addRecordValues sets label counts and appends high, low
 * and total rows to the shared records list, or NA placeholder rows when the channel has no usable
 * data.
 */
package app.chart2;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.ChartDisplayChannel;
import com.talvivan.myacurite.model.ChartRecordValue;
import com.talvivan.myacurite.model.RecordData;
import com.talvivan.myacurite.model.Sensor;
import com.talvivan.myacurite.model.SummaryFile;

import app.chart.ChannelHelper;
import app.chart.ChartMarkerView;

import java.util.List;

class BarChartRecordDisplay extends BaseChartDisplay {

    BarChartRecordDisplay(final Context context, final ChartDisplayChannel channel,
                                 final SummaryFile summaryFile, final boolean dropNonResetChannels,
                                 final BarChart barChart, final LineChart lineChart,
                                  final CombinedChart combinedChart,
                                 final List<ChartRecordValue> recordValues) {

        // The base receives lineChart before barChart, the reverse of this constructor's own
        // barChart, lineChart parameter order.
        super(context, channel, summaryFile, dropNonResetChannels, lineChart, barChart,
                combinedChart, recordValues);

        this.barChart = barChart;
        this.lineChart = lineChart;
        this.combinedChart = combinedChart;

        // One formatter instance serves both y-axes, so left and right labels agree.
        final CeilAxisFormatter axisFormatter = new CeilAxisFormatter(context);
        barChart.getAxisLeft().setValueFormatter(axisFormatter);
        barChart.getAxisRight().setValueFormatter(axisFormatter);
        barChart.setMarker(new ChartMarkerView(context));


    }

    /**
     * Appends rows in a fixed order: high, then low, then total. Each row is added only when its
     * frequency rule allows it.
     */
    @Override
    protected void addRecordValues(final SummaryFile summaryFile,
                                      final Sensor sensor, final BarDataSet dataSet,
                                      final Context context, final int displayChannel,
                                      final boolean dropNonResetChannels) {

        // Only a frequency of exactly 15 pins the x-axis to 4 evenly spaced labels; other
        // frequencies leave the x-axis label count as it was.
        if (summaryFile.getFrequency() == 15) {
            barChart.getXAxis().setLabelCount(4, true);
        }
        // Forcing 5 labels on each y-axis spreads them evenly between the axis minimum and
        // maximum.
        barChart.getAxisRight().setLabelCount(5, true);
        barChart.getAxisLeft().setLabelCount(5, true);

        final int maxLabelWidth = ChannelHelper.getLabelWidth(context,
                sensor.getSensorCode(), summaryFile.getFrequency());
        final int amountWidth = ChannelHelper.getLabelSpacing(context,
                sensor.getSensorCode(), summaryFile.getFrequency());

        // Record data is looked up by the channel number as a string; a null result leads to the
        // placeholder branch below.
        final RecordData recordData = summaryFile
                .getRecordData(String.valueOf(sensor.getChannel()));
        if (recordData != null && dataSet != null && dataSet.getEntryCount() != 0) {
            // High and low rows exist only for frequencies above 15; at 15 or below, only the
            // total row can be added.
            if(summaryFile.getFrequency() > 15) {
                List list = records;

                // Clamp the record index to the last entry of the data set
                int highIndex = recordData.getHighIndex();
                // With 24 entries, a high index of 30 becomes 23; a negative index is not clamped
                // and falls through to the empty string below.
                if (highIndex >= dataSet.getEntryCount()) {
                    highIndex = dataSet.getEntryCount() - 1;
                }
                String highStr;
                if (highIndex >= 0 && highIndex < dataSet.getEntryCount()) {
                    // The bar value is truncated to int and split by 60: 125 gives 2 and 5 in
                    // time_format.
                    final int highValue = (int) dataSet.getEntryForIndex(highIndex).getY();
                    highStr = String.format(context.getString(R.string.time_format),
                            Integer.valueOf(highValue / 60), Integer.valueOf(highValue % 60));
                } else {
                    highStr = "";
                }
                ChartRecordValue highRecord = new ChartRecordValue(highStr, null, amountWidth, "", recordData.getHighTimeStamp(), ChannelHelper.getAlternateLabel(context, sensor.getSensorCode()), maxLabelWidth, context.getString(R.string.high), true, 0, true, dataSet.getColor());
                list.add(highRecord);

                // The low row repeats the high-row steps with the low index and timestamp, and is
                // appended after the high row.
                int lowIndex = recordData.getLowIndex();
                if (lowIndex >= dataSet.getEntryCount()) {
                    lowIndex = dataSet.getEntryCount() - 1;
                }
                String lowStr;
                if (lowIndex >= 0 && lowIndex < dataSet.getEntryCount()) {
                    final int lowValue = (int) dataSet.getEntryForIndex(lowIndex).getY();
                    lowStr = String.format(context.getString(R.string.time_format),
                            Integer.valueOf(lowValue / 60), Integer.valueOf(lowValue % 60));
                } else {
                    lowStr = "";
                }
                ChartRecordValue lowRecord = new ChartRecordValue(lowStr, null, amountWidth, "", recordData.getLowTimeStamp(), ChannelHelper.getAlternateLabel(context, sensor.getSensorCode()), maxLabelWidth, context.getString(R.string.low), true, 0, true, dataSet.getColor());
                list.add(lowRecord);
            }

            // The total row needs a positive frequency and is skipped when dropNonResetChannels is
            // set, so frequency 20 with dropping on yields only the high and low rows.
            if(summaryFile.getFrequency() > 0 && !dropNonResetChannels) {
                // The total is cast to int before splitting, so 90.7 becomes 90 and shows as 1 and
                // 30.
                final int totalSeconds = (int) recordData.getTotalValue();
                final int hours = totalSeconds / 60;
                final int seconds = totalSeconds % 60;
                final String totalTimeStr = String.format(context.getString(R.string.time_format),
                        hours, seconds);
                ChartRecordValue totalRecord = new ChartRecordValue(totalTimeStr, null, 24, "", "", context.getString(R.string.total_time), 20, context.getString(R.string.runtime), false, -1, false, ContextCompat.getColor(context, R.color.runtimeTextColor));
                records.add(totalRecord);
            }

        } else {
            // Without usable data, the same frequency rules decide which rows exist. The rows
            // carry NA text and the channel color for index 0 instead of a data-set color.
            if(summaryFile.getFrequency() > 15) {
                List list = records;
                ChartRecordValue highRecord = new ChartRecordValue(context.getString(R.string.na), null, amountWidth, "", "", ChannelHelper.getAlternateLabel(context, sensor.getSensorCode()), maxLabelWidth, context.getString(R.string.high), true, 0, true, ChannelHelper.getChannelColor(context, 0, false));
                list.add(highRecord);
                List list2 = records;
                ChartRecordValue lowRecord = new ChartRecordValue(context.getString(R.string.na), null, amountWidth, "", "", ChannelHelper.getAlternateLabel(context, sensor.getSensorCode()), maxLabelWidth, context.getString(R.string.low), true, 0, true, ChannelHelper.getChannelColor(context, 0, false));
                list2.add(lowRecord);
            }

            if(summaryFile.getFrequency() > 0 && !dropNonResetChannels) {
                List list = records;
                ChartRecordValue totalRecord = new ChartRecordValue(context.getString(R.string.na), null, 24, "", "", context.getString(R.string.total_time), 20, context.getString(R.string.runtime),
                        false, -1, false, ContextCompat.getColor(context, R.color.runtimeTextColor));
                list.add(totalRecord);
            }
        }
    }

    /**
     * Formats y-axis values as the quotient and remainder of division by 60, after rounding the
     * value up.
     */
    private class CeilAxisFormatter extends ValueFormatter {

        private final Context context;

        CeilAxisFormatter(final Context context) {
            this.context = context;
        }

        @Override
        public String getAxisLabel(float value, AxisBase axis) {
            // Rounding up means 59.2 becomes 60 and labels as 1 and 0, and any fraction moves a
            // label to the next whole value.
            final int seconds = (int) Math.ceil(value);
            final int minutes = seconds / 60;

            return String.format(context.getString(R.string.time_format),
                    minutes, seconds % 60);
        }
    }
}

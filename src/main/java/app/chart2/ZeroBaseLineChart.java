/*
 * A sensor line chart whose Y axes always start at zero instead of following the data minimum.
 */
package app.chart2;

import android.content.Context;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
import com.talvivan.myacurite.model.ChartDisplayChannel;
import com.talvivan.myacurite.model.ChartRecordValue;
import com.talvivan.myacurite.model.Device;
import com.talvivan.myacurite.model.SummaryFile;

import java.util.List;

public class ZeroBaseLineChart extends SensorLineChart {

    ZeroBaseLineChart(Context context, ChartDisplayChannel channel, SummaryFile summaryFile, boolean noDataToDisplay, BarChart barChart, LineChart chart, CombinedChart combinedChart, String defaultSelectedChannelName, Device device, List<ChartRecordValue> recordValues) {
        super(context, channel, summaryFile, noDataToDisplay, barChart, chart, combinedChart, defaultSelectedChannelName, device, recordValues);
    }

    @Override
    void resetAxisLimits() {
        // Both axes are pinned to 0. setupChart calls this after populateData, so the data cannot
        // move the minimum, and the override already applies during the SensorLineChart
        // constructor.
        chart.getAxisLeft().setAxisMinimum(0f);
        chart.getAxisRight().setAxisMinimum(0f);
    }
}

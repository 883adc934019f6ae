/*
 * Line chart variant that attaches a UnitMarkerView as the chart's marker once the superclass
 * constructor has run. When limits are reset, it fixes the minimum of both y axes at zero.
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

import app.chart.UnitMarkerView;

import java.util.List;

class SimpleMarkerChart extends SensorLineChart {
    SimpleMarkerChart(Context context, ChartDisplayChannel currentChannel, SummaryFile summary,
                      boolean noData, BarChart barChart, LineChart lineChart, CombinedChart combinedChart,
                      String recordDate, Device currentDevice, List<ChartRecordValue> recordValues) {
        super(context, currentChannel, summary, noData, barChart, lineChart, combinedChart, recordDate, currentDevice, recordValues);
        UnitMarkerView mv = new UnitMarkerView(context);
        lineChart.setMarker(mv);
    }

    /**
     * Only the minima are set; any maxima stay as they were.
     */
    @Override
    void resetAxisLimits() {
        lineChart.getAxisLeft().setAxisMinimum(0f);
        lineChart.getAxisRight().setAxisMinimum(0f);
    }
}

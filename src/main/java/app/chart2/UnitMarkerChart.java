/*
 * Line chart variant whose marker is a ValueMarkerView labelled with the chart unit of the
 * channel's first included sensor.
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

import app.chart.ValueMarkerView;

import java.util.List;

public class UnitMarkerChart extends SensorLineChart {

    UnitMarkerChart(Context context, ChartDisplayChannel currentChannel, SummaryFile summary, boolean noData, BarChart barChart, LineChart lineChart, CombinedChart combinedChart, String recordDate, Device currentDevice, List<ChartRecordValue> recordValues) {
        super(context, currentChannel, summary, noData, barChart, lineChart, combinedChart, recordDate, currentDevice, recordValues);
        // The marker is set only when the channel has at least one included sensor. A null
        // channel, or a null or empty list, leaves the chart's marker as it was.
        if (currentChannel != null && currentChannel.includedChannels != null && !currentChannel.includedChannels.isEmpty()) {
            ValueMarkerView mv = new ValueMarkerView(context, currentChannel.includedChannels.get(0).getChartUnit());
            lineChart.setMarker(mv);
        }
    }
}

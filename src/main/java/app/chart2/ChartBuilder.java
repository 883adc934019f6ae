package app.chart2;

import android.content.Context;
import android.graphics.Matrix;
import android.util.SparseArray;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.chart.ZoomTouchListener;
import app.styleables.HostCallbacks;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.ChartDisplayChannel;
import com.talvivan.myacurite.model.ChartRecordValue;
import com.talvivan.myacurite.model.Device;
import com.talvivan.myacurite.model.Sensor;
import com.talvivan.myacurite.model.SummaryFile;

import java.util.List;

/**
 * Builds the chart of one chart page: picks the chart class for the selected display channel from
 * the codes of its sensors, and keeps the page's description (the date span).
 */
public class ChartBuilder {
    private static final SparseArray<ChartBuilder> builders = new SparseArray<>();

    private Description description;
    private LineChart lineChart;
    private BarChart barChart;
    private CombinedChart combinedChart;

    public static ChartBuilder getInstance(int pageIndex) {
        ChartBuilder builder = builders.get(pageIndex);
        if (builder == null) {
            builder = new ChartBuilder();
            builders.put(pageIndex, builder);
        }
        return builder;
    }

    /**
     * Styles the page's three charts once: one description shared by the three, x labels at the
     * bottom, axis text in the theme's colour, and a touch listener that keeps a zoomed chart's
     * drags from the scroll view.
     */
    public static void setupCharts(int pageIndex, BarChart barChart, LineChart lineChart, CombinedChart combinedChart,
                                   Context context, HostCallbacks host) {
        ChartBuilder builder = getInstance(pageIndex);
        builder.lineChart = lineChart;
        builder.barChart = barChart;
        builder.combinedChart = combinedChart;
        builder.description = new Description();
        builder.description.setText("");
        builder.description.setEnabled(false);

        int textColorRes = host != null ? host.resolveThemeResourceId(R.attr.red_a_little) : 0;
        int textColor = ContextCompat.getColor(context, textColorRes != 0 ? textColorRes : R.color.dark_grey);
        builder.description.setTextColor(textColor);

        BarLineChartBase<?>[] charts = {barChart, lineChart, combinedChart};
        for (BarLineChartBase<?> chart : charts) {
            if (chart == null) {
                continue;
            }
            chart.setDescription(builder.description);
            chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
            chart.getXAxis().setTextColor(textColor);
            chart.getAxisLeft().setTextColor(textColor);
            chart.getAxisRight().setTextColor(textColor);
            chart.setOnTouchListener(new ZoomTouchListener(chart, new Matrix()));
            chart.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    builders.put(pageIndex, builder);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    if (builders.get(pageIndex) == builder) {
                        builders.remove(pageIndex);
                    }
                }
            });
        }
    }

    public Description getDescription() {
        return description;
    }

    /**
     * Builds the chart of the display channel into the page's charts and appends its record rows.
     * Strike channels get the lightning chart, run-time channels the combined run-time chart, an
     * sbe88 probe the channel line chart, wind direction the record chart, the rain channel a
     * line from zero, and every other channel the sensor line chart.
     */
    public ChartBase buildChart(ChartDisplayChannel channel, SummaryFile summaryFile, boolean specialPeriod, Context context,
                                String displayMode, Device device, List<ChartRecordValue> records) {
        if (channel == null || summaryFile == null || lineChart == null || barChart == null || combinedChart == null) {
            return null;
        }
        if (hasSensor(context, channel, R.string.channel_total_strikes, R.string.channel_minimum_distance)) {
            return new StrikeCountChart(context, channel, summaryFile, displayMode, specialPeriod, lineChart, barChart, combinedChart, records);
        }
        if (hasSensor(context, channel, R.string.run_time, R.string.rt_time)) {
            return new CombinedChartDisplay(context, channel, summaryFile, displayMode, specialPeriod, lineChart, barChart, combinedChart, records);
        }
        if (hasSensor(context, channel, R.string.sbe88)) {
            return new ChannelLineChart(context, channel, summaryFile, specialPeriod, barChart, lineChart, combinedChart, displayMode, device, records);
        }
        if (hasSensor(context, channel, R.string.s_wd_dir)) {
            return new ModelRecordChart(context, channel, summaryFile, specialPeriod, barChart, lineChart, combinedChart, displayMode, device, records);
        }
        if (channel.name.equalsIgnoreCase(context.getString(R.string.channel_rainfall))) {
            return new ZeroBaseLineChart(context, channel, summaryFile, specialPeriod, barChart, lineChart, combinedChart, displayMode, device, records);
        }
        return new SensorLineChart(context, channel, summaryFile, specialPeriod, barChart, lineChart, combinedChart, displayMode, device, records);
    }

    private static boolean hasSensor(Context context, ChartDisplayChannel channel, int... codes) {
        for (Sensor sensor : channel.includedChannels) {
            for (int code : codes) {
                if (context.getString(code).equalsIgnoreCase(sensor.getSensorCode())) {
                    return true;
                }
            }
        }
        return false;
    }
}

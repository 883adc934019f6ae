/*
 * Turns an x-axis value into a prebuilt time label; values outside the list, or a null list, give
 * an empty label.
 */
package app.chart2;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

class TimeLabelFormatter extends ValueFormatter {
    private final List<String> formattedTimeStamps;

    TimeLabelFormatter(List<String> stamps) {
        formattedTimeStamps = stamps;
    }

    @Override
    public String getAxisLabel(float value, AxisBase axis) {

        if((formattedTimeStamps != null) && (value < formattedTimeStamps.size()) && value >= 0) {
            // The value is cut down to its index: 1.7 reads entry 1.
            return formattedTimeStamps.get((int)value);
        }
        else
            return "";
    }
}

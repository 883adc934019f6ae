/*
 * Builds a card that shows one device's current temperature, the forecast's current conditions,
 * the day's high and low, and a temperature trend. The constructor inflates the layout into the
 * card and binds all data in one pass. bind finds the temperature sensor by its code, splits its
 * reading at the decimal point into whole and fractional parts, and colours them by temperature.
 * updateTrendIcons then scans the sensors again for trend readings. Taps on the temperature and
 * trend views go through onItemClicked to the host's openDeviceDetail, which receives currentLabel
 * as last set by updateTrendIcons.
 */
package app.dashboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.Device;
import com.talvivan.myacurite.model.Forecast;
import com.talvivan.myacurite.model.Sensor;

import java.util.regex.Pattern;

import app.styleables.HostCallbacks;
import app.ui.WeatherUtils;

public class DeviceCardView extends LinearLayout {

    /**
     * Set to the current-temperature label in bind, then overwritten by updateTrendIcons with the
     * label of the last matching trend sensor in list order. Read only when a trend view is
     * tapped.
     */
    private String currentLabel;

    public DeviceCardView(Context context, Device device, Forecast forecast, HostCallbacks listener, boolean isMetric) {
        super(context);

        bind(device, forecast, listener, isMetric);
    }

    private void bind(Device device, Forecast forecast, final HostCallbacks listener, boolean isMetric) {
        // Passing this as the root attaches the layout's children to the card itself, so the
        // findViewById calls below search the card.
        inflate(getContext(), R.layout.view_simple_device_info, this);
        TextView wholeTemp = findViewById(R.id.whole_temp);
        TextView degreeSign = findViewById(R.id.degree_sign);
        TextView decimalTemp = findViewById(R.id.decimal_temp);
        TextView tempHour = findViewById(R.id.temp_compare_hour);
        ImageView compareIcon = findViewById(R.id.temp_compare_icon);
        TextView tempDiffSymbol = findViewById(R.id.temp_compare_degree);
        ImageView conditionsIcon = findViewById(R.id.current_conditions_icon);
        TextView conditionsTxt = findViewById(R.id.current_conditions_description);
        TextView tempHigh = findViewById(R.id.temp_high);
        TextView tempDegreeHigh = findViewById(R.id.temp_degree_high);
        TextView tempDegreeLow = findViewById(R.id.temp_degree_low);
        TextView tempLow = findViewById(R.id.temp_low);

        currentLabel = getContext().getString(R.string.lbl_current_temp);
        // One listener serves every temperature view. It captures compareIcon and tempHour so that
        // onItemClicked can tell the trend views apart by id.
        final View.OnClickListener itemClickListener = v -> onItemClicked(compareIcon, tempHour, listener, device, v);
        compareIcon.setOnClickListener(itemClickListener);
        tempHour.setOnClickListener(itemClickListener);
        tempDiffSymbol.setOnClickListener(itemClickListener);
        wholeTemp.setOnClickListener(itemClickListener);
        degreeSign.setOnClickListener(itemClickListener);
        decimalTemp.setOnClickListener(itemClickListener);
        tempHigh.setOnClickListener(itemClickListener);
        tempLow.setOnClickListener(itemClickListener);

        // If the forecast, its location details or its current conditions are null, the conditions
        // icon and text keep whatever the layout defines.
        if (forecast == null || forecast.getLocationDetails() == null || forecast.getLocationDetails().getCurrentConditions() == null) {
            //Do nothing
        } else {
            // The icon needs the theme from the listener, so it is set only when the icon name is
            // non-empty and a listener exists. The summary text below is set in either case.
            if (forecast.getLocationDetails().getCurrentConditions().getIcon() != null &&
                    !forecast.getLocationDetails().getCurrentConditions().getIcon().isEmpty() &&
                    listener != null) {
                conditionsIcon.setImageDrawable(WeatherUtils.getWeatherIcon(
                        forecast.getLocationDetails().getCurrentConditions().getIcon(),
                        listener.getCurrentTheme(),
                        getContext(),
                        isMetric));
            }
            conditionsTxt.setText(forecast.getLocationDetails().getCurrentConditions().getSummary());
        }

        // Without a device or a sensor list the method stops here, so the high, low and trend
        // views stay as the layout defines them.
        if (device == null || device.getSensors() == null) return;
        for (Sensor sensor : device.getSensors()) {
            // Sensor codes are compared case-insensitively with the temperature sensor string. The
            // break below means only the first matching sensor is used.
            if (sensor.getSensorCode().equalsIgnoreCase(getContext().getString(R.string.temperature_sensor))) {
                //Set temperature values
                String sensorValue = sensor.getLastReadingValue();
                // An empty reading skips the temperature text and colour, but the trend icons
                // below are still updated.
                if (!sensorValue.isEmpty()) {
                    String[] sensorValues = new String[]{};
                    // Pattern.quote makes the dot literal instead of the regex any-character. For
                    // example, "72.5" splits into ["72", "5"], so the whole part shows "72" and
                    // the decimal view shows ".5". "72" contains no dot, so sensorValues stays
                    // empty and the decimal view keeps its layout visibility.
                    if (sensorValue.contains(".")) {
                        sensorValues = sensorValue.split(Pattern.quote("."));
                        if (sensorValues.length > 0) {
                            sensorValue = sensorValues[0];
                        }
                    }

                    tempDegreeHigh.setText(String.format(getContext().getString(R.string.degree_pattern), sensor.getChartUnit()));
                    tempDegreeHigh.setVisibility(View.VISIBLE);

                    tempDegreeLow.setText(String.format(getContext().getString(R.string.degree_pattern), sensor.getChartUnit()));
                    tempDegreeLow.setVisibility(View.VISIBLE);

                    wholeTemp.setText(sensorValue);
                    if (sensorValues.length > 1) {
                        decimalTemp.setText("." + sensorValues[1]);
                        decimalTemp.setVisibility(View.VISIBLE);
                    }

                    // The whole part can be empty here. For example, ".5" splits into ["", "5"],
                    // in which case the degree sign stays hidden.
                    if(!sensorValue.isEmpty()) {
                        degreeSign.setText(String.format(getContext().getString(R.string.degree_pattern), sensor.getChartUnit()));
                        degreeSign.setVisibility(View.VISIBLE);
                    }

                    // The colour comes from the full reading, not the truncated whole part. A
                    // non-numeric reading makes Float.valueOf throw NumberFormatException, and it
                    // is not caught here.
                    float temp = Float.valueOf(sensor.getLastReadingValue());
                    // Any unit other than the Fahrenheit character, compared case-insensitively,
                    // is treated as not Fahrenheit when the colour is chosen.
                    boolean isFahrenheit = getContext().getString(R.string.fahrenheit_char).equalsIgnoreCase(sensor.getChartUnit());
                    int color = WeatherUtils.getTemperatureColor(isFahrenheit, temp);
                    wholeTemp.setTextColor(ContextCompat.getColor(getContext(), color));
                    degreeSign.setTextColor(ContextCompat.getColor(getContext(), color));
                    decimalTemp.setTextColor(ContextCompat.getColor(getContext(), color));
                }

                //Set trend icons
                updateTrendIcons(device, tempHour, compareIcon, tempDiffSymbol);
                break;
            }
        }

        // The high and low come from the device itself, so they are set even when no temperature
        // sensor was found.
        if (device.getTemperatureHigh() != null) {
            tempHigh.setText(device.getTemperatureHigh());
        }

        if (device.getTemperatureLow() != null) {
            tempLow.setText(device.getTemperatureLow());
        }
    }

    /**
     * Does nothing without a listener or a device. A tap on the trend icon or trend hour opens the
     * trend detail with currentLabel. A tap on any other temperature view opens the detail with
     * the current-temperature label in both label arguments.
     */
    private void onItemClicked(ImageView compareIcon, TextView tempHour,
                               HostCallbacks listener, Device device, View view) {
        if (listener == null || device == null) return;
        String trendLabel = getContext().getString(R.string.lbl_current_temp);
        if (view.getId() == compareIcon.getId() || view.getId() == tempHour.getId()) {
            String detailType = getContext().getString(R.string.lbl_trend_detail);
            listener.openDeviceDetail(device.getId(), detailType, currentLabel);
        } else {
            listener.openDeviceDetail(device.getId(), trendLabel, getContext().getString(R.string.lbl_current_temp));
        }
    }

    /**
     * Scans every sensor, and a later match overwrites the unit and currentLabel set by an earlier
     * one. The 3-hour reading takes priority, then the 6-hour reading, then the current reading.
     */
    private void updateTrendIcons(Device device, TextView tempHour, ImageView compareIcon, TextView tempDiffSymbol) {
        String unit = "";
        String temp3Hr = null;
        String temp6Hr = null;
        String tempCurrent = "";
        for (Sensor sensor : device.getSensors()) {
            if (sensor.getSensorCode().equalsIgnoreCase(getContext().getString(R.string.lbl_trend_current))) {
                currentLabel = getContext().getString(R.string.lbl_trend_current);
                unit = sensor.getChartUnit();
                tempCurrent = sensor.getLastReadingValue();
            } else if (sensor.getSensorCode().equalsIgnoreCase(getContext().getString(R.string.lbl_trend_6hr))) {
                currentLabel = getContext().getString(R.string.lbl_trend_6hr);
                unit = sensor.getChartUnit();
                temp6Hr = sensor.getLastReadingValue();
            } else if (sensor.getSensorCode().equalsIgnoreCase(getContext().getString(R.string.lbl_trend_3hr))) {
                currentLabel = getContext().getString(R.string.lbl_trend_3hr);
                unit = sensor.getChartUnit();
                temp3Hr = sensor.getLastReadingValue();
            }
        }

        //Reset to default values
        compareIcon.setImageResource(R.drawable.ic_trend_remain);
        // Wraps the freshly reset icon so it can be tinted. The 6-hour and current branches tint
        // this wrapper; the 3-hour branch swaps in the rise icon and applies no tint.
        Drawable tempCompare = DrawableCompat.wrap(compareIcon.getDrawable());

        if (temp3Hr != null && !temp3Hr.isEmpty()) {
            tempHour.setText(temp3Hr);
            tempDiffSymbol.setText(String.format(getContext().getString(R.string.degree_pattern), unit));
            tempDiffSymbol.setVisibility(View.VISIBLE);
            compareIcon.setImageResource(R.drawable.ic_trend_rise);
        } else if (temp6Hr != null && !temp6Hr.isEmpty()) {
            tempHour.setText(temp6Hr);
            tempDiffSymbol.setText(String.format(getContext().getString(R.string.degree_pattern), unit));
            tempDiffSymbol.setVisibility(View.VISIBLE);
            DrawableCompat.setTint(tempCompare, ContextCompat.getColor(getContext(), R.color.main_orange));
        } else {
            // The current reading and its degree sign are shown only when non-empty, but the blue
            // tint is applied either way.
            if (!tempCurrent.isEmpty()) {
                tempDiffSymbol.setText(String.format(getContext().getString(R.string.degree_pattern), unit));
                tempDiffSymbol.setVisibility(View.VISIBLE);
                tempHour.setText(tempCurrent);
            }
            DrawableCompat.setTint(tempCompare, ContextCompat.getColor(getContext(), R.color.tiffany_blue));
        }
    }
}

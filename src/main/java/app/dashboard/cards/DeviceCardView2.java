/*
 * Builds a dashboard card for one device by inflating a card layout, letting the parent class bind
 * the device, and then filling a readings container with rows chosen by the device's placement and
 * model codes. Outdoor devices whose model code is not wifi_hub_model_code get a temperature and
 * humidity row. Otherwise, when showForecast is set, a forecast row is added above a row whose
 * main value is wind speed, and the large temperature is split into whole and fraction views. All
 * remaining devices get temperature, humidity and wind speed in one row. A wired-sensor section
 * follows for non-hub devices, and tap handlers report a device id, category and label through the
 * optional host callbacks, with the reading-row handlers writing the shared eventLabel field
 * first.
 */
package app.dashboard.cards;

import app.styleables.HostCallbacks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.Device;
import com.talvivan.myacurite.model.Forecast;
import com.talvivan.myacurite.model.Sensor;

import java.util.regex.Pattern;

import app.ui.WeatherUtils;

/**
 * A DeviceCardView whose whole content is built once, in the constructor; this class adds no
 * method to rebind it, so showing changed device data means building a new card.
 */
public class DeviceCardView2 extends DeviceCardView {
    /**
     * Label sent with the most recent reading-row dashboard event; the click handlers in setupCard
     * and onSummaryClicked overwrite it on each tap, so it is per-card state that lives as long as
     * the view.
     */
    private String eventLabel;
    /**
     * Calls super(context) first so the view exists before setupCard inflates into it; isDayTime
     * is used only for the weather icon lookup in the forecast branch.
     */
    public DeviceCardView2(Context context, Device device, Forecast forecast, String placementCode, boolean showForecast, HostCallbacks callbacks, boolean isDayTime){
        super(context);
        setupCard(device, forecast, placementCode, showForecast, callbacks, isDayTime);
    }

    /**
     * Chooses one of three layouts for the reading row, then appends a wired-sensor section.
     * Sensors are matched by case-insensitive comparison of their codes with string resources, so
     * a sensor whose code matches none is ignored, and a null sensor list leaves the row at its
     * layout defaults. Empty readings are skipped, but a non-empty reading that Float.valueOf
     * cannot parse throws NumberFormatException out of the constructor.
     */
    private void setupCard(Device device, Forecast forecast, String placementCode, boolean showForecast, HostCallbacks callbacks, boolean isDayTime){
        // Inflates new_device_card with this view as root, so the card's children exist before
        // findViewById is called next.
        inflate(getContext(), R.layout.new_device_card, this);
        LinearLayout readingsContainer = findViewById(R.id.devicereadings);
        // Runs before any rows are appended, so anything the parent adds to readingsContainer
        // comes ahead of the rows added below.
        super.bindDevice(device, readingsContainer, placementCode);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with attachToRoot false so the row gets the container's layout params without
        // being attached; each branch decides when, and in what order, to add it.
        ConstraintLayout readingView = (ConstraintLayout) inflater.inflate(R.layout.reading_view, readingsContainer, false);

        TextView readingValue = readingView.findViewById(R.id.readingvalue);
        TextView readingValueUnit = readingView.findViewById(R.id.readingvalueunit);
        ImageView readingIcon = readingView.findViewById(R.id.readingicon);
        TextView humidityRead = readingView.findViewById(R.id.humidityread);
        ImageView humidityIcon = readingView.findViewById(R.id.humidityicon);
        ImageView trendIcon = readingView.findViewById(R.id.trendicon);
        TextView summaryValue = readingView.findViewById(R.id.summary);
        TextView summaryLabel = readingView.findViewById(R.id.summarylabel);

        // Branch one: placement code equal to the outdoor placement and model code not the hub
        // code, both ignoring case. getPlacementCode and getModelCode must not return null, since
        // equalsIgnoreCase is called on them.
        if(device.getPlacementCode().equalsIgnoreCase(getContext().getString(R.string.placement_code_outdoor)) && !device.getModelCode().equalsIgnoreCase(getContext().getString(R.string.wifi_hub_model_code))){
            readingsContainer.addView(readingView);

            // A tap reports the only-reading label as both category and label, except on the
            // humidity text or icon, which report the humidity label; eventLabel always equals
            // category here.
            View.OnClickListener readingClickListener = view -> {
                String category = getContext().getString(R.string.dashboard_event_only_reading_label);
                eventLabel = category;
                // Views are told apart by id, so this relies on the humidity views having ids
                // distinct from readingIcon and readingValue.
                if (view.getId() == humidityRead.getId() || view.getId() == humidityIcon.getId()) {
                    category = getContext().getString(R.string.dashboard_event_only_and_humidity_label);
                    eventLabel = category;
                }
                if (callbacks != null) {
                    callbacks.onDashboardEvent(device.getId(), category, eventLabel);
                }
            };

            // Only these four views get the listener in this branch; the unit text and the hidden
            // trend and summary views have none.
            readingIcon.setOnClickListener(readingClickListener);
            readingValue.setOnClickListener(readingClickListener);
            humidityIcon.setOnClickListener(readingClickListener);
            humidityRead.setOnClickListener(readingClickListener);

            // hide the trend and summary fields of reading_view
            trendIcon.setVisibility(GONE);
            summaryValue.setVisibility(GONE);
            summaryLabel.setVisibility(GONE);

            // Sensors are scanned in list order; if two share a code, the later one's values
            // overwrite the earlier one's.
            if (device.getSensors() != null) {
                for (Sensor sensor : device.getSensors()) {
                    if (sensor.getSensorCode().equalsIgnoreCase(getContext().getString(R.string.sensor_temperature))) {
                        String temperature = sensor.getLastReadingValue();
                        if (!temperature.isEmpty()) {
                            readingValueUnit.setText(String.format(getContext().getString(R.string.unit_identifier_prefix), sensor.getChartUnit()));
                            readingValueUnit.setVisibility(View.VISIBLE);
                            readingValue.setText(temperature);
                            // Any chart unit other than the Fahrenheit string, null included, is
                            // passed as not Fahrenheit, since equalsIgnoreCase returns false for
                            // null.
                            boolean isFahrenheit = getContext().getString(R.string.temperaturescale_fahrenheit).equalsIgnoreCase(sensor.getChartUnit());
                            // The same string is parsed again from the sensor, so a reading of
                            // "72.4" gives 72.4f for the colour lookup.
                            float tempValue = Float.valueOf(sensor.getLastReadingValue());
                            int temperatureColor = WeatherUtils.getTemperatureColor(isFahrenheit, tempValue);
                            readingValue.setTextColor(ContextCompat.getColor(getContext(), temperatureColor));
                            readingValueUnit.setTextColor(ContextCompat.getColor(getContext(), temperatureColor));
                        }
                    } else if (sensor.getSensorCode().equalsIgnoreCase(getContext().getString(R.string.sensor_humidity))) {
                        String humidity = sensor.getLastReadingValue();
                        if (!humidity.isEmpty()) {
                            // The raw reading gets a percent sign appended, e.g. "45" becomes
                            // "45%".
                            humidityRead.setText(humidity + "%");
                        }
                    }
                }
            }
        }
        else if(showForecast){
            ConstraintLayout forecastView = (ConstraintLayout) inflater.inflate(R.layout.forecast_view, readingsContainer, false);
            readingsContainer.addView(forecastView);
            readingsContainer.addView(readingView);

            ImageView forecastIcon = forecastView.findViewById(R.id.forecasticon);
            TextView forecastText = forecastView.findViewById(R.id.forecasttext);

            // Each level is checked for null; if any is missing, the icon and text keep their
            // layout defaults but are still made visible below.
            if (forecast != null && forecast.getLocationDetails() != null &&
                    forecast.getLocationDetails().getCurrentConditions() != null) {
                // The icon also needs callbacks because the icon theme comes from them; with null
                // callbacks the forecast icon stays as inflated.
                if (forecast.getLocationDetails().getCurrentConditions().getIcon() != null && callbacks != null) {
                    forecastIcon.setImageDrawable(WeatherUtils.getWeatherIcon(forecast.getLocationDetails().getCurrentConditions().getIcon(), callbacks.getIconTheme(), this.getContext(), isDayTime));
                }

                if (forecast.getLocationDetails().getCurrentConditions().getSummary() != null) {
                    forecastText.setText(forecast.getLocationDetails().getCurrentConditions().getSummary());
                }
            }

            forecastIcon.setVisibility(View.VISIBLE);
            forecastText.setVisibility(View.VISIBLE);

            // In this branch the reading icon shows a degree symbol and the humidity icon a water
            // drop, replacing what reading_view declares.
            readingIcon.setImageResource(R.drawable.degree_symbol);
            // mutate() gives this ImageView its own drawable state, so the grey tint does not
            // spread to other users of the same degree_symbol drawable.
            DrawableCompat.setTint(DrawableCompat.wrap(readingIcon.getDrawable().mutate()).mutate(), ContextCompat.getColor(getContext(), R.color.CustomGrey255));
            humidityIcon.setImageResource(R.drawable.water_drop);
            if (callbacks != null) {
                // The humidity tint and the trend icon come from theme attributes resolved by the
                // host, so without callbacks the water drop stays untinted and the trend icon
                // keeps its layout image.
                DrawableCompat.setTint(DrawableCompat.wrap(humidityIcon.getDrawable()).mutate(), ContextCompat.getColor(getContext(), callbacks.getThemeResourceId(R.attr.customTextSecondary)));
                trendIcon.setImageResource(callbacks.getThemeResourceId(R.attr.customTempHi));
            }

            // Checks run in order and a later match overrides an earlier one; with distinct ids a
            // view matches at most one. Trace: readingValue sends (only-reading,
            // sensor_wind_speed); trendIcon sends (trend, max wind gust); readingValueUnit or
            // summaryLabel match no check and send the defaults (only-reading, only-reading).
            View.OnClickListener listener = v -> {
                String category = getContext().getString(R.string.dashboard_event_only_reading_label);
                eventLabel = category;
                if (v.getId() == readingValue.getId() || v.getId() == readingIcon.getId()) {
                    category = getContext().getString(R.string.dashboard_event_only_reading_label);
                    eventLabel = getContext().getString(R.string.sensor_wind_speed);
                }
                if (v.getId() == humidityRead.getId() || v.getId() == humidityIcon.getId()) {
                    category = getContext().getString(R.string.dashboard_event_only_and_humidity_label);
                    eventLabel = category;
                }
                if (v.getId() == trendIcon.getId() || v.getId() == summaryValue.getId()) {
                    category = getContext().getString(R.string.dashboard_event_trend_label);
                    eventLabel = getContext().getString(R.string.sensor_wind_speed_max_wind_gust);
                }
                if (callbacks != null) {
                    callbacks.onDashboardEvent(device.getId(), category, eventLabel);
                }
            };

            // Eight views share the listener, including readingValueUnit and summaryLabel, which
            // fall through to the default event traced above.
            readingIcon.setOnClickListener(listener);
            readingValue.setOnClickListener(listener);
            readingValueUnit.setOnClickListener(listener);
            humidityIcon.setOnClickListener(listener);
            humidityRead.setOnClickListener(listener);
            trendIcon.setOnClickListener(listener);
            summaryValue.setOnClickListener(listener);
            summaryLabel.setOnClickListener(listener);
            if (device.getSensors() != null) {
                for (Sensor sensor : device.getSensors()) {
                    if (sensor.getSensorCode().equalsIgnoreCase(getContext().getString(R.string.sensor_temperature))) {
                        // Found with the card's own findViewById, which searches the whole card
                        // tree rather than only readingView; a missing id returns null and setText
                        // below would then throw.
                        TextView temperature = findViewById(R.id.cardtemperature);
                        TextView temperatureUnit = findViewById(R.id.cardtemperunit);
                        TextView temperatureFraction = findViewById(R.id.cardtemperfrac);
                        String temperatureValue = sensor.getLastReadingValue();
                        if (!temperatureValue.isEmpty()) {
                            // the whole part and the fraction are shown in separate views
                            String[] splitValue = new String[0];
                            // Trace: "72.4" splits into ["72", "4"], showing "72" and ".4"; "72"
                            // has no dot, so splitValue stays empty and the fraction view keeps
                            // its layout state; "72." splits into just ["72"] because split drops
                            // trailing empty strings, so no fraction is set.
                            if (temperatureValue.contains(".")) {
                                // Pattern.quote is needed because split takes a regular
                                // expression, where an unquoted dot matches every character and
                                // would leave an empty array.
                                splitValue = temperatureValue.split(Pattern.quote("."));
                                if (splitValue.length > 0) {
                                    temperatureValue = splitValue[0];
                                }
                            }
                            temperature.setText(temperatureValue);
                            if (splitValue.length > 1) {
                                temperatureFraction.setText("." + splitValue[1]);
                                temperatureFraction.setVisibility(View.VISIBLE);
                            }
                            temperatureUnit.setText(String.format(getContext().getString(R.string.unit_identifier_prefix), sensor.getChartUnit()));
                            temperatureUnit.setVisibility(View.VISIBLE);
                            // The colour uses the full reading, fraction included, parsed from the
                            // sensor rather than from the truncated temperatureValue.
                            float tempVal = Float.valueOf(sensor.getLastReadingValue());
                            boolean degreeScale = getContext().getString(R.string.temperaturescale_fahrenheit).equalsIgnoreCase(sensor.getChartUnit());
                            int temperatureColor = WeatherUtils.getTemperatureColor(degreeScale, tempVal);
                            temperature.setTextColor(ContextCompat.getColor(getContext(), temperatureColor));
                            temperatureUnit.setTextColor(ContextCompat.getColor(getContext(), temperatureColor));
                            temperatureFraction.setTextColor(ContextCompat.getColor(getContext(), temperatureColor));
                        }
                    } else if (sensor.getSensorCode().equalsIgnoreCase(getContext().getString(R.string.sensor_humidity))) {
                        String humidity = sensor.getLastReadingValue();
                        if (!humidity.isEmpty()) {
                            humidityRead.setText(humidity + "%");
                        }
                    } else if (sensor.getSensorCode().equalsIgnoreCase(getContext().getString(R.string.sensor_wind_speed))) {
                        String wind = sensor.getLastReadingValue();
                        if (!wind.isEmpty()) {
                            readingValueUnit.setText(String.format(getContext().getString(R.string.unit_identifier_prefix), sensor.getChartUnit()));
                            readingValueUnit.setVisibility(View.VISIBLE);
                            readingValue.setText(wind);
                        }
                    } else if (sensor.getSensorCode().equalsIgnoreCase(getContext().getString(R.string.sensor_wind_speed_max_wind_gust))) {
                        String maxWindGust = sensor.getLastReadingValue();
                        if (!maxWindGust.isEmpty()) {
                            summaryValue.setText(maxWindGust);
                        }
                    }
                }
            }
        }
        else{
            readingsContainer.addView(readingView);

            View.OnClickListener sensorActionListener = new SensorActionListener(this, humidityRead, humidityIcon, trendIcon, summaryValue, callbacks, device);

            readingIcon.setOnClickListener(sensorActionListener);
            readingValue.setOnClickListener(sensorActionListener);
            readingValueUnit.setOnClickListener(sensorActionListener);
            humidityIcon.setOnClickListener(sensorActionListener);
            humidityRead.setOnClickListener(sensorActionListener);
            trendIcon.setOnClickListener(sensorActionListener);
            summaryValue.setOnClickListener(sensorActionListener);
            summaryLabel.setOnClickListener(sensorActionListener);

            // Temperature and humidity are filled the same way as in branch one.
            if (device.getSensors() != null) {
                for (Sensor sensor : device.getSensors()) {
                    if (sensor.getSensorCode().equalsIgnoreCase(getContext().getString(R.string.sensor_temperature))) {
                        String temperature = sensor.getLastReadingValue();
                        if (!temperature.isEmpty()) {
                            readingValue.setText(temperature);
                            readingValueUnit.setText(String.format(getContext().getString(R.string.unit_identifier_prefix), sensor.getChartUnit()));
                            readingValueUnit.setVisibility(View.VISIBLE);
                            float tempValue = Float.valueOf(sensor.getLastReadingValue());
                            boolean isFahrenheit = getContext().getString(R.string.temperaturescale_fahrenheit).equalsIgnoreCase(sensor.getChartUnit());
                            int temperatureColor = WeatherUtils.getTemperatureColor(isFahrenheit, tempValue);
                            readingValue.setTextColor(ContextCompat.getColor(getContext(), temperatureColor));
                            readingValueUnit.setTextColor(ContextCompat.getColor(getContext(), temperatureColor));
                        }
                    } else if (sensor.getSensorCode().equalsIgnoreCase(getContext().getString(R.string.sensor_humidity))) {
                        String humidity = sensor.getLastReadingValue();
                        if (!humidity.isEmpty()) {
                            humidityRead.setText(humidity + "%");
                        }
                    } else if (sensor.getSensorCode().equalsIgnoreCase(getContext().getString(R.string.sensor_wind_speed))) {
                        String windSpeed = sensor.getLastReadingValue();
                        if (!windSpeed.isEmpty()) {
                            summaryLabel.setText(String.format(getContext().getString(R.string.unit_identifier_prefix), sensor.getChartUnit()));
                            summaryLabel.setVisibility(View.VISIBLE);
                            summaryValue.setText(windSpeed);
                        }
                    }
                }
            }
        }

        // Added only when the list is non-null, non-empty and the model is not the hub; the null
        // check comes first so isEmpty is never called on null. The outlet container is appended
        // after the reading rows.
        if(device.getWiredSensors() != null && !device.getWiredSensors().isEmpty() && !device.getModelCode().equalsIgnoreCase(getContext().getString(R.string.wifi_hub_model_code))) {
            LinearLayout outletView = (LinearLayout) inflater.inflate(R.layout.outlet_view, readingsContainer, false);
            readingsContainer.addView(outletView);
            // One wired sensor is shown either as an outlet on/off status or, for any other code,
            // as one temperature-coloured value; two or more go to the else branch.
            if(device.getWiredSensors().size() == 1){
                if(device.getWiredSensors().get(0).getSensorCode().equalsIgnoreCase(getContext().getString(R.string.sensor_outlet_status))){
                    if(!device.getWiredSensors().get(0).getLastReadingValue().isEmpty()) {
                        // With attachToRoot true, LayoutInflater returns the root, so
                        // outletStatusView is outletView itself and the lookup below searches the
                        // whole outlet container.
                        LinearLayout outletStatusView = (LinearLayout) inflater.inflate(R.layout.outlet_status_view, outletView, true);
                        TextView outletStatusText = outletStatusView.findViewById(R.id.outletstatus);
                        // Exactly "0" maps to the off string; any other non-empty reading, such as
                        // "1", shows on.
                        if(device.getWiredSensors().get(0).getLastReadingValue().equalsIgnoreCase("0")){
                            outletStatusText.setText(getContext().getString(R.string.outlet_status_off));
                        }
                        else{
                            outletStatusText.setText(getContext().getString(R.string.outlet_status_on));
                        }
                    }
                }
                else{
                    // Again inflate returns outletView, so the listener set next covers the whole
                    // outlet container and reports the wired-sensor label.
                    LinearLayout sensorView = (LinearLayout) inflater.inflate(R.layout.wired_sensor_view, outletView, true);
                    sensorView.setOnClickListener(v -> {
                        onSensorTapped(callbacks, device, v);
                    });

                    // The info icon and humidity text are hidden because a single non-outlet
                    // sensor has one value to show.
                    ImageView sensorInfo = sensorView.findViewById(R.id.sensorinfo);
                    sensorInfo.setVisibility(GONE);
                    TextView wiredSensorHumidity = sensorView.findViewById(R.id.wiredsensorhumidity);
                    wiredSensorHumidity.setVisibility(GONE);

                    TextView wiredSensorValue = sensorView.findViewById(R.id.wiredsensorvalue);
                    TextView wiredSensorUnit = sensorView.findViewById(R.id.wiredsensorunit);
                    String wiredSensorValueString = device.getWiredSensors().get(0).getLastReadingValue();
                    if(!wiredSensorValueString.isEmpty()){
                        wiredSensorValue.setText(wiredSensorValueString);
                        wiredSensorUnit.setText(String.format(getContext().getString(R.string.unit_identifier_prefix), device.getWiredSensors().get(0).getChartUnit()));
                        wiredSensorUnit.setVisibility(View.VISIBLE);
                        // Any single non-outlet wired sensor is coloured on the temperature scale,
                        // so its reading must parse as a float; "68.0" with a Fahrenheit chart
                        // unit is looked up as 68.0 on the Fahrenheit scale.
                        float tempVal = Float.valueOf(device.getWiredSensors().get(0).getLastReadingValue());
                        boolean degreeScale = getContext().getString(R.string.temperaturescale_fahrenheit).equalsIgnoreCase(device.getWiredSensors().get(0).getChartUnit());
                        int temperatureColor = WeatherUtils.getTemperatureColor(degreeScale, tempVal);
                        wiredSensorValue.setTextColor(ContextCompat.getColor(getContext(), temperatureColor));
                        wiredSensorUnit.setTextColor(ContextCompat.getColor(getContext(), temperatureColor));
                    }
                }
            }
            else{
                // Several wired sensors share one wired_sensor_view; its temperature icon reports
                // the outlet label and its info icon the outlet humidity event.
                LinearLayout sensorView = (LinearLayout) inflater.inflate(R.layout.wired_sensor_view, outletView, true);
                ImageView wiredTemperatureIcon = sensorView.findViewById(R.id.wiredtemperatureicon);
                wiredTemperatureIcon.setOnClickListener(v -> {
                    onOutletTapped(callbacks, device, v);
                });
                ImageView sensorInfo = sensorView.findViewById(R.id.sensorinfo);
                sensorInfo.setOnClickListener(v -> {
                    onOutletInfoTapped(callbacks, device, v);
                });
                // Codes other than wired temperature and wired humidity are skipped; a repeated
                // code rewrites the same views and sets a new listener in place of the earlier
                // one.
                for(Sensor sensor : device.getWiredSensors()){
                    if(sensor.getSensorCode().equalsIgnoreCase(getContext().getString(R.string.sensor_wired_temperature))){
                        TextView wiredSensorValue = sensorView.findViewById(R.id.wiredsensorvalue);
                        TextView wiredSensorUnit = sensorView.findViewById(R.id.wiredsensorunit);
                        // onSensorInfoTapped sends the same click category and outlet label as
                        // onOutletTapped.
                        wiredSensorValue.setOnClickListener(v -> {
                            onSensorInfoTapped(callbacks, device, v);
                        });
                        String wiredSensorValueString = sensor.getLastReadingValue();
                        if(!wiredSensorValueString.isEmpty()){
                            wiredSensorUnit.setText(String.format(getContext().getString(R.string.unit_identifier_prefix), sensor.getChartUnit()));
                            wiredSensorUnit.setVisibility(View.VISIBLE);
                            wiredSensorValue.setText(wiredSensorValueString);
                            float tempVal = Float.valueOf(sensor.getLastReadingValue());
                            boolean degreeScale = getContext().getString(R.string.temperaturescale_fahrenheit).equalsIgnoreCase(sensor.getChartUnit());
                            int temperatureColor = WeatherUtils.getTemperatureColor(degreeScale, tempVal);
                            wiredSensorValue.setTextColor(ContextCompat.getColor(getContext(), temperatureColor));
                            wiredSensorUnit.setTextColor(ContextCompat.getColor(getContext(), temperatureColor));
                        }
                    }
                    else if(sensor.getSensorCode().equalsIgnoreCase(getContext().getString(R.string.sensor_wired_humidity))){
                        TextView wiredSensorValue = sensorView.findViewById(R.id.wiredsensorhumidity);
                        // The humidity value reports the outlet humidity event, the same one the
                        // info icon sends.
                        wiredSensorValue.setOnClickListener(v -> {
                            onOutletInfoTapped(callbacks, device, v);
                        });
                        String wiredSensorValueString = sensor.getLastReadingValue();
                        if(!wiredSensorValueString.isEmpty()){
                            wiredSensorValue.setText(wiredSensorValueString + "%");
                        }
                    }
                }
            }
        }
    }

    /**
     * The category becomes humidity for the humidity views and stays only-reading otherwise, while
     * a tap on the trend icon or summary value keeps only-reading but sets eventLabel to
     * sensor_wind_speed. Trace: summaryValue gives (only-reading, sensor_wind_speed), humidityIcon
     * gives (humidity, humidity), readingValue gives (only-reading, only-reading). eventLabel is
     * updated even when callbacks is null and nothing is sent.
     */
    private void onSummaryClicked(TextView humidityRead, ImageView humidityIcon,
                                  ImageView trendIcon, TextView summaryValue,
                                  HostCallbacks callbacks, Device device, View v) {
        String category = getContext().getString(R.string.dashboard_event_only_reading_label);
        eventLabel = category;
        if (v.getId() == humidityRead.getId() || v.getId() == humidityIcon.getId()) {
            category = getContext().getString(R.string.dashboard_event_only_and_humidity_label);
            eventLabel = category;
        }
        if (v.getId() == trendIcon.getId() || v.getId() == summaryValue.getId()) {
            eventLabel = getContext().getString(R.string.sensor_wind_speed);
        }
        if (callbacks != null) {
            callbacks.onDashboardEvent(device.getId(), category, eventLabel);
        }
    }

    /**
     * Reports the wired-sensor label under the generic click category; the tapped view is not
     * used.
     */
    private void onSensorTapped(HostCallbacks callbacks, Device device, View v){
        if(callbacks != null){
            callbacks.onDashboardEvent(device.getId(), getContext().getString(R.string.dashboard_click), getContext().getString(R.string.dashboard_event_wired_sensor_label));
        }
    }

    private void onOutletTapped(HostCallbacks callbacks, Device device, View v){
        if(callbacks != null){
            callbacks.onDashboardEvent(device.getId(), getContext().getString(R.string.dashboard_click), getContext().getString(R.string.dashboard_event_outlet_label));
        }
    }

    /**
     * Sends the same event as onOutletTapped, so the host cannot tell these two taps apart.
     */
    private void onSensorInfoTapped(HostCallbacks callbacks, Device device, View v){
        if(callbacks != null){
            callbacks.onDashboardEvent(device.getId(), getContext().getString(R.string.dashboard_click), getContext().getString(R.string.dashboard_event_outlet_label));
        }
    }

    /**
     * Uses the humidity click category with the outlet humidity label for both the info icon and
     * the wired humidity value.
     */
    private void onOutletInfoTapped(HostCallbacks callbacks, Device device, View v){
        if(callbacks != null){
            callbacks.onDashboardEvent(device.getId(), getContext().getString(R.string.dashboard_humidity_click), getContext().getString(R.string.dashboard_event_outlet_humidity_label));
        }
    }

    /**
     * Static entry to the private onSummaryClicked; it calls through card, so card must not be
     * null, and the update lands on that card's eventLabel.
     */
    public static void dispatchSummaryClick(DeviceCardView2 card, TextView humidityRead, ImageView humidityIcon,
                                            ImageView trendIcon, TextView summaryValue, HostCallbacks callbacks,
                                            Device device, View v) {
        card.onSummaryClicked(humidityRead, humidityIcon, trendIcon, summaryValue, callbacks, device, v);
    }
}

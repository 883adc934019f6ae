/*
 * Builds one dashboard tile for a device by inflating widget_device_tile into this LinearLayout,
 * then fills it from two sources: the forecast's current conditions (weather icon and summary) and
 * the device's sensor list (outdoor temperature, indoor humidity, wind, rain and pressure).
 * Everything happens once, inside the constructor; the only state kept is the inflated views. A
 * single click lambda captures those views, so onTileClick can tell which reading was tapped by
 * comparing view ids. It then reports a display type and a sensor code for the device through
 * HostCallbacks.
 */
package app.dashboard;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.Device;
import com.talvivan.myacurite.model.Forecast;
import com.talvivan.myacurite.model.Sensor;

import java.util.regex.Pattern;

import app.styleables.HostCallbacks;
import app.ui.WeatherUtils;

public class DeviceSummaryView extends LinearLayout {
	public DeviceSummaryView(Context context, Device device, Forecast forecast, HostCallbacks callbackListener, boolean isDay) {
		super(context);
		init(context, device, forecast, callbackListener, isDay);
	}
	private void init(Context context, Device device, Forecast forecast, HostCallbacks callbackListener, boolean isDay) {
		// Passing this as the root attaches the layout's children to this tile, so the
		// findViewById lookups below resolve against them and must come after this call.
		View.inflate(context, R.layout.widget_device_tile, DeviceSummaryView.this);

		final TextView humidity = (TextView) findViewById(R.id.widget_room_humidity);
		final ImageView humidityIcon = (ImageView) findViewById(R.id.widget_room_humidity_icon);
		final TextView rainReading = (TextView) findViewById(R.id.widget_room_rain);
		final TextView outdoorTemp = (TextView) findViewById(R.id.widget_outdoor_temp);
		final TextView outdoorTempUnit = (TextView) findViewById(R.id.widget_outdoor_temp_unit);
		final TextView outdoorTempFract = (TextView) findViewById(R.id.widget_outdoor_temp_fract);
		final TextView windSpeed = (TextView) findViewById(R.id.widget_wind_speed);
		final TextView windSpeedUnit = (TextView) findViewById(R.id.widget_wind_speed_unit);
		final TextView windDirection = (TextView) findViewById(R.id.widget_wind_direction);
		final TextView pressureDisplay = (TextView) findViewById(R.id.widget_pressure_display);
		final ImageView pressureIcon = (ImageView) findViewById(R.id.widget_pressure_icon);
		final ImageView currentWeatherIcon = (ImageView) findViewById(R.id.widget_weather_icon);
		final TextView currentWeatherSummary = (TextView) findViewById(R.id.widget_weather_details);
		final TextView rainUnit = (TextView) findViewById(R.id.widget_room_rain_unit);
		final ImageView rainIcon = (ImageView) findViewById(R.id.widget_room_rain_icon);

		final ImageView calmIcon = (ImageView) findViewById(R.id.widget_wind_calm);

		// One shared listener captures the looked-up views so onTileClick can compare ids. Views
		// not given this listener, such as the weather icon, the summary and the fractional
		// temperature, report no clicks.
		View.OnClickListener OnClickListener = view -> DeviceSummaryView.this.onTileClick(humidity, humidityIcon, rainReading, rainUnit, rainIcon, windSpeed, windSpeedUnit, windDirection, calmIcon, pressureDisplay, pressureIcon, callbackListener, device, view);

		humidity.setOnClickListener(OnClickListener);
		humidityIcon.setOnClickListener(OnClickListener);
		rainReading.setOnClickListener(OnClickListener);
		rainUnit.setOnClickListener(OnClickListener);
		rainIcon.setOnClickListener(OnClickListener);
		outdoorTemp.setOnClickListener(OnClickListener);
		outdoorTempUnit.setOnClickListener(OnClickListener);
		windSpeed.setOnClickListener(OnClickListener);
		windDirection.setOnClickListener(OnClickListener);
		windSpeedUnit.setOnClickListener(OnClickListener);
		calmIcon.setOnClickListener(OnClickListener);
		pressureDisplay.setOnClickListener(OnClickListener);
		pressureIcon.setOnClickListener(OnClickListener);

		//set location data
		if (forecast != null && forecast.getLocationDetails() != null && forecast.getLocationDetails().getCurrentConditions() != null) {
			// The icon is only replaced when the icon code is non-empty and a callback exists,
			// since the icon style comes from the callback; otherwise the layout's default icon
			// stays. The summary is set whenever current conditions exist.
			if (forecast.getLocationDetails().getCurrentConditions().getIcon() != null && !forecast.getLocationDetails().getCurrentConditions().getIcon().isEmpty() && callbackListener != null) {
				currentWeatherIcon.setImageDrawable(WeatherUtils.getWeatherIcon(forecast.getLocationDetails().getCurrentConditions().getIcon(), callbackListener.getIconStyle(), getContext(), isDay));
			}
			currentWeatherSummary.setText(forecast.getLocationDetails().getCurrentConditions().getSummary());
		}

		//hide rain views for pollen devices
		if (device.getModelCode().equalsIgnoreCase(getContext().getString(R.string.model_pollen))) {
			rainIcon.setVisibility(INVISIBLE);
			rainReading.setVisibility(INVISIBLE);
			rainUnit.setVisibility(INVISIBLE);
		}

		//parse sensor data
		if (device.getSensors() != null) {
			// Each sensor is routed by a case-insensitive match of its code. If two sensors share
			// a code, the later one's values overwrite the earlier ones.
			for (Sensor sensor : device.getSensors()) {
				if (sensor.getSensorCode().equalsIgnoreCase(getContext().getString(R.string.sensor_outdoor_temperature))) {
					String temperature = sensor.getLastReadingValue();

					// The reading is split at the first dot only for display. For "72.5", the main
					// text gets "72" and the fraction gets ".5"; "72" has no dot, so split stays
					// empty and the fraction view is untouched.
					if (!temperature.isEmpty()) {
						String[] split = new String[0];
						if (temperature.contains(".")) {
							split = temperature.split(Pattern.quote("."));
							if (split.length > 0) {
								temperature = split[0];
							}
						}

						//set temperatures
						outdoorTemp.setText(temperature);

						// The fraction is only shown when digits follow the dot. For "-3.",
						// String.split drops the trailing empty part, leaving one element, so
						// nothing is shown.
						if (split.length > 1) {
							outdoorTempFract.setText("." + split[1]);
							outdoorTempFract.setVisibility(VISIBLE);
						}

						//set units
						outdoorTempUnit.setText(String.format(getContext().getString(R.string.temp_unit_format), sensor.getChartUnit()));
						outdoorTempUnit.setVisibility(VISIBLE);

						boolean isFahrenheit = getContext().getString(R.string.model_text_fahrenheit).equalsIgnoreCase(sensor.getChartUnit());

						// The colour uses the full reading, not the truncated text, so "72.5" is
						// passed as 72.5f. The returned value is a colour resource id, resolved
						// once per view below so all three parts of the temperature match.
						int color = WeatherUtils.getTemperatureColor(isFahrenheit, Float.parseFloat(sensor.getLastReadingValue()));
						outdoorTemp.setTextColor(ContextCompat.getColor(getContext(), color));
						outdoorTempUnit.setTextColor(ContextCompat.getColor(getContext(), color));
						outdoorTempFract.setTextColor(ContextCompat.getColor(getContext(), color));
					}
				}
				else if (sensor.getSensorCode().equalsIgnoreCase(getContext().getString(R.string.sensor_indoor_humidity))) {
					String humidityReading = sensor.getLastReadingValue();

					if (!humidityReading.isEmpty()) {
						// A reading of "45" is shown as "45%".
						humidity.setText(humidityReading + "%");
					}
				}
				else if (sensor.getSensorCode().equalsIgnoreCase(getContext().getString(R.string.sensor_wind_speed))) {
					if (!sensor.getLastReadingValue().isEmpty()) {
						windSpeed.setText(sensor.getLastReadingValue());
						windSpeedUnit.setText(sensor.getDisplayUnit());
						windSpeedUnit.setVisibility(VISIBLE);
					}
					//show the calm icon instead of a direction when there is no wind or for pollen devices
					if ((!sensor.getLastReadingValue().isEmpty() && Float.valueOf(sensor.getLastReadingValue()) == 0) || device.getModelCode().equalsIgnoreCase(getContext().getString(R.string.model_pollen))) {
						windDirection.setVisibility(INVISIBLE);
						calmIcon.setVisibility(VISIBLE);
					}
					else {
						windDirection.setVisibility(VISIBLE);
					}
				}
				else if (sensor.getSensorCode().equalsIgnoreCase(getContext().getString(R.string.sensor_wind_direction))) {
					//set wind direction
					if (sensor.getWindDirection() != null && sensor.getWindDirection().getAbbreviation() != null) {
						// Only the text abbreviation is shown here. Its visibility is decided by
						// the wind speed branch above.
						windDirection.setText(sensor.getWindDirection().getAbbreviation());
					}
				}
				else if (sensor.getSensorCode().equalsIgnoreCase(getContext().getString(R.string.sensor_rain_accumulation))) {
					String rainAccumulation = sensor.getLastReadingValue();
					if (!rainAccumulation.isEmpty()) {
						if (sensor.getDisplayUnit() != null) {
							// The display unit is lowercased before showing, so "IN" becomes "in";
							// if the unit is null, the unit view keeps its layout state.
							rainUnit.setText(sensor.getDisplayUnit().toLowerCase());
							rainUnit.setVisibility(VISIBLE);
						}
						rainReading.setText(rainAccumulation);
					}
				}
				else if (sensor.getSensorCode().equalsIgnoreCase(getContext().getString(R.string.sensor_barometric_pressure))) {
					String pressureReading = sensor.getLastReadingValue();
					if (pressureReading != null && !pressureReading.isEmpty()) {
						try {
							// A parse failure leaves pressureReading as the raw string, so the
							// unformatted value is still displayed below.
							pressureReading = WeatherUtils.formatValue(sensor.getChartUnit(), Float.valueOf(sensor.getLastReadingValue()));
						}
						catch (NumberFormatException e) {
							//catch when we fail to format the data
							Log.e(getContext().getString(R.string.app_lifecycle_tag), "Error formatting pressure data");
						}
						pressureDisplay.setText(pressureReading);
					}
				}
			}
		}
	}

	private void onTileClick(TextView humidity, ImageView humidityIcon, TextView rainReading, TextView rainUnit, ImageView rainIcon, TextView windSpeed, TextView windSpeedUnit, TextView windDirection, ImageView calmIcon, TextView pressureDisplay, ImageView pressureIcon, HostCallbacks callbackListener, Device device, View view) {
		// Both values default to the temperature text, which covers taps on the outdoor
		// temperature and its unit, and any id that none of the branches below match.
		String type = getContext().getString(R.string.model_text_temperature);
		String sensor = getContext().getString(R.string.model_text_temperature);
		if (view.getId() == humidity.getId() || view.getId() == humidityIcon.getId()) {
			type = getContext().getString(R.string.model_text_humidity);
			sensor = getContext().getString(R.string.model_text_humidity);
		}
		else if (view.getId() == rainReading.getId() || view.getId() == rainUnit.getId() || view.getId() == rainIcon.getId()) {
			type = getContext().getString(R.string.model_text_rain);
			sensor = getContext().getString(R.string.model_text_rain);
		}
		else if (view.getId() == windSpeed.getId() || view.getId() == windSpeedUnit.getId() || view.getId() == windDirection.getId() || view.getId() == calmIcon.getId()) {
			type = getContext().getString(R.string.model_text_wind);
			// Wind taps report the wind display type but the wind speed sensor code, so the host
			// gets the speed sensor whether the speed, unit, direction or calm icon was tapped.
			sensor = getContext().getString(R.string.sensor_wind_speed);
		}
		else if (view.getId() == pressureDisplay.getId() || view.getId() == pressureIcon.getId()) {
			type = getContext().getString(R.string.model_text_pressure);
			sensor = getContext().getString(R.string.sensor_barometric_pressure);
		}
		// With no callback, the tap is ignored.
		if (callbackListener != null) {
			callbackListener.onSensorSelected(device.getId(), type, sensor);
		}
	}
}

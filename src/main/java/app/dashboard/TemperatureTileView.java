/*
 * Builds a temperature tile by inflating widget_temperature_tile. It fills it from the device's
 * stored high and low and from its humidity, outdoor temperature and relative humidity sensors.
 * All reading views share one TemperatureTileClickListener. That listener returns through the
 * static dispatchClick to onTileClick, which picks a type and sensor code from the tapped view and
 * reports them through HostCallbacks.
 */
package app.dashboard;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.Device;
import com.talvivan.myacurite.model.Sensor;

import app.styleables.HostCallbacks;

public class TemperatureTileView extends LinearLayout {

	public TemperatureTileView(Context context, Device device, HostCallbacks callbackListener) {
		super(context);
		init(context, device, callbackListener);
	}

	public static void dispatchClick(TemperatureTileView tile, TextView label, ImageView icon, ImageView secondaryIcon, TextView valueView, HostCallbacks callbackListener, Device device, View view) {
		tile.onTileClick(label, icon, secondaryIcon, valueView, callbackListener, device, view);
	}

	private void init(Context context, Device device, HostCallbacks callbackListener) {
		View.inflate(context, R.layout.widget_temperature_tile, this);

		final TextView label = (TextView) findViewById(R.id.widget_tt_label);
		final ImageView icon = (ImageView) findViewById(R.id.widget_tt_icon);
		final ImageView secondaryIcon = (ImageView) findViewById(R.id.widget_tt_secondary_icon);
		final TextView valueView = (TextView) findViewById(R.id.widget_tt_value);
		final TextView unitView = (TextView) findViewById(R.id.widget_tt_value_unit);
		final TextView temp = (TextView) findViewById(R.id.widget_tt_temp);
		final TextView tempUnit = (TextView) findViewById(R.id.widget_tt_temp_unit);
		final TextView high = (TextView) findViewById(R.id.widget_tt_high_temp);
		final TextView highUnit = (TextView) findViewById(R.id.widget_tt_high_temp_unit);
		final TextView low = (TextView) findViewById(R.id.widget_tt_low_temp);
		final TextView lowUnit = (TextView) findViewById(R.id.widget_tt_low_temp_unit);

		// A single listener serves all eleven views; only four of them are stored in it for id
		// comparison.
		TemperatureTileClickListener temperatureTileClickListener = new TemperatureTileClickListener(this, label, icon, secondaryIcon, valueView, callbackListener, device);

		label.setOnClickListener(temperatureTileClickListener);
		icon.setOnClickListener(temperatureTileClickListener);
		secondaryIcon.setOnClickListener(temperatureTileClickListener);
		valueView.setOnClickListener(temperatureTileClickListener);
		unitView.setOnClickListener(temperatureTileClickListener);
		temp.setOnClickListener(temperatureTileClickListener);
		tempUnit.setOnClickListener(temperatureTileClickListener);
		high.setOnClickListener(temperatureTileClickListener);
		highUnit.setOnClickListener(temperatureTileClickListener);
		low.setOnClickListener(temperatureTileClickListener);
		lowUnit.setOnClickListener(temperatureTileClickListener);

		//set high and low temperatures
		if (device != null && device.getTemperatureHigh() != null && !device.getTemperatureHigh().isEmpty()) {
			high.setText(device.getTemperatureHigh());
		}
		if (device != null && device.getTemperatureLow() != null && !device.getTemperatureLow().isEmpty()) {
			low.setText(device.getTemperatureLow());
		}

		if (device != null) {
			for (Sensor sensor : device.getSensors()) {
				// This branch matches the humidity display text as the sensor code and shows the
				// reading in the label, e.g. "40" becomes "40%".
				if (sensor.getSensorCode().equalsIgnoreCase(getContext().getString(R.string.model_text_humidity))) {
					String humidityReading = sensor.getLastReadingValue();

					if (!humidityReading.isEmpty()) {

						if (!humidityReading.isEmpty()) {
							humidityReading += "%";
						}
						label.setText(humidityReading);
					}
				}
				else if (sensor.getSensorCode().equalsIgnoreCase(getContext().getString(R.string.sensor_outdoor_temperature))) {
					String temperature = sensor.getLastReadingValue();

					// The unit is only shown when a temperature reading exists, but the
					// temperature text below is set even when empty.
					if (!temperature.isEmpty()) {
						//set units
						tempUnit.setText(String.format(getContext().getString(R.string.temp_unit_format), sensor.getChartUnit()));
						tempUnit.setVisibility(VISIBLE);
					}
					// The high and low units reuse this sensor's chart unit and appear only when
					// the matching high or low value is non-empty.
					if (device.getTemperatureHigh() != null && !device.getTemperatureHigh().isEmpty()) {
						highUnit.setText(String.format(getContext().getString(R.string.temp_unit_format), sensor.getChartUnit()));
						highUnit.setVisibility(VISIBLE);
					}
					if (device.getTemperatureLow() != null && !device.getTemperatureLow().isEmpty()) {
						lowUnit.setText(String.format(getContext().getString(R.string.temp_unit_format), sensor.getChartUnit()));
						lowUnit.setVisibility(VISIBLE);
					}

					//set temperatures
					temp.setText(temperature);
				}
				else if (sensor.getSensorCode().equalsIgnoreCase(getContext().getString(R.string.sensor_relative_humidity))) {
					String humidityReading = sensor.getLastReadingValue();

					if (!humidityReading.isEmpty()) {
						// The unit view uses the same temp_unit_format pattern with this sensor's
						// chart unit.
						unitView.setText(String.format(getContext().getString(R.string.temp_unit_format), sensor.getChartUnit()));
						unitView.setVisibility(VISIBLE);
						valueView.setText(humidityReading);
					}
				}
			}
		}
	}

	private void onTileClick(TextView label, ImageView icon, ImageView secondaryIcon, TextView valueView, HostCallbacks callbackListener, Device device, View view) {
		String type = getContext().getString(R.string.model_text_temperature);
		// Taps on the label or the main icon switch the type to humidity; every other tap keeps
		// temperature.
		if (view.getId() == label.getId() || view.getId() == icon.getId()) {
			type = getContext().getString(R.string.model_text_humidity);
		}
		// The secondary icon and the value view report the relative humidity sensor; other taps
		// reuse type as the sensor. For example, a label tap gives humidity/humidity, a secondary
		// icon tap gives temperature/relative humidity, and a temperature tap gives
		// temperature/temperature.
		String sensor = view.getId() != secondaryIcon.getId() && view.getId() != valueView.getId() ? type : getContext().getString(R.string.sensor_relative_humidity);
		callbackListener.onSensorSelected(device.getId(), type, sensor);
	}
}

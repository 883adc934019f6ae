/*
 * Builds a forecast tile by inflating widget_forecast_tile. It shows the first forecast day's
 * precipitation probability, plus wind speed and direction, rain and pressure from the device's
 * sensors. A single ForecastTileClickListener is attached to all reading views. On click, the
 * listener calls the static dispatchClick, which forwards to the private onTileClick. That method
 * maps the tapped view to a type and sensor code and reports it through HostCallbacks.
 */
package app.dashboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.DailyForecast;
import com.talvivan.myacurite.model.Device;
import com.talvivan.myacurite.model.Forecast;
import com.talvivan.myacurite.model.Sensor;

import app.styleables.HostCallbacks;
import app.ui.WeatherUtils;

public class ForecastTileView extends LinearLayout {

	public ForecastTileView(Context context, Device device, Forecast forecast, HostCallbacks callbackListener) {
		super(context);
		init(context, device, forecast, callbackListener);
	}

	/**
	 * This static bridge lets the separate listener class reach the private onTileClick; its
	 * arguments are forwarded unchanged and in the same order.
	 */
	public static void dispatchClick(ForecastTileView tile, ImageView pressureIcon, TextView pressureDisplay, TextView windSpeed, TextView windSpeedUnit, ImageView windDirection, HostCallbacks callbackListener, Device device, View view) {
		tile.onTileClick(pressureIcon, pressureDisplay, windSpeed, windSpeedUnit, windDirection, callbackListener, device, view);
	}

	private void init(Context context, Device device, Forecast forecast, HostCallbacks callbackListener) {
		View.inflate(context, R.layout.widget_forecast_tile, this);

		final ImageView pressureIcon = (ImageView) findViewById(R.id.widget_ft_pressure_icon);
		final TextView pressureDisplay = (TextView) findViewById(R.id.widget_ft_pressure_display);
		final TextView rainReading = (TextView) findViewById(R.id.widget_ft_rain);
		final TextView rainUnit = (TextView) findViewById(R.id.widget_ft_rain_unit);
		final ImageView rainIcon = (ImageView) findViewById(R.id.widget_ft_rain_icon);
		final TextView windSpeed = (TextView) findViewById(R.id.widget_ft_wind_speed);
		final TextView windSpeedUnit = (TextView) findViewById(R.id.widget_ft_wind_speed_unit);
		final ImageView windDirection = (ImageView) findViewById(R.id.widget_ft_wind_direction);
		final TextView percentDisplay = (TextView) findViewById(R.id.widget_ft_percentage);
		final ImageView percentIcon = (ImageView) findViewById(R.id.widget_ft_percentage_icon);

		// One listener instance serves every view below; rain and percentage views are not stored
		// in it because onTileClick treats any unmatched id as rain.
		ForecastTileClickListener forecastTileClickListener = new ForecastTileClickListener(this, pressureIcon, pressureDisplay, windSpeed, windSpeedUnit, windDirection, callbackListener, device);

		pressureIcon.setOnClickListener(forecastTileClickListener);
		pressureDisplay.setOnClickListener(forecastTileClickListener);
		windSpeed.setOnClickListener(forecastTileClickListener);
		windSpeedUnit.setOnClickListener(forecastTileClickListener);
		windDirection.setOnClickListener(forecastTileClickListener);
		rainReading.setOnClickListener(forecastTileClickListener);
		rainIcon.setOnClickListener(forecastTileClickListener);
		rainUnit.setOnClickListener(forecastTileClickListener);
		percentDisplay.setOnClickListener(forecastTileClickListener);
		percentIcon.setOnClickListener(forecastTileClickListener);

		// Only the first entry of the seven-day list is read, and it is cast to DailyForecast.
		if (forecast != null && forecast.getSevenDayForecast() != null && !forecast.getSevenDayForecast().isEmpty() && forecast.getSevenDayForecast().get(0) != null) {
			String percent = ((DailyForecast) forecast.getSevenDayForecast().get(0)).getPrecipitation().getProbability();
			percentDisplay.setText(percent);

			//tint the icon when precipitation is possible
			if (!percent.replace(" ", "").equalsIgnoreCase("0%")) {
				Drawable cwd = percentIcon.getDrawable();
				Drawable newcwd = DrawableCompat.wrap(cwd);
				int color = ContextCompat.getColor(getContext(), R.color.colorBlue);
				DrawableCompat.setTint(newcwd, color);
			}
		}

		for (Sensor sensor : device.getSensors()) {
			if (sensor.getSensorCode().equalsIgnoreCase(getContext().getString(R.string.sensor_wind_speed))) {
				if (!sensor.getLastReadingValue().isEmpty()) {
					windSpeed.setText(sensor.getLastReadingValue());
					windSpeedUnit.setText(sensor.getDisplayUnit());
					windSpeedUnit.setVisibility(VISIBLE);
				}
			}
			else if (sensor.getSensorCode().equalsIgnoreCase(getContext().getString(R.string.sensor_wind_direction))) {
				//set wind direction
				if (sensor.getWindDirection() != null) {
					// The arrow rotates about its centre from 0 to direction plus 180 degrees; a
					// direction of 90 ends at 270. setFillAfter keeps the final angle after the
					// 100 ms animation ends, so the arrow stays pointed.
					RotateAnimation rotate = new RotateAnimation(0, sensor.getWindDirection().getDirection() + 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					rotate.setDuration(100);
					rotate.setFillAfter(true);
					windDirection.startAnimation(rotate);
					windDirection.setVisibility(VISIBLE);
				}
			}
			else if (sensor.getSensorCode().equalsIgnoreCase(getContext().getString(R.string.sensor_rain_accumulation))) {
				if (!sensor.getLastReadingValue().isEmpty()) {
					rainReading.setText(sensor.getLastReadingValue());
					rainUnit.setText(sensor.getDisplayUnit());
					rainUnit.setVisibility(VISIBLE);
				}
			}
			else if (sensor.getSensorCode().equalsIgnoreCase(getContext().getString(R.string.sensor_barometric_pressure))) {
				String pressureReading = sensor.getLastReadingValue();
				if (pressureReading != null && !pressureReading.isEmpty()) {
					try {
						// If parsing fails, pressureReading still holds the raw reading, which is
						// what gets displayed.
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

	private void onTileClick(ImageView pressureIcon, TextView pressureDisplay, TextView windSpeed, TextView windSpeedUnit, ImageView windDirection, HostCallbacks callbackListener, Device device, View view) {
		// Rain is the default for both values, so taps on the rain views and on the precipitation
		// percentage views report rain.
		String type = getContext().getString(R.string.model_text_rain);
		String sensor = getContext().getString(R.string.model_text_rain);
		if (view.getId() == pressureIcon.getId() || view.getId() == pressureDisplay.getId()) {
			type = getContext().getString(R.string.model_text_pressure);
			sensor = getContext().getString(R.string.sensor_barometric_pressure);
		}
		else if (view.getId() == windSpeed.getId() || view.getId() == windSpeedUnit.getId() || view.getId() == windDirection.getId()) {
			type = getContext().getString(R.string.model_text_wind);
			// Wind taps report the wind type with the wind speed sensor code, including taps on
			// the direction arrow.
			sensor = getContext().getString(R.string.sensor_wind_speed);
		}
		callbackListener.onSensorSelected(device.getId(), type, sensor);
	}
}

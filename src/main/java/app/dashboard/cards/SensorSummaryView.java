/*
 * Card that reuses the base device row and adds a panel of three readings: a light total from
 * getDailyMeasuredLight, the soil-moisture sensor's value and a label and icon from the
 * light-intensity sensor. All binding happens once in the constructor. First the base layout is
 * inflated and bound through bindDevice, then the optional delete mode overrides the name row, and
 * finally the reading panel is inflated, wired to click handlers and filled from the device. Each
 * pair of icon and text reports a tap to the HostCallbacks with the device id and a fixed title,
 * and does nothing when no callbacks were given.
 */
package app.dashboard.cards;

import app.styleables.HostCallbacks;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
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
import com.talvivan.myacurite.model.Sensor;

import app.ui.WeatherUtils;

/**
 * Device card showing sensor readings and the daily measured light
 */
public class SensorSummaryView extends DeviceCardView {

    /**
     * Constructor
     *
     * @param context context
     * @param device device
     */
    public SensorSummaryView(final Context context, final Device device,
                             final String sectionTitle, final HostCallbacks listener,
                             final boolean addDeleteOption) {
        super(context);
        bindContent(device, sectionTitle, listener, addDeleteOption);
    }

    /**
     * @param device           sensor device
     * @param addDeleteOption  add delete option
     */
    private void bindContent(final Device device, final String sectionTitle,
                             final HostCallbacks listener, final boolean addDeleteOption) {
        TextView tvSolarRadiation, tvWind;
        ImageView icUvMeterLevelIcon, icHumidity, icWind;
        // The layout is inflated into this view first, because bindDevice and the lookups below
        // search this view's children.
        inflate(getContext(), R.layout.device_card_build, this);

        LinearLayout deviceLayout = findViewById(R.id.llDeviceLayout);
        super.bindDevice(device, deviceLayout, sectionTitle);

        // This must come after bindDevice, which installs status-sheet listeners on these same
        // three views; the no-op listener replaces them. INVISIBLE keeps the icon's space so the
        // row layout doesn't shift.
        if (addDeleteOption) {
            View.OnClickListener disabledListener = view -> onBlankClick();
            ImageView imageView = findViewById(R.id.ivStatus);
            imageView.setVisibility(View.INVISIBLE);
            TextView textView = findViewById(R.id.txtDeviceName);
            textView.setText(getContext().getString(R.string.title_delete_device));
            findViewById(R.id.llName).setOnClickListener(disabledListener);
            textView.setOnClickListener(disabledListener);
            imageView.setOnClickListener(disabledListener);
        }

        // With attachToRoot false, deviceLayout still supplies the layout params, but the group is
        // only added below, after its children are set up.
        ConstraintLayout group = (ConstraintLayout)
                LayoutInflater.from(getContext()).inflate(R.layout.device_card_sensor_info, deviceLayout, false);
        TextView tvUvMeterLevel = group.findViewById(R.id.tvUvMeterLevel);
        icUvMeterLevelIcon = group.findViewById(R.id.ivUvMeterLevelIcon);
        icUvMeterLevelIcon.setImageResource(R.drawable.ic_temperature);

        tvWind = group.findViewById(R.id.tvWind);
        icWind = group.findViewById(R.id.ivWindLevelIcon);
        icWind.setImageResource(R.drawable.ic_wind);

        icHumidity = group.findViewById(R.id.ivHumidityLevelIcon);
        Drawable wrapDrawable = DrawableCompat.wrap(icHumidity.getDrawable());
        // mutate() gives this icon its own drawable state, so the tint doesn't reach other views
        // that use the same resource. With no callbacks, the icon keeps its default colour.
        if (listener != null) {
            DrawableCompat.setTint(wrapDrawable.mutate(), ContextCompat.getColor(getContext(), listener.resolveColorRes(R.attr.sensorIconColor)));
        }

        tvSolarRadiation = group.findViewById(R.id.tvSolarRadiation);

        deviceLayout.addView(group);

        // Each icon and its text share one listener. The three pairs map, in order, to the
        // current-reading, wind and light titles.
        View.OnClickListener clickListenerTemp = view -> onFirstActionClick(listener, device, view);
        icUvMeterLevelIcon.setOnClickListener(clickListenerTemp);
        tvUvMeterLevel.setOnClickListener(clickListenerTemp);

        View.OnClickListener clickListenerWind = view -> onSecondActionClick(listener, device, view);
        icWind.setOnClickListener(clickListenerWind);
        tvWind.setOnClickListener(clickListenerWind);

        View.OnClickListener clickListenerAdd = view -> onThirdActionClick(listener, device, view);
        icHumidity.setOnClickListener(clickListenerAdd);
        tvSolarRadiation.setOnClickListener(clickListenerAdd);

        // A negative value skips this block and leaves the text as the layout set it.
        if (device.getDailyMeasuredLight() >= 0) {
            String temp;
            try {
                // The value is divided by 60 and rounded, then split into whole units of 60 and a
                // remainder. For example, 9000 becomes 150, which is formatted as 2 and 30.
                long value = Math.round(device.getDailyMeasuredLight() / 60);
                temp = String.format(getContext().getString(R.string.text_forecast_daily_light), (int) (value / 60), (int) (value % 60));
                tvWind.setText(temp);
            } catch (NumberFormatException e) {
                Log.e(getContext().getString(R.string.log_tag), "Unable to parse measured light value: " + device.getDailyMeasuredLight());
                tvWind.setText("");
            }
        }

        // A null sensor list leaves both readings untouched. If two sensors share a code, the
        // later one wins, because each write goes to the same views.
        if (device.getSensors() != null) {
            String temp;
            for (Sensor sensor : device.getSensors()) {
                // Codes are compared case-insensitively against resource strings; sensors with any
                // other code are ignored.
                if (sensor.getSensorCode().equalsIgnoreCase(getContext().getString(R.string.field_value_sensor_soil_moisture))) {
                    if (!sensor.getLastReadingValue().isEmpty()) {
                        // The raw text is shown before parsing, so an unparseable value still
                        // appears, just without the colour from getUvColor.
                        tvUvMeterLevel.setText(sensor.getLastReadingValue());
                        try {
                            int colorId = WeatherUtils.getUvColor(Float.valueOf(sensor.getLastReadingValue()));
                            tvUvMeterLevel.setTextColor(ContextCompat.getColor(getContext(), colorId));
                        } catch (NumberFormatException e) {
                            Log.e(getContext().getString(R.string.log_tag), "Unable to parse UV value: " + sensor.getLastReadingValue());
                        }
                    }
                } else if (sensor.getSensorCode().equalsIgnoreCase(getContext().getString(R.string.field_value_sensor_light_intensity))) {
                    // Unlike the branch above, this one checks for a null reading.
                    temp = sensor.getLastReadingValue();
                    if (temp != null && !temp.isEmpty()) {
                        try {
                            Long val = Long.valueOf(temp);
                            // The label drives both the text and the icon. When WeatherUtils
                            // returns no icon for the label, the icon is hidden rather than left
                            // showing its previous image.
                            String light_status = WeatherUtils.getLightIntensityLabel(val, getContext());
                            tvSolarRadiation.setText(light_status);
                            Drawable d = WeatherUtils.getLightIntensityIcon(light_status, getContext());
                            if(d != null){
                                icHumidity.setImageDrawable(d);
                                icHumidity.setVisibility(View.VISIBLE);
                            }
                            else{
                                icHumidity.setVisibility(View.INVISIBLE);
                            }
                        } catch (NumberFormatException e) {
                            // A reading that isn't a whole number, such as a decimal, clears the
                            // label and hides the icon.
                            Log.e(getContext().getString(R.string.log_tag), "Unable to parse light intensity value: " + temp);
                            tvSolarRadiation.setText("");
                            icHumidity.setVisibility(View.INVISIBLE);
                        }
                    }
                    else{
                        // An empty or null reading hides the icon but leaves the label text
                        // unchanged.
                        icHumidity.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Does nothing; used while the delete option is shown
     */
    private static void onBlankClick() {
        // disabled
    }

    /**
     * Performs action for the first reading click
     *
     * @param view touched view
     */
    private void onFirstActionClick(final HostCallbacks listener, final Device device, final View view) {
        if (listener != null) {
            // The callback receives only the device id and this title, passed twice; nothing
            // happens without callbacks.
            listener.onReadingSelected(device.getId(), getContext().getString(R.string.title_view_historical_current), getContext().getString(R.string.title_view_historical_current));
        }
    }

    /**
     * Performs action for the second reading click
     *
     * @param view touched view
     */
    private void onSecondActionClick(final HostCallbacks listener, final Device device, final View view) {
        if (listener != null) {
            listener.onReadingSelected(device.getId(), getContext().getString(R.string.title_wind), getContext().getString(R.string.title_wind));
        }
    }

    /**
     * Performs action for the light reading click
     *
     * @param view touched view
     */
    private void onThirdActionClick(final HostCallbacks listener, final Device device, final View view) {
        if (listener != null) {
            listener.onReadingSelected(device.getId(), getContext().getString(R.string.title_light), getContext().getString(R.string.title_light));
        }
    }
}

/*
 * Builds a single-reading card. After the shared device header is bound, relay devices get a
 * tinted power-socket icon and their drawn-power reading with its unit. Taps on the value or the
 * unit open the device settings screen. Other model codes keep the inflated layout beyond the
 * header.
 */
package app.dashboard.cards;

import app.styleables.HostCallbacks;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.Device;
import com.talvivan.myacurite.model.Sensor;

public class ReadingCardView extends DeviceCardView
{
    /**
     * Binding happens in the constructor, so the card is complete as soon as it is created.
     */
    public ReadingCardView(Context context, Device device, String timeZone, HostCallbacks callbacks) {
        super(context);
        bind(device, timeZone, callbacks);
    }

    private void bind(Device device, String timeZoneStr, HostCallbacks callbacks)
    {
        inflate(getContext(), R.layout.card_reading, this);

        LinearLayout linearLayoutContainer = findViewById(R.id.linearSummaryContainer);

        // Bind Title (aka. Device Name) and Exception warning
        super.bindDevice(device, linearLayoutContainer, timeZoneStr);

        TextView sensorValue = findViewById(R.id.textViewSensorValue);
        ImageView sensorIconImage = findViewById(R.id.imgViewSensorIcon);
        TextView sensorUnitDisplay = findViewById(R.id.textViewSensorUnitDisplay);

        // Bind Device Type
        if(device.getModelCode().equalsIgnoreCase(getContext().getString(R.string.device_relay)))
        {
            // Model codes are compared case-insensitively with a string resource, and only this
            // relay case sets the icon, reading and click handlers.
            sensorIconImage.setImageResource(R.drawable.ic_power_socket);
            DrawableCompat.setTint(DrawableCompat.wrap(sensorIconImage.getDrawable()),ContextCompat.getColor(getContext(), R.color.colorBlueLink));

            // Bind Power Usage
            if(device.getSensors() != null)
            {
                for(Sensor sensor: device.getSensors())
                {
                    if(sensor.getSensorCode().equalsIgnoreCase(getContext().getString(R.string.sensor_id_relay_drawn_power_usage)))
                    {
                        // An empty reading leaves the value text and the unit visibility as the
                        // layout set them.
                        if(!sensor.getLastReadingValue().isEmpty()) {
                            sensorValue.setText(sensor.getLastReadingValue());
                            sensorUnitDisplay.setText(sensor.getDisplayUnit());
                            sensorUnitDisplay.setVisibility(VISIBLE);
                        }

                        // Only the first sensor matching the drawn-power id is used; the break
                        // stops the scan there.
                        break;
                    }
                }
            }

            //Bind Settings Click Event
            View.OnClickListener clickListener = (view) -> {openSettingsAction(callbacks, device, view);};
            // The value and the unit share one listener, so tapping either opens the same settings
            // screen.
            sensorValue.setOnClickListener(clickListener);
            sensorUnitDisplay.setOnClickListener(clickListener);
        }
    }

    private void openSettingsAction(HostCallbacks callbacks, Device device, View view)
    {
        // The settings page title string is passed as both action arguments of openDeviceScreen.
        String action=getContext().getString(R.string.device_setting_edit_page_title);
        callbacks.openDeviceScreen(device.getId(), action, action);
    }
}

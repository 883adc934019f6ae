package app.sensor;

import android.content.Context;

import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.ClaimedDevice;

/**
 * Picks the settings page for a claimed device: a device with a unit sensor gets the unit page,
 * any other device the placement page.
 */
public class SensorArgs {

    public static FormPage create(Context context, ClaimedDevice device) {
        if (device.getSensors() != null
                && SensorLookup.findSensor(device, context.getString(R.string.common_unit)) != null) {
            return new SensorUnitEditor(device);
        }
        return new DeviceEditor(device);
    }
}

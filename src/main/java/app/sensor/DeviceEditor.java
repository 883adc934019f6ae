/*
 * Edits a claimed device's name, its placement and the calibration offsets of its temperature and
 * humidity sensors, when the device has those sensors. bindViews fills the form from the device
 * and keeps references to the inputs it creates. buildJson later reads those inputs back into the
 * same device object and serializes it, so bindViews must run first.
 */
package app.sensor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.ClaimedDevice;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.ChoiceView;
import app.ui.DecimalStepper;

class DeviceEditor implements FormPage {

    /**
     * buildJson writes the user's input back through this object's setters before serializing it.
     */
    private final ClaimedDevice device;

    private TextInputEditText nameInput;
    private ChoiceView placementInput;

    /**
     * Null when no sensor's type code matches the temperature code. The matching stepper then
     * stays null as well, and no row is rendered for it.
     */
    private ClaimedDevice.Sensor firstSensor;
    private ClaimedDevice.Sensor secondSensor;

    private DecimalStepper firstAdjustmentInput;
    private DecimalStepper secondAdjustmentInput;

    DeviceEditor(ClaimedDevice device) {
        this.device = device;
    }

    @Override
    public void bindViews(Context context, LayoutInflater inflater, View rootView, boolean oegEnabled) {
        TextView deviceDescription = (TextView)rootView.findViewById(R.id.txtDeviceDescription);
        deviceDescription.setText(device.getModel().getDescription());

        ImageView deviceIcon = (ImageView)rootView.findViewById(R.id.ivDeviceIcon);
        deviceIcon.setImageDrawable(SensorIcons.getSensorIcon(context, device.getModel().getProductCode(), R.color.txt_low_contrast));

        nameInput = rootView.findViewById(R.id.inputSensorName);
        nameInput.setText(device.getAsset().getName());
        // The stored placement id becomes ChoiceView's initial selection, and buildJson reads the
        // current selection back with getSelected.
        int sensorLocation = device.getAsset().getPlacementId();

        ViewGroup locationContainer = (LinearLayout)rootView.findViewById(R.id.layoutSensorLocation);
        placementInput = new ChoiceView();
        View locationInputView = placementInput.createView(context, inflater, locationContainer, sensorLocation);
        locationContainer.addView(locationInputView);

        ViewGroup containerSensorInputs = (LinearLayout)rootView.findViewById(R.id.containerSensorInputs);

        // Temperature and humidity are looked up separately, so a device shows zero, one or two
        // steppers, added to the container in that order.
        firstSensor = SensorLookup.findSensor(device, context.getString(R.string.temperature_code));
        if(firstSensor != null) {
            firstAdjustmentInput = new DecimalStepper();
            View temperatureView = firstAdjustmentInput.createView(context, inflater, containerSensorInputs, R.string.common_temperature, firstSensor.getAdjustment());
            containerSensorInputs.addView(temperatureView);
        }

        secondSensor = SensorLookup.findSensor(device, context.getString(R.string.humidity_code));
        if(secondSensor != null) {
            secondAdjustmentInput = new DecimalStepper();
            View temperatureView = secondAdjustmentInput.createView(context, inflater, containerSensorInputs, R.string.common_humidity, secondSensor.getAdjustment());
            containerSensorInputs.addView(temperatureView);
        }

    }

    @Override
    public JSONObject buildJson(Context context) throws JSONException {

        device.getAsset().setName(nameInput.getText().toString());
        device.getAsset().setPlacementId(placementInput.getSelected());

        // The stepper exists only when bindViews found the sensor. Without a matching sensor, the
        // stored adjustment is left as it was.
        if(firstSensor != null && firstAdjustmentInput != null) {
            firstSensor.setAdjustment(firstAdjustmentInput.getValue());
        }

        if(secondSensor != null && secondAdjustmentInput != null) {
            secondSensor.setAdjustment(secondAdjustmentInput.getValue());
        }

        // The whole device is serialized after the updates above, so the JSON carries the edited
        // name, placement and adjustments together.
        return device.toJson(context);
    }

}

/*
 * Edits a claimed device's name, its selected display unit and the calibration offsets of its
 * temperature and humidity sensors. bindViews fills the form from the device and turns the unit
 * sensor's stored unit id into a label for a row of choice buttons. buildJson maps the chosen
 * label back to an id, writes every value into the device and serializes it. bindViews must run
 * before buildJson, which reads the inputs bindViews creates.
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

import app.ui.ChoiceButtonsBuilder;
import app.ui.DecimalStepper;

class SensorUnitEditor implements FormPage {

    private final ClaimedDevice device;

    private TextInputEditText nameInput;
    private ChoiceButtonsBuilder unitInput;

    private ClaimedDevice.Sensor firstSensor;
    private ClaimedDevice.Sensor secondSensor;
    /**
     * The sensor whose type code matches the common_unit string. Its unit precisions list the
     * available units, each pairing a unit id with a display label.
     */
    private ClaimedDevice.Sensor unitSensor;

    private DecimalStepper firstAdjustmentInput;
    private DecimalStepper secondAdjustmentInput;

    SensorUnitEditor(ClaimedDevice device) {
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

        ViewGroup locationContainer = (LinearLayout)rootView.findViewById(R.id.layoutSensorLocation);
        unitInput = new ChoiceButtonsBuilder();

        unitSensor = SensorLookup.findSensor(device, context.getString(R.string.common_unit));
        // The label stays empty when there is no unit sensor, when its id is -1, or when no
        // precision carries that id.
        String selectedUnitLabel = "";
        if(unitSensor != null && unitSensor.getSensorTypeUnitId() != -1) {
            // The first precision with the stored id wins. For example, a stored id of 3 with
            // precisions (2, °F) and (3, °C) gives the label °C.
            for (ClaimedDevice.UnitPrecision up : unitSensor.getUnitPrecisions()) {
                if (unitSensor.getSensorTypeUnitId() == up.getSensorTypeUnitId()) {
                    selectedUnitLabel = up.getDisplayUnit();
                    break;
                }
            }
        }

        // The button row goes into the container that DeviceEditor uses for placement. It receives
        // the fragment's flag along with the preselected label.
        View locationInputView = unitInput.createButtonRow(context, inflater, locationContainer, oegEnabled, selectedUnitLabel);
        locationContainer.addView(locationInputView);

        ViewGroup containerSensorInputs = (LinearLayout)rootView.findViewById(R.id.containerSensorInputs);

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

        String selectedUnitAbbr = unitInput.getSelectedLabel();
        if(unitSensor != null) {
            // This reverses the lookup in bindViews, matching the label while ignoring case. If no
            // precision's label matches, the sensor keeps its previous unit id.
            for (ClaimedDevice.UnitPrecision up : unitSensor.getUnitPrecisions()) {
                if (selectedUnitAbbr.equalsIgnoreCase(up.getDisplayUnit())) {
                    unitSensor.setSensorTypeUnitId((int) up.getSensorTypeUnitId());
                    break;
                }
            }
        }

        if(firstSensor != null && firstAdjustmentInput != null) {
            firstSensor.setAdjustment(firstAdjustmentInput.getValue());
        }

        if(secondSensor != null && secondAdjustmentInput != null) {
            secondSensor.setAdjustment(secondAdjustmentInput.getValue());
        }

        // The JSON reflects the unit, name and adjustment changes above, because they were all
        // written into the device before serializing.
        return device.toJson(context);
    }

}

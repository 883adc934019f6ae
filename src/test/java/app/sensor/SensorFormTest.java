/*
 * Hosts the sensor settings form in a bare activity, fills it from a claimed device parsed from
 * JSON, changes fields by clicks, and reads the JSON body that Save passes to the listener.
 * showForm builds the form, registers a listener that copies the body into saved, and commits the
 * form to the activity's content before returning its view. Each test then checks fields of the
 * device object inside that body.
 */
package app.sensor;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.talvivan.myacurite.AppTestRunner;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.ClaimedDevice;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Configure a claimed sensor in the settings form; Save hands the update body on. */
@RunWith(AppTestRunner.class)
public class SensorFormTest {

    /**
     * A one-element array lets the anonymous listener store the body, since it can only capture a
     * final reference; it stays null until Save is clicked.
     */
    private final String[] saved = new String[1];

    private View showForm(String deviceJson) {
        // A built and set-up activity can run the fragment transaction below.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ClaimedDevice device = new Gson().fromJson(deviceJson, ClaimedDevice.class);
        SensorFormFragment form = new SensorFormFragment();
        // Content and listener are set before the commit, so they are in place when the form's
        // view is built.
        form.setFormContent(SensorArgs.create(activity, device), "Backyard", true);
        form.setListener(new SensorFormFragment.SensorFormListener() {
            @Override public void onSave(String data) { saved[0] = data; }
            @Override public void onCancel() { }
        });
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, form, "form").addToBackStack("SENSOR_SETTINGS").commit();
        // Idling runs the pending commit, so the form's view exists when requireView reads it;
        // requireView throws otherwise.
        ShadowLooper.idleMainLooper();
        return form.requireView();
    }

    @Test
    public void placementPageSavesNamePlacementAndAdjustment() throws Exception {
        View root = showForm("{\"id\":100,\"asset\":{\"id\":11,\"name\":\"Backyard\",\"placement_id\":1},"
                + "\"model\":{\"product_code\":\"wtt\",\"description\":\"Outdoor sensor\"},"
                + "\"sensors\":[{\"id\":1,\"sensor_type\":{\"code\":\"temperature\"},\"adjustment\":0.5},"
                + "{\"id\":2,\"sensor_type\":{\"code\":\"humidity\"},\"adjustment\":0}]}");
        ((EditText) root.findViewById(R.id.inputSensorName)).setText("Garden");
        // Choosing the first placement option changes placement_id from 1 to 2 in the saved body.
        root.findViewById(R.id.temperatureFirstOption).performClick();
        // Child 0 is the row whose adjustment is saved at sensors_attributes index 0, the
        // temperature sensor with 0.5.
        View temperatureRow = ((ViewGroup) root.findViewById(R.id.containerSensorInputs)).getChildAt(0);
        // One increment raises 0.5 to 0.6, a step of 0.1.
        temperatureRow.findViewById(R.id.increment).performClick();
        root.findViewById(R.id.btnSave).performClick();

        JSONObject device = new JSONObject(saved[0]).getJSONObject("device");
        assertEquals("Garden", device.getJSONObject("asset_attributes").getString("name"));
        assertEquals(2, device.getJSONObject("asset_attributes").getInt("placement_id"));
        assertEquals(0.6, device.getJSONArray("sensors_attributes").getJSONObject(0).getDouble("adjustment"), 1e-9);
    }

    @Test
    public void unitSensorGetsTheUnitPageAndSavesTheChosenUnit() throws Exception {
        View root = showForm("{\"id\":101,\"asset\":{\"id\":12,\"name\":\"Tank\",\"placement_id\":1},"
                + "\"model\":{\"product_code\":\"water_level\",\"description\":\"Water level\"},"
                + "\"sensors\":[{\"id\":3,\"sensor_type\":{\"code\":\"unit\"},\"sensor_type_unit_id\":7,"
                + "\"unit_precisions\":[{\"sensor_type_unit_id\":7,\"display_unit\":\"in\"},"
                + "{\"sensor_type_unit_id\":8,\"display_unit\":\"cm\"}]}]}");
        // For a unit sensor the same option ids pick a unit: the second option picks the second
        // unit_precisions entry, 8 in place of the current 7.
        root.findViewById(R.id.temperatureSecondOption).performClick();
        root.findViewById(R.id.btnSave).performClick();

        JSONObject sensor = new JSONObject(saved[0]).getJSONObject("device")
                .getJSONArray("sensors_attributes").getJSONObject(0);
        assertEquals(8, sensor.getInt("sensor_type_unit_id"));
    }
}

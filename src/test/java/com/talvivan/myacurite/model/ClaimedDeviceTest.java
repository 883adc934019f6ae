/*
 * Parses a claimed device from JSON with Gson, edits its asset name and one sensor's adjustment,
 * and checks that toJson wraps the update under "device". The edits must appear in
 * asset_attributes and sensors_attributes.
 */
package com.talvivan.myacurite.model;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.talvivan.myacurite.AppTestRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class ClaimedDeviceTest {
    @Test
    public void updateBodyCarriesTheEditedAssetAndSensorSettings() throws Exception {
        ClaimedDevice device = new Gson().fromJson("{\"id\":5,\"asset\":{\"id\":11,\"name\":\"Porch\",\"placement_id\":1},"
                + "\"sensors\":[{\"id\":21,\"sensor_type\":{\"code\":\"temperature\"},\"adjustment\":0.5}],"
                + "\"wired_sensors\":[{\"id\":22,\"sensor_type\":{\"code\":\"unit\"},\"sensor_type_unit_id\":3}]}",
                ClaimedDevice.class);
        device.getAsset().setName("Garden");
        device.getSensors().get(0).setAdjustment(-1.5);

        // toJson needs a Context; the Robolectric application serves here.
        JSONObject body = device.toJson(RuntimeEnvironment.getApplication()).getJSONObject("device");
        assertEquals("Garden", body.getJSONObject("asset_attributes").getString("name"));
        assertEquals(11, body.getJSONObject("asset_attributes").getLong("id"));
        assertEquals(-1.5, body.getJSONArray("sensors_attributes").getJSONObject(0).getDouble("adjustment"), 0);
        // The first sensor was parsed without a sensor_type_unit_id, and the update sends -1 for
        // it. The wired sensor's 3 appears at index 1, so the wired sensors follow the plain ones
        // in sensors_attributes.
        assertEquals(-1, body.getJSONArray("sensors_attributes").getJSONObject(0).getInt("sensor_type_unit_id"));
        assertEquals(3, body.getJSONArray("sensors_attributes").getJSONObject(1).getInt("sensor_type_unit_id"));
    }
}

package app.sensor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the sensor settings form, shown by SensorFormFragment. bindViews fills the form's
 * views from the device; buildJson writes the inputs back and gives the update body.
 */
public interface FormPage {

    void bindViews(Context context, LayoutInflater inflater, View rootView, boolean oegEnabled);

    JSONObject buildJson(Context context) throws JSONException;
}

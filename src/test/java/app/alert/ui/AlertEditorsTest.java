/*
 * Checks which editor AlertHandlerFactory returns for each alert type code, and the alert_rule
 * JSON that editor builds. Alert types are parsed with Gson from a template with type id 7, the
 * given code and evaluators, and one device: asset 100, timezone America/Chicago. build inflates
 * the alert layout in a bare activity, binds the editor, types a value, and returns the alert_rule
 * object that the editor produces.
 */
package app.alert.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talvivan.myacurite.AppTestRunner;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.AlertRule;
import com.talvivan.myacurite.model.AlertType;
import com.talvivan.myacurite.model.Contact;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The editor chosen per alert kind and the rule JSON it builds. */
@RunWith(AppTestRunner.class)
public class AlertEditorsTest {

    /**
     * The default evaluators are id 1 "above" first, then id 2 "below".
     */
    private static AlertType type(String code) {
        return type(code, "{\"id\":1,\"code\":\"above\",\"name\":\"Above\"},{\"id\":2,\"code\":\"below\",\"name\":\"Below\"}");
    }

    /**
     * evaluators is spliced raw into the JSON array, so an empty string yields a type with no
     * evaluators.
     */
    private static AlertType type(String code, String evaluators) {
        return new Gson().fromJson("{\"alert_type\":{\"id\":7,\"code\":\"" + code + "\",\"name\":\"Temp\","
                + "\"evaluators\":[" + evaluators + "]},"
                + "\"devices\":[{\"asset_id\":100,\"asset_name\":\"Backyard\",\"hub_name\":\"Home\",\"display_unit\":\"F\","
                + "\"unit_code\":\"F\",\"timezone\":\"America/Chicago\"}]}", AlertType.class);
    }

    /**
     * Gson builds the contact, and its selection is set afterwards through setSelected.
     */
    private static Contact contact(long id, boolean selected) {
        Contact contact = new Gson().fromJson("{\"id\":" + id + ",\"name\":\"C\",\"value\":\"c@example.com\"}", Contact.class);
        contact.setSelected(selected);
        return contact;
    }

    private static JSONObject build(AlertType type, AlertRule rule, String value) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = activity.getLayoutInflater().inflate(R.layout.set_alert_fragment, null);
        activity.setContentView(root);
        AlertEditorBase editor = AlertHandlerFactory.createHandler(activity, type);
        editor.bindView(activity, root, type.getDevices()[0], rule, Collections.emptyList());
        // Runs any work that the binding posted to the main looper before the value is typed.
        ShadowLooper.idleMainLooper();
        EditText valueInput = root.findViewById(R.id.editAlertValue);
        // If this layout has no value field for the editor, the value argument is ignored.
        if (valueInput != null) {
            valueInput.setText(value);
        }
        // Contact 5 is selected and contact 6 is not, so only 5 should appear in user_contact_ids.
        List<Contact> asset = Arrays.asList(contact(5, true), contact(6, false));
        String json = editor.buildRequestJson(activity, asset, Collections.emptyList(), Collections.emptyList(), rule);
        // Unwraps the request and returns only its inner alert_rule object.
        return new JSONObject(json).getJSONObject("alert_rule");
    }

    @Test
    public void factoryRoutesEachAlertKindToItsEditor() {
        // This activity is built but never set up; creating a handler needs no more than that.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        assertTrue(AlertHandlerFactory.createHandler(activity, type("HVAC")) instanceof ComplexAlertEditor);
        assertTrue(AlertHandlerFactory.createHandler(activity, type("Lightning")) instanceof EvaluatorSection);
        assertTrue(AlertHandlerFactory.createHandler(activity, type("Temperature")) instanceof SimpleAlertEditor);
    }

    @Test
    public void simpleEditorSendsTypeDeviceEvaluatorValueAndSelectedContacts() throws Exception {
        JSONObject rule = build(type("Temperature"), null, "32.5");
        assertEquals(7, rule.getLong("alert_type_id"));
        assertEquals(100, rule.getLong("asset_id"));
        // With no existing rule, the evaluator sent is the first one, id 1 "above".
        assertEquals(1, rule.getLong("alert_evaluator_id"));
        assertEquals("32.5", rule.getString("value"));
        assertEquals(1, rule.getJSONArray("user_contact_ids").length());
        assertEquals(5, rule.getJSONArray("user_contact_ids").getLong(0));
        // The timezone comes from the bound device.
        assertEquals("America/Chicago", rule.getString("timezone"));
    }

    @Test
    public void editedRuleOmitsTheTypeAndEvaluatorKindSendsOnlyTheEvaluator() throws Exception {
        // An existing rule, id 40 on asset 100 with no contacts; editing it must leave out
        // alert_type_id.
        AlertRule existing = new Gson().fromJson("{\"id\":40,\"asset_id\":100,\"user_contact_ids\":[]}", AlertRule.class);
        JSONObject edited = build(type("Temperature"), existing, "10");
        assertFalse(edited.has("alert_type_id"));

        // Passing a null value and asserting there is no value key shows that the Lightning editor
        // sends its evaluator but no value.
        JSONObject lightning = build(type("Lightning"), null, null);
        assertEquals(1, lightning.getLong("alert_evaluator_id"));
        assertFalse(lightning.has("value"));
    }

    @Test
    public void editorsBuildWithoutADeviceAndSaveTypesWithoutEvaluators() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = activity.getLayoutInflater().inflate(R.layout.set_alert_fragment, null);
        activity.setContentView(root);
        AlertType single = type("HVACNominal", "{\"id\":3,\"code\":\"nominal\",\"name\":\"Nominal\"}");
        // Binding with a null device and a null rule must succeed, and a type with a single
        // evaluator shows that evaluator's name, Nominal, as text.
        AlertHandlerFactory.createHandler(activity, single).bindView(activity, root, null, null, Collections.emptyList());
        assertEquals("Nominal", ((TextView) root.findViewById(R.id.txtEvaluator)).getText().toString());

        for (String code : new String[] {"Temperature", "HVAC", "Lightning"}) {
            // With no evaluators, each editor must still send asset 100 and leave out
            // alert_evaluator_id.
            JSONObject rule = build(type(code, ""), null, "5");
            assertEquals(100, rule.getLong("asset_id"));
            assertFalse(code, rule.has("alert_evaluator_id"));
        }
    }

    @Test
    public void leavingNominalCarriesOverDeviationTextThatIsNoNumber() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = activity.getLayoutInflater().inflate(R.layout.set_alert_fragment, null);
        activity.setContentView(root);
        // Nominal is at spinner position 0 and Above at position 1.
        AlertType hvac = type("HVAC", "{\"id\":3,\"code\":\"nominal\",\"name\":\"Nominal\"},"
                + "{\"id\":1,\"code\":\"above\",\"name\":\"Above\"}");
        AlertHandlerFactory.createHandler(activity, hvac).bindView(activity, root, hvac.getDevices()[0], null, Collections.emptyList());
        ShadowLooper.idleMainLooper();
        ((EditText) root.findViewById(R.id.editAlertDeviation)).setText(".");
        ((Spinner) root.findViewById(R.id.comparisonSpinner)).setSelection(1);
        // Lets the selection handling run. Moving from Nominal to Above must copy the deviation
        // text "." into the value field, even though "." does not parse as a number.
        ShadowLooper.idleMainLooper();
        assertEquals(".", ((EditText) root.findViewById(R.id.editAlertValue)).getText().toString());
    }
}

/*
 * Base for alert editors. bindView stores the device, finds the "notify all users" switch, sets it
 * from an existing rule and hands the editor container to the subclass's buildView. Later,
 * buildRequestJson turns the chosen contacts, the device and the subclass's own fields into the
 * JSON body for saving an alert. bindView must run before buildRequestJson, because it assigns the
 * switch and the device that buildRequestJson reads. setDevice can change the device between the
 * two calls. Each subclass keeps the value field that its addExtras reads back.
 */
package app.alert.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.AlertRule;
import com.talvivan.myacurite.model.AlertType;
import com.talvivan.myacurite.model.Contact;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class AlertEditorBase {
    final AlertType alertType;
    /**
     * Set by bindView or setDevice. Apart from the contacts and the subclass extras, every field
     * of the request comes from this device.
     */
    private AlertType.Device device;
    private Switch allContactsSwitch;

    AlertEditorBase(AlertType alertType) {
        this.alertType = alertType;
    }

    abstract void buildView(final Context context, LinearLayout container, final AlertType.Device device, AlertRule alertRule);

    abstract void addExtras(final Context context, JSONObject details) throws JSONException;

    /**
     * Collects contact ids in three passes: selected asset contacts, then every contact in
     * allContacts when the switch is on (selected or not), then selected others. An id met in two
     * passes is put twice, e.g. a selected asset contact that is also in allContacts.
     */
    String buildRequestJson(Context context, List<Contact> assetContacts,
                                    List<Contact> allContacts, List<Contact> other, AlertRule alertRule) {
        JSONArray contactIds = new JSONArray();
        for (Contact contact : assetContacts) {
            if (contact.isSelected()) {
                contactIds.put(contact.getId());
            }
        }

        if (allContactsSwitch.isChecked()) {
            for (Contact contact : allContacts) {
                contactIds.put(contact.getId());
            }
        }

        for (Contact contact : other) {
            if (contact.isSelected()) {
                contactIds.put(contact.getId());
            }
        }

        JSONObject requestJson = new JSONObject();

        try {
            JSONObject details = new JSONObject();
            // Only a new rule (alertRule null) names its alert type; an edit leaves the type id
            // out.
            if (alertRule == null) {
                details.put(context.getString(R.string.jsonAlertTypeId), alertType.getAlertTypeDetails().getId());
            }
            details.put(context.getString(R.string.jsonDeviceId), device.getAssetId());
            // Subclass keys go in before the contact and device keys, so a subclass putting one of
            // those same keys would be overwritten by the later put.
            addExtras(context, details);
            details.put(context.getString(R.string.jsonAlertContactAssets), contactIds);
            details.put(context.getString(R.string.jsonUnit), device.getDisplayUnit());
            details.put(context.getString(R.string.jsonUnitCode), device.getUnitCode());
            details.put(context.getString(R.string.jsonDeviceName), device.getAssetName());
            details.put(context.getString(R.string.jsonDeviceTimeZone), device.getTimeZone());
            requestJson.put(context.getString(R.string.jsonAlert), details);
        } catch (JSONException jex) {
            jex.printStackTrace();
        }

        return requestJson.toString();
    }

    void bindView(final Context context, View rootView,
                  final AlertType.Device device, final AlertRule alertRule, List<Contact> allContacts) {

        this.device = device;

        allContactsSwitch = rootView.findViewById(R.id.switchNotifyAllUsers);
        // Without a rule the switch keeps whatever state the layout gives it.
        if (alertRule != null) {
            // The switch is on when any of the rule's contacts is among the given contacts
            boolean found = false;

            for (long contactId : alertRule.getUserContactIds()) {
                for (Contact contact: allContacts) {
                    if (contactId == contact.getId()) {
                        found = true;
                        // break leaves only the inner loop; the outer loop keeps scanning, which
                        // cannot turn found back to false.
                        break;
                    }
                }
            }

            allContactsSwitch.setChecked(found);
        }

        LinearLayout editorLayout = rootView.findViewById(R.id.alertEditorLayout);
        // The subclass inflates its own fields into the alertEditorLayout container found inside
        // rootView.
        buildView(context, editorLayout, device, alertRule);
    }

    /**
     * A later call redirects the asset id, units, name and time zone that the next
     * buildRequestJson sends.
     */
    void setDevice(AlertType.Device device) {
        this.device = device;
    }
}

/*
 * Picks the alert editor for an alert type by comparing the type's code, ignoring case, with
 * device codes kept as string resources. Two codes get ComplexAlertEditor, four get
 * EvaluatorSection, and any other code gets SimpleAlertEditor.
 */
package app.alert.ui;

import android.content.Context;

import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.AlertType;

class AlertHandlerFactory {

    /**
     * A null code throws at the first comparison rather than reaching the default editor.
     */
    static AlertEditorBase createHandler(Context context, AlertType alertType) {
        if (alertType.getAlertTypeDetails().getCode().equalsIgnoreCase(context.getString(R.string
                .weather_station_cd)) || alertType.getAlertTypeDetails().getCode()
                .equalsIgnoreCase(context.getString(R.string.q_pro))) {

            return new ComplexAlertEditor(alertType);
        } else if (alertType.getAlertTypeDetails().getCode().equalsIgnoreCase(context.getString(R.string.bw_pro)) ||
                alertType.getAlertTypeDetails().getCode().equalsIgnoreCase(context.getString(R.string.dht_v2)) ||
                alertType.getAlertTypeDetails().getCode().equalsIgnoreCase(context.getString(R.string.dht_v3)) ||
                alertType.getAlertTypeDetails().getCode().equalsIgnoreCase(context.getString(R.string.smart_temp_cd))) {
            return new EvaluatorSection(alertType);

        } else {
            // This branch handles every code not matched above, including device types the app
            // does not list.
            return new SimpleAlertEditor(alertType);
        }
    }
}

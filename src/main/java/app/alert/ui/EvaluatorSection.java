/*
 * Builds the part of the alert editor that chooses a comparison operator and writes it into the
 * request. buildView inflates one of two layouts, fills a spinner with the type's evaluators, and
 * records each selection in selectedEvaluator. addExtras later writes the id of that evaluator
 * under the localized operator key. When an existing rule is edited, its evaluator is preselected
 * by id.
 */
package app.alert.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.AlertRule;
import com.talvivan.myacurite.model.AlertType;

import org.json.JSONException;
import org.json.JSONObject;

class EvaluatorSection extends AlertEditorBase {
    private AlertType.AlertEvaluator selectedEvaluator;

    EvaluatorSection(AlertType alertType) {
        super(alertType);
    }

    @Override
    void addExtras(final Context context, final JSONObject data) throws JSONException {
        // selectedEvaluator is set only by the spinner's selection callback. It is null, and no
        // operator is sent, if no selection was ever reported (a type with no evaluators).
        if (selectedEvaluator != null) {
            data.put(context.getString(R.string.operator), selectedEvaluator.getId());
        }
    }

    @Override
    void buildView(final Context context,
                   final LinearLayout cardContents,
                   final AlertType.Device device,
                   final AlertRule rule) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final LinearLayout container;
        // The rain rate, animal and lightning codes, compared ignoring case, get the layout
        // without a threshold. Every other type gets the evaluator-and-threshold layout.
        if (alertType.getAlertTypeDetails().getCode().equalsIgnoreCase(context.getString(R.string.rainrate_alert_id)) ||
                alertType.getAlertTypeDetails().getCode().equalsIgnoreCase(context.getString(R.string.animal_alert_code)) ||
                alertType.getAlertTypeDetails().getCode().equalsIgnoreCase(context.getString(R.string.lightning_alert_id))) {
            container = (LinearLayout) inflater.inflate(R.layout.alert_evaluator_only_content, cardContents, true);
        } else {
            container = (LinearLayout) inflater.inflate(R.layout.alert_evaluator_and_threshold_content, cardContents, true);
        }
        final TextView operatorLabel = (TextView) container.findViewById(R.id.alert_settings_evaluator_label);
        // The label is formatted with the alert type's display name.
        operatorLabel.setText(String.format(context.getString(R.string.alert_operator_select_title), alertType.getAlertTypeDetails().getName()));
        final Spinner operatorSpinner = (Spinner) container.findViewById(R.id.alert_settings_evaluator_spinner);
        final EvaluatorSpinnerAdapter evaluatorAdapter = new EvaluatorSpinnerAdapter(context, alertType.getAlertTypeDetails().getEvaluators());
        operatorSpinner.setAdapter(evaluatorAdapter);
        // The listener is attached before the preselection below, so that setSelection also
        // updates selectedEvaluator. With no saved rule, the Spinner's initial selection report
        // sets it to the first evaluator.
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedEvaluator = alertType.getAlertTypeDetails().getEvaluators()[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Matches the rule's evaluator by id. If none matches, the spinner stays on its first
        // item.
        if (rule != null) {
            for (int i = 0; i < alertType.getAlertTypeDetails().getEvaluators().length; i++) {
                if (alertType.getAlertTypeDetails().getEvaluators()[i].getId() == rule.getAlertEvaluatorId()) {
                    operatorSpinner.setSelection(i);
                    break;
                }
            }
        }
    }
}

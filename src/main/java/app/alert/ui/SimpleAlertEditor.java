/*
 * Builds the default alert editor: a value field with a unit label, plus an evaluator that is
 * picked in a spinner, fixed, or absent. The low-battery code gets a decimal keypad and filter,
 * and the battery-voltage code hides the value row whenever an evaluator is picked.
 * selectedEvaluator and valueInput are set by buildView and its spinner listener, and addExtras
 * reads them when the base class builds the request. When a rule is passed, the value and spinner
 * position are prefilled from it.
 */
package app.alert.ui;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.AlertRule;
import com.talvivan.myacurite.model.AlertType;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.DecimalDigitsFilter;

class SimpleAlertEditor extends AlertEditorBase {

    /**
     * Only one value field exists in this layout; the listener re-fetches it, so it always points
     * at editAlertValue.
     */
    private EditText valueInput;
    private AlertType.AlertEvaluator selectedEvaluator;

    SimpleAlertEditor(AlertType alertType) {
        super(alertType);
    }

    /**
     * Reads whatever buildView and the spinner listener last stored. selectedEvaluator is set by a
     * spinner selection or by the single-evaluator branch; a type with no evaluators sends none.
     */
    @Override
    void addExtras(final Context context, JSONObject details) throws JSONException {
        if (selectedEvaluator != null) {
            details.put(context.getString(R.string.jsonComparisonId), selectedEvaluator.getId());
        }
        details.put(context.getString(R.string.jsonValue), valueInput.getText().toString());

    }

    @Override
    void buildView(final Context context, LinearLayout container, final AlertType.Device device, AlertRule alertRule) {
        // With attachToRoot true, inflate returns the container itself, so lookups search the
        // whole editor container.
        LinearLayout rootLayout =
                (LinearLayout) LayoutInflater.from(context).inflate(R.layout.alert_editor_default, container, true);

        final TextView textView = rootLayout.findViewById(R.id.editAlertName);
        textView.setText(String.format(
                context.getString(R.string.textNotifyEditAlertName),
                alertType.getAlertTypeDetails().getName()));
        valueInput = rootLayout.findViewById(R.id.editAlertValue);

        // The low-battery code accepts decimals: a decimal number keypad, plus a
        // DecimalDigitsFilter created with setMaxDecimals(1).
        if(alertType.getAlertTypeDetails().getCode().equalsIgnoreCase(context.getString(R.string.alertCodeLowBattery))){
            DecimalDigitsFilter inputFilter = new DecimalDigitsFilter();
            inputFilter.setMaxDecimals(1);
            valueInput.setFilters(new InputFilter[] {inputFilter});
            valueInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }

        final TextView unitTextView = rootLayout.findViewById(R.id.txtUnit);

        // The unit label comes from the type's first device, not from the device passed in.
        // Fahrenheit and Celsius codes go through the textNotifyAlertUnit format, other units are
        // shown raw, and with no devices the label is left untouched.
        if (alertType.getDevices().length > 0) {
            if (alertType.getDevices()[0].getDisplayUnit().equalsIgnoreCase(
                    context.getString(R.string.unitCodeFahrenheit)) ||
                    alertType.getDevices()[0].getDisplayUnit().equalsIgnoreCase(
                            context.getString(R.string.unitCodeCelsius))) {

                unitTextView.setText(String.format(
                        context.getString(R.string.textNotifyAlertUnit),
                        alertType.getDevices()[0].getDisplayUnit()));
            } else {
                unitTextView.setText(alertType.getDevices()[0].getDisplayUnit());
            }
        }

        final TextView titleTextView = rootLayout.findViewById(R.id.txtTitle);

        Spinner evaluatorSpinner;

        // Several evaluators: each spinner pick sets selectedEvaluator and reworks the value row
        // in the listener.
        if (alertType.getAlertTypeDetails().getEvaluators().length > 1) {

            evaluatorSpinner = rootLayout.findViewById(R.id.comparisonSpinner);
            evaluatorSpinner.setAdapter(new EvaluatorSpinnerAdapter(
                    context, alertType.getAlertTypeDetails().getEvaluators()));
            evaluatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Read before valueInput is re-fetched, so the typed text is written back into
                    // the field.
                    String currentValue = valueInput.getText().toString();
                    selectedEvaluator = alertType.getAlertTypeDetails().getEvaluators()[position];
                    // Battery voltage takes no typed value, so the value row and its image are
                    // hidden. addExtras still sends whatever text the field holds.
                    if (alertType.getAlertTypeDetails()
                            .getCode().equalsIgnoreCase(
                                    context.getString(R.string.alertCodeBatteryVoltage))) {

                        rootLayout.findViewById(R.id.linValue).setVisibility(View.GONE);
                        rootLayout.findViewById(R.id.imgValue).setVisibility(View.GONE);

                    } else {
                        // Empty unit when no device was passed, so the title still builds.
                        String unit = "";

                        if (device != null) {
                            unit = device.getDisplayUnit();
                        }

                        rootLayout.findViewById(R.id.linValue).setVisibility(View.VISIBLE);

                        valueInput = rootLayout.findViewById(R.id.editAlertValue);
                        valueInput.setText(currentValue);

                        titleTextView.setText(
                                AlertGrouper.titleForType(alertType.getAlertTypeDetails().getCode(),
                                selectedEvaluator.getCode(), unit, context));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            // Exactly one evaluator: it is chosen at once, and its name replaces the spinner,
            // which is hidden.
            if (alertType.getAlertTypeDetails().getEvaluators().length == 1) {
                selectedEvaluator = alertType.getAlertTypeDetails().getEvaluators()[0];

                evaluatorSpinner = rootLayout.findViewById(R.id.comparisonSpinner);
                evaluatorSpinner.setVisibility(View.GONE);

                final TextView textViewEvaluator = rootLayout.findViewById(R.id.txtEvaluator);
                textViewEvaluator.setVisibility(View.VISIBLE);
                textViewEvaluator.setText(selectedEvaluator.getName());

                titleTextView.setText(
                        AlertGrouper.titleForType(alertType.getAlertTypeDetails().getCode(),
                                selectedEvaluator.getCode(),
                                device != null ? device.getDisplayUnit() : "", context));
            } else {
                // No evaluators: selectedEvaluator stays null, and the prefill loop below skips
                // every index.
                evaluatorSpinner = null;
            }
        }

        // Editing a rule: values show as whole numbers, e.g. 3.7 as "4", except for the
        // decimal-value code, which keeps one decimal, so 3.7 stays "3.7".
        if (alertRule != null) {
            DecimalFormat numberFormat = new DecimalFormat("###");

            if (alertType.getAlertTypeDetails().getCode().equalsIgnoreCase(
                    context.getString(R.string.alertCodeDecimalValue))) {

                numberFormat = new DecimalFormat("###.#");

            }

            valueInput.setText(numberFormat.format(alertRule.getValue()));

            // Moves the spinner to the evaluator whose id matches the rule; with no match it stays
            // where it was.
            for (int i = 0; i < alertType.getAlertTypeDetails().getEvaluators().length; i++) {
                if (evaluatorSpinner != null &&
                        alertType.getAlertTypeDetails().getEvaluators()[i].getId() ==
                                alertRule.getAlertEvaluatorId()) {

                    evaluatorSpinner.setSelection(i);
                    break;
                }
            }
        }
    }
}

/*
 * Builds the editor for alert types whose value is compared by an evaluator, with extra handling
 * for the two HVAC type codes. buildView inflates the layout and wires an evaluator spinner when
 * there are several evaluators, fixes the evaluator when there is one, and prefills the value and
 * spinner position when editing a rule. For the HVAC type, picking the nominal evaluator swaps the
 * plain value row for a deviation row, and the HVAC-nominal type always shows the deviation row.
 * The spinner listener keeps selectedEvaluator and valueInput pointing at the current choice and
 * row. addExtras reads both of them when the base class builds the request.
 */
package app.alert.ui;

import android.content.Context;
import android.text.InputFilter;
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

class ComplexAlertEditor extends AlertEditorBase {

    /**
     * Points at whichever EditText currently holds the value: editAlertValue, or
     * editAlertDeviation when the deviation row is shown. addExtras reads this field, so every
     * branch that swaps rows must repoint it, or the hidden field's text would be sent.
     */
    private EditText valueInput;
    /**
     * Null until a spinner pick or the single-evaluator branch sets it.
     */
    private AlertType.AlertEvaluator selectedEvaluator;

    ComplexAlertEditor(AlertType alertType) {
        super(alertType);
    }

    @Override
    void addExtras(final Context context, JSONObject details) throws JSONException {
        // A type with no evaluators has none chosen, and then sends no comparison.
        if (selectedEvaluator != null) {
            details.put(context.getString(R.string.jsonComparisonId), selectedEvaluator.getId());
        }
        details.put(context.getString(R.string.jsonValue), valueInput.getText().toString());

    }

    @Override
    void buildView(final Context context,
                   LinearLayout container,
                   final AlertType.Device device,
                   AlertRule alertRule) {

        // With attachToRoot true, inflate returns the container itself, so rootLayout is the
        // editor container and the lookups below search everything inside it.
        LinearLayout rootLayout =
                (LinearLayout) LayoutInflater.from(context).inflate(R.layout.alert_editor_complex,
                        container, true);

        final TextView textView = rootLayout.findViewById(R.id.editAlertName);
        textView.setText(String.format(
                context.getString(R.string.textNotifyEditAlertName),
                alertType.getAlertTypeDetails().getName()));

        valueInput = rootLayout.findViewById(R.id.editAlertValue);

        final TextView titleTextView = rootLayout.findViewById(R.id.txtTitle);

        Spinner evaluatorSpinner;

        // Several evaluators: the user picks one in the spinner, and each pick reworks the layout
        // through the listener below.
        if (alertType.getAlertTypeDetails().getEvaluators().length > 1) {

            evaluatorSpinner = rootLayout.findViewById(R.id.comparisonSpinner);
            evaluatorSpinner.setAdapter(new EvaluatorSpinnerAdapter(
                    context, alertType.getAlertTypeDetails().getEvaluators()));
            evaluatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Read before valueInput may be repointed, so the typed text carries over when
                    // the row switches between value and deviation.
                    String currentValue = valueInput.getText().toString();
                    selectedEvaluator = alertType.getAlertTypeDetails().getEvaluators()[position];
                    // For the HVAC type the evaluator decides the row: nominal shows the deviation
                    // field, any other shows the percent value field.
                    if (alertType.getAlertTypeDetails()
                            .getCode().equalsIgnoreCase(
                                    context.getString(R.string.alertCodeHvac))) {

                        if (selectedEvaluator.getCode().equalsIgnoreCase(
                                context.getString(R.string.alertEvaluatorCodeNominal))) {

                            textView.setText(String.format(
                                    context.getString(R.string.textNotifyEditAlertNameNominal),
                                    alertType.getAlertTypeDetails().getName()));

                            rootLayout.findViewById(R.id.linValue).setVisibility(View.GONE);

                            LinearLayout deviationLayout = rootLayout.findViewById(R.id.linDeviation);
                            deviationLayout.setVisibility(View.VISIBLE);

                            // From here on addExtras sends the deviation field's text.
                            valueInput = deviationLayout.findViewById(R.id.editAlertDeviation);
                            valueInput.setFilters(new InputFilter[] {new DecimalDigitsFilter()});
                            valueInput.setText(currentValue);

                            TextView deviationTitleTextView = deviationLayout.findViewById(R.id.txtDeviationTitle);
                            // The title is built for the chosen evaluator, with an empty unit when
                            // no device was passed.
                            deviationTitleTextView.setText(AlertGrouper.titleForType(
                                    alertType.getAlertTypeDetails().getCode(),
                                    selectedEvaluator.getCode(), device != null ? device.getDisplayUnit() : "", context));

                        } else {
                            ((TextView)rootLayout.findViewById(R.id.txtUnit)).setText(context.getString(R.string.unitCodePercent));
                            // Restores the plain name text that the nominal branch may have
                            // replaced.
                            textView.setText(String.format(
                                    context.getString(R.string.textNotifyEditAlertName),
                                    alertType.getAlertTypeDetails().getName()));

                            rootLayout.findViewById(R.id.linValue).setVisibility(View.VISIBLE);
                            rootLayout.findViewById(R.id.linDeviation).setVisibility(View.GONE);

                            // Points back at the plain value field, so addExtras stops reading the
                            // hidden deviation field.
                            valueInput = rootLayout.findViewById(R.id.editAlertValue);

                            DecimalFormat numberFormat;

                            // A deviation may carry decimals, but the percent field shows whole
                            // numbers ("2.75" -> "3"). Text that is no number (empty, a lone
                            // sign or point, a locale comma) carries over as it is.
                            if(!currentValue.isEmpty()){
                                // DecimalFormat rounds half-even, so "2.5" becomes "2" while "3.5"
                                // becomes "4".
                                numberFormat = new DecimalFormat("###");
                                try {
                                    currentValue = numberFormat.format(Double.valueOf(currentValue));
                                } catch (NumberFormatException e) {
                                    // kept as typed
                                }
                            }

                            valueInput.setText(currentValue);

                            titleTextView.setText(AlertGrouper.titleForType(
                                    alertType.getAlertTypeDetails().getCode(),
                                    selectedEvaluator.getCode(), device != null ? device.getDisplayUnit() : "", context));
                        }
                    } else {
                        // Types other than HVAC always use the plain value row, whatever evaluator
                        // is picked.
                        rootLayout.findViewById(R.id.linValue).setVisibility(View.VISIBLE);
                        rootLayout.findViewById(R.id.linDeviation).setVisibility(View.GONE);

                        valueInput = rootLayout.findViewById(R.id.editAlertValue);
                        valueInput.setText(currentValue);

                        String unit = "";

                        if (device != null) {
                            unit = device.getDisplayUnit();
                        }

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

                // The HVAC-nominal type always edits a deviation, so the value row is hidden and
                // valueInput moves to the deviation field.
                if (alertType.getAlertTypeDetails()
                        .getCode().equalsIgnoreCase(
                                context.getString(R.string.alertCodeHvacNominal))) {

                    textView.setText(String.format(
                            context.getString(R.string.textNotifyEditAlertNameNominal),
                            alertType.getAlertTypeDetails().getName()));

                    rootLayout.findViewById(R.id.linValue).setVisibility(View.GONE);

                    LinearLayout deviationLayout = rootLayout.findViewById(R.id.linDeviation);
                    deviationLayout.setVisibility(View.VISIBLE);

                    valueInput = deviationLayout.findViewById(R.id.editAlertDeviation);
                    valueInput.setFilters(new InputFilter[] {new DecimalDigitsFilter()});

                    TextView deviationTitleTextView = deviationLayout.findViewById(R.id.txtDeviationTitle);
                    deviationTitleTextView.setText(AlertGrouper.titleForType(
                            alertType.getAlertTypeDetails().getCode(),
                            selectedEvaluator.getCode(), device != null ? device.getDisplayUnit() : "", context));
                }
            } else {
                // No evaluators: selectedEvaluator stays null, and the prefill loop below skips
                // every index.
                evaluatorSpinner = null;
            }
        }

        // Editing a rule: the stored value is written into the current field. Whole numbers are
        // the default, e.g. 1.5 shows as "2"; deviation fields keep two decimals, so 1.5 shows as
        // "1.5".
        if (alertRule != null) {
            DecimalFormat numberFormat = new DecimalFormat("###");

            if (alertType.getAlertTypeDetails().getCode().equalsIgnoreCase(
                    context.getString(R.string.alertCodeHvac))) {

                // The rule's own evaluator, not the spinner, decides here whether the HVAC rule
                // shows its deviation field.
                if (alertRule.getAlertEvaluatorCode().equalsIgnoreCase(
                        context.getString(R.string.alertEvaluatorCodeNominal))) {

                    LinearLayout deviationLayout = rootLayout.findViewById(R.id.linDeviation);
                    deviationLayout.setVisibility(View.VISIBLE);

                    valueInput = deviationLayout.findViewById(R.id.editAlertDeviation);

                    numberFormat = new DecimalFormat("###.##");
                }

            } else if (alertType.getAlertTypeDetails().getCode().equalsIgnoreCase(
                    context.getString(R.string.alertCodeHvacNominal))) {

                LinearLayout deviationLayout = rootLayout.findViewById(R.id.linDeviation);
                deviationLayout.setVisibility(View.VISIBLE);

                valueInput = deviationLayout.findViewById(R.id.editAlertDeviation);

                numberFormat = new DecimalFormat("###.##");
            }

            // Lands in whichever field valueInput points at after the branches above.
            valueInput.setText(numberFormat.format(alertRule.getValue()));

            // Moves the spinner to the position whose evaluator id matches the rule. If no id
            // matches, the spinner stays where it was.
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

/*
 * Builds the rule-editing screen from state held by the settings fragment. It fills a device
 * spinner, picks an editor for the alert type, and sends save and delete actions back to that
 * fragment through AlertRuleListener. onAttach resolves the listener, onCreateView reads the type
 * and the rule, and onDetach clears the listener. Save asks the editor for request JSON built from
 * the settings fragment's contact lists, while delete first asks for confirmation in a dialog. The
 * toolbar's shared button is hidden on entry and comes back as a tinted delete icon only for an
 * existing rule.
 */
package app.alert.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.AlertRule;
import com.talvivan.myacurite.model.AlertType;

/**
 * Edits one alert rule. Type, rule under edit (null for a new rule) and contacts all come from the
 * fragment tagged fragment_tag_settings.
 */
public class AlertRuleFragment extends Fragment {

    /**
     * Set in onAttach only when the settings fragment exists, and cleared in onDetach. The click
     * handlers call it without a null check, so they depend on the fragment being attached.
     */
    private AlertRuleListener listener;
    /**
     * Stays null until onCreateView finds an alert type, and showCount checks for that.
     */
    private TextView countText;

    /**
     * The settings fragment implements this, and onAttach casts that fragment to it.
     */
    interface AlertRuleListener {

        void showContacts(boolean isAdd);

        void saveAlertRule(String alertJson);

        void deleteAlertRule(AlertRule alertRule);

    }

    /**
     * Runs from the dialog's OK button. The listener deletes the rule first, and the dialog is
     * dismissed after that.
     */
    private void onDeleteConfirmed(AlertRule alertRule, DialogInterface dialogInterface, int i) {
        listener.deleteAlertRule(alertRule);
        dialogInterface.dismiss();
    }

    /**
     * Static because cancelling needs no fragment state. The cancel button uses it as a method
     * reference.
     */
    private static void onDialogDismissed(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Hides the soft keyboard, then asks for confirmation. Nothing is deleted until OK is pressed.
     */
    private void onRemoveClicked(View root, AlertRule alertRule, View view) {
        InputMethodManager inputManager = (InputMethodManager)
                requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(root.getWindowToken(), 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(R.string.remove_alert)
                .setMessage(R.string.remove_alert_prompt)
                .setPositiveButton(getString(android.R.string.ok), (dialogInterface, i) -> onDeleteConfirmed(alertRule, dialogInterface, i))
                .setNegativeButton(getString(android.R.string.cancel), AlertRuleFragment::onDialogDismissed);
        builder.create().show();
    }

    /**
     * Tapping the rule row opens the contact list with isAdd set to false.
     */
    private void onRuleClicked(View contactsButton) {
        listener.showContacts(false);
    }

    /**
     * The editor turns its current inputs, the three contact lists and the rule under edit (null
     * for a new rule) into request JSON. The listener decides whether that JSON creates a rule or
     * updates one.
     */
    private void onSaveClicked(View root, AlertEditorBase alertEditor, AlertSettingsFragment settingsFragment,
                               AlertRule editingRule, View saveButton) {
        InputMethodManager inputManager = (InputMethodManager)
                requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(root.getWindowToken(), 0);

        listener.saveAlertRule(alertEditor.buildRequestJson(getContext(), settingsFragment.getContacts(),
                settingsFragment.getEmailContacts(), settingsFragment.getPhoneContacts(), editingRule));
    }

    /**
     * Example: a count of 3 shows "3 " followed by the contacts string. Calls made before the view
     * exists are ignored.
     */
    void showCount(int count) {
        if (countText != null) {
            countText.setText(count + " " + getString(R.string.contacts));
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The cast assumes the fragment with this tag implements AlertRuleListener. If no such
        // fragment exists, the activity restores its saved state and listener stays null.
        Fragment settings = requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.fragment_tag_settings));
        if (settings != null) {
            listener = (AlertRuleListener) settings;
        } else if (getActivity() instanceof MyAcuRiteActivity) {
            ((MyAcuRiteActivity) getActivity()).restoreFromPreferences();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Other screens share this toolbar button, so it is hidden here. It is shown again below
        // only when an existing rule is being edited.
        Toolbar toolbar = requireActivity().findViewById(R.id.toolbar);
        ImageView settingsButton = toolbar.findViewById(R.id.toolbar_button);
        settingsButton.setVisibility(View.INVISIBLE);

        // Without the settings fragment there is no rule or type, and the bare layout is returned.
        AlertSettingsFragment settingsFragment = (AlertSettingsFragment) requireActivity().getSupportFragmentManager()
                .findFragmentByTag(getString(R.string.fragment_tag_settings));
        AlertRule editingRule = settingsFragment != null ? settingsFragment.getEditingRule() : null;
        AlertType alertType = settingsFragment != null ? settingsFragment.getAlertType() : null;
        View view = inflater.inflate(R.layout.set_alert_fragment, container, false);
        // With no type, nothing is bound, and the activity is asked to restore its saved state as
        // onAttach does.
        if (alertType == null) {
            if (getActivity() instanceof MyAcuRiteActivity) {
                ((MyAcuRiteActivity) getActivity()).restoreFromPreferences();
            }
        } else {
            TextView viewsHeader = view.findViewById(R.id.views_header);
            viewsHeader.setText(alertType.getAlertTypeDetails().getName() + " " +
                    getString(R.string.configure));

            Spinner sensorSpinner = view.findViewById(R.id.sensor_spinner);
            AlertType.Device[] devices = alertType.getDevices();
            DeviceAdapter deviceAdapter = new DeviceAdapter(getContext(), devices);
            sensorSpinner.setAdapter(deviceAdapter);

            AlertType.Device selected = null;
            // Devices are matched by asset id. If several share the id, the last one wins. If none
            // matches, the spinner keeps its default position and selected stays null.
            if (editingRule != null) {
                for (int i = 0; i < devices.length; i++) {
                    if (devices[i].getAssetId() == editingRule.getAssetId()) {
                        sensorSpinner.setSelection(i);
                        selected = devices[i];
                    }
                }
            } else {
                // A new rule defaults to the first device. selected stays null when the device
                // array is null or empty.
                sensorSpinner.setSelection(0);

                if (devices != null && devices.length > 0) {
                    selected = devices[0];
                }
            }

            // One editor is created per view. The spinner listener and the save button share it,
            // so a device change reaches the JSON built on save.
            AlertEditorBase alertEditor = AlertHandlerFactory.createHandler(requireContext(), alertType);
            sensorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                    // Checks for a null array and for a position past its end before indexing.
                    if ((devices != null) && (position < devices.length)) {
                        AlertType.Device selected = devices[position];
                        if (selected != null) {
                            alertEditor.setDevice(selected);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // bindView gets the device chosen at first. Later spinner changes reach the editor
            // through setDevice.
            alertEditor.bindView(getContext(), view, selected, editingRule,
                    settingsFragment.getEmailContacts());

            countText = view.findViewById(R.id.contacts_count);
            // The first count comes from the settings fragment. showCount updates this same view
            // afterwards.
            countText.setText(settingsFragment.getSelectedCount() + " " + getString(R.string.contacts));

            RelativeLayout rule = view.findViewById(R.id.do_this);
            rule.setOnClickListener(this::onRuleClicked);

            Button saveButton = view.findViewById(R.id.save_button);
            // An existing rule relabels the button to Update, and save still goes through the same
            // handler.
            if (editingRule != null) {
                saveButton.setText(getString(R.string.update_rule));
            }
            // The inflated root view is passed, not the clicked button, so the keyboard can be
            // hidden using the root's window token.
            saveButton.setOnClickListener((view1) -> onSaveClicked(view, alertEditor, settingsFragment,
                    editingRule, view1));

            // Only an existing rule can be removed. The shared toolbar button becomes an
            // accent-tinted delete icon and is made visible again.
            if (editingRule != null) {
                ImageView removeButton = toolbar.findViewById(R.id.toolbar_button);
                removeButton.setImageResource(R.drawable.ic_delete);
                Drawable wrappedThumb = DrawableCompat.wrap(removeButton.getDrawable());
                DrawableCompat.setTint(wrappedThumb, ContextCompat.getColor(requireContext(),
                        R.color.colorAccent));
                removeButton.setVisibility(View.VISIBLE);
                removeButton.setOnClickListener((view2) -> onRemoveClicked(view, editingRule, view2));
            }
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Dropped on detach. A new listener is looked up on the next attach.
        listener = null;
    }

    /**
     * Spinner adapter that reads the device array passed to its constructor for item lookup and
     * count. Each device shows as its asset name followed by its hub name in brackets.
     */
    private class DeviceAdapter extends ArrayAdapter<AlertType.Device> {

        private final AlertType.Device[] devices;
        private final int layoutRes;

        DeviceAdapter(Context context, AlertType.Device[] devices) {
            super(context, android.R.layout.simple_list_item_1, devices);

            this.devices = devices;
            layoutRes = android.R.layout.simple_list_item_1;
        }

        @Override
        public AlertType.Device getItem(int i) {
            // Reads the array directly, so an index outside it throws.
            return devices[i];
        }

        @Override
        public long getItemId(int i) {
            // The position is used as the item id.
            return i;
        }

        @Override
        public int getCount() {
            // The count comes from the constructor's array, not from ArrayAdapter's own list.
            return devices.length;
        }

        @Override
        public View getDropDownView(int i, View view, ViewGroup viewGroup) {
            AlertType.Device device = getItem(i);
            // Reuses a recycled row when one is given, and otherwise inflates the platform
            // single-line layout.
            if (view == null) {
                view = LayoutInflater.from(getContext())
                        .inflate(layoutRes, viewGroup, false);
            }

            if (device != null) {
                TextView itemText = view.findViewById(android.R.id.text1);
                itemText.setGravity(Gravity.CENTER);
                itemText.setTextSize(18f);
                itemText.setTextColor(ContextCompat.getColor(getContext(), R.color.inactiveColor));
                itemText.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                // Example: asset Porch on hub Main is shown as "Porch (Main)".
                itemText.setText(device.getAssetName() + " (" + device.getHubName() + ")");
            }

            return view;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            AlertType.Device device = getItem(i);

            if (view == null) {
                view = LayoutInflater.from(getContext())
                        .inflate(layoutRes, viewGroup, false);
            }

            // Closed and open spinner rows are styled the same way. A null device leaves whatever
            // text the row already had.
            TextView view1 = view.findViewById(android.R.id.text1);
            if (device != null) {
                view1.setGravity(Gravity.CENTER);
                view1.setTextColor(ContextCompat.getColor(getContext(), R.color.inactiveColor));
                view1.setTextSize(18f);
                view1.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                view1.setText(device.getAssetName() + " (" + device.getHubName() + ")");
            }

            return view;
        }
    }


}

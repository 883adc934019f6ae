/*
 * Lets the user choose a temperature unit with two radio buttons and turn alert notifications on
 * or off, starting from the values in the settings preferences. The radios' change handlers keep
 * them mutually exclusive, and every change to a radio or the switch refreshes the explanatory
 * labels. Apply compares the screen with the stored preferences. Unchanged values pop the back
 * stack through a handler message. Changed values are written back and, if onAttach found a
 * DisplayListener under display_tag, sent to it as an UpdateAccount holding a unit id and the
 * alert flag.
 */
package app.account.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.UpdateAccount;

/**
 * Presents and allows selection of account display settings.
 */
public class DisplaySettingsFragment extends Fragment {

    /**
     * firstRadio is bound to the Fahrenheit button and secondRadio to the Celsius button, by the
     * layout ids used in onCreateView.
     */
    private RadioButton firstRadio;
    private RadioButton secondRadio;
    private Switch toggleSwitch;
    private TextView descriptionText;
    private TextView noteText;
    private TextView temperatureLabel;
    private DisplayListener listener;

    public interface DisplayListener {
        void onAccountUpdated(final UpdateAccount updateAccount);
    }

    @SuppressLint("HandlerLeak")
    private final Handler refreshHandler = new Handler() {
        public void handleMessage(Message msg) {
            requireActivity().getSupportFragmentManager().popBackStack();
        }
    };

    private void onApplyClicked(View view) {
        saveDisplayPreferences();
    }

    /**
     * Saves the display preferences if they have changed, otherwise closes the screen.
     */
    private void saveDisplayPreferences() {
        // Stored values default to false, the same defaults used when the screen was filled, so an
        // untouched screen counts as unchanged.
        final SharedPreferences settings = requireActivity().getSharedPreferences(getString(R.string.settings), Context.MODE_PRIVATE);
        final boolean showAlertNotificationsPreference = settings.getBoolean(getString(R.string.alert_notifications), false);
        final boolean celciusPreferred = settings.getBoolean(getString(R.string.celcius), false);
        // A checked secondRadio means Celsius, so it is compared directly with the stored celcius
        // flag.
        if (showAlertNotificationsPreference == toggleSwitch.isChecked() && celciusPreferred == secondRadio.isChecked()) {
            this.refreshHandler.sendEmptyMessage(0);
        } else {
            Log.i(getString(R.string.log_tag), "Updated display preferences.");
            long unitId;
            // Unit ids come from preferences with default 2 for the celcius_unit_id key and 1 for
            // the fahrenheit key. With nothing stored, the first radio sends unit 1 and the second
            // sends 2.
            long accountId = settings.getInt(getString(R.string.celcius_unit_id), 2);
            if (firstRadio.isChecked()) {
                unitId = settings.getInt(getString(R.string.fahrenheit), 1);
            } else {
                unitId = accountId;
            }
            final UpdateAccount update = new UpdateAccount(unitId, toggleSwitch.isChecked());
            // Preferences are written before the listener is called, and apply updates the
            // in-memory values at once, so a listener that reads them sees the new choice.
            final SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(getString(R.string.celcius), secondRadio.isChecked());
            editor.putBoolean(getString(R.string.alert_notifications), toggleSwitch.isChecked());
            editor.apply();
            // listener is null when no fragment under display_tag implements DisplayListener, or
            // after onDetach. The change is then only saved to preferences.
            if (listener != null) {
                this.listener.onAccountUpdated(update);
            }
        }
    }

    /**
     * Updates labels to reflect toggle preferences.
     */
    private void updateLabels() {
        // Labels depend only on the current widget states, so this works from any of the three
        // change handlers.
        if (toggleSwitch.isChecked()) {
            noteText.setText(getString(R.string.turn_notify_on_info));
        } else {
            noteText.setText("");
        }
        if (firstRadio.isChecked()) {
            temperatureLabel.setText(String.format(getString(R.string.temperature_option), getString(R.string.fahrenheit_symbol)));
            descriptionText.setText(getString(R.string.temperature_info_f));
        } else {
            temperatureLabel.setText(String.format(getString(R.string.temperature_option), getString(R.string.celcius_symbol)));
            descriptionText.setText(getString(R.string.temperature_info_c));
        }
    }

    /**
     * The listener is attached before onCreateView applies the stored value, so this label also
     * updates then whenever the switch state actually changes.
     */
    private void onToggleChanged(CompoundButton buttonView, boolean isChecked) {
        updateLabels();
        if (isChecked) {
            toggleSwitch.setText(getString(R.string.turn_on_label));
        } else {
            toggleSwitch.setText(getString(R.string.turn_off_label));
        }
    }

    /**
     * Only the checked transition acts. Unchecking the other radio fires its handler with false,
     * which does nothing, so the two handlers cannot loop.
     */
    private void onFirstRadioChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            secondRadio.setChecked(false);
            updateLabels();
        }
    }

    private void onSecondRadioChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            firstRadio.setChecked(false);
            updateLabels();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The fragment under display_tag becomes the listener if it implements DisplayListener.
        // Otherwise the activity restores from preferences when it is of the host type.
        final Fragment fragment = requireActivity().getSupportFragmentManager()
                .findFragmentByTag(getString(R.string.display_tag));
        if (fragment instanceof DisplayListener) {
            listener = (DisplayListener) fragment;
        } else if (getActivity() instanceof MyAcuRiteActivity) {
            ((MyAcuRiteActivity) getActivity()).restoreFromPreferences();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final ScrollView displayScreen = (ScrollView) inflater
                .inflate(R.layout.display_screen, container, false);
        descriptionText = displayScreen.findViewById(R.id.temperature_info_text);
        temperatureLabel = displayScreen.findViewById(R.id.temperature_label);
        // This first label assumes Fahrenheit; updateLabels replaces it if setting the radios
        // below changes a radio to checked.
        temperatureLabel.setText(
                String.format(getString(R.string.temperature_option), getString(R.string.fahrenheit_symbol))
        );
        noteText = displayScreen.findViewById(R.id.display_note);
        toggleSwitch = displayScreen.findViewById(R.id.alert_switch);
        toggleSwitch.setOnCheckedChangeListener(this::onToggleChanged);
        firstRadio = displayScreen.findViewById(R.id.fahrenheit_radio_button);
        firstRadio.setOnCheckedChangeListener(this::onFirstRadioChanged);
        secondRadio = displayScreen.findViewById(R.id.celcius_radio_button);
        secondRadio.setOnCheckedChangeListener(this::onSecondRadioChanged);
        final SharedPreferences settings = requireActivity().getSharedPreferences(getString(R.string.settings), Context.MODE_PRIVATE);
        boolean showAlertNotifications = settings.getBoolean(getString(R.string.alert_notifications), false);
        boolean preferCelcius = settings.getBoolean(getString(R.string.celcius), false);
        // The radios are set after their listeners are attached, so the labels follow the stored
        // unit.
        if (preferCelcius) {
            secondRadio.setChecked(true);
            firstRadio.setChecked(false);
        } else {
            firstRadio.setChecked(true);
            secondRadio.setChecked(false);
        }
        toggleSwitch.setChecked(showAlertNotifications);
        Button button = displayScreen.findViewById(R.id.display_button);
        button.setText(R.string.apply_button);
        button.setOnClickListener(this::onApplyClicked);
        return displayScreen;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is dropped on detach, matching where onAttach sets it.
        listener = null;
    }

}

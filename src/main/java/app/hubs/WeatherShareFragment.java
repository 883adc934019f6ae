/*
 * Shows a form for creating or editing a weather share: two linked spinners pick a connection
 * device and one of its claimed sensors, and station id and password fields are checked by text
 * watchers that set two shared flags and enable submit only when both hold. The spinner data comes
 * from the fragment under the account tag, and choosing a connection device reloads the sensor
 * spinner. Submit reports the chosen ids and texts through the callback; in edit mode, set by
 * setShare before onCreateView, the form is pre-filled from the share and a toolbar delete button
 * asks to remove it.
 */
package app.hubs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.talvivan.myacurite.AccountFragment;
import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.ClaimedDevice;
import com.talvivan.myacurite.model.ConnectionDevice;
import com.talvivan.myacurite.model.WeatherUndergroundShare;

import app.ui.ClaimedDeviceAdapter;
import app.ui.ConnectionDeviceSpinnerAdapter;

import java.util.List;

public class WeatherShareFragment extends Fragment {

    /**
     * Set only through setShare, which also turns on editMode; read when the view is built, on
     * submit and on removal.
     */
    private WeatherUndergroundShare share;

    private boolean editMode = false;

    /**
     * Shared by both field watchers: stationValid follows the station id field and deviceValid
     * follows the password field.
     */
    private boolean stationValid = false;
    private boolean deviceValid = false;

    private ShareCallback listener;

    /**
     * Implemented by the fragment under the container tag; updateShare with removeShare true asks
     * for the share to be removed.
     */
    interface ShareCallback {
        void showError(String error);

        void submitShare(long deviceId, long sensorId, String stationId, String passwordString);

        void updateShare(WeatherUndergroundShare share, boolean removeShare);
    }

    public WeatherShareFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is resolved on every onAttach. If the tagged fragment is not a WeatherSharesFragment,
        // listener keeps its old value, which onDetach sets to null.
        Fragment callback = requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.tag_fragment_container));
        if (callback instanceof WeatherSharesFragment) {
            // The check is against WeatherSharesFragment but the cast is to ShareCallback, so that
            // class has to implement the callback.
            listener = (ShareCallback) callback;
        } else if (getActivity() instanceof MyAcuRiteActivity) {
            ((MyAcuRiteActivity) getActivity()).restoreFromPreferences();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
            Bundle savedInstanceState) {
        final CardView rootView = (CardView) inflater.inflate(R.layout.fragment_weather_share,
                parent, false);

        Spinner connectionSpinner = rootView.findViewById(R.id.fragment_weather_share_connection_selector);
        Spinner deviceSpinner = rootView.findViewById(R.id.fragment_weather_share_sensor_selector);

        // Null when no fragment has the account tag; the spinners then get no adapters, and submit
        // reports the station error because nothing is selected.
        AccountFragment frag = (AccountFragment)requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.tag_account));

        if(frag != null) {
            final List<ConnectionDevice> connectionDevices = frag.getConnectionDevices();
            if (connectionDevices != null && !connectionDevices.isEmpty()) {
                ConnectionDeviceSpinnerAdapter connectionDeviceAdapter = new ConnectionDeviceSpinnerAdapter(
                        getContext(), connectionDevices.toArray(
                        new ConnectionDevice[connectionDevices.size()]));
                connectionSpinner.setAdapter(connectionDeviceAdapter);

                // The sensor spinner starts with the sensors of the first connection device,
                // matching the spinner's initial selection.
                List<ClaimedDevice> claimedDevices = frag.getClaimedDevices(
                        connectionDevices.get(0).id);
                final ClaimedDeviceAdapter claimedDeviceAdapter = new ClaimedDeviceAdapter(
                        getContext(), claimedDevices);
                deviceSpinner.setAdapter(claimedDeviceAdapter);

                connectionSpinner.setOnItemSelectedListener(
                        new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view,
                                                       int position, long id) {
                                // position indexes connectionDevices directly, which holds because
                                // the adapter was built from the same list in the same order.
                                List<ClaimedDevice> devices = frag.getClaimedDevices(
                                        connectionDevices.get(position).id);
                                claimedDeviceAdapter.setDevices(devices);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
            }
        }

        Button submitButton = rootView.findViewById(R.id.fragment_add_weather_share_submit);

        // Input validation

        TextInputLayout stationIdLayout = rootView.findViewById(
                R.id.fragment_add_weather_share_station_id_layout);

        TextInputEditText stationIdField = rootView.findViewById(
                R.id.fragment_add_weather_share_station_id_field);

        // The original background is saved so the valid branch can put it back after the error
        // branch swapped in the error drawable.
        Drawable stationIdBackground = stationIdField.getBackground();
        stationIdField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The station id needs at least two characters: one character shows the prompt
                // error and disables submit, two clear the error and enable submit if the password
                // is also valid.
                if (s.length() > 1) {
                    stationIdLayout.setError(null);
                    stationValid = true;
                    if (deviceValid) {
                        submitButton.setEnabled(true);
                    }
                    stationIdField.setBackground(stationIdBackground);
                    stationIdField.getBackground().setColorFilter(ContextCompat.getColor(requireContext(),
                            R.color.colorMaterialTextInputBorderValid),
                            PorterDuff.Mode.SRC_ATOP);
                } else {
                    stationIdLayout.setErrorEnabled(true);
                    stationIdLayout.setError(getString(R.string.share_station_id_prompt));
                    submitButton.setEnabled(false);
                    stationValid = false;
                    stationIdLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    stationIdField.setBackgroundResource(R.drawable.error_text_box);
                }
            }
        });

        final TextInputLayout passwordLayout = rootView.findViewById(
                R.id.fragment_add_weather_share_station_password_layout);

        final TextInputEditText passwordField = rootView.findViewById(
                R.id.fragment_add_weather_share_station_password_field);

        // The layout's own toggle is turned off; the separate ImageView below reveals the password
        // instead.
        passwordLayout.setPasswordVisibilityToggleEnabled(false);
        Drawable passwordBackground = passwordField.getBackground();
        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty password counts as valid, and the flag it sets is deviceValid.
                if (s.length() >= 1) {
                    passwordLayout.setError(null);
                    deviceValid = true;
                    if (stationValid) {
                        submitButton.setEnabled(true);
                    }
                    passwordField.setBackground(passwordBackground);
                    passwordField.getBackground().setColorFilter(ContextCompat.getColor(requireContext(),
                            R.color.colorMaterialTextInputBorderValid),
                            PorterDuff.Mode.SRC_ATOP);
                } else {
                    passwordLayout.setErrorEnabled(true);
                    passwordLayout.setError(getString(R.string.wunderground_password_prompt));
                    submitButton.setEnabled(false);
                    deviceValid = false;
                    passwordLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    passwordField.setBackgroundResource(R.drawable.error_text_box);
                }
            }
        });

        final ImageView visibilityToggle = rootView.findViewById(
                R.id.fragment_add_weather_share_password_visibility_toggle);

        // The password is shown in plain text only while the toggle is held down and masked again
        // on release or cancel; returning true consumes every touch event on the toggle.
        visibilityToggle.setOnTouchListener((view, event) -> {
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    visibilityToggle.setImageResource(R.drawable.ic_show_password);
                    passwordField.setTransformationMethod(
                            SingleLineTransformationMethod.getInstance());
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    visibilityToggle.setImageResource(R.drawable.ic_hide_password);
                    passwordField.setTransformationMethod(
                            PasswordTransformationMethod.getInstance());
                    break;
            }

            return true;
        });

        // Edit mode selects the connection device whose id matches the share, reloads its sensors
        // and selects the matching sensor; if several sensors match, the last one is selected.
        if(editMode) {
            stationIdField.setText(share.getStationId());
            // The password is not pre-filled, so even in edit mode submit stays disabled until one
            // is typed.
            stationValid = true;
            if(frag != null && frag.getConnectionDevices() != null) {
                for (int i = 0; i < frag.getConnectionDevices().size(); i++) {
                    ConnectionDevice device = frag.getConnectionDevices().get(i);
                    if (device.id == share.getDeviceId()) {
                        connectionSpinner.setSelection(i);
                        ((ClaimedDeviceAdapter) deviceSpinner.getAdapter()).setDevices(
                                frag.getClaimedDevices(device.id));
                        if (frag.getClaimedDevices(device.id) != null) {
                            for (int j = 0; j < frag.getClaimedDevices(device.id).size(); j++) {
                                if (frag.getClaimedDevices(device.id).get(j).getId() == share.getSensorId()) {
                                    deviceSpinner.setSelection(j);
                                }
                            }
                        }
                    }
                }
            }

            Toolbar toolbar = requireActivity().findViewById(R.id.toolbar);
            final ImageView delete = toolbar.findViewById(R.id.toolbar_delete_button);
            delete.setImageResource(R.drawable.ic_delete_black_24dp);
            DrawableCompat.setTint(
                    DrawableCompat.wrap(delete.getDrawable()),
                    ContextCompat.getColor(requireContext(), R.color.white)
            );
            delete.setVisibility(View.VISIBLE);

            // rootView is passed so the dialog can hide the keyboard bound to this form's window.
            delete.setOnClickListener((View v) -> {
                showRemoveDialog(rootView, v);
            });
        }

        // The watchers only fire on changes, so the initial state is set here: if either field is
        // empty, submit starts disabled.
        if(stationIdField.getText().length() == 0 || passwordField.getText().length() == 0) {
            submitButton.setEnabled(false);
        }

        submitButton.setOnClickListener((View v) -> {
            onSubmit(rootView, connectionSpinner, deviceSpinner, stationIdField, passwordField, v);
        });

        return rootView;
    }

    private void onSubmit(CardView rootView, Spinner connectionSpinner, Spinner deviceSpinner, TextInputEditText stationIdField, TextInputEditText passwordField, View view) {
        InputMethodManager imm = (InputMethodManager) requireActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

        // Without a callback the click does nothing beyond hiding the keyboard.
        if(listener == null) {
            return;
        }

        // The connection spinner is checked first, so with neither spinner selected only the
        // station error is shown.
        if(connectionSpinner.getSelectedItem() == null) {
            listener.showError(getString(R.string.invalid_station_error));
        } else if(deviceSpinner.getSelectedItem() == null) {
            listener.showError(getString(R.string.invalid_device_error));
        } else {
            // When an edited share moves to another connection device, the old share is first
            // passed to updateShare with removeShare false, and then the new values are submitted.
            if (editMode && share.getDeviceId() !=
                    ((ConnectionDevice)connectionSpinner.getSelectedItem()).id) {
                listener.updateShare(share, false);
            }
            listener.submitShare(((ConnectionDevice)connectionSpinner.getSelectedItem()).id,
                    ((ClaimedDevice) deviceSpinner.getSelectedItem()).getId(),
                    stationIdField.getText().toString(),
                    passwordField.getText().toString());
        }
    }

    /**
     * Must be called before onCreateView, since the pre-fill and the delete button are set up
     * there.
     */
    public void setShare(WeatherUndergroundShare share) {
        editMode = true;
        this.share = share;
    }

    private void showRemoveDialog(CardView rootView, View view) {
        if(getActivity() != null) {
            // The keyboard is hidden before the confirmation dialog opens; OK removes the share
            // and Cancel only closes the dialog.
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

            AlertDialog.Builder dialog =
                    new AlertDialog.Builder(getActivity());
            dialog.setTitle(R.string.remove_share_alert_title)
                    .setMessage(R.string.remove_share_alert_content)
                    .setPositiveButton(getString(android.R.string.ok),
                            (dialog1, which) -> onRemoveConfirmed(dialog1, which))
                    .setNegativeButton(getString(android.R.string.cancel),
                            (dialog1, which) -> dialog1.dismiss());
            AlertDialog alertDialog = dialog.create();
            alertDialog.show();
        }
    }

    private void onRemoveConfirmed(DialogInterface dialog, int which) {
        // Without a callback, confirming only closes the dialog.
        if (listener != null) {
            listener.updateShare(share, true);
        }
        dialog.dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}

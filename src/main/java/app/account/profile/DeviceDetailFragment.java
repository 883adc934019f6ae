/*
 * Shows one connection device's details (asset name, model icon, MAC address and address lines)
 * and two lists of nearby devices, available and claimed. The device and both lists are read from
 * the AccountFragment found under its tag. onCreateView binds the header and inflates one row per
 * listed device, and onResume rebinds the header from the store. User actions go to a
 * DeviceDetailListener looked up by tag on attach: tapping an available row asks to connect it,
 * and tapping a claimed row opens a SensorFormFragment whose save and cancel become rename and
 * remove calls. The close button opens an OptionsDialogFragment whose two choices either finish
 * setup or open ReplaceHubFragment.
 */
package app.account.profile;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.hub.location.ReplaceHubFragment;
import app.sensor.FormPage;
import app.sensor.SensorArgs;
import app.sensor.SensorFormFragment;
import app.sensor.SensorIcons;

import account.ui.DevicesFragment;
import account.ui.ZalvoVelFragment;

import com.talvivan.myacurite.AccountFragment;
import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.AvailableDevice;
import com.talvivan.myacurite.model.ClaimedDevice;
import com.talvivan.myacurite.model.ConnectionDevice;

import java.util.List;

/**
 * Acts as the listener for the sensor form it opens and for the options dialog.
 * OptionsDialogFragment finds its listener through the DeviceDetailFragment tag, so this fragment
 * must be added under that tag for the dialog's choices to reach it.
 */
public class DeviceDetailFragment extends Fragment implements SensorFormFragment.SensorFormListener, OptionsDialogFragment.OptionsListener {

    // region Private Fields

    private ConnectionDevice connectionDevice;

    /**
     * The claimed device whose settings form is open. It is set before the form is shown so onSave
     * and onCancel know which ID to rename or remove, and nothing here clears it afterwards.
     */
    private ClaimedDevice claimedDevice;

    /**
     * The AccountFragment looked up by tag in onCreate. It supplies the connection device and the
     * per-device available and claimed lists, and the cast yields null if no fragment has that
     * tag.
     */
    private AccountFragment deviceStore;

    /**
     * Row containers filled by showAvailableDevices and showClaimedDevices. When a list is empty,
     * the matching empty label is added into them.
     */
    private LinearLayout availableContainer;
    private LinearLayout claimedContainer;
    private TextView noAvailableText;
    private TextView noClaimedText;

    /**
     * The sync button and progress bar swap visibility: onSyncClick hides the button and shows the
     * bar, and hideLoading does the reverse.
     */
    private ImageView syncButton;

    /**
     * Set in onAttach only when the fragment under the DevicesFragment tag implements
     * DeviceDetailListener, and cleared in onDetach. Every callback checks it for null before use.
     */
    private DeviceDetailListener listener;
    private ProgressBar progressBar;

    /**
     * Header views found in onCreateView and written by bindDevice. bindDevice checks each one for
     * null, so it can run before they are found.
     */
    private TextView assetNameText;
    private ImageView modelIcon;
    private TextView macAddressText;
    private TextView streetText;
    private TextView cityText;
    private TextView countryText;

    // endregion

    // region Private Methods

    private void onAvailableDeviceClick(AvailableDevice device, View v) {
        // Only the device key is forwarded. Without a listener the tap does nothing.
        if (listener != null) {
            listener.onConnectDevice(device.getDeviceKey());
        }
    }

    private void onClaimedDeviceClick(ClaimedDevice device, View v) {
        // Recorded first so the form's onSave and onCancel act on this device.
        claimedDevice = device;
        // Passing true selects the add title and shows the form's back button.
        showDeviceSettings(device, true);
    }

    private void onSyncClick(View v) {
        // Without a listener the button stays visible and no spinner appears. Otherwise the
        // spinner stays until hideLoading is called.
        if(listener != null) {
            syncButton.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            listener.onStartSync();
        }
    }

    private void onSettingsClick(View v) {
        // Writes the current connection device back into the store and marks measurements as
        // loaded before the settings fragment opens.
        if (deviceStore != null) {
            deviceStore.setConnectionDevice(connectionDevice);
            deviceStore.setMeasurementsLoaded(true);
        }

        ZalvoVelFragment fragment = new ZalvoVelFragment();
        // Adds the fragment by tag only, with no container and no back-stack entry. The
        // transaction is skipped when this fragment is not added or has no activity.
        if(isAdded() && getActivity() != null) {
            getActivity().getSupportFragmentManager().beginTransaction().add(fragment, getString(R.string.ZalvoVelFragment)).commit();
        }
    }

    private void onCompleteClick(View v) {
        // Its choices come back through onFirstOption and onSecondOption, because the dialog looks
        // this fragment up by its tag.
        DialogFragment options = new OptionsDialogFragment();
        options.show(requireActivity().getSupportFragmentManager(), "Complete Fragment");
    }

    /**
     * Builds the sensor form for model and replaces the content frame with it, pushing a
     * SENSOR_SETTINGS back-stack entry. animateTransition picks the add title over the settings
     * title and toggles the form's back button; it starts no animation itself.
     */
    private void showDeviceSettings(ClaimedDevice model, boolean animateTransition) {
        SensorFormFragment fragment = new SensorFormFragment();
        fragment.setListener(this);

        String title = getString(R.string.sensor_settings_title);
        if (animateTransition) {
            title = getString(R.string.add_sensor_score_card);
        }

        FormPage args = SensorArgs.create(requireContext(), model);
        fragment.setFormContent(args, title, false);
        fragment.setShowBackButton(animateTransition);


        // commitAllowingStateLoss lets the replace go ahead even after the activity has saved its
        // state, but the transaction is lost if that state is later restored.
        requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, fragment, getString(R.string.SensorFormFragment))
                .addToBackStack("SENSOR_SETTINGS")
                .commitAllowingStateLoss();
    }

    // endregion

    // region Binding Methods

    public void showAvailableDevices(List<AvailableDevice> devices) {

        // Old rows are cleared first, so each call replaces the list instead of appending to it.
        availableContainer.removeAllViews();

        // An empty list shows only the empty label. onCreateView calls this only with a non-null
        // list.
        if(devices.isEmpty()) {
            availableContainer.addView(noAvailableText);
            return;
        }

        for(final AvailableDevice device : devices) {

            ConstraintLayout view = (ConstraintLayout)getLayoutInflater().inflate(R.layout.listitem_sensor,
                    availableContainer,
                    false);
            // The long ID is narrowed to int, which keeps its low 32 bits; for example, 4294967297
            // becomes 1.
            view.setId((int) device.getId());

            ImageView icon = view.findViewById(R.id.sensor_list_item_icon);
            icon.setImageDrawable(SensorIcons.getSensorIcon(requireContext(), device.getProductCode(), R.color.blue_message_color));

            TextView nameText = view.findViewById(R.id.sensor_list_item_name);
            nameText.setText(device.getDescription());

            // The chevron slot shows an add icon, tinted the same blue as the device icon.
            ImageView addIcon = view.findViewById(R.id.sensor_list_item_chevron);
            addIcon.setImageResource(R.drawable.device_new);

            Drawable wrapper = DrawableCompat.wrap(addIcon.getDrawable());
            DrawableCompat.setTint(wrapper, ContextCompat.getColor(requireContext(), R.color.blue_message_color));

            // The final loop variable is captured, so each row's click passes its own device.
            view.setOnClickListener(v1 -> onAvailableDeviceClick(device, v1));
            availableContainer.addView(view);
        }
    }

    public void showClaimedDevices(List<ClaimedDevice> devices) {

        claimedContainer.removeAllViews();

        if(devices.isEmpty()) {
            claimedContainer.addView(noClaimedText);
            return;
        }

        for(final ClaimedDevice device : devices) {

            // Null entries get no row. A non-empty list holding only nulls therefore leaves the
            // container empty, without the empty label.
            if (device != null) {

                ConstraintLayout view = (ConstraintLayout) getLayoutInflater().inflate(R.layout.listitem_sensor,
                        claimedContainer,
                        false);
                view.setId((int)device.getId());

                ImageView icon = view.findViewById(R.id.sensor_list_item_icon);
                icon.setImageDrawable(SensorIcons.getSensorIcon(requireContext(), device.getModel().getProductCode(), R.color.blue_message_color));

                TextView nameText = view.findViewById(R.id.sensor_list_item_name);

                // Prefer the asset name, fall back to the model description
                if (device.getAsset() != null && device.getAsset().getName() != null
                        && !device.getAsset().getName().isEmpty()) {
                    nameText.setText(device.getAsset().getName());
                } else if (device.getModel() != null) {
                    nameText.setText(device.getModel().getDescription());
                }

                TextView statusText = view.findViewById(R.id.sensor_signal_text);

                // Only rows whose product code matches the sensor_model_plus string, ignoring
                // case, get the signal text made visible with the strong alert label. Other rows
                // keep the layout's own visibility for that text.
                String WeatherPlus = getString(R.string.sensor_model_plus);
                if (device.getModel().getProductCode().equalsIgnoreCase(WeatherPlus)) {
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(getString(R.string.alert_strong));
                }

                view.setOnClickListener(v12 -> onClaimedDeviceClick(device, v12));
                claimedContainer.addView(view);
            }
        }
    }

    /**
     * Returns early without a device, and sets only the MAC address when the asset is null. An
     * empty street or country value leaves that view's previous text in place, while the asset
     * name and the city line are always rewritten.
     */
    public void bindDevice() {

        if(connectionDevice == null) {
            return;
        }

        ConnectionDevice.Asset asset = connectionDevice.asset;

        if(asset != null) {

            if(assetNameText != null) {
                assetNameText.setText(asset.name);
            }

            if (modelIcon != null) {
                // The icon is chosen by comparing the model code, ignoring case, with string
                // resources; a code matching none of them leaves the icon unchanged. This assumes
                // model and its code are non-null.
                if (connectionDevice.model.code.equalsIgnoreCase(getString(R.string.sensor_model_home))) {
                    modelIcon.setImageResource(R.drawable.blue_01d);
                } else if (connectionDevice.model.code.equalsIgnoreCase(getString(R.string.sensor_model_bridge))) {
                    modelIcon.setImageResource(R.drawable.sun_icon_mobile);
                } else if (connectionDevice.model.code.equalsIgnoreCase(getString(R.string.sensor_model_500))
                        || connectionDevice.model.code.equalsIgnoreCase(getString(R.string.sensor_model_500_a))
                        || connectionDevice.model.code.equalsIgnoreCase(getString(R.string.sensor_model_anemometer_plus_raincase))) {
                    modelIcon.setImageResource(R.drawable.sensor_list05);
                }
            }

            if (streetText != null) {
                if (connectionDevice.asset.streetAddressOne != null &&
                        !connectionDevice.asset.streetAddressOne.isEmpty()) {
                    streetText.setText(connectionDevice.asset.streetAddressOne);
                }
            }

            if (cityText != null) {
                // Builds the line from city, state and zip, adding the comma only when both city
                // and state are present. For example, state TX with zip 78701 and no city gives
                // "TX 78701", and all three empty gives an empty line.
                String text = "";
                if (connectionDevice.asset.city != null && !connectionDevice.asset.city.isEmpty()) {
                    text += connectionDevice.asset.city;
                }

                if (connectionDevice.asset.city != null && !connectionDevice.asset.city.isEmpty() &&
                        connectionDevice.asset.state != null && !connectionDevice.asset.state.isEmpty()) {
                    text += ", ";
                }

                if (connectionDevice.asset.state != null && !connectionDevice.asset.state.isEmpty()) {
                    text += connectionDevice.asset.state + " ";
                }


                if (connectionDevice.asset.zip != null && !connectionDevice.asset.zip.isEmpty()) {
                    text += connectionDevice.asset.zip;
                }

                cityText.setText(text);
            }

            if (countryText != null) {
                if (connectionDevice.asset.countryCode != null &&
                        !connectionDevice.asset.countryCode.isEmpty()) {
                    countryText.setText(connectionDevice.asset.countryCode);
                }
            }
        }

        // Set even when the asset is null.
        if(macAddressText != null) {
            macAddressText.setText(connectionDevice.macAddress);
        }

    }

    /**
     * Reverses onSyncClick. Both views are found in onCreateView, so that must have run first.
     */
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
        syncButton.setVisibility(View.VISIBLE);
    }

    // endregion

    // region Public Methods

    public void setConnectionDevice(ConnectionDevice device) {
        // onCreateView and onResume overwrite this with the store's device, so a value set here
        // lasts only until one of them runs.
        this.connectionDevice = device;
    }

    public void openDeviceSettings(ClaimedDevice deviceModel) {
        // Does the same as a claimed-row tap, but uses the settings title and hides the back
        // button.
        this.claimedDevice = deviceModel;
        showDeviceSettings(deviceModel, false);
    }

    // endregion

    // region SensorFormFragment.SensorFormListener Implementation

    @Override
    public void onCancel() {
        // Cancelling the form removes the recorded claimed device through the listener. This
        // happens only when getActivity() is non-null, after the call on getActivity().getSupportFragmentManager().
        if (getActivity() != null) {
            // popBackStack removes the top entry, which is SENSOR_SETTINGS when the form was
            // opened by showDeviceSettings.
            getActivity().getSupportFragmentManager().popBackStack();

            if (claimedDevice != null && listener != null) {
                listener.onRemoveDevice(claimedDevice.getId());
            }
        }
    }

    @Override
    public void onSave(String name) {
        // With a listener, signals sync start and stop back to back, then renames the recorded
        // claimed device to name. Without a recorded device, only the two sync signals are sent.
        if(listener != null) {
            listener.onStartSync();
            listener.onStopSync();

            if (claimedDevice != null) {
                listener.onRenameDevice(claimedDevice.getId(), name);
            }
        }
    }

    // endregion

    // region OptionsDialogFragment.OptionsListener Implementation

    @Override
    public void onFirstOption() {
        // Finishing setup is left to the listener. With none, the choice does nothing beyond the
        // dialog dismissing itself.
        if(listener != null) {
            listener.onFinish();
        }
    }

    @Override
    public void onSecondOption() {
        // Hands the current connection device, which may be null, to ReplaceHubFragment. That
        // fragment is added by tag with no container and no back-stack entry, and nothing is added
        // once the activity is gone.
        ReplaceHubFragment replaceHubFragment = new ReplaceHubFragment();
        replaceHubFragment.setDevice(connectionDevice);
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().beginTransaction().add(replaceHubFragment, getString(R.string.ReplaceHubFragment)).commit();
        }
    }

    // endregion

    // region Fragment Overrides

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Looks up the devices list fragment by tag. If it is not a DeviceDetailListener, the
        // listener stays null, and a MyAcuRiteActivity host restores from preferences instead.
        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.DevicesFragment));

        if (fragment instanceof DeviceDetailListener) {
            listener = (DevicesFragment) fragment;
        } else if (getActivity() instanceof MyAcuRiteActivity) {
            MyAcuRiteActivity activity = (MyAcuRiteActivity) getActivity();

            activity.restoreFromPreferences();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up once per creation. onCreateView reads from this store, so it expects a
        // fragment to exist under the AccountFragment tag.
        deviceStore = (AccountFragment) requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.AccountFragment));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The store's device replaces any value given through setConnectionDevice.
        connectionDevice = deviceStore.getConnectionDevice();

        CardView view = (CardView) inflater.inflate(R.layout.fragment_connection_device,
                container,
                false);

        syncButton = view.findViewById(R.id.sync_button);
        progressBar = view.findViewById(R.id.mainProgress);

        Drawable wrapper = DrawableCompat.wrap(syncButton.getDrawable());
        DrawableCompat.setTint(wrapper, ContextCompat.getColor(requireContext(), R.color.blue_message_color));

        syncButton.setOnClickListener((this::onSyncClick));

        assetNameText = view.findViewById(R.id.asset_name_text_view);

        modelIcon = view.findViewById(R.id.model_image_view);

        macAddressText = view.findViewById(R.id.mac_address_text_view);

        streetText = view.findViewById(R.id.street_address_text_view);

        cityText = view.findViewById(R.id.city_address_text_view);

        countryText = view.findViewById(R.id.country_address_text_view);

        // Header styling is applied in code: bold sans-serif-light blue text on a gray band. The
        // padding values are raw pixels, because setPadding takes pixels.
        TextView title = view.findViewById(R.id.top_hub_list_header);
        title.setTextColor(ContextCompat.getColor(requireContext(), R.color.blue_message_color));
        title.setPadding(20, 8, 0, 8);
        title.setTypeface(Typeface.create("sans-serif-light", Typeface.BOLD));
        title.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.gray2_color));

        RelativeLayout buttons = view.findViewById(R.id.hub_buttons);
        buttons.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.gray2_color));
        buttons.setPadding(0,0,0, 20);

        TextView bottomTitle = view.findViewById(R.id.devices_list_header);
        bottomTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.blue_message_color));
        bottomTitle.setTypeface(Typeface.create("sans-serif-light", Typeface.BOLD));
        bottomTitle.setPadding(20, 0,0,0);

        ImageView settingsButton = view.findViewById(R.id.settings_cog_button);
        settingsButton.setOnClickListener(v -> onSettingsClick(v));

        availableContainer = view.findViewById(R.id.sensors_list);
        availableContainer.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.light_blue_color));
        noAvailableText = view.findViewById(R.id.available_list_empty_label);
        noAvailableText.setTextColor(ContextCompat.getColor(requireContext(), R.color.blue_message_color));

        claimedContainer = view.findViewById(R.id.new_scan_list);
        claimedContainer.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.light_blue_color));
        noClaimedText = view.findViewById(R.id.claimed_list_empty_label);
        noClaimedText.setTextColor(ContextCompat.getColor(requireContext(), R.color.blue_message_color));

        // Reaches into the activity's toolbar: it turns the back button into a blue close icon
        // that opens the options dialog, and hides the title text.
        Toolbar toolbar = requireActivity().findViewById(R.id.toolbar);
        ImageView backButton = toolbar.findViewById(R.id.back_button);
        backButton.setImageResource(R.drawable.ic_close_black_24dp);

        TextView backText = toolbar.findViewById(R.id.title_text_view);
        backText.setVisibility(View.INVISIBLE);

        Drawable backWrapper = DrawableCompat.wrap(backButton.getDrawable());
        DrawableCompat.setTint(backWrapper, ContextCompat.getColor(requireContext(), R.color.blue_color));

        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(v -> onCompleteClick(v));

        // Each list is shown only when the store has one for this device's id. A null list leaves
        // its container as inflated.
        if(connectionDevice != null) {

            bindDevice();

            if(deviceStore.getAvailableDevices(connectionDevice.id) != null) {
                showAvailableDevices(deviceStore.getAvailableDevices(connectionDevice.id));
            }

            if(deviceStore.getClaimedDevices(connectionDevice.id) != null) {
                showClaimedDevices(deviceStore.getClaimedDevices(connectionDevice.id));
            }
        }

        return view;
    }

    @Override
    public void onResume() {

        super.onResume();

        // The header is rebound from the store on every resume. The two device lists are not
        // refreshed here.
        if(deviceStore != null) {
            connectionDevice = deviceStore.getConnectionDevice();
        }

        bindDevice();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so callbacks made after detaching reach no listener.
        listener = null;
    }

    // endregion

    // region Inner Classes / Interfaces

    /**
     * The listener for events related to the {@link DeviceDetailFragment}
     */
    public interface DeviceDetailListener {

        /**
         * Raised when a device has been connected
         * @param deviceKey The device key
         */
        void onConnectDevice(String deviceKey);

        /**
         * Raised when a device has been renamed
         * @param id The device ID
         * @param name The name to set the device to
         */
        void onRenameDevice(long id, String name);

        /**
         * Raised when a device has been removed
         * @param id The device ID
         */
        void onRemoveDevice(long id);

        /**
         * Starts connection sync
         */
        void onStartSync();

        /**
         * Stops connection sync
         */
        void onStopSync();

        /**
         * Finishes the overall setup
         */
        void onFinish();
    }

    // endregion
}

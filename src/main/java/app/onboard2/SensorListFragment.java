/*
 * Shows a hub's available and connected sensors in two lists and drives the add and edit flow
 * through a SensorListListener that it finds by tag. Tapping an available row asks the listener to
 * claim that device; the listener later calls showNewSensorSettings, which opens a
 * SensorFormFragment and marks an add as pending. The form reports back through onSave or
 * onCancel, which pop back to the ADD_SENSOR entry and ask the listener to rename or unclaim the
 * selected device. Once that succeeds, the listener calls finishPendingAdd, which shows a
 * completion dialog only after a saved new sensor. Both render methods rebuild their container
 * from scratch on every call.
 */
package app.onboard2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.AvailableDevice;
import com.talvivan.myacurite.model.ClaimedDevice;
import com.talvivan.myacurite.onboard.AccountOptionsDialog;
import com.talvivan.myacurite.onboard.HubSetupFragment;
import com.talvivan.myacurite.utils.OnBoardHeaderTextView;

import app.sensor.SensorArgs;
import app.sensor.SensorFormFragment;
import app.sensor.SensorIcons;

import java.util.List;

public class SensorListFragment extends Fragment implements SensorFormFragment.SensorFormListener {
    private SensorListListener listener;
    private LinearLayout availableContainer;
    private TextView emptyAvailableText;
    private LinearLayout claimedContainer;
    private TextView emptyClaimedText;
    private ImageView addButton;
    private ProgressBar progressBar;
    /**
     * The device the open settings form refers to; set both by a new claim and by tapping a
     * connected sensor, and read by onSave and onCancel.
     */
    private ClaimedDevice selectedDevice;
    /**
     * Size of the last list passed to showAvailableDevices; it decides whether the completion
     * dialog offers Close.
     */
    private int availableCount = 0;
    /**
     * True from showNewSensorSettings until onCancel or finishPendingAdd, so only a new sensor
     * that is saved leads to the completion dialog.
     */
    private boolean completePending = false;
    @SuppressLint("HandlerLeak")
    private final Handler completionHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (isAdded() && getActivity() != null) {
                AccountOptionsDialog accountOptionsDialog = new AccountOptionsDialog();
                // Close is offered only when the most recently shown available list had at least
                // one entry.
                accountOptionsDialog.setCloseButtonVisible(availableCount >= 1);
                accountOptionsDialog.show(
                        getActivity().getSupportFragmentManager(), "Complete Fragment");
            }
        }
    };



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        // The listener is the fragment registered under dashboard_tag, not the host context; if
        // that fragment is missing or doesn't implement SensorListListener, attaching throws.
        Fragment fragment = fragmentManager.findFragmentByTag(getString(R.string.dashboard_tag));

        if (fragment instanceof SensorListListener) {
            listener = (SensorListListener) fragment;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement AvailableDevicesListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        final LinearLayout layout =
                (LinearLayout) inflater.inflate(R.layout.fragment_add_sensor, container, false);

        // The listener is cleared with the view, so it is looked up again for each new view.
        final Fragment dashboard = requireActivity().getSupportFragmentManager()
                .findFragmentByTag(getString(R.string.dashboard_tag));
        if (dashboard instanceof SensorListListener) {
            listener = (SensorListListener) dashboard;
        }


        // Available Sensors Header
        final OnBoardHeaderTextView available =
                layout.findViewById(R.id.available_sensors);

        available.setBackgroundColor(
                ContextCompat.getColor(requireContext(), R.color.myAcuRiteThemeColor));


        // Connected Sensors Header
        final OnBoardHeaderTextView connected =
                layout.findViewById(R.id.connected_sensors);

        connected.setBackgroundColor(
                ContextCompat.getColor(requireContext(), R.color.myAcuRiteThemeColor));


        final TextView header = layout.findViewById(R.id.set_up_sensor_text);
        header.setTextSize(14);
        header.setTextColor(ContextCompat.getColor(requireContext(), R.color.slate_slate));
        header.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.fleet_gray));

        addButton = layout.findViewById(R.id.add_sensor_button);
        progressBar = layout.findViewById(R.id.add_sensor_progress);
        // Tapping add starts a reload of available sensors, which swaps the button for the
        // progress bar until the reply arrives.
        addButton.setOnClickListener(this::startOnboarding);

        availableContainer = layout.findViewById(R.id.available_container);
        emptyAvailableText = layout.findViewById(R.id.empty_available_text);

        claimedContainer = layout.findViewById(R.id.claimed_container);
        emptyClaimedText = layout.findViewById(R.id.empty_claimed_text);

        // show available and connected sensors if they are already loaded
        final FragmentManager fragmentManager =
                requireActivity().getSupportFragmentManager();
        final HubSetupFragment session = (HubSetupFragment)fragmentManager.
                findFragmentByTag(getString(R.string.hub_setup_tag));

        // Cached lists are drawn only when non-empty; an empty or missing list leaves the layout's
        // initial content until a reply arrives.
        if (session != null) {
            if (session.getAvailableDevices() != null && !session.getAvailableDevices().isEmpty()) {
                showAvailableDevices(session.getAvailableDevices());
            }

            if (session.getClaimedDevices() != null && !session.getClaimedDevices().isEmpty()) {
                showClaimedDevices(session.getClaimedDevices());
            }
        }

        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cleared so that callbacks reaching this fragment after its view is gone don't use a
        // stale listener; onCreateView fetches it again.
        listener = null;
    }

    @Override
    public void onCancel() {
        // Flag 0 pops every entry above the ADD_SENSOR entry but keeps that entry, so the settings
        // form closes and this list stays showing.
        requireActivity().getSupportFragmentManager()
                .popBackStack("ADD_SENSOR", 0);
        // Cleared before the unclaim request, so the finishPendingAdd that follows a successful
        // unclaim shows no completion dialog.
        completePending = false;

        if (selectedDevice != null && listener != null) {
            // Unclaims whichever device was last stored in selectedDevice, whether it came from a
            // new claim or from tapping a connected sensor.
            listener.unclaimDevice(selectedDevice.getId());
        }
    }

    @Override
    public void onSave(String name) {
        // Both lists are refetched now; the rename below leads to a second reload when its reply
        // arrives.
        listener.loadAvailableDevices();
        listener.loadClaimedDevices();

        requireActivity().getSupportFragmentManager()
                .popBackStack("ADD_SENSOR", 0);

        if (selectedDevice != null) {
            // The rename reply calls finishPendingAdd, which shows the completion dialog only if
            // this was a newly claimed sensor.
            listener.updateDevice(selectedDevice.getId(), name);
        }
    }



    // -----------------------
    //  Onboarding Methods
    // -----------------------
    void showAvailableDevices(List<AvailableDevice> availableDevices) {
        // Stored before the empty check, so an empty list sets the count to 0 and the completion
        // dialog then hides Close.
        availableCount = availableDevices.size();
        availableContainer.removeAllViews();

        if (availableDevices.isEmpty()) {
            availableContainer.addView(emptyAvailableText);
        } else {
            for (final AvailableDevice device : availableDevices) {
                final RelativeLayout layout = (RelativeLayout) getLayoutInflater()
                        .inflate(R.layout.sensor_list_item, availableContainer, false);

                // The long id is cast to int, so values beyond the int range wrap; for example
                // 4294967297 becomes 1.
                layout.setId((int)device.getId());
                final ImageView icon = layout.findViewById(R.id.sensor_item_icon);
                icon.setImageDrawable(
                        SensorIcons.getSensorIcon(requireContext(), device.getProductCode(), R.color.slate_slate));

                final TextView name = layout.findViewById(R.id.sensor_item_name);
                name.setText(device.getDescription());

                final ImageView addIcon = layout.findViewById(R.id.sensor_item_button);
                addIcon.setImageResource(R.drawable.ic_add_black_24dp);
                Drawable unwrappedDrawable = addIcon.getDrawable();
                Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
                DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(
                        requireContext(), R.color.green_green));

                // Each row captures its own device, so a tap claims exactly that device by its
                // key.
                layout.setOnClickListener(view -> claimAvailableDevice(device, view));

                availableContainer.addView(layout);
            }
        }
    }

    void showClaimedDevices(List<ClaimedDevice> claimedDevices) {
        claimedContainer.removeAllViews();

        if (claimedDevices.isEmpty()) {
            claimedContainer.addView(emptyClaimedText);
        } else {
            for (final ClaimedDevice device : claimedDevices) {
                final RelativeLayout layout = (RelativeLayout) getLayoutInflater()
                        .inflate(R.layout.sensor_list_item, claimedContainer, false);

                layout.setId((int)device.getId());
                final ImageView icon = layout.findViewById(R.id.sensor_item_icon);
                icon.setImageDrawable(SensorIcons.getSensorIcon(
                        requireContext(), device.getModel().getProductCode(), R.color.slate_slate));

                final TextView name = layout.findViewById(R.id.sensor_item_name);
                // The asset's name is shown if it is set and non-empty; otherwise the model
                // description is shown.
                if (device.getAsset().getName() != null && !device.getAsset().getName().isEmpty()) {
                    name.setText(device.getAsset().getName());
                } else {
                    name.setText(device.getModel().getDescription());
                }

                layout.setOnClickListener(view -> openSensorSettings(device, view));

                claimedContainer.addView(layout);
            }
        }
    }

    void showNewSensorSettings(ClaimedDevice claimedDevice) {
        // Marks the add as pending so that a later successful rename ends in the completion
        // dialog.
        completePending = true;
        selectedDevice = claimedDevice;

        showSensorSettings(claimedDevice, false);
    }

    void showAddButton() {
        // GONE removes the spinner from the layout, while VISIBLE brings the add button back in
        // place.
        progressBar.setVisibility(View.GONE);
        addButton.setVisibility(View.VISIBLE);
    }

    void finishPendingAdd() {
        if (completePending) {
            // The dialog is posted through the handler instead of being shown directly, so it
            // appears after the current callback returns.
            completionHandler.sendEmptyMessage(0);
        }

        // Reset in both cases, so a second call before another claim shows nothing.
        completePending = false;
    }



    // -----------------------
    //  Utility Methods
    // -----------------------
    private void claimAvailableDevice(AvailableDevice device, View view) {
        listener.claimDevice(device.getDeviceKey());
    }

    private void openSensorSettings(ClaimedDevice clickedDevice, View view) {
        selectedDevice = clickedDevice;

        showSensorSettings(clickedDevice, true);
    }

    private void startOnboarding(View view) {
        // INVISIBLE keeps the button's space in the layout, so the row doesn't shift while the
        // progress bar shows.
        addButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        // AvailableDevicesCallback restores the button on success, error or failure.
        listener.loadAvailableDevices();
    }

    private void showSensorSettings(ClaimedDevice clickedDevice, boolean exists) {
        final SensorFormFragment sensorForm = new SensorFormFragment();
        sensorForm.setListener(this);

        String type = getString(R.string.onboard_sensor_tag);
        // New sensors get the onboarding tag and no back button; existing sensors get the
        // existing-sensor tag and a back button.
        if (exists) {
            type = getString(R.string.existing_sensor_tag);
        }
        sensorForm.setFormContent(SensorArgs.create(requireContext(), clickedDevice), type, true);
        sensorForm.setShowBackButton(exists);

        final FragmentManager fragmentManager =
                requireActivity().getSupportFragmentManager();
        // The form is added on top of this list rather than replacing it; its SENSOR_SETTINGS
        // entry sits above ADD_SENSOR, which is why popping to ADD_SENSOR closes it.
        fragmentManager.beginTransaction()
                .add(R.id.main_content2, sensorForm, getString(R.string.sensor_add_tag))
                .addToBackStack("SENSOR_SETTINGS")
                .commit();
    }



    // -----------------------
    //  Interface Declarations
    // -----------------------
    interface SensorListListener {
        /**
         * OnboardFragment implements these calls, turning each into an asynchronous request whose
         * reply calls back into this fragment by tag.
         */
        void loadClaimedDevices();
        void loadAvailableDevices();
        void unclaimDevice(long id);
        void updateDevice(long id, String name);
        void claimDevice(String key);
    }
}

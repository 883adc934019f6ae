/*
 * Shows the connection devices held by the AccountFragment tagged account_list, with a count, a
 * display-preference summary and buttons that open further fragments. onCreate looks up that host
 * and builds the adapter over its device list, so the host must already be added. The adapter
 * re-reads the host's list on each bind, and refreshDeviceCount re-renders count and rows after
 * the host's data changes. The fragment also listens to the back stack and reloads hubs in another
 * fragment when an account entry is at the bottom. Clicks add DisplayPreferencesFragment,
 * ZalvoVelFragment or DevicesFragment by tag, with no container view and no back-stack entry.
 */
package app.account.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvivan.myacurite.AccountFragment;
import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.MyAcuriteApplication;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.ConnectionDevice;
import com.talvivan.myacurite.utils.NonScrollingLinearLayoutManager;

import java.util.List;

import account.ui.DevicesFragment;
import account.ui.DisplayPreferencesFragment;
import account.ui.ZalvoVelFragment;
import app.ui.ConnectionDeviceAdapter;
import app.settings.DividerDecoration;

/**
 * Presents the account's devices and display preferences.
 */
public class DeviceListFragment extends Fragment implements
        FragmentManager.OnBackStackChangedListener,
        ConnectionDeviceAdapter.DeviceClickListener {

    /**
     * Source of the device list, the selected device and the per-device claimed and available
     * lists; assigned once in onCreate and never cleared.
     */
    private AccountFragment host;
    private ConnectionDeviceAdapter adapter;
    private TextView deviceCountText;
    /**
     * Set from the "update" argument; when true, onCreateView asks the host activity to schedule a
     * widget update each time the view is built.
     */
    private boolean updateMode = false;

    private void onAddDeviceClicked(View view) {
        final DisplayPreferencesFragment displayPreferencesFragment = new DisplayPreferencesFragment();
        requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .add(displayPreferencesFragment, getString(R.string.display_tag))
                .commit();
    }

    /**
     * Clears the host's selected device and marks measurements as not loaded before adding a
     * ZalvoVelFragment under scan_tag.
     */
    private void onScanClicked(View view) {
        this.host.setConnectionDevice(null);
        this.host.setMeasurementsLoaded(false);
        final ZalvoVelFragment scannerFragment = new ZalvoVelFragment();
        requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .add(scannerFragment, getString(R.string.scan_tag))
                .commit();
    }

    /**
     * Passes the mode through the arguments Bundle, which Android keeps across fragment
     * re-creation; onCreate reads it back under the "update" key.
     */
    public static DeviceListFragment newInstance(boolean updateMode) {
        DeviceListFragment fragment = new DeviceListFragment();
        final Bundle arguments = new Bundle();
        arguments.putBoolean("update", updateMode);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onBackStackChanged() {
        final FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        // Reloads hubs only when the bottom back-stack entry is named account, ignoring case, and
        // this fragment is added. Does nothing when the back stack is empty or that entry has no name.
        if (fragmentManager.getBackStackEntryCount() > 0
                && getString(R.string.account).equalsIgnoreCase(fragmentManager.getBackStackEntryAt(0).getName())
                && isAdded()) {
            final Fragment fragment = fragmentManager.findFragmentByTag(getString(R.string.device_list));
            // The fragment under device_list is matched against the DeviceListFragment type in
            // account.ui, not this class, and instanceof also rejects a missing fragment.
            if (fragment instanceof account.ui.DeviceListFragment) {
                ((account.ui.DeviceListFragment) fragment).loadHubs();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered here and again in onCreateView, and removed in onDestroyView.
        requireActivity().getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment tagged account_list must be an AccountFragment that is already present,
        // because the next lines call it at once.
        this.host = (AccountFragment) requireActivity().getSupportFragmentManager()
                .findFragmentByTag(getString(R.string.account_list));
        // The adapter receives the list as returned now, while onBindViewHolder fetches the host's
        // list again on every bind.
        adapter = new DeviceAdapter(this.host.getConnectionDevices(), this);
        Tracker t = ((MyAcuriteApplication) requireActivity().getApplication()).getTracker();
        t.setScreenName(getString(R.string.device_list_screen_name));
        t.send(new HitBuilders.ScreenViewBuilder().build());
        // Missing arguments or a missing key leave updateMode false, as for a fragment made with
        // the no-argument constructor instead of newInstance.
        if (getArguments() != null) {
            if (getArguments().containsKey("update")) {
                if (getArguments().getBoolean("update")) {
                    this.updateMode = true;
                }
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        if (updateMode) {
            if (getActivity() != null) {
                if (getActivity() instanceof MyAcuRiteActivity) {
                    ((MyAcuRiteActivity) getActivity()).scheduleWidgetUpdate();
                }
            }
        }
        // Removing before adding leaves exactly one registration, whether onAttach already added
        // it or the view is being rebuilt after onDestroyView removed it. onBackStackChanged
        // therefore runs once per change.
        requireActivity().getSupportFragmentManager().removeOnBackStackChangedListener(this);
        requireActivity().getSupportFragmentManager().addOnBackStackChangedListener(this);
        final NestedScrollView deviceListScreen = (NestedScrollView) inflater
                .inflate(R.layout.profile_devices_screen, container, false);
        final Button scanButton = deviceListScreen.findViewById(R.id.scan_button);
        final TextView titleText = deviceListScreen.findViewById(R.id.title_text);
        final TextView unitOption = deviceListScreen.findViewById(R.id.unit_option_text);
        this.deviceCountText = deviceListScreen.findViewById(R.id.device_count);
        // The toolbar belongs to the activity layout, so it is found through requireActivity
        // rather than through the inflated screen.
        Toolbar toolbar = requireActivity().findViewById(R.id.toolbar);
        ImageView logo = toolbar.findViewById(R.id.toolbar_logo);
        logo.setVisibility(View.INVISIBLE);
        final TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setVisibility(View.INVISIBLE);
        final RelativeLayout addDeviceOption = deviceListScreen.findViewById(R.id.add_device_option);
        addDeviceOption.setOnClickListener(DeviceListFragment.this::onAddDeviceClicked);
        RecyclerView deviceList = deviceListScreen.findViewById(R.id.device_list);
        // The list sits inside the NestedScrollView root, and nested scrolling is turned off so
        // that the outer view scrolls the whole screen.
        RecyclerView.LayoutManager layoutManager = new NonScrollingLinearLayoutManager(getContext());
        layoutManager.setAutoMeasureEnabled(false);
        deviceList.setLayoutManager(layoutManager);
        deviceList.setHasFixedSize(false);
        deviceList.setNestedScrollingEnabled(false);
        deviceList.setAdapter(this.adapter);
        deviceList.addItemDecoration(new DividerDecoration(getActivity()));
        scanButton.setOnClickListener(DeviceListFragment.this::onScanClicked);
        // Reads the same settings file and keys that DisplaySettingsFragment writes. Both flags
        // default to false, which shows the Fahrenheit title and the turn-off label.
        SharedPreferences settings = requireActivity().getSharedPreferences(getString(R.string.settings), Context.MODE_PRIVATE);
        boolean showAlertNotificationsPreference = settings.getBoolean(getString(R.string.alert_notifications), false);
        boolean celciusPreferred = settings.getBoolean(getString(R.string.celcius), false);
        if (celciusPreferred) {
            titleText.setText(getString(R.string.celcius_title));
        } else {
            titleText.setText(getString(R.string.fahrenheit_title));
        }
        if (showAlertNotificationsPreference) {
            unitOption.setText(R.string.turn_on_label);
        } else {
            unitOption.setText(R.string.turn_off_label);
        }
        return deviceListScreen;
    }

    @Override
    public void onDestroyView() {
        // The null checks let this run even when the fragment has already lost its activity.
        if (getActivity() != null) {
            if (getActivity().getSupportFragmentManager() != null) {
                getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(this);
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onDeviceSelected(ConnectionDevice device) {
        host.setConnectionDevice(device);
        requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .add(new DevicesFragment(), getString(R.string.devices_tag))
                .commit();
    }

    /**
     * Leaves the text alone until onCreateView has set deviceCountText; with three host devices,
     * for example, the text becomes the devices string followed by " (3)". The adapter is
     * refreshed whenever it exists.
     */
    public void refreshDeviceCount() {
        if (this.deviceCountText != null) {
            if (this.host != null) {
                if (this.host.getConnectionDevices() != null) {
                    this.deviceCountText.setText(getString(R.string.devices) + " (" + this.host.getConnectionDevices().size() + ")");
                }
            }
        }
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adapter that adds a subtitle counting the claimed and available devices the host reports for
     * the device at each position.
     */
    private class DeviceAdapter extends ConnectionDeviceAdapter {

        DeviceAdapter(List<ConnectionDevice> devices, DeviceClickListener listener) {
            super(DeviceListFragment.this.getContext(), devices, listener);
        }

        @Override
        public void onBindViewHolder(DeviceViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            final List<ConnectionDevice> deviceList = DeviceListFragment.this.host.getConnectionDevices();
            // For a device with 2 claimed and 5 available entries, the label is the prefix, " 2 ",
            // the claimed subtitle, " 5". A null list or an out-of-range position contributes "0"
            // instead.
            String label = getString(R.string.subtitle_prefix) + " ";
            if (position >= 0 && position < deviceList.size()) {
                if (!deviceList.isEmpty()) {
                    if (DeviceListFragment.this.host.getClaimedDevices(deviceList.get(position).id) != null) {
                        label += DeviceListFragment.this.host.getClaimedDevices(deviceList.get(position).id).size();
                    } else {
                        label += "0";
                    }
                }
            } else {
                label += "0";
            }
            label += " " + getString(R.string.claimed_subtitle) + " ";
            if (position >= 0 && position < deviceList.size()
                    && DeviceListFragment.this.host.getAvailableDevices(deviceList.get(position).id) != null) {
                label += DeviceListFragment.this.host.getAvailableDevices(deviceList.get(position).id).size();
            } else {
                label += "0";
            }
            holder.subtitleView.setText(label);
        }
    }

}

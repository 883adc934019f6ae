/*
 * Shows a card with four lists: followed hubs, followers of the user's hubs, connection devices
 * with share switches, and weather shares. Each list is a RecyclerView that reads a list field of
 * this fragment. The setters or the host callbacks replace those fields. User actions go out
 * through SharingCallbacks, which onAttach looks up as the fragment tagged as main. Device
 * switches call setDeviceShared, row taps open a hub or share, and the add buttons forward their
 * clicks. Swiping a hub or share removes it from the local list at once, and the host is only told
 * when the undo snackbar closes without UNDO, or in onDetach while it still shows.
 */
package app.hubs;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.talvivan.myacurite.AccountFragment;
import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.MyAcuriteApplication;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.ConnectionDevice;
import com.talvivan.myacurite.model.FollowedHub;
import com.talvivan.myacurite.model.HubFollower;
import com.talvivan.myacurite.model.WeatherUndergroundShare;
import com.talvivan.myacurite.utils.NonScrollingLinearLayoutManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.settings.DividerDecoration;
import app.ui.DateFormats;
import app.ui.SwipeCallback;

/**
 * The shares adapter reports swipes and taps back through the WeatherShareListener methods. The
 * other three adapters are inner classes that read this fragment's list fields directly, so
 * replacing a field and notifying redraws them.
 */
public class SharingFragment extends Fragment implements WeatherShareAdapter.WeatherShareListener {

    private RecyclerView              hubsList;
    private FollowedHubAdapter        hubsAdapter;

    private RecyclerView              followersList;
    private TextView                  followersEmptyView;
    private HubFollowerAdapter        followersAdapter;

    private RecyclerView              devicesList;
    private DeviceAdapter             devicesAdapter;
    private TextView                  devicesEmptyView;

    private RecyclerView              sharesList;
    private WeatherShareAdapter       sharesAdapter;

    private CardView                  card;

    /**
     * The most recent share removal waiting on its undo snackbar. onDetach uses it to commit a
     * removal whose snackbar is still up. A second swipe overwrites it, so only the latest removal
     * is held here.
     */
    private Snackbar                  undoShareSnackbar;
    private WeatherUndergroundShare   removedShare;

    /**
     * Same role as the share pair above, for the most recent hub removal.
     */
    private Snackbar                  undoHubSnackbar;
    private FollowedHub               removedHub;

    private TextView                  hubsEmptyView;

    /**
     * These start empty so that adapters built before any data arrives report zero rows.
     * connectionDevices is filled in onCreate instead.
     */
    private List<FollowedHub>         followedHubs                  = new ArrayList<>();
    private List<HubFollower>         hubFollowers                  = new ArrayList<>();
    private List<ConnectionDevice>    connectionDevices;
    private List<WeatherUndergroundShare> weatherShares             = new ArrayList<>();

    /**
     * Set in onAttach only when the tagged main fragment implements the interface, and cleared in
     * onDetach. The click handlers and row taps call it assuming it is set, while the snackbar and
     * onDetach paths check it for null.
     */
    private SharingCallbacks          callbacks;

    /**
     * Host-side operations. The three get methods supply the list fields in onCreateView, and the
     * rest carry out what the user chooses in this card.
     */
    interface SharingCallbacks {
        List<FollowedHub> getFollowedHubs();
        void              unfollowHub(FollowedHub hub);
        void              onFollowedHubSelected(FollowedHub hub);
        void              onAddHubClicked();
        void              onAddDeviceClicked();
        void              onWeatherShareSelected(WeatherUndergroundShare share);
        void              setDeviceShared(long deviceId, boolean shouldShare);
        List<HubFollower> getHubFollowers();
        List<WeatherUndergroundShare> getWeatherShares();
        void              removeWeatherShare(WeatherUndergroundShare share, boolean delete);
    }

    public SharingFragment() {
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // callbacks is null on the first attach and again after each onDetach, so this lookup runs
        // on every attach. If the tagged fragment is not a SharingCallbacks, the activity is asked
        // to restore its state from preferences instead, and callbacks stays null.
        if (callbacks == null) {
            Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.tag_main_fragment));
            if (fragment instanceof SharingCallbacks) {
                callbacks = (SharingCallbacks) fragment;
            }
            else if (getActivity() instanceof MyAcuRiteActivity) {
                ((MyAcuRiteActivity) getActivity()).restoreFromPreferences();
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Takes the device list from the fragment tagged as account; the cast requires that tag to
        // name an AccountFragment. A null list becomes empty so the device adapter can count its
        // rows.
        Fragment accountFragment = requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.tag_account_fragment));
        connectionDevices = ((AccountFragment) accountFragment).getConnectionDevices();
        if (connectionDevices == null) {
            connectionDevices = new ArrayList<>();
        }

        // Sends one analytics screen view each time the fragment is created, not each time its
        // view is rebuilt.
        Tracker tracker = ((MyAcuriteApplication) requireActivity().getApplication()).getTracker();
        tracker.setScreenName(getString(R.string.title_hubs_fragment));
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle onSaveInstanceState) {
        // When callbacks are available, every new view takes fresh lists from them, replacing
        // whatever the setters stored earlier.
        if (callbacks != null) {
            this.followedHubs = callbacks.getFollowedHubs();
            this.hubFollowers = callbacks.getHubFollowers();
            this.weatherShares = callbacks.getWeatherShares();
        }

        // Hides the scan action in the activity's shared toolbar while this card is shown.
        Toolbar mainToolbar = requireActivity().findViewById(R.id.toolbar);
        ImageView scanView = mainToolbar.findViewById(R.id.action_scan);
        scanView.setVisibility(View.INVISIBLE);

        this.sharesAdapter = new WeatherShareAdapter(weatherShares, this);
        this.hubsAdapter = new FollowedHubAdapter();
        this.followersAdapter = new HubFollowerAdapter();

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        card = (CardView) inflater.inflate(R.layout.fragment_hub_entry, container, false);
        Toolbar toolbar = card.findViewById(R.id.layout_toolbar);
        ViewCompat.setElevation(toolbar, 4.0F);

        devicesEmptyView = card.findViewById(R.id.devices_empty_view);
        devicesEmptyView.setText(getString(R.string.no) + " " + getString(R.string.messages));
        devicesAdapter = new DeviceAdapter();
        devicesList = card.findViewById(R.id.devices_list);
        // Each of the four lists gets its own non-scrolling manager with auto-measure off and
        // nested scrolling off. This lets the lists sit inside the card and leave scrolling to the
        // enclosing container. A layout manager cannot be shared between RecyclerViews, so one is
        // made per list.
        RecyclerView.LayoutManager layoutManager = new NonScrollingLinearLayoutManager(getContext());
        layoutManager.setAutoMeasureEnabled(false);
        devicesList.setLayoutManager(layoutManager);
        devicesList.setHasFixedSize(false);
        devicesList.setNestedScrollingEnabled(false);
        devicesList.setAdapter(devicesAdapter);
        devicesList.addItemDecoration(new DividerDecoration(getActivity()));
        // A setter can store null, so both null and empty show the empty-state text instead of the
        // list.
        if (connectionDevices == null || connectionDevices.isEmpty()) {
            devicesEmptyView.setVisibility(View.VISIBLE);
            devicesList.setVisibility(View.GONE);
        }
        else {
            devicesEmptyView.setVisibility(View.GONE);
            devicesList.setVisibility(View.VISIBLE);
        }

        Button addHubButton = card.findViewById(R.id.add_hub_button);
        addHubButton.setOnClickListener(this::onAddHubPressed);

        RelativeLayout addDeviceButton = card.findViewById(R.id.add_device_button);
        addDeviceButton.setOnClickListener(this::onAddDevicePressed);

        hubsList = card.findViewById(R.id.hubs_list);
        RecyclerView.LayoutManager hubsLayoutManager = new NonScrollingLinearLayoutManager(getContext());
        hubsLayoutManager.setAutoMeasureEnabled(false);
        hubsList.setLayoutManager(hubsLayoutManager);
        hubsList.setHasFixedSize(false);
        hubsList.setNestedScrollingEnabled(false);
        hubsList.setAdapter(hubsAdapter);
        hubsList.addItemDecoration(new DividerDecoration(getActivity()));

        hubsEmptyView = card.findViewById(R.id.hubs_empty_view);
        hubsEmptyView.setText(getString(R.string.no) + " " + getString(R.string.followed_hubs));

        // Shows the empty-state text when there are no followed hubs, and the list otherwise; the
        // setter and swipe paths below keep this same rule.
        if (followedHubs == null || followedHubs.isEmpty()) {
            hubsEmptyView.setVisibility(View.VISIBLE);
            hubsList.setVisibility(View.GONE);
        }
        else {
            hubsEmptyView.setVisibility(View.GONE);
            hubsList.setVisibility(View.VISIBLE);
        }

        followersList = card.findViewById(R.id.followers_list);
        RecyclerView.LayoutManager followersLayoutManager = new NonScrollingLinearLayoutManager(getContext());
        followersLayoutManager.setAutoMeasureEnabled(false);
        followersList.setLayoutManager(followersLayoutManager);
        followersList.setHasFixedSize(false);
        followersList.setNestedScrollingEnabled(false);
        followersList.setAdapter(followersAdapter);
        followersList.addItemDecoration(new DividerDecoration(getActivity()));

        followersEmptyView = card.findViewById(R.id.followers_empty_view);
        followersEmptyView.setText(getString(R.string.no) + " " + getString(R.string.acu_local_followers));

        if (hubFollowers == null || hubFollowers.isEmpty()) {
            followersEmptyView.setVisibility(View.VISIBLE);
            followersList.setVisibility(View.GONE);
        }
        else {
            followersEmptyView.setVisibility(View.GONE);
            followersList.setVisibility(View.VISIBLE);
        }

        // A swipe on a hub row reaches FollowedHubAdapter.onItemSwiped through SwipeCallback. That
        // method removes the row and starts the undo snackbar.
        SwipeCallback hubsSwipeCallback = new SwipeCallback(hubsAdapter);
        new ItemTouchHelper(hubsSwipeCallback).attachToRecyclerView(hubsList);

        sharesList = card.findViewById(R.id.shares_list);
        RecyclerView.LayoutManager sharesLayoutManager = new NonScrollingLinearLayoutManager(getContext());
        sharesLayoutManager.setAutoMeasureEnabled(false);
        sharesList.setLayoutManager(sharesLayoutManager);
        sharesList.setHasFixedSize(false);
        sharesList.setNestedScrollingEnabled(false);
        sharesList.setAdapter(sharesAdapter);
        sharesList.addItemDecoration(new DividerDecoration(getActivity()));
        // The shares list has no empty-state text and is simply hidden. weatherShares is
        // dereferenced here without a null check, so the host's getWeatherShares result must be a
        // list.
        if (weatherShares.isEmpty()) {
            sharesList.setVisibility(View.GONE);
        }

        // A swipe on a share row reaches WeatherShareAdapter.onItemSwiped, which reports back
        // through onShareDismissed before removing the row.
        SwipeCallback sharesSwipeCallback = new SwipeCallback(sharesAdapter);
        ItemTouchHelper helper = new ItemTouchHelper(sharesSwipeCallback);
        helper.attachToRecyclerView(sharesList);

        return card;
    }


    @Override
    public void onDetach() {
        // A removal whose snackbar is still showing is committed here. callbacks is cleared below,
        // so the snackbar's own dismissal callback, which runs later, would find it null and skip
        // the host call.
        if (undoHubSnackbar != null && undoHubSnackbar.isShownOrQueued()) {
            undoHubSnackbar.dismiss();
            if (callbacks != null) {
                callbacks.unfollowHub(removedHub);
            }
        }
        if (undoShareSnackbar != null && undoShareSnackbar.isShownOrQueued()) {
            undoShareSnackbar.dismiss();
            if (callbacks != null) {
                // Passes the same false flag that the share snackbar's dismissal path passes.
                callbacks.removeWeatherShare(removedShare, false);
            }
        }
        super.onDetach();
        callbacks = null;
    }


    /**
     * Forwarded from the add-hub button. The call is not guarded, so the host must be attached.
     */
    private void onAddHubPressed(View view) {
        callbacks.onAddHubClicked();
    }


    private void onAddDevicePressed(View view) {
        callbacks.onAddDeviceClicked();
    }


    /**
     * Stores the caller's list itself, not a copy, so later swipes and undos change that same
     * list. It can be called before the view exists: each view is checked for null, and
     * onCreateView later sets visibility from the stored list.
     */
    void setFollowedHubs(List<FollowedHub> hubs) {
        followedHubs = hubs;
        if (hubsAdapter != null) {
            hubsAdapter.notifyDataSetChanged();
        }

        if (hubs == null || hubs.isEmpty()) {
            if (hubsEmptyView != null) hubsEmptyView.setVisibility(View.VISIBLE);
            if (hubsList != null)      hubsList.setVisibility(View.GONE);
        }
        else {
            if (hubsEmptyView != null) hubsEmptyView.setVisibility(View.GONE);
            if (hubsList != null)      hubsList.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Same pattern as setFollowedHubs, except visibility changes only when both the text and the
     * list views exist.
     */
    void setHubFollowers(List<HubFollower> followers) {
        this.hubFollowers = followers;
        if (followersAdapter != null) {
            followersAdapter.notifyDataSetChanged();
        }

        if (followersEmptyView != null && followersList != null) {
            if (followers == null || followers.isEmpty()) {
                followersEmptyView.setVisibility(View.VISIBLE);
                if (followersList != null)      {
                    followersList.setVisibility(View.GONE);
                }
            }
            else {
                followersEmptyView.setVisibility(View.GONE);
                if (followersList != null)      {
                    followersList.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * Same pattern as setHubFollowers, for the device switches, which DeviceAdapter reads from
     * connectionDevices.
     */
    void setConnectionDevices(List<ConnectionDevice> devices) {
        this.connectionDevices = devices;
        if (devicesAdapter != null) {
            devicesAdapter.notifyDataSetChanged();
        }

        if (devicesEmptyView != null && devicesList != null) {
            if (devices == null || devices.isEmpty()) {
                devicesEmptyView.setVisibility(View.VISIBLE);
                if (devicesList != null)      {
                    devicesList.setVisibility(View.GONE);
                }
            }
            else {
                devicesEmptyView.setVisibility(View.GONE);
                if (devicesList != null)      {
                    devicesList.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * The shares adapter keeps its own list reference, unlike the inner adapters, so it must be
     * handed the new list through setShares. That call already notifies, so the following notify
     * repeats the redraw.
     */
    void setWeatherShares(List<WeatherUndergroundShare> shares) {
        this.weatherShares = shares;
        if (sharesAdapter != null) {
            sharesAdapter.setShares(shares);
            sharesAdapter.notifyDataSetChanged();
        }

        if (sharesList != null) {
            if (weatherShares.isEmpty()) {
                sharesList.setVisibility(View.GONE);
            }
            else {
                sharesList.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Records the hub, shows an undo snackbar naming it, and defers unfollowHub until the snackbar
     * is dismissed for any reason other than its action. For example, if the hub at position 2 is
     * swiped and UNDO is tapped, it returns to position 2 and no unfollow is sent. If the snackbar
     * times out instead, unfollowHub is called with that hub.
     */
    private void showHubRemoved(final FollowedHub hub, final int position) {
        removedHub = hub;
        undoHubSnackbar = Snackbar.make(card, getString(R.string.removed_hub) + " " + hub.getNickname(), Snackbar.LENGTH_SHORT);
        undoHubSnackbar.setAction("UNDO", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restoreHub(position, hub, view);
            }
        });

        undoHubSnackbar.addCallback(new Snackbar.Callback() {

            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                // DISMISS_EVENT_ACTION means UNDO was tapped. A timeout, a swipe-away, a manual
                // dismiss or a newer snackbar replacing this one all commit the removal. The
                // callback then unregisters itself.
                if (event != Snackbar.Callback.DISMISS_EVENT_ACTION && callbacks != null) {
                    callbacks.unfollowHub(hub);
                    undoHubSnackbar.removeCallback(this);
                }
            }

            @Override
            public void onShown(Snackbar transientBottomBar) {

            }

        });

        undoHubSnackbar.show();
    }


    /**
     * Same undo flow as showHubRemoved, applied to a share. The message names the station id and
     * device name, and committing calls removeWeatherShare with false.
     */
    private void showShareRemoved(final WeatherUndergroundShare share, final int position) {
        removedShare = share;
        undoShareSnackbar = Snackbar.make(card, getString(R.string.removed_share) + " " + share.getStationId() + " - " + share.getDeviceName(), Snackbar.LENGTH_SHORT);
        undoShareSnackbar.setAction("UNDO", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restoreShare(position, share, view);
            }
        });

        undoShareSnackbar.addCallback(new Snackbar.Callback() {

            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                if (event != Snackbar.Callback.DISMISS_EVENT_ACTION && callbacks != null) {
                    callbacks.removeWeatherShare(share, false);
                    undoShareSnackbar.removeCallback(this);
                }
            }

            @Override
            public void onShown(Snackbar transientBottomBar) {

            }

        });

        undoShareSnackbar.show();
    }


    /**
     * Reinserts the hub at the position it was swiped from and animates in just that row.
     */
    private void restoreHub(int position, FollowedHub hub, View view) {
        followedHubs.add(position, hub);
        hubsAdapter.notifyItemInserted(position);
        // The swipe of the last hub hid the list; the restored row shows it again.
        hubsEmptyView.setVisibility(View.GONE);
        hubsList.setVisibility(View.VISIBLE);
    }


    /**
     * weatherShares and the shares adapter hold the same list object, so one add updates both
     * before the insert is animated.
     */
    private void restoreShare(int position, WeatherUndergroundShare share, View view) {
        weatherShares.add(position, share);
        sharesAdapter.notifyItemInserted(position);
    }


    /**
     * Called by the shares adapter before it removes the row, so both the share and its position
     * still refer to the list as it was.
     */
    @Override
    public void onShareDismissed(WeatherUndergroundShare share, final int position) {
        showShareRemoved(share, position);
    }


    @Override
    public void onShareOpened(WeatherUndergroundShare share) {
        callbacks.onWeatherShareSelected(share);
    }


    /**
     * Reads followedHubs directly, so it always shows whatever list that field currently holds.
     */
    private class FollowedHubAdapter extends RecyclerView.Adapter<FollowedHubAdapter.FollowedHubViewHolder> implements SwipeCallback.SwipeListener {

        @Override
        public FollowedHubAdapter.FollowedHubViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.followed_hub_row, parent, false);
            return new FollowedHubViewHolder(view);
        }


        /**
         * Builds the location text as city plus a comma and space, then state plus a space, then
         * zip, skipping each part that is null or empty. For example, city Boise, no state and zip
         * 83702 give "Boise, 83702".
         */
        @Override
        public void onBindViewHolder(FollowedHubViewHolder holder, int position) {
            if (followedHubs.get(position) != null) {
                if (followedHubs.get(position).getNickname() != null) {
                    holder.nicknameView.setText(followedHubs.get(position).getNickname());
                }
                if (followedHubs.get(position).getMacAddress() != null) {
                    holder.macView.setText(followedHubs.get(position).getMacAddress());
                }
                String cityState = "";
                if (followedHubs.get(position).getCity() != null && !followedHubs.get(position).getCity().isEmpty()) {
                    cityState = followedHubs.get(position).getCity() + ", ";
                }
                if (followedHubs.get(position).getState() != null && !followedHubs.get(position).getState().isEmpty()) {
                    cityState += followedHubs.get(position).getState() + " ";
                }
                if (followedHubs.get(position).getZip() != null && !followedHubs.get(position).getZip().isEmpty()) {
                    cityState += followedHubs.get(position).getZip();
                }
                holder.cityView.setText(cityState);
                if (followedHubs.get(position).getLastReading() != null) {
                    // The last reading is parsed and formatted in the hub's own timezone, so the
                    // shown time is local to the hub.
                    Calendar cal = DateFormats.parseIsoDateTime(followedHubs.get(position).getTimezone(), followedHubs.get(position).getLastReading());
                    holder.lastReadingView.setText(DateFormats.formatDateTimeParts(getContext(), cal.getTime(), true, true, true, followedHubs.get(position).getTimezone()));
                }
            }
        }


        /**
         * The order of steps matters. showHubRemoved reads the hub before it leaves the list, and
         * notifyItemRemoved comes after the list shrinks so the item count the adapter reports
         * matches the animation.
         */
        @Override
        public void onItemSwiped(int position) {
            showHubRemoved(followedHubs.get(position), position);
            followedHubs.remove(position);
            if (followedHubs == null || followedHubs.isEmpty()) {
                hubsEmptyView.setVisibility(View.VISIBLE);
                hubsList.setVisibility(View.GONE);
            }
            else {
                hubsEmptyView.setVisibility(View.GONE);
                hubsList.setVisibility(View.VISIBLE);
            }
            notifyItemRemoved(position);
        }


        @Override
        public int getItemCount() {
            return followedHubs.size();
        }


        class FollowedHubViewHolder extends RecyclerView.ViewHolder {
            private final TextView nicknameView;
            private final TextView cityView;
            private final TextView macView;
            private final TextView lastReadingView;

            FollowedHubViewHolder(View itemView) {
                super(itemView);

                nicknameView = itemView.findViewById(R.id.hub_nick_view);
                cityView = itemView.findViewById(R.id.hub_city_view);
                macView = itemView.findViewById(R.id.hub_mac_view);
                lastReadingView = itemView.findViewById(R.id.hub_last_reading_view);

                itemView.setOnClickListener(this::onRowClick);
            }

            /**
             * Ignores taps while the row has no adapter position, such as during its removal
             * animation.
             */
            private void onRowClick(View view) {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                callbacks.onFollowedHubSelected(followedHubs.get(getAdapterPosition()));
            }
        }

    }


    /**
     * Shows followers of the user's hubs, read from hubFollowers. It has no swipe or tap handling.
     */
    private class HubFollowerAdapter extends RecyclerView.Adapter<HubFollowerAdapter.HubFollowerViewHolder> {

        @Override
        public HubFollowerAdapter.HubFollowerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.follower_row, parent, false);
            return new HubFollowerViewHolder(view);
        }


        @Override
        public void onBindViewHolder(HubFollowerViewHolder holder, int position) {
            if (hubFollowers.get(position) != null) {
                if (hubFollowers.get(position).getHubName() != null) {
                    holder.hubNameView.setText(hubFollowers.get(position).getHubName());
                }
                if (hubFollowers.get(position).getMacAddress() != null) {
                    holder.macView.setText(hubFollowers.get(position).getMacAddress());
                }
                if (hubFollowers.get(position).getFollowerAddress() != null) {
                    holder.followerAddressView.setText(hubFollowers.get(position).getFollowerAddress());
                }
                if (hubFollowers.get(position).getFollowingSince() != null) {
                    // The following-since time is parsed and shown in UTC, as a date with slash
                    // separators.
                    Calendar cal = DateFormats.parseIsoDateTime("Etc/UTC", hubFollowers.get(position).getFollowingSince());
                    holder.followingSinceView.setText(DateFormats.formatDateWithSeparator(getContext(), cal.getTime(), "Etc/UTC", "/"));
                }
                if (hubFollowers.get(position).getFollowerName() != null) {
                    holder.followerNameView.setText(hubFollowers.get(position).getFollowerName());
                }
            }
        }


        @Override
        public int getItemCount() {
            return hubFollowers.size();
        }


        class HubFollowerViewHolder extends RecyclerView.ViewHolder {
            private final TextView hubNameView;
            private final TextView followerAddressView;
            private final TextView macView;
            private final TextView followingSinceView;
            private final TextView followerNameView;

            HubFollowerViewHolder(View itemView) {
                super(itemView);

                hubNameView = itemView.findViewById(R.id.hub_name_view);
                followerAddressView = itemView.findViewById(R.id.follower_addr_view);
                macView = itemView.findViewById(R.id.hub_mac_view);
                followingSinceView = itemView.findViewById(R.id.follower_since_view);
                followerNameView = itemView.findViewById(R.id.follower_name_view);
            }
        }

    }


    /**
     * One row per connection device: a switch labelled with the device's asset name, checked when
     * the device is shared.
     */
    private class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder> {

        @Override
        public DeviceAdapter.DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_card, parent, false);
            return new DeviceViewHolder(view);
        }


        @Override
        public void onBindViewHolder(DeviceViewHolder holder, int position) {
            holder.shareSwitch.setText(connectionDevices.get(position).asset.name);
            // setChecked on a bound row fires onSwitchChanged. The comparison there keeps this
            // from calling setDeviceShared, because the new state equals isShared.
            holder.shareSwitch.setChecked(connectionDevices.get(position).isShared);
        }


        @Override
        public int getItemCount() {
            return connectionDevices.size();
        }


        class DeviceViewHolder extends RecyclerView.ViewHolder {
            private final Switch shareSwitch;

            DeviceViewHolder(View itemView) {
                super(itemView);

                shareSwitch = itemView.findViewById(R.id.share_switch);
                shareSwitch.setOnCheckedChangeListener(this::onSwitchChanged);
            }

            private void onSwitchChanged(CompoundButton view, boolean isChecked) {
                // Only a change away from the stored isShared reaches the host. isShared itself is
                // not changed here.
                if (isChecked != connectionDevices.get(getAdapterPosition()).isShared) {
                    callbacks.setDeviceShared(connectionDevices.get(getAdapterPosition()).id, isChecked);
                }
            }
        }

    }

}

package app.hubs;

import D4.E_2;
import D4.b_2;
import D4.d_2;

import app.styleables.HostCallbacks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.AccountFragment;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.http.rest.ErrorHandler;
import com.talvivan.myacurite.http.rest.RetrofitFactory;
import com.talvivan.myacurite.http.rest.ShareAPI;
import com.talvivan.myacurite.http.rest.ZalvoVelAPI;
import com.talvivan.myacurite.http.share.FollowHubRequest;
import com.talvivan.myacurite.http.share.ShareToWeatherUndergroundRequest;
import com.talvivan.myacurite.model.ClaimedDevice;
import com.talvivan.myacurite.model.ConnectionDevice;
import com.talvivan.myacurite.model.FollowedHub;
import com.talvivan.myacurite.model.HubFollower;
import com.talvivan.myacurite.model.HubRequest;
import com.talvivan.myacurite.model.WeatherUndergroundShare;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Hosts the sharing screens. It loads followed hubs, hub followers, Weather Underground shares and
 * the account's hubs, and it is the callback target for SharingFragment, HubEditFragment and
 * WeatherShareFragment. Results go both to local lists and to the SharingFragment found by the
 * share tag.
 */
public class WeatherSharesFragment extends Fragment implements SharingFragment.SharingCallbacks, HubEditFragment.HubEditCallback,
        WeatherShareFragment.ShareCallback {

    private HostCallbacks listener;



    private ZalvoVelAPI zalvoVelApi;
    private ShareAPI shareApi;

    private ClaimedDevicesCallback claimedDevicesCallback;
    private ConnectionDevicesCallback connectionDevicesCallback;
    private FollowedHubsCallback followedHubsCallback;
    private WeatherSharesCallback weatherSharesCallback;

    /**
     * The queue stays null until a non-empty hub list arrives. claimedDevicesCallback is only
     * handed to requests started after the queue is filled, so it never sees null.
     */
    private Queue<ConnectionDevice> pendingDevices;

    private List<FollowedHub> followedHubs = new ArrayList<>();
    private List<HubFollower> hubFollowers = new ArrayList<>();
    private List<WeatherUndergroundShare> weatherShares = new ArrayList<>();

    private int followAction = -1;

    private String hubName = "";
    private String hubSerial = "";
    private String hubKey = "";

    /**
     * This is the hub whose claimed devices were last requested. It is set right before each
     * listUserDevices call and read when that response is stored, so the requests must stay one
     * after another.
     */
    private long selectedDeviceId = 0;


    // begin SharingFragment.SharingCallbacks Interface overrides

    @Override
    public List<FollowedHub> getFollowedHubs() {
        // Returns the live field, not a copy. Each refresh replaces it with a new list.
        return followedHubs;
    }

    @Override
    public void onAddHub() {

        HubEditFragment hubEditFragment = new HubEditFragment();

        this.S3().h0().n()
                .p(R.id.content, hubEditFragment, v2(R.string.hub_edit_tag))
                .g("FOLLOW_HUB")
                .h();
    }

    @Override
    public void onAddDevice() {

        WeatherShareFragment weatherShareFragment = new WeatherShareFragment();

        this.S3().h0().n()
                .p(R.id.content, weatherShareFragment, v2(R.string.weather_share_tag))
                .g("SETUP_WU")
                .h();
    }

    @Override
    public void openShare(WeatherUndergroundShare share) {

        // Uses the same tag and back-stack name as onAddDevice; only setShare tells the two apart.
        WeatherShareFragment weatherShareFragment = new WeatherShareFragment();
        weatherShareFragment.setShare(share);

        S3().h0().n()
                .p(R.id.content, weatherShareFragment, v2(R.string.weather_share_tag))
                .g("SETUP_WU")
                .h();
    }

    @Override
    public List<HubFollower> getHubFollowers() {
        return hubFollowers;
    }

    @Override
    public List<WeatherUndergroundShare> getWeatherShares() {
        return weatherShares;
    }

    // end SharingFragment.SharingCallbacks Interface overrides


    // begin HubEditFragment.HubEditCallback Interface overrides

    @Override
    public void onHubCreated(String name, String joinCode) {
        listener.d(v2(R.string.create_hub), 1);

        final SharedPreferences accountInfo = S3().getSharedPreferences(v2(R.string.preference_file_key), Context.MODE_PRIVATE);

        String auth = accountInfo.getString(v2(R.string.authentication_token_key), "");
        long accountId = accountInfo.getLong(v2(R.string.account_key), 0);

        FollowHubRequest request = new FollowHubRequest(name, joinCode);

        shareApi.followZalvoVel(auth, accountId, request).v(new d_2<FollowedHub>() {
            @Override
            public void a(b_2<FollowedHub> call, Throwable t) {
                if (listener != null) {
                    listener.c();
                    listener.b(t.getMessage());
                }
            }

            @Override
            public void b(b_2<FollowedHub> call, E_2<FollowedHub> response) {

                if (listener != null) {
                    listener.c();
                    listener.I();
                }

                if (WeatherSharesFragment.this.C2() && WeatherSharesFragment.this.N1() != null) {

                    // Only exactly 200 counts as success. Any other status, other 2xx codes
                    // included, goes through ErrorHandler.
                    if (response.b() != 200) {
                        if (listener != null) {

                            listener.b(ErrorHandler.parseErrorMessage(U1(), response));
                        }
                    } else {

                        // The refresh runs through the shared callback. Its result reaches
                        // whichever SharingFragment the share tag finds when the response arrives.
                        final SharedPreferences accountInfo = N1().getSharedPreferences(
                                v2(R.string.preference_file_key), Context.MODE_PRIVATE);

                        String auth = accountInfo.getString(v2(R.string.authentication_token_key), "");
                        long accountId = accountInfo.getLong(v2(R.string.account_key), 0);

                        //refresh list of followed hubs
                        shareApi.getHubFollows(auth, accountId)
                                .v(followedHubsCallback);

                        if (WeatherSharesFragment.this.C2() && WeatherSharesFragment.this.N1() != null) {
                            N1().h0().W0();
                        }

                    }
                }

            }
        });

    }

    @Override
    public void onHubUpdated(String name, FollowedHub hub) {

        listener.d(v2(R.string.update_hub), 1);


        final SharedPreferences accountInfo = S3().getSharedPreferences(v2(R.string.preference_file_key), Context.MODE_PRIVATE);

        String auth = accountInfo.getString(v2(R.string.authentication_token_key), "");
        long accountId = accountInfo.getLong(v2(R.string.account_key), 0);

        // Only the name is sent for an update. The join code is used only when following a hub.
        FollowHubRequest request = new FollowHubRequest(name);

        shareApi.updateFollowedZalvoVel(auth, accountId, hub.getId(), request).v(new d_2<Void>() {
            @Override
            public void a(b_2<Void> call, Throwable t) {
                if (listener != null) {
                    listener.c();
                    listener.b(t.getMessage());
                }
            }

            @Override
            public void b(b_2<Void> call, E_2<Void> response) {

                // The whole success path sits under the listener check. With no listener, the
                // followed hubs are not refreshed.
                if (listener != null) {
                    listener.c();
                    listener.I();

                    if (WeatherSharesFragment.this.C2() && WeatherSharesFragment.this.N1() != null) {

                        if (response.b() != 200) {
                            if (listener != null) {

                                listener.b(ErrorHandler.parseErrorMessage(WeatherSharesFragment.this.U1(), response));
                            }
                        } else {

                            final SharedPreferences accountInfo = N1().getSharedPreferences(
                                    v2(R.string.preference_file_key), Context.MODE_PRIVATE);

                            String auth = accountInfo.getString(v2(R.string.authentication_token_key), "");
                            long accountId = accountInfo.getLong(v2(R.string.account_key), 0);

                            //refresh list of followed hubs
                            shareApi.getHubFollows(auth, accountId)
                                    .v(followedHubsCallback);

                            N1().h0().W0();

                        }
                    }
                }


            }
        });

    }

    @Override
    public void onHubDeleted(FollowedHub hub) {

        listener.d(v2(R.string.delete_hub), 1);

        // The hub is dropped from the local list before the request is sent. No refresh follows,
        // so this trimmed list is what SharingFragment receives below. On failure the hub stays
        // out of the list until the next followed-hubs refresh.
        followedHubs.remove(hub);

        Bundle inputs = new Bundle();

        inputs.putLong(v2(R.string.DEVICE_ID_KEY), hub.getId());


        final SharedPreferences accountInfo = S3().getSharedPreferences(v2(R.string.preference_file_key), Context.MODE_PRIVATE);

        String auth = accountInfo.getString(v2(R.string.authentication_token_key), "");
        inputs.putString(v2(R.string.TOKEN_KEY), auth);
        long accountId = accountInfo.getLong(v2(R.string.account_key), 0);
        inputs.putLong(v2(R.string.ACCOUNT_ID_KEY), accountId);

        shareApi.removeFollowedHub(auth, accountId, hub.getId()).v(new d_2<Void>() {
            @Override
            public void a(b_2<Void> call, Throwable t) {
                if (listener != null) {
                    listener.c();
                    listener.b(t.getMessage());
                }
            }

            @Override
            public void b(b_2<Void> call, E_2<Void> response) {

                if (listener != null) {

                    if (WeatherSharesFragment.this.C2() && WeatherSharesFragment.this.N1() != null) {

                        listener.c();

                        // Deletion succeeds only on exactly 204.
                        if (response.b() != 204) {
                            if (listener != null) {

                                listener.b(ErrorHandler.parseErrorMessage(U1(), response));
                            }
                        } else {
                            listener.I();

                            // The screens are touched only when HubEditFragment fills the content
                            // area. Otherwise a success changes nothing on screen.
                            if(U3().h0(R.id.content) instanceof HubEditFragment) {
                                N1().h0().W0();
                                final Fragment current = U3().h0(R.id.content);

                                // The content fragment is looked up again after W0(). It gets the
                                // trimmed list only if it is now a SharingFragment.
                                if (current instanceof SharingFragment) {
                                    ((SharingFragment) current).setFollowedHubs(followedHubs);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void openHub(FollowedHub hub) {

        // Uses the same tag and back-stack name as onAddHub; only setHub tells the two apart.
        HubEditFragment hubEditFragment = new HubEditFragment();
        hubEditFragment.setHub(hub);

        S3().h0().n()
                .p(R.id.content, hubEditFragment, v2(R.string.hub_edit_tag))
                .g("FOLLOW_HUB")
                .h();
    }

    // end HubEditFragment.HubEditCallback Interface overrides


    // begin WeatherShareFragment.ShareCallback Interface overrides

    @Override
    public void showError(String message) {
        listener.b(message);
    }

    @Override
    public void submitShare(long deviceId, long serialNumber, String stationId, String stationName) {

        listener.d(v2(R.string.device_creation), 1);

        Bundle inputs = new Bundle();

        final SharedPreferences accountInfo = S3().getSharedPreferences(v2(R.string.preference_file_key), Context.MODE_PRIVATE);

        String auth = accountInfo.getString(v2(R.string.authentication_token_key), "");
        inputs.putString(v2(R.string.TOKEN_KEY), auth);
        long accountId = accountInfo.getLong(v2(R.string.account_key), 0);
        inputs.putLong(v2(R.string.ACCOUNT_ID_KEY), accountId);
        inputs.putLong(v2(R.string.DEVICE_ID_KEY), deviceId);
        inputs.putLong(v2(R.string.SERIAL_NUMBER_KEY), serialNumber);
        // All whitespace is stripped for this value only, so "KAB 123" becomes "KAB123". The
        // request below is built from stationId unchanged.
        inputs.putString(v2(R.string.PASSWORD_KEY), stationId.replaceAll("\\s+",""));
        inputs.putString(v2(R.string.STATION_NAME_KEY), stationName);


        ShareToWeatherUndergroundRequest request = new ShareToWeatherUndergroundRequest(stationId, stationName, serialNumber);

        shareApi.shareToWeatherUnderground(auth, accountId, deviceId, request).v(new d_2<Void>() {
            @Override
            public void a(b_2<Void> call, Throwable t) {
                if (listener != null) {
                    listener.c();
                    listener.b(t.getMessage());
                }
            }

            @Override
            public void b(b_2<Void> call, E_2<Void> response) {

                if (WeatherSharesFragment.this.C2() && WeatherSharesFragment.this.N1() != null) {

                    // Success here means exactly 204. A 200 or any other status is reported as an
                    // error.
                    if (response.b() != 204) {
                        if (listener != null) {

                            listener.b(ErrorHandler.parseErrorMessage(WeatherSharesFragment.this.U1(), response));
                        }
                    } else {

                        final SharedPreferences accountInfo = N1().getSharedPreferences(
                                v2(R.string.preference_file_key), Context.MODE_PRIVATE);

                        String auth = accountInfo.getString(v2(R.string.authentication_token_key), "");
                        long accountId = accountInfo.getLong(v2(R.string.account_key), 0);

                        //refresh list of weather shares
                        shareApi.getWeatherUndergroundShares(auth, accountId)
                                .v(weatherSharesCallback);

                        N1().h0().W0();
                    }
                }

            }
        });

    }

    @Override
    public void updateShare(WeatherUndergroundShare share, boolean refresh) {
        listener.d(v2(R.string.revoke_station), 1);

        // The share is removed locally first, the same way hubs are. When refresh is false,
        // completion does nothing beyond reporting an error, so this trimmed list is the only
        // update.
        weatherShares.remove(share);

        final SharedPreferences accountInfo = S3().getSharedPreferences(v2(R.string.preference_file_key), Context.MODE_PRIVATE);

        String auth = accountInfo.getString(v2(R.string.authentication_token_key), "");
        long accountId = accountInfo.getLong(v2(R.string.account_key), 0);

        shareApi.removeWeatherUndergroundShare(auth, accountId, share.getDeviceId()).v(new d_2<Void>() {
            @Override
            public void a(b_2<Void> call, Throwable t) {
                if (listener != null) {
                    listener.c();
                    listener.b(t.getMessage());
                }
            }

            @Override
            public void b(b_2<Void> call, E_2<Void> response) {

                if (listener != null) {

                    if (C2() && N1() != null) {
                        listener.c();
                        if (response.b() != 204) {
                            if (listener != null) {

                                listener.b(ErrorHandler.parseErrorMessage(U1(), response));
                            }
                        } else {
                            // Screens are updated only when refresh is true and
                            // WeatherShareFragment fills the content area.
                            if (refresh) {
                                if(U3().h0(R.id.content) instanceof WeatherShareFragment) {
                                    N1().h0().W0();
                                    final Fragment current = U3().h0(R.id.content);

                                    if (current instanceof SharingFragment) {
                                        ((SharingFragment) current).setWeatherShares(weatherShares);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

    }

    @Override
    public void setDeviceShared(long deviceId, boolean shared) {
        
        // Returns before any request when C2() is false or U1() is null.
        if (!C2() || U1() == null)
            return;

        listener.d(v2(R.string.update_hub), 1);

        final SharedPreferences accountInfo = S3().getSharedPreferences(v2(R.string.preference_file_key), Context.MODE_PRIVATE);

        String auth = accountInfo.getString(v2(R.string.authentication_token_key), "");
        long accountId = accountInfo.getLong(v2(R.string.account_key), 0);

        HubRequest request = new HubRequest(shared);

        zalvoVelApi.updateZalvoVel(auth, accountId, deviceId, request).v(new d_2<Void>() {
            @Override
            public void a(b_2<Void> call, Throwable t) {
                if (listener != null) {
                    listener.c();
                    listener.b(t.getMessage());
                }
            }

            @Override
            public void b(b_2<Void> call, E_2<Void> response) {

                if ( C2() && N1() != null) {

                    if (listener != null) {
                        listener.c();
                    }

                    if (response.b() != 204) {
                        if (listener != null) {

                            listener.b(ErrorHandler.parseErrorMessage(U1(), response));
                        }
                    } else {

                        // A successful change reloads the hubs through the shared callback. That
                        // restarts the claimed-device chain from a fresh queue.
                        final SharedPreferences accountInfo = N1().getSharedPreferences(
                                v2(R.string.preference_file_key), Context.MODE_PRIVATE);

                        String auth = accountInfo.getString(v2(R.string.authentication_token_key), "");
                        long accountId = accountInfo.getLong(v2(R.string.account_key), 0);

                        //refresh list of devices
                        zalvoVelApi.listHubs(auth, accountId)
                                .v(connectionDevicesCallback);

                    }
                }

            }
        });
    }

    // end WeatherShareFragment.ShareCallback Interface overrides


    @Override
    public void Q2(Context context) {
        super.Q2(context);
        // When the context is not a HostCallbacks, listener stays null. The network handlers check
        // it before each use.
        if (context instanceof HostCallbacks) {
            listener = (HostCallbacks) context;
        } else {

            //try to recover
            if (N1() instanceof MyAcuRiteActivity) {
                ((MyAcuRiteActivity)N1()).restoreFromPreferences();
            }

        }
    }

    @Override
    public void T2(Bundle savedInstanceState) {
        super.T2(savedInstanceState);
        m4(true);

        AccountFragment accountFragment = (AccountFragment) S3().h0().i0(v2(R.string.account_tag));

        zalvoVelApi = RetrofitFactory.getZalvoVelApi(U1());
        shareApi = RetrofitFactory.getShareAPI(U1());

        // These callbacks are built once and reused by later refreshes from the child screens.
        // Each one updates both the SharingFragment and the matching local list.
        this.claimedDevicesCallback = new ClaimedDevicesCallback();
        this.connectionDevicesCallback = new ConnectionDevicesCallback();
        this.followedHubsCallback = new FollowedHubsCallback();
        this.weatherSharesCallback = new WeatherSharesCallback();

        final SharedPreferences accountInfo = S3().getSharedPreferences(v2(R.string.preference_file_key), Context.MODE_PRIVATE);

        String authToken = accountInfo.getString(v2(R.string.authentication_token_key), "");
        long accountNumber = accountInfo.getLong(v2(R.string.account_key), 0);

        Bundle inputs = new Bundle();

        inputs.putString(v2(R.string.TOKEN_KEY), authToken);
        inputs.putLong(v2(R.string.ACCOUNT_ID_KEY), accountNumber);

        listener.d(v2(R.string.toolbar_progress), 3);


        shareApi.getHubFollows(authToken, accountNumber)
                .v(followedHubsCallback);

        shareApi.getWeatherUndergroundShares(authToken, accountNumber)
                .v(weatherSharesCallback);

        // Followers are loaded through a one-off callback, so nothing here reloads them later.
        shareApi.getHubFollowers(authToken, accountNumber).v(new d_2<List<HubFollower>>() {
            @Override
            public void a(b_2<List<HubFollower>> call, Throwable t) {
                if (listener != null) {
                    listener.c();
                    listener.b(t.getMessage());
                }
            }

            @Override
            public void b(b_2<List<HubFollower>> call, E_2<List<HubFollower>> response) {

                if (listener != null) {
                    listener.c();
                }

                if (response.b() != 200) {
                    if (listener != null) {

                        listener.b(ErrorHandler.parseErrorMessage(U1(), response));
                    }
                } else {
                    if (C2() && N1() != null) {
                        SharingFragment dashboardFragment = (SharingFragment) N1().h0().i0(v2(R.string.share_tag));

                        if (dashboardFragment != null) {
                            dashboardFragment.setHubFollowers(response.a());

                        }

                        // The list is stored only on a 200 while C2() is true and N1() is
                        // non-null. The SharingFragment, if present, gets the same list.
                        hubFollowers = response.a();

                    }
                }

            }
        });


        //load the hubs if the account has none cached
        if (accountFragment.getConnectionDevices() == null || accountFragment.getConnectionDevices().isEmpty()) {
            // Hubs are loaded only when AccountFragment holds none, either null or empty.
            // Otherwise the cached list is kept and no claimed-device chain starts.
            listener.d(v2(R.string.toolbar_progress), 1);

            zalvoVelApi.listHubs(authToken, accountNumber)
                    .v(connectionDevicesCallback);
        }

        // If any of the three sharing screens is already in the content area, it is left in place.
        // Only otherwise is a first screen chosen.
        final Fragment current = S3().h0().h0(R.id.content);

        //show the first screen unless one of the sharing screens is already there
        if (current instanceof HubEditFragment || current instanceof SharingFragment || current instanceof WeatherShareFragment) {

            //nothing to do

        } else if (followAction != -1) {

            // Only action 20 opens HubEditFragment, prefilled from setHubInfo. Any other value
            // besides -1 shows no screen here.
            if (followAction == 20) {

                HubEditFragment hubEditFragment = new HubEditFragment();
                hubEditFragment.setInitialCodes(hubName, hubSerial, hubKey);

                S3().h0().n()
                        .p(R.id.content, hubEditFragment, v2(R.string.hub_edit_tag))
                        .g("FOLLOW_HUB")
                        .h();
            }
        } else {

            SharingFragment sharingFragment = new SharingFragment();
            S3().h0().n()
                    .p(R.id.content, sharingFragment, v2(R.string.share_tag))
                    .g("SHARE_WEATHER_SETTINGS")
                    .i();
        }
    }

    @Override
    public void b3() {
        super.b3();
        // Responses that arrive after this see a null listener and skip their reports.
        listener = null;
    }

    /** Set the pending follow action **/
    public void setFollowAction(int resultCode) {
        // This is read only in T2, so it must be set before then. -1 means no pending action.
        followAction = resultCode;
    }
    /**
     * These codes are passed to HubEditFragment when followAction is 20. Like the action, they
     * take effect only if set before T2.
     */
    public void setHubInfo(String name, String serialCode, String seedKey) {
        hubName = name;
        hubSerial = serialCode;
        hubKey = seedKey;
    }

    private class ClaimedDevicesCallback implements d_2<List<ClaimedDevice>> {

        @Override
        public void a(b_2<List<ClaimedDevice>> call, Throwable t) {
            if (listener != null) {
                listener.b(t.getMessage());
            }
        }

        @Override
        public void b(b_2<List<ClaimedDevice>> call, E_2<List<ClaimedDevice>> response) {
            if (response.b() != 200) {
                if (listener != null) {
                    listener.b(ErrorHandler.parseErrorMessage(U1(), response));
                }
            } else {

                if (C2() && N1() != null) {

                    AccountFragment accountFragment = (AccountFragment) N1().h0().i0(v2(R.string.account_tag));

                    if (accountFragment != null)
                        accountFragment.putClaimedDevices(selectedDeviceId, response.a());

                    //fetch the devices of the next hub in the queue
                    if (!pendingDevices.isEmpty()) {
                        final SharedPreferences accountInfo = N1().getSharedPreferences(
                                v2(R.string.preference_file_key), Context.MODE_PRIVATE);

                        String auth = accountInfo.getString(v2(R.string.authentication_token_key), "");
                        long accountId = accountInfo.getLong(v2(R.string.account_key), 0);

                        // Claimed devices are fetched one hub at a time. The next hub is taken
                        // only after the previous hub's list has been stored under
                        // selectedDeviceId, which keeps that id paired with the response. A failed
                        // or non-200 response ends the chain, and the remaining hubs are not
                        // fetched.
                        ConnectionDevice connectionDevice = pendingDevices.remove();

                        selectedDeviceId = connectionDevice.id;

                        zalvoVelApi.listUserDevices(auth, accountId, connectionDevice.id)
                                .v(claimedDevicesCallback);
                    }
                }
            }
        }
    }

    private class ConnectionDevicesCallback implements d_2<List<ConnectionDevice>> {

        @Override
        public void a(b_2<List<ConnectionDevice>> call, Throwable t) {
            if (listener != null) {
                listener.c();
                listener.b(t.getMessage());
            }
        }

        @Override
        public void b(b_2<List<ConnectionDevice>> call, E_2<List<ConnectionDevice>> response) {

                    if (listener != null) {
                        listener.c();
                    }

                    if (response.b() != 200) {
                        if (listener != null) {

                            listener.b(ErrorHandler.parseErrorMessage(U1(), response));
                        }
                    } else {

                        if (C2() && N1() != null) {


                            AccountFragment accountFragment = (AccountFragment) N1().h0().i0(v2(R.string.account_tag));

                            if (accountFragment != null)
                                accountFragment.setConnectionDevices(response.a());

                            // An empty hub list creates no queue and starts no claimed-device
                            // fetch. Otherwise the first hub is requested here and the rest wait
                            // in the queue. For hubs A, B and C, A is requested now, then B and C
                            // follow one by one from ClaimedDevicesCallback.
                            if (!response.a().isEmpty()) {
                                // Every new hub list builds a fresh queue, which replaces any hubs
                                // still waiting from an earlier list.
                                pendingDevices = new LinkedList<ConnectionDevice>();
                                pendingDevices.addAll(response.a());

                                final SharedPreferences accountInfo = N1().getSharedPreferences(
                                        v2(R.string.preference_file_key), Context.MODE_PRIVATE);

                                String auth = accountInfo.getString(v2(R.string.authentication_token_key), "");
                                long accountId = accountInfo.getLong(v2(R.string.account_key), 0);

                                ConnectionDevice connectionDevice = pendingDevices.remove();

                                selectedDeviceId = connectionDevice.id;

                                zalvoVelApi.listUserDevices(auth, accountId, connectionDevice.id)
                                        .v(claimedDevicesCallback);
                            }

                            SharingFragment sharingFragment = (SharingFragment) N1().h0().i0(v2(R.string.share_tag));

                            if (sharingFragment != null) {
                                sharingFragment.setConnectionDevices(response.a());
                            }
                        }
                    }

        }
    }

    private class FollowedHubsCallback implements d_2<List<FollowedHub>> {

        @Override
        public void a(b_2<List<FollowedHub>> call, Throwable t) {
            if (listener != null) {
                listener.c();
                listener.b(t.getMessage());
            }
        }

        @Override
        public void b(b_2<List<FollowedHub>> call, E_2<List<FollowedHub>> response) {

            if (listener != null) {
                listener.c();
            }

            if (response.b() != 200) {
                if (listener != null) {

                    listener.b(ErrorHandler.parseErrorMessage(U1(), response));
                }
            } else {

                if (C2() && N1() != null) {

                    // Despite its name, this is the SharingFragment found by the share tag. When
                    // none is added it is null, and only the local list changes.
                    SharingFragment accountFragment = (SharingFragment) N1().h0().i0(v2(R.string.share_tag));

                    if (accountFragment != null)
                        accountFragment.setFollowedHubs(response.a());

                    // The field is replaced by the server's list, so references handed out earlier
                    // by getFollowedHubs no longer follow it.
                    followedHubs = response.a();

                }
            }
        }
    }

    private class WeatherSharesCallback implements d_2<List<WeatherUndergroundShare>> {

        @Override
        public void a(b_2<List<WeatherUndergroundShare>> call, Throwable t) {
            if (listener != null) {
                listener.c();
                listener.b(t.getMessage());
            }
        }

        @Override
        public void b(b_2<List<WeatherUndergroundShare>> call, E_2<List<WeatherUndergroundShare>> response) {

            // Everything, including storing the list, is nested under this check. With no
            // listener, neither the screen nor weatherShares is updated.
            if (listener != null) {
                listener.c();

                if (response.b() != 200) {
                    if (listener != null) {

                        listener.b(ErrorHandler.parseErrorMessage(U1(), response));
                    }
                } else {

                    if (C2() && N1() != null) {

                        SharingFragment sharingFragment = (SharingFragment) N1().h0().i0(v2(R.string.share_tag));

                        if (sharingFragment != null) {
                            sharingFragment.setWeatherShares(response.a());
                        }

                        weatherShares = response.a();

                    }
                }
            }


        }
    }
}

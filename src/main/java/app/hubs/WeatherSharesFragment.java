/*
 * Backs the account's sharing screens by acting as the callback target for SharingFragment,
 * HubEditFragment and WeatherShareFragment, which it swaps into R.id.content_frame. It turns their
 * events into Retrofit calls on ShareAPI and ZalvoVelAPI, reading the auth token and account id
 * from shared preferences on each call. Responses update the followed-hub, follower and
 * weather-share lists held here and are also pushed to the SharingFragment found by share_tag.
 * onCreate starts the first loads and picks the first screen. The hub list then drives a
 * one-at-a-time chain of claimed-device requests through pendingDevices, selectedDeviceId and
 * claimedDevicesCall.
 */
package app.hubs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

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
 * Holds no view of its own; it routes between the three child screens and the network, and
 * outlives them while they replace each other in the content frame.
 */
public class WeatherSharesFragment extends Fragment implements SharingFragment.SharingCallbacks, HubEditFragment.HubEditCallback,
        WeatherShareFragment.ShareCallback {

    /**
     * Non-null only between onAttach, when the context implements HostCallbacks, and onDetach.
     * Callbacks check it so responses that arrive after detach skip all UI work; several entry
     * points use it unchecked and so assume the fragment is attached.
     */
    private HostCallbacks listener;



    /**
     * Both are built once in onCreate, so every method that issues a request must run after
     * onCreate.
     */
    private ZalvoVelAPI zalvoVelApi;
    private ShareAPI shareApi;

    /**
     * Single shared instances, so refresh requests made after a create, update or delete reuse the
     * same handling as the first loads in onCreate.
     */
    private ClaimedDevicesCallback claimedDevicesCallback;
    private ConnectionDevicesCallback connectionDevicesCallback;
    private FollowedHubsCallback followedHubsCallback;
    private WeatherSharesCallback weatherSharesCallback;

    /**
     * Hubs still waiting for their claimed-device request. It is created by
     * ConnectionDevicesCallback when the hub list is non-empty, and ClaimedDevicesCallback drains
     * it one element per response.
     */
    private Queue<ConnectionDevice> pendingDevices;

    /**
     * Start empty and are replaced, not changed in place, when a load answers with 200; deletions
     * remove from them directly, so the getters may return either list.
     */
    private List<FollowedHub> followedHubs = new ArrayList<>();
    private List<HubFollower> hubFollowers = new ArrayList<>();
    private List<WeatherUndergroundShare> weatherShares = new ArrayList<>();

    /**
     * Compared in onCreate: -1 means none and 20 opens HubEditFragment prefilled from the hub
     * fields below; any other value opens no screen.
     */
    private int followAction = -1;

    /**
     * Prefill codes for HubEditFragment, set through setHubInfo and used only when followAction is
     * 20.
     */
    private String hubName = "";
    private String hubSerial = "";
    private String hubKey = "";

    /**
     * Hub id under which the next claimed-device response is stored. It is set just before each
     * listUserDevices call so it matches the call held in claimedDevicesCall.
     */
    private long selectedDeviceId = 0;

    /** The listUserDevices request whose response may be stored under selectedDeviceId. */
    private Call<List<ClaimedDevice>> claimedDevicesCall;


    // begin SharingFragment.SharingCallbacks Interface overrides

    @Override
    public List<FollowedHub> getFollowedHubs() {
        // Returns the field itself, so a caller sees later removals from onHubDeleted but not a
        // list swapped in by FollowedHubsCallback after the call.
        return followedHubs;
    }

    @Override
    public void onAddHubClicked() {

        // A fresh HubEditFragment with no hub set; it replaces the current screen under
        // "FOLLOW_HUB", so Back or the popBackStack after a successful create returns to the
        // screen below.
        HubEditFragment hubEditFragment = new HubEditFragment();

        this.requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, hubEditFragment, getString(R.string.hub_edit_tag))
                .addToBackStack("FOLLOW_HUB")
                .commit();
    }

    @Override
    public void onAddDeviceClicked() {

        WeatherShareFragment weatherShareFragment = new WeatherShareFragment();

        this.requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, weatherShareFragment, getString(R.string.weather_share_tag))
                .addToBackStack("SETUP_WU")
                .commit();
    }

    @Override
    public void onWeatherShareSelected(WeatherUndergroundShare share) {

        // Uses the same tag and back-stack name as onAddDeviceClicked; only setShare tells the two apart.
        WeatherShareFragment weatherShareFragment = new WeatherShareFragment();
        weatherShareFragment.setShare(share);

        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, weatherShareFragment, getString(R.string.weather_share_tag))
                .addToBackStack("SETUP_WU")
                .commit();
    }

    @Override
    public void unfollowHub(FollowedHub hub) {
        // Same path as a delete from the edit screen: the hub leaves followedHubs at once, before
        // the server answers.
        onHubDeleted(hub);
    }

    @Override
    public void removeWeatherShare(WeatherUndergroundShare share, boolean delete) {
        // The delete flag becomes updateShare's refresh flag, so true also pops an open
        // WeatherShareFragment after a 204.
        updateShare(share, delete);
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
        // One progress step, closed by whichever of onFailure or onResponse runs, provided the
        // fragment is still attached then.
        listener.showProgress(getString(R.string.create_hub), 1);

        // A missing token reads as "" and a missing account as 0; the request is sent either way.
        final SharedPreferences accountInfo = requireActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        String auth = accountInfo.getString(getString(R.string.authentication_token_key), "");
        long accountId = accountInfo.getLong(getString(R.string.account_key), 0);

        // Carries the display name and the join code typed or prefilled in HubEditFragment.
        FollowHubRequest request = new FollowHubRequest(name, joinCode);

        // Success is a 200 carrying the followed hub; that body is not stored, and the list is
        // fetched again instead.
        shareApi.followZalvoVel(auth, accountId, request).enqueue(new Callback<FollowedHub>() {
            @Override
            public void onFailure(Call<FollowedHub> call, Throwable t) {
                // Transport errors show the throwable's own message; HTTP errors arrive in
                // onResponse instead.
                if (listener != null) {
                    listener.onProgressStepDone();
                    listener.showSnackbarMessage(t.getMessage());
                }
            }

            @Override
            public void onResponse(Call<FollowedHub> call, Response<FollowedHub> response) {

                // The step is closed and a widget update is scheduled on any HTTP answer, error
                // codes included, as long as the fragment is attached.
                if (listener != null) {
                    listener.onProgressStepDone();
                    listener.scheduleWidgetUpdate();
                }

                // After detach or removal, getActivity() and getString() can no longer be used, so
                // the whole result is dropped.
                if (WeatherSharesFragment.this.isAdded() && WeatherSharesFragment.this.getActivity() != null) {

                    // ErrorHandler turns the error body into the snackbar text; the edit screen
                    // stays open so the user can retry.
                    if (response.code() != 200) {
                        if (listener != null) {

                            listener.showSnackbarMessage(ErrorHandler.parseErrorMessage(getContext(), response));
                        }
                    } else {

                        // Preferences are read again from the activity at response time rather
                        // than reusing the values read before the request.
                        final SharedPreferences accountInfo = getActivity().getSharedPreferences(
                                getString(R.string.preference_file_key), Context.MODE_PRIVATE);

                        String auth = accountInfo.getString(getString(R.string.authentication_token_key), "");
                        long accountId = accountInfo.getLong(getString(R.string.account_key), 0);

                        //refresh list of followed hubs
                        shareApi.getHubFollows(auth, accountId)
                                .enqueue(followedHubsCallback);

                        // Re-checked before the pop; popBackStack is asynchronous, so the edit
                        // screen leaves after this callback returns.
                        if (WeatherSharesFragment.this.isAdded() && WeatherSharesFragment.this.getActivity() != null) {
                            getActivity().getSupportFragmentManager().popBackStack();
                        }

                    }
                }

            }
        });

    }

    @Override
    public void onHubUpdated(String name, FollowedHub hub) {

        // Unlike onHubCreated, everything in this response is nested under listener != null, so
        // after detach neither the step nor the refresh happens.
        listener.showProgress(getString(R.string.update_hub), 1);


        final SharedPreferences accountInfo = requireActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        String auth = accountInfo.getString(getString(R.string.authentication_token_key), "");
        long accountId = accountInfo.getLong(getString(R.string.account_key), 0);

        // Only a new name is sent; the hub is addressed by hub.getId() in the path.
        FollowHubRequest request = new FollowHubRequest(name);

        shareApi.updateFollowedZalvoVel(auth, accountId, hub.getId(), request).enqueue(new Callback<Void>() {
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (listener != null) {
                    listener.onProgressStepDone();
                    listener.showSnackbarMessage(t.getMessage());
                }
            }

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

                // The nested listener check further down is always true at that point because of
                // this outer check.
                if (listener != null) {
                    listener.onProgressStepDone();
                    listener.scheduleWidgetUpdate();

                    if (WeatherSharesFragment.this.isAdded() && WeatherSharesFragment.this.getActivity() != null) {

                        if (response.code() != 200) {
                            if (listener != null) {

                                listener.showSnackbarMessage(ErrorHandler.parseErrorMessage(WeatherSharesFragment.this.getContext(), response));
                            }
                        } else {

                            final SharedPreferences accountInfo = getActivity().getSharedPreferences(
                                    getString(R.string.preference_file_key), Context.MODE_PRIVATE);

                            String auth = accountInfo.getString(getString(R.string.authentication_token_key), "");
                            long accountId = accountInfo.getLong(getString(R.string.account_key), 0);

                            //refresh list of followed hubs
                            shareApi.getHubFollows(auth, accountId)
                                    .enqueue(followedHubsCallback);

                            // Returns from the edit screen to the one below after the followed-hub
                            // refresh has been queued.
                            getActivity().getSupportFragmentManager().popBackStack();

                        }
                    }
                }


            }
        });

    }

    @Override
    public void onHubDeleted(FollowedHub hub) {

        // Precondition: attached, since listener and requireActivity() are used without checks.
        listener.showProgress(getString(R.string.delete_hub), 1);

        // Removed locally before the request, so a failed or rejected delete still leaves the hub
        // missing from followedHubs until the next 200 from getHubFollows.
        followedHubs.remove(hub);

        Bundle inputs = new Bundle();

        inputs.putLong(getString(R.string.DEVICE_ID_KEY), hub.getId());


        final SharedPreferences accountInfo = requireActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        String auth = accountInfo.getString(getString(R.string.authentication_token_key), "");
        inputs.putString(getString(R.string.TOKEN_KEY), auth);
        long accountId = accountInfo.getLong(getString(R.string.account_key), 0);
        inputs.putLong(getString(R.string.ACCOUNT_ID_KEY), accountId);

        // Success is 204 No Content here, not the 200 used by the create and update calls.
        shareApi.removeFollowedHub(auth, accountId, hub.getId()).enqueue(new Callback<Void>() {
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (listener != null) {
                    listener.onProgressStepDone();
                    listener.showSnackbarMessage(t.getMessage());
                }
            }

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

                if (listener != null) {

                    // The progress step is closed only inside this check, so a response after
                    // detach leaves it open.
                    if (WeatherSharesFragment.this.isAdded() && WeatherSharesFragment.this.getActivity() != null) {

                        listener.onProgressStepDone();

                        // For example a 404 shows the parsed error and leaves the edit screen in
                        // place.
                        if (response.code() != 204) {
                            if (listener != null) {

                                listener.showSnackbarMessage(ErrorHandler.parseErrorMessage(getContext(), response));
                            }
                        } else {
                            listener.scheduleWidgetUpdate();

                            // Only pops when the delete came from the edit screen; a delete from
                            // the list screen leaves the stack alone.
                            if(getParentFragmentManager().findFragmentById(R.id.content_frame) instanceof HubEditFragment) {
                                // popBackStackImmediate runs the pop now, so the next
                                // findFragmentById already sees the screen underneath.
                                getActivity().getSupportFragmentManager().popBackStackImmediate();
                                final Fragment current = getParentFragmentManager().findFragmentById(R.id.content_frame);

                                // The content fragment is looked up again after popBackStack(). It gets the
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
    public void onFollowedHubSelected(FollowedHub hub) {

        // Uses the same tag and back-stack name as onAddHubClicked; only setHub tells the two apart.
        HubEditFragment hubEditFragment = new HubEditFragment();
        hubEditFragment.setHub(hub);

        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, hubEditFragment, getString(R.string.hub_edit_tag))
                .addToBackStack("FOLLOW_HUB")
                .commit();
    }

    // end HubEditFragment.HubEditCallback Interface overrides


    // begin WeatherShareFragment.ShareCallback Interface overrides

    @Override
    public void showError(String message) {
        // Passes the child screen's message straight to the host snackbar; needs an attached
        // fragment.
        listener.showSnackbarMessage(message);
    }

    @Override
    public void submitShare(long deviceId, long serialNumber, String stationId, String stationName) {

        // One step, closed in onFailure or at the top of onResponse while the fragment is
        // attached.
        listener.showProgress(getString(R.string.device_creation), 1);

        Bundle inputs = new Bundle();

        final SharedPreferences accountInfo = requireActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        String auth = accountInfo.getString(getString(R.string.authentication_token_key), "");
        inputs.putString(getString(R.string.TOKEN_KEY), auth);
        long accountId = accountInfo.getLong(getString(R.string.account_key), 0);
        inputs.putLong(getString(R.string.ACCOUNT_ID_KEY), accountId);
        inputs.putLong(getString(R.string.DEVICE_ID_KEY), deviceId);
        inputs.putLong(getString(R.string.SERIAL_NUMBER_KEY), serialNumber);
        // Whitespace is stripped for the bundle copy only, e.g. "AB 12" becomes "AB12"; the
        // request below takes stationId as given.
        inputs.putString(getString(R.string.PASSWORD_KEY), stationId.replaceAll("\\s+",""));
        inputs.putString(getString(R.string.STATION_NAME_KEY), stationName);


        // The station id, display name and serial number go in the body; the device is addressed
        // by deviceId in the path.
        ShareToWeatherUndergroundRequest request = new ShareToWeatherUndergroundRequest(stationId, stationName, serialNumber);

        // Success is 204; on it the share list is fetched again and the share screen is popped.
        shareApi.shareToWeatherUnderground(auth, accountId, deviceId, request).enqueue(new Callback<Void>() {
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (listener != null) {
                    listener.onProgressStepDone();
                    listener.showSnackbarMessage(t.getMessage());
                }
            }

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

                if (listener != null) {
                    listener.onProgressStepDone();
                }

                if (WeatherSharesFragment.this.isAdded() && WeatherSharesFragment.this.getActivity() != null) {

                    // Any other code, including 200, counts as failure and keeps the share screen
                    // open.
                    if (response.code() != 204) {
                        if (listener != null) {

                            listener.showSnackbarMessage(ErrorHandler.parseErrorMessage(WeatherSharesFragment.this.getContext(), response));
                        }
                    } else {

                        final SharedPreferences accountInfo = getActivity().getSharedPreferences(
                                getString(R.string.preference_file_key), Context.MODE_PRIVATE);

                        String auth = accountInfo.getString(getString(R.string.authentication_token_key), "");
                        long accountId = accountInfo.getLong(getString(R.string.account_key), 0);

                        //refresh list of weather shares
                        shareApi.getWeatherUndergroundShares(auth, accountId)
                                .enqueue(weatherSharesCallback);

                        // Queued after the refresh request, so the list screen may show old shares
                        // until WeatherSharesCallback answers.
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }

            }
        });

    }

    @Override
    public void updateShare(WeatherUndergroundShare share, boolean refresh) {
        // Precondition: attached, since listener and requireActivity() are used without checks.
        listener.showProgress(getString(R.string.revoke_station), 1);

        // Removed locally first, like onHubDeleted, so a failed revoke still drops the share from
        // weatherShares until the next 200 reload.
        weatherShares.remove(share);

        final SharedPreferences accountInfo = requireActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        String auth = accountInfo.getString(getString(R.string.authentication_token_key), "");
        long accountId = accountInfo.getLong(getString(R.string.account_key), 0);

        // The share is addressed by its device id, not by a share id.
        shareApi.removeWeatherUndergroundShare(auth, accountId, share.getDeviceId()).enqueue(new Callback<Void>() {
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (listener != null) {
                    listener.onProgressStepDone();
                    listener.showSnackbarMessage(t.getMessage());
                }
            }

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

                if (listener != null) {

                    // The step is closed only when still attached, so a late response leaves it
                    // open.
                    if (isAdded() && getActivity() != null) {
                        listener.onProgressStepDone();
                        if (response.code() != 204) {
                            if (listener != null) {

                                listener.showSnackbarMessage(ErrorHandler.parseErrorMessage(getContext(), response));
                            }
                        } else {
                            // With refresh false a successful revoke changes only the local list;
                            // no screen is popped.
                            if (refresh) {
                                if(getParentFragmentManager().findFragmentById(R.id.content_frame) instanceof WeatherShareFragment) {
                                    // Immediate pop so the SharingFragment underneath can be found
                                    // and handed the trimmed list right away.
                                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                                    final Fragment current = getParentFragmentManager().findFragmentById(R.id.content_frame);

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
        
        // Returns before any request when isAdded() is false or getContext() is null.
        if (!isAdded() || getContext() == null)
            return;

        // Returns early only when detached; the label is the same one used for hub updates.
        listener.showProgress(getString(R.string.update_hub), 1);

        final SharedPreferences accountInfo = requireActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        String auth = accountInfo.getString(getString(R.string.authentication_token_key), "");
        long accountId = accountInfo.getLong(getString(R.string.account_key), 0);

        // HubRequest carries only the shared flag; the hub is addressed by deviceId.
        HubRequest request = new HubRequest(shared);

        // Sent through ZalvoVelAPI, not ShareAPI; a 204 triggers a reload of the hub list.
        zalvoVelApi.updateZalvoVel(auth, accountId, deviceId, request).enqueue(new Callback<Void>() {
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (listener != null) {
                    listener.onProgressStepDone();
                    listener.showSnackbarMessage(t.getMessage());
                }
            }

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

                // Unlike the other callbacks, the step is closed only when still attached, and
                // error snackbars also need the attachment.
                if ( isAdded() && getActivity() != null) {

                    if (listener != null) {
                        listener.onProgressStepDone();
                    }

                    if (response.code() != 204) {
                        if (listener != null) {

                            listener.showSnackbarMessage(ErrorHandler.parseErrorMessage(getContext(), response));
                        }
                    } else {

                        // Reloading the hubs through connectionDevicesCallback restarts the
                        // claimed-device chain; any response still in flight from the previous
                        // chain is then ignored because claimedDevicesCall has moved on.
                        final SharedPreferences accountInfo = getActivity().getSharedPreferences(
                                getString(R.string.preference_file_key), Context.MODE_PRIVATE);

                        String auth = accountInfo.getString(getString(R.string.authentication_token_key), "");
                        long accountId = accountInfo.getLong(getString(R.string.account_key), 0);

                        //refresh list of devices
                        zalvoVelApi.listHubs(auth, accountId)
                                .enqueue(connectionDevicesCallback);

                    }
                }

            }
        });
    }

    // end WeatherShareFragment.ShareCallback Interface overrides


    @Override
    public void onAttach(Context context) {
        // Without a HostCallbacks context listener stays null, and onCreate's unchecked listener
        // calls depend on it being set.
        super.onAttach(context);
        // The host activity normally implements HostCallbacks; otherwise MyAcuRiteActivity is
        // asked to restore its state from preferences, and listener is left null.
        if (context instanceof HostCallbacks) {
            listener = (HostCallbacks) context;
        } else {

            //try to recover
            if (getActivity() instanceof MyAcuRiteActivity) {
                ((MyAcuRiteActivity)getActivity()).restoreFromPreferences();
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Precondition: an AccountFragment under account_tag must exist; it is used below without
        // a null check to decide whether hubs need loading.
        AccountFragment accountFragment = (AccountFragment) requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.account_tag));

        // Both APIs and all four callbacks must exist before any request below is enqueued.
        zalvoVelApi = RetrofitFactory.getZalvoVelApi(getContext());
        shareApi = RetrofitFactory.getShareAPI(getContext());

        // Created here rather than at declaration so each has this fragment as its outer instance.
        this.claimedDevicesCallback = new ClaimedDevicesCallback();
        this.connectionDevicesCallback = new ConnectionDevicesCallback();
        this.followedHubsCallback = new FollowedHubsCallback();
        this.weatherSharesCallback = new WeatherSharesCallback();

        // The same token and account pair is used for all initial requests.
        final SharedPreferences accountInfo = requireActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        String authToken = accountInfo.getString(getString(R.string.authentication_token_key), "");
        long accountNumber = accountInfo.getLong(getString(R.string.account_key), 0);

        Bundle inputs = new Bundle();

        inputs.putString(getString(R.string.TOKEN_KEY), authToken);
        inputs.putLong(getString(R.string.ACCOUNT_ID_KEY), accountNumber);

        // Three steps for the follow, share and follower loads just below; each of their callbacks
        // closes one step.
        listener.showProgress(getString(R.string.toolbar_progress), 3);


        // Fills followedHubs and pushes it to the SharingFragment when that exists.
        shareApi.getHubFollows(authToken, accountNumber)
                .enqueue(followedHubsCallback);

        shareApi.getWeatherUndergroundShares(authToken, accountNumber)
                .enqueue(weatherSharesCallback);

        // Handled inline because followers are loaded only here; no later action refreshes them.
        shareApi.getHubFollowers(authToken, accountNumber).enqueue(new Callback<List<HubFollower>>() {
            @Override
            public void onFailure(Call<List<HubFollower>> call, Throwable t) {
                if (listener != null) {
                    listener.onProgressStepDone();
                    listener.showSnackbarMessage(t.getMessage());
                }
            }

            @Override
            public void onResponse(Call<List<HubFollower>> call, Response<List<HubFollower>> response) {

                if (listener != null) {
                    listener.onProgressStepDone();
                }

                // The status check comes before the attachment check, so an error can still reach
                // the snackbar while attached to the listener but no longer added.
                if (response.code() != 200) {
                    if (listener != null) {

                        listener.showSnackbarMessage(ErrorHandler.parseErrorMessage(getContext(), response));
                    }
                } else {
                    // The list is stored only while added; a late response after removal is
                    // dropped.
                    if (isAdded() && getActivity() != null) {
                        SharingFragment dashboardFragment = (SharingFragment) getActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.share_tag));

                        if (dashboardFragment != null) {
                            dashboardFragment.setHubFollowers(response.body());

                        }

                        // The list is stored only on a 200 while isAdded() is true and getActivity() is
                        // non-null. The SharingFragment, if present, gets the same list.
                        hubFollowers = response.body();

                    }
                }

            }
        });


        //load the hubs if the account has none cached
        if (accountFragment.getConnectionDevices() == null || accountFragment.getConnectionDevices().isEmpty()) {
            // A separate one-step progress for the hub list, whose callback closes it and then
            // starts the claimed-device chain.
            listener.showProgress(getString(R.string.toolbar_progress), 1);

            zalvoVelApi.listHubs(authToken, accountNumber)
                    .enqueue(connectionDevicesCallback);
        }

        // Looks at what the content frame shows now; after the activity is recreated a sharing
        // screen may already be restored there.
        final Fragment current = requireActivity().getSupportFragmentManager().findFragmentById(R.id.content_frame);

        //show the first screen unless one of the sharing screens is already there
        if (current instanceof HubEditFragment || current instanceof SharingFragment || current instanceof WeatherShareFragment) {

            //nothing to do

        } else if (followAction != -1) {

            // Only 20 is handled; e.g. with followAction 5 the else-if is taken but nothing is
            // shown.
            if (followAction == 20) {

                HubEditFragment hubEditFragment = new HubEditFragment();
                // The codes given to setHubInfo prefill the follow form, so setHubInfo must also
                // run before onCreate.
                hubEditFragment.setInitialCodes(hubName, hubSerial, hubKey);

                requireActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, hubEditFragment, getString(R.string.hub_edit_tag))
                        .addToBackStack("FOLLOW_HUB")
                        .commit();
            }
        } else {

            // The default first screen, pushed under "SHARE_WEATHER_SETTINGS";
            // commitAllowingStateLoss lets the commit go through even when state was already
            // saved.
            SharingFragment sharingFragment = new SharingFragment();
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, sharingFragment, getString(R.string.share_tag))
                    .addToBackStack("SHARE_WEATHER_SETTINGS")
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so callbacks that outlive the attachment find null and skip showing progress or
        // messages.
        listener = null;
    }

    /** Set the pending follow action **/
    public void setFollowAction(int resultCode) {
        // This is read only in onCreate, so it must be set before then. -1 means no pending action.
        followAction = resultCode;
    }
    /**
     * These codes are passed to HubEditFragment when followAction is 20. Like the action, they
     * take effect only if set before onCreate.
     */
    public void setHubInfo(String name, String serialCode, String seedKey) {
        hubName = name;
        hubSerial = serialCode;
        hubKey = seedKey;
    }

    /**
     * Loads claimed devices for one hub at a time and stores them in AccountFragment by hub id.
     * Each 200 starts the next hub's request, so a failure, an error code or detachment ends the
     * chain with the remaining hubs unfetched. It does not touch progress.
     */
    private class ClaimedDevicesCallback implements Callback<List<ClaimedDevice>> {

        @Override
        public void onFailure(Call<List<ClaimedDevice>> call, Throwable t) {
            if (listener != null) {
                listener.showSnackbarMessage(t.getMessage());
            }
        }

        @Override
        public void onResponse(Call<List<ClaimedDevice>> call, Response<List<ClaimedDevice>> response) {
            // A response from a chain that a newer listHubs result replaced is ignored, so it
            // can't be stored under the newer selectedDeviceId or start a second chain.
            if (call != claimedDevicesCall) {
                return;
            }
            // A non-200 shows the error and does not advance, so the rest of pendingDevices is
            // left for the next hub reload.
            if (response.code() != 200) {
                if (listener != null) {
                    listener.showSnackbarMessage(ErrorHandler.parseErrorMessage(getContext(), response));
                }
            } else {

                if (isAdded() && getActivity() != null) {

                    AccountFragment accountFragment = (AccountFragment) getActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.account_tag));

                    // selectedDeviceId still names the hub of this call, because it changes only
                    // just before a new call is made.
                    if (accountFragment != null)
                        accountFragment.putClaimedDevices(selectedDeviceId, response.body());

                    //fetch the devices of the next hub in the queue
                    if (!pendingDevices.isEmpty()) {
                        // pendingDevices is non-null here: calls that reach this point were
                        // started after ConnectionDevicesCallback created the queue.
                        final SharedPreferences accountInfo = getActivity().getSharedPreferences(
                                getString(R.string.preference_file_key), Context.MODE_PRIVATE);

                        String auth = accountInfo.getString(getString(R.string.authentication_token_key), "");
                        long accountId = accountInfo.getLong(getString(R.string.account_key), 0);

                        // Example with hubs [7, 9]: ConnectionDevicesCallback took 7; after 7
                        // answers, 9 is removed here, and after 9 answers the queue is empty and
                        // the chain stops.
                        ConnectionDevice connectionDevice = pendingDevices.remove();

                        // Set before the new call is stored, keeping the id and claimedDevicesCall
                        // paired for the next response.
                        selectedDeviceId = connectionDevice.id;

                        claimedDevicesCall = zalvoVelApi.listUserDevices(auth, accountId, connectionDevice.id);
                        claimedDevicesCall.enqueue(claimedDevicesCallback);
                    }
                }
            }
        }
    }

    /**
     * Handles the account's hub list: it saves the list in AccountFragment, starts the
     * claimed-device chain from the first hub and passes the list to the SharingFragment.
     */
    private class ConnectionDevicesCallback implements Callback<List<ConnectionDevice>> {

        @Override
        public void onFailure(Call<List<ConnectionDevice>> call, Throwable t) {
            if (listener != null) {
                listener.onProgressStepDone();
                listener.showSnackbarMessage(t.getMessage());
            }
        }

        @Override
        public void onResponse(Call<List<ConnectionDevice>> call, Response<List<ConnectionDevice>> response) {

                    // Closes the step opened in onCreate or setDeviceShared on any HTTP answer,
                    // while the listener is still set.
                    if (listener != null) {
                        listener.onProgressStepDone();
                    }

                    // An error code shows the snackbar and leaves the cached hubs and the
                    // claimed-device chain as they were.
                    if (response.code() != 200) {
                        if (listener != null) {

                            listener.showSnackbarMessage(ErrorHandler.parseErrorMessage(getContext(), response));
                        }
                    } else {

                        if (isAdded() && getActivity() != null) {


                            AccountFragment accountFragment = (AccountFragment) getActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.account_tag));

                            // The cached list in AccountFragment is what onCreate checks to skip
                            // this load next time.
                            if (accountFragment != null)
                                accountFragment.setConnectionDevices(response.body());

                            // An empty list starts no chain, so pendingDevices and
                            // claimedDevicesCall keep their earlier values.
                            if (!response.body().isEmpty()) {
                                // A new queue for each successful load, so a reload starts over
                                // from the first hub instead of continuing the old queue.
                                pendingDevices = new LinkedList<ConnectionDevice>();
                                pendingDevices.addAll(response.body());

                                final SharedPreferences accountInfo = getActivity().getSharedPreferences(
                                        getString(R.string.preference_file_key), Context.MODE_PRIVATE);

                                String auth = accountInfo.getString(getString(R.string.authentication_token_key), "");
                                long accountId = accountInfo.getLong(getString(R.string.account_key), 0);

                                // The first hub is taken here; ClaimedDevicesCallback fetches the
                                // rest one by one.
                                ConnectionDevice connectionDevice = pendingDevices.remove();

                                selectedDeviceId = connectionDevice.id;

                                claimedDevicesCall = zalvoVelApi.listUserDevices(auth, accountId, connectionDevice.id);
                                claimedDevicesCall.enqueue(claimedDevicesCallback);
                            }

                            // Pushed after the chain is started, so the list screen gets the hubs
                            // without waiting for their claimed devices.
                            SharingFragment sharingFragment = (SharingFragment) getActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.share_tag));

                            if (sharingFragment != null) {
                                sharingFragment.setConnectionDevices(response.body());
                            }
                        }
                    }

        }
    }

    /**
     * Shared by the first load in onCreate and the refreshes after a hub is created or updated.
     */
    private class FollowedHubsCallback implements Callback<List<FollowedHub>> {

        @Override
        public void onFailure(Call<List<FollowedHub>> call, Throwable t) {
            if (listener != null) {
                listener.onProgressStepDone();
                listener.showSnackbarMessage(t.getMessage());
            }
        }

        @Override
        public void onResponse(Call<List<FollowedHub>> call, Response<List<FollowedHub>> response) {

            // Closes a step on every HTTP answer while the listener is set, including after a
            // create or update whose own step was already closed.
            if (listener != null) {
                listener.onProgressStepDone();
            }

            if (response.code() != 200) {
                if (listener != null) {

                    listener.showSnackbarMessage(ErrorHandler.parseErrorMessage(getContext(), response));
                }
            } else {

                // The field and the SharingFragment are updated only while added; unlike
                // WeatherSharesCallback this does not need the listener.
                if (isAdded() && getActivity() != null) {

                    SharingFragment accountFragment = (SharingFragment) getActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.share_tag));

                    if (accountFragment != null)
                        accountFragment.setFollowedHubs(response.body());

                    // Replaces the reference, so lists handed out earlier by getFollowedHubs no
                    // longer follow this field.
                    followedHubs = response.body();

                }
            }
        }
    }

    /**
     * Shared by the first load in onCreate and the refresh after submitShare; all of its handling
     * is gated on the listener.
     */
    private class WeatherSharesCallback implements Callback<List<WeatherUndergroundShare>> {

        @Override
        public void onFailure(Call<List<WeatherUndergroundShare>> call, Throwable t) {
            if (listener != null) {
                listener.onProgressStepDone();
                listener.showSnackbarMessage(t.getMessage());
            }
        }

        @Override
        public void onResponse(Call<List<WeatherUndergroundShare>> call, Response<List<WeatherUndergroundShare>> response) {

            // After detach the listener is null, so even a 200 is discarded and weatherShares
            // keeps its old contents.
            if (listener != null) {
                listener.onProgressStepDone();

                if (response.code() != 200) {
                    if (listener != null) {

                        listener.showSnackbarMessage(ErrorHandler.parseErrorMessage(getContext(), response));
                    }
                } else {

                    if (isAdded() && getActivity() != null) {

                        SharingFragment sharingFragment = (SharingFragment) getActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.share_tag));

                        if (sharingFragment != null) {
                            sharingFragment.setWeatherShares(response.body());
                        }

                        // The SharingFragment and this field hold the same list from this
                        // response.
                        weatherShares = response.body();

                    }
                }
            }


        }
    }
}

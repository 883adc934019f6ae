/*
 * Loads the user's own and followed dashboard hubs from the dashboard API and exposes them as a
 * list of DashboardModel items, notifying Observers when the list is rebuilt. refresh reads the
 * auth token and current profile id from shared preferences and enqueues the request. The
 * refreshing flag set in refresh decides whether the callback hides a progress dialog and shows
 * errors. A successful response rebuilds hubItems in place: the user's own hubs come first, or a
 * single null placeholder if there are none, followed by the followed hubs. Each item is given its
 * index in the list.
 */
package app.dashboard;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvivan.myacurite.R;
import com.talvivan.myacurite.http.dashboard.DashboardHubResponse;
import com.talvivan.myacurite.http.rest.DashboardAPI;
import com.talvivan.myacurite.http.rest.ErrorHandler;
import com.talvivan.myacurite.http.rest.RetrofitFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import app.styleables.HostCallbacks;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HubListModel extends Observable {

    private final Context context;
    private final HostCallbacks listener;
    private final DashboardAPI api;
    private final List<DashboardModel> hubItems;
    /**
     * When true, the progress dialog and error messages are skipped. It is set on every refresh
     * call and read when the callback runs, so a newer call changes how a pending response is
     * handled.
     */
    private boolean refreshing = false;
    private DashboardHubResponse.GlobalMessage announcement;
    private final DashboardCallback callback;

    public HubListModel(Context context, HostCallbacks listener) {
        this.hubItems = new ArrayList<>();
        this.api = RetrofitFactory.getDashboardApi(context);
        this.listener = listener;
        this.context = context;
        callback = new DashboardCallback();
    }

    DashboardHubResponse.GlobalMessage getAnnouncement() {
        return announcement;
    }

    DashboardModel getItem(int position) {
        if (position >= 0 && position < hubItems.size()) return hubItems.get(position);
        return null;
    }

    List<DashboardModel> getItems() {
        // Returns the live list, which a successful response clears and refills in place.
        return hubItems;
    }

    boolean isRefreshing() {
        return refreshing;
    }

    public void refresh(boolean isRefreshing) {
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.preference_name), Context.MODE_PRIVATE);
        // A missing token falls back to an empty string and a missing profile to 0, and both are
        // still sent.
        String acToken = pref.getString(context.getString(R.string.auth_token), "");
        long profileId = pref.getLong(context.getString(R.string.current_profile), 0);
        this.refreshing = isRefreshing;
        // The progress dialog is shown only for a non-refresh load; the callback hides it under
        // the same condition.
        if (!isRefreshing) listener.showProgressDialog(context.getString(R.string.progress_activate_dialog), 1);
        api.listDashboardHubs(acToken, profileId).enqueue(callback);
    }

    private class DashboardCallback implements Callback<DashboardHubResponse> {

        @Override
        public void onFailure(Call<DashboardHubResponse> call, Throwable error) {
            // Failures leave the list unchanged, and they are reported only for a non-refresh
            // load.
            if (listener != null && !refreshing) {
                listener.hideProgressDialog();
                listener.showErrorMessage(error.getMessage());
            }
        }

        @Override
        public void onResponse(Call<DashboardHubResponse> call, Response<DashboardHubResponse> response) {
            if (!refreshing && listener != null) {
                listener.hideProgressDialog();
            }

            // Any code other than 200, including other 2xx codes, is handled as an error, and the
            // list stays as it was.
            if (response.code() != 200) {
                if (!refreshing && listener != null) {
                    listener.showErrorMessage(ErrorHandler.parseErrorMessage(context, response));
                }
            } else {
                // A null body leaves the list unchanged, and observers are not notified.
                if (response.body() != null) {
                    int itemIndex = 0;
                    //Clear the list before populating it again
                    hubItems.clear();

                    // A response without an announcement keeps the previous one.
                    if (response.body().announcementMessage != null)
                        announcement = response.body().announcementMessage;

                    // The null entry holds the place of the user's own hubs. For example, no own
                    // hubs and two followed hubs give [null, A at index 1, B at index 2]. Three
                    // own hubs and one followed hub give indices 0 to 3.
                    if (response.body().myDashboardHubs == null || response.body().myDashboardCount() == 0) {
                        hubItems.add(null);
                        itemIndex = 1;
                    } else {
                        for (DashboardHubResponse.UserDashboardHub dashboardHub : response.body().myDashboardHubs) {
                            hubItems.add(new DashboardModel(context, listener, dashboardHub, false, itemIndex));
                            itemIndex++;
                        }
                    }

                    for (DashboardHubResponse.FollowedDashboardHub dashboardHub : response.body().followedHubs) {
                        hubItems.add(new DashboardModel(context, listener, dashboardHub, true, itemIndex));
                        itemIndex++;
                    }
                    // Observable.notifyObservers does nothing unless the changed flag is set
                    // first.
                    setChanged();
                    notifyObservers();
                }
            }
        }
    }
}

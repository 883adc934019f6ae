/*
 * Holds the alerts of the account stored in shared preferences and keeps them in step with the
 * alert REST API. onCreate sends three requests: active alerts, the alert type list, and a
 * mark-read call. It then places an AlertListFragment in the content frame. ActiveAlertsCallback
 * splits the active alerts into system and custom lists and groups each kind by time, device and
 * type. The dismiss, group-delete and clear methods edit these shared lists locally first, then
 * send a request; the shared requestCallback pushes the edited lists to the list fragment on 204.
 * Every callback checks listener for null before reporting progress or messages.
 */
package app.alert.ui;

import static java.net.HttpURLConnection.HTTP_NO_CONTENT;
import static java.net.HttpURLConnection.HTTP_OK;

import app.styleables.HostCallbacks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.http.alert.DismissAlertRequest;
import com.talvivan.myacurite.http.rest.AlertAPI;
import com.talvivan.myacurite.http.rest.ErrorHandler;
import com.talvivan.myacurite.http.rest.RetrofitFactory;
import com.talvivan.myacurite.model.Alert;
import com.talvivan.myacurite.model.AlertGroup;
import com.talvivan.myacurite.model.AlertTypeListItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.DateFormats;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Kept across configuration changes by setRetainInstance in onCreate, so the alert and group lists
 * outlive the activity and are shared by reference with the fragments that read them through the
 * package-private getters.
 */
public class AlertsFragment extends Fragment
{
    /**
     * Created in onCreate; every request method below needs onCreate to have run first.
     */
    private AlertAPI alertApi;
    /**
     * Split by Alert.isSystemAlert. ActiveAlertsCallback clears and refills these in place rather
     * than replacing them, so references handed out by the getters stay valid.
     */
    private List<Alert> systemAlerts;
    private List<Alert> customAlerts;
    /**
     * Replaced, not refilled, when the type list arrives. A reference taken from getAlertTypes
     * before that keeps pointing at the empty list made in onCreate.
     */
    private List<AlertTypeListItem> alertTypes;
    /**
     * One list per section (time, type, device) and kind (system, custom). dismissAlert and
     * deleteAlertGroup remove alerts from every section of a kind so the three views agree.
     */
    private List<AlertGroup> systemTimeAlertGroups;
    private List<AlertGroup> customTimeAlertGroups;
    private List<AlertGroup> systemTypeAlertGroups;
    private List<AlertGroup> customTypeAlertGroups;
    private List<AlertGroup> systemDeviceAlertGroups;
    private List<AlertGroup> customDeviceAlertGroups;
    /**
     * Set in onAttach only when the context implements HostCallbacks and cleared in onDetach, so
     * network callbacks that arrive later find it null.
     */
    private HostCallbacks listener;

    /**
     * Handles the active-alerts response. On HTTP 200 it splits the alerts into the system and
     * custom lists and regroups them. The result is applied only when the list fragment under tag
     * getString(2131951659) exists and its isAdded() returns true; otherwise the response is dropped.
     */
    private class ActiveAlertsCallback implements Callback<List<Alert>>
    {
        @Override
        public void onFailure(Call<List<Alert>> call, Throwable t)
        {
            if (listener != null)
            {
                listener.hideProgress();
                listener.showMessage(t.getMessage());
            }
        }

        @Override
        public void onResponse(Call<List<Alert>> call, Response<List<Alert>> response)
        {
            if (listener != null)
                listener.hideProgress();

            // Any status other than 200 leaves the lists untouched and shows the parsed error
            // instead.
            if (response.code() == HTTP_OK)
            {
                // The activity can be gone by the time the response arrives, so the fragment
                // manager is only reached while it is alive.
                if (getActivity() != null && !getActivity().isDestroyed())
                {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    AlertListFragment alertListFragment = (AlertListFragment) getActivity().getSupportFragmentManager().findFragmentByTag(getString(2131951659));
                    if (alertListFragment != null && alertListFragment.isAdded())
                    {
                        // For example, a body of three alerts where only the first reports
                        // isSystemAlert leaves systemAlerts with one alert and customAlerts with
                        // two, before each kind is grouped.
                        systemAlerts.clear();
                        customAlerts.clear();
                        for (Alert alert : response.body())
                        {
                            if (alert.isSystemAlert())
                                systemAlerts.add(alert);
                            else
                                customAlerts.add(alert);
                        }

                        //Group custom alerts
                        AlertGrouper.groupAlerts(getContext(), customAlerts, customTimeAlertGroups, customDeviceAlertGroups, customTypeAlertGroups);

                        //Group system alerts
                        AlertGrouper.groupAlerts(getContext(), systemAlerts, systemTimeAlertGroups, systemDeviceAlertGroups, systemTypeAlertGroups);

                        //Update list view
                        alertListFragment.updateAlerts(systemAlerts, customAlerts);
                    }
                }
            }
            else if (listener != null)
                listener.showMessage(ErrorHandler.parseErrorMessage(getContext(), response));
        }
    }

    /**
     * Handles the mark-read request from onCreate. It never calls hideProgress and never touches
     * the alert lists; it only reports failures.
     */
    private class MarkAlertsReadCallback implements Callback<Void>
    {
        @Override
        public void onFailure(Call<Void> call, Throwable t)
        {
            if (listener != null)
                listener.showMessage(t.getMessage());
        }

        @Override
        public void onResponse(Call<Void> call, Response<Void> response)
        {
            // Only 204 counts as success here. Any other status, 200 included, is shown as an
            // error prefixed with getString(2131952090).
            if (listener != null && response.code() != HTTP_NO_CONTENT)
                listener.showMessage(getString(2131952090) + " " + ErrorHandler.parseErrorMessage(getContext(), response));
        }
    }

    /**
     * Shared by dismissAlert, deleteAlertGroup and the three clear methods. They change the local
     * lists before sending, so on 204 this only pushes the already edited systemAlerts and
     * customAlerts to the list fragment. On any failure the local edits stay as they are.
     */
    private final Callback<Void> requestCallback = new Callback<Void>()
    {
        @Override
        public void onFailure(Call<Void> call, Throwable t)
        {
            if (listener != null)
            {
                listener.hideProgress();
                listener.showMessage(t.getMessage());
            }
        }

        @Override
        public void onResponse(Call<Void> call, Response<Void> response)
        {
            if (listener != null)
                listener.hideProgress();

            // Only 204 counts as success; other statuses, 200 included, end in an error message.
            if (response.code() != HTTP_NO_CONTENT)
            {
                if (listener != null)
                    listener.showMessage(ErrorHandler.parseErrorMessage(getContext(), response));
            }
            else if (isAdded() && getActivity() != null)
            {
                // isAdded is checked first because getString throws once the fragment is detached.
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                AlertListFragment alertListFragment = (AlertListFragment) fragmentManager.findFragmentByTag(getString(2131951659));
                if (alertListFragment != null && alertListFragment.isAdded())
                    alertListFragment.updateAlerts(systemAlerts, customAlerts);
            }
        }
    };

    /**
     * Takes out the first alert whose id equals alertId from each group, matching by id rather
     * than equals, and drops any group left empty. The iterators let removal happen during the
     * walk without a ConcurrentModificationException. For example, a group holding only that alert
     * is removed entirely, while a group of two keeps the other alert.
     */
    private void removeAlertFromGroups(long alertId, List<AlertGroup> alertGroups)
    {
        Iterator<AlertGroup> groupIterator = alertGroups.iterator();
        while (groupIterator.hasNext())
        {
            AlertGroup alertGroup = groupIterator.next();
            Iterator<Alert> alertIterator = alertGroup.alerts.iterator();
            while (alertIterator.hasNext())
            {
                Alert groupAlert = alertIterator.next();
                if (groupAlert.getId() == alertId)
                {
                    alertIterator.remove();
                    break;
                }
            }

            // A group emptied here, or one that was already empty, is removed from the section.
            if (alertGroup.alerts.isEmpty())
                groupIterator.remove();
        }
    }

    /**
     * Removes from the time groups of one kind every alert that List.contains finds in alerts,
     * which means matching by Alert.equals. Groups left empty are dropped. isSystem selects
     * systemTimeAlertGroups; otherwise customTimeAlertGroups is used. Each check scans alerts, so
     * the cost grows with group size times list size.
     */
    private void removeAlertsFromTimeGroups(List<Alert> alerts, boolean isSystem)
    {
        Iterator<AlertGroup> groupIterator = customTimeAlertGroups.iterator();
        if (isSystem)
            groupIterator = systemTimeAlertGroups.iterator();

        while (groupIterator.hasNext())
        {
            AlertGroup alertGroup = groupIterator.next();
            Iterator<Alert> alertIterator = alertGroup.alerts.iterator();
            while (alertIterator.hasNext())
            {
                Alert groupAlert = alertIterator.next();
                if (alerts.contains(groupAlert))
                    alertIterator.remove();
            }

            if (alertGroup.alerts.isEmpty())
                groupIterator.remove();
        }
    }

    /**
     * Same walk as removeAlertsFromTimeGroups, over the device groups of the chosen kind.
     */
    private void removeAlertsFromDeviceGroups(List<Alert> alerts, boolean isSystem)
    {
        Iterator<AlertGroup> groupIterator = customDeviceAlertGroups.iterator();
        if (isSystem)
            groupIterator = systemDeviceAlertGroups.iterator();

        while (groupIterator.hasNext())
        {
            AlertGroup alertGroup = groupIterator.next();
            Iterator<Alert> alertIterator = alertGroup.alerts.iterator();
            while (alertIterator.hasNext())
            {
                Alert groupAlert = alertIterator.next();
                if (alerts.contains(groupAlert))
                    alertIterator.remove();
            }

            if (alertGroup.alerts.isEmpty())
                groupIterator.remove();
        }
    }

    /**
     * Same walk as removeAlertsFromTimeGroups, over the type groups of the chosen kind.
     */
    private void removeAlertsFromTypeGroups(List<Alert> alerts, boolean isSystem)
    {
        Iterator<AlertGroup> groupIterator = customTypeAlertGroups.iterator();
        if (isSystem)
            groupIterator = systemTypeAlertGroups.iterator();

        while (groupIterator.hasNext())
        {
            AlertGroup alertGroup = groupIterator.next();
            Iterator<Alert> alertIterator = alertGroup.alerts.iterator();
            while (alertIterator.hasNext())
            {
                Alert groupAlert = alertIterator.next();
                if (alerts.contains(groupAlert))
                    alertIterator.remove();
            }

            if (alertGroup.alerts.isEmpty())
                groupIterator.remove();
        }
    }

    /**
     * Returns the live list, not a copy, so the caller's changes alter this fragment's state.
     */
    List<Alert> getSystemAlerts()
    {
        return systemAlerts;
    }

    List<Alert> getCustomAlerts()
    {
        return customAlerts;
    }

    List<AlertTypeListItem> getAlertTypes()
    {
        return alertTypes;
    }

    /**
     * The label is compared case-insensitively. getString(2131952543) selects the time groups and
     * getString(2131952544) the device groups. Any other label falls through to the type groups.
     */
    List<AlertGroup> getAlertGroups(String sectionLabel, boolean isSystemAlert)
    {
        // Outside this check getString would throw. The fresh empty list returned below is not
        // connected to any stored groups, so edits to it are lost.
        if (isAdded() && getActivity() != null)
        {
            if (sectionLabel.equalsIgnoreCase(getString(2131952543)))
            {
                if (isSystemAlert)
                    return systemTimeAlertGroups;

                return customTimeAlertGroups;
            }
            else if (sectionLabel.equalsIgnoreCase(getString(2131952544)))
            {
                if (isSystemAlert)
                    return systemDeviceAlertGroups;

                return customDeviceAlertGroups;
            }

            if (isSystemAlert)
                return systemTypeAlertGroups;
            else
                return customTypeAlertGroups;
        }

        return new ArrayList<>();
    }

    /**
     * Removes alertId everywhere locally, then asks the server to dismiss it. requestCallback
     * hides the progress started here and redraws the list on 204. All six group lists are scanned
     * because the id alone does not tell which kind the alert is. listener and the activity must
     * be attached.
     */
    void dismissAlert(long alertId)
    {
        listener.showProgress(getString(2131952366), 1);

        //Try to remove alert from potential groupings
        removeAlertFromGroups(alertId, systemTimeAlertGroups);
        removeAlertFromGroups(alertId, systemDeviceAlertGroups);
        removeAlertFromGroups(alertId, systemTypeAlertGroups);
        removeAlertFromGroups(alertId, customTimeAlertGroups);
        removeAlertFromGroups(alertId, customDeviceAlertGroups);
        removeAlertFromGroups(alertId, customTypeAlertGroups);

        //Remove from system alerts list
        Iterator<Alert> systemAlertIterator = systemAlerts.iterator();
        // Both flat lists are searched, and only the first alert with a matching id is removed
        // from each.
        while (systemAlertIterator.hasNext())
        {
            Alert systemAlert = systemAlertIterator.next();
            if (systemAlert.getId() == alertId)
            {
                systemAlertIterator.remove();
                break;
            }
        }

        //Remove from custom alerts list
        Iterator<Alert> customAlertIterator = customAlerts.iterator();
        while (customAlertIterator.hasNext())
        {
            Alert customAlert = customAlertIterator.next();
            if (customAlert.getId() == alertId)
            {
                customAlertIterator.remove();
                break;
            }
        }

        //Get account info for api request
        SharedPreferences pref = requireActivity().getSharedPreferences(getString(2131952318), Context.MODE_PRIVATE);
        // Same preferences file and keys as the other request methods; missing keys fall back to
        // the defaults given here.
        String userId = pref.getString(getString(2131952536), "");
        long accountId = pref.getLong(getString(2131951651), 0);

        //Send request to acknowledge alert
        DismissAlertRequest requestBody = new DismissAlertRequest();
        alertApi.dimissAlert(userId, accountId, alertId, requestBody).enqueue(requestCallback);
    }

    /**
     * Deletes one group shown under sectionLabel. The group leaves its own section, and its alerts
     * are taken out of the other two sections and out of the flat list of its kind, with emptied
     * groups dropped. The server gets a JSON body naming the group: an ISO date for a time group,
     * the device id for a device group, or the type and evaluator ids for a type group.
     */
    void deleteAlertGroup(AlertGroup alertGroup, String sectionLabel, boolean isSystemAlert)
    {
        JSONObject root = new JSONObject();
        try
        {
            // Unlike getAlertGroups, the type case needs an exact getString(2131952545) match. A
            // label matching none of the three leaves the groups and the JSON body empty, but
            // still prunes the flat list and sends the request.
            if (sectionLabel.equalsIgnoreCase(getString(2131952543)))
            {
                removeAlertsFromDeviceGroups(alertGroup.alerts, isSystemAlert);
                removeAlertsFromTypeGroups(alertGroup.alerts, isSystemAlert);
                if (isSystemAlert)
                    systemTimeAlertGroups.remove(alertGroup);
                else
                    customTimeAlertGroups.remove(alertGroup);

                // The group must hold at least one alert, because its first alert supplies the
                // time zone used to format the group timestamp.
                root.put(getString(2131951657), DateFormats.formatIsoDate(alertGroup.timestamp.getTime(), alertGroup.alerts.get(0).getTimeZone(), false));
            }
            else if (sectionLabel.equalsIgnoreCase(getString(2131952544)))
            {
                removeAlertsFromTimeGroups(alertGroup.alerts, isSystemAlert);
                removeAlertsFromTypeGroups(alertGroup.alerts, isSystemAlert);
                if (isSystemAlert)
                    systemDeviceAlertGroups.remove(alertGroup);
                else
                    customDeviceAlertGroups.remove(alertGroup);

                root.put(getString(2131951714), alertGroup.deviceId);
            }
            else if (sectionLabel.equalsIgnoreCase(getString(2131952545)))
            {
                removeAlertsFromDeviceGroups(alertGroup.alerts, isSystemAlert);
                removeAlertsFromTimeGroups(alertGroup.alerts, isSystemAlert);
                if (isSystemAlert)
                    systemTypeAlertGroups.remove(alertGroup);
                else
                    customTypeAlertGroups.remove(alertGroup);

                root.put(getString(2131951700), alertGroup.alertTypeId);
                root.put(getString(2131951693), alertGroup.alertEvaluatorId);
            }
        }
        catch (JSONException je)
        {
            Log.e(getString(2131952048), "Error creating delete alert group json");
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), root.toString());

        //Get account info for api request
        SharedPreferences pref = requireActivity().getSharedPreferences(getString(2131952318), Context.MODE_PRIVATE);
        String userId = pref.getString(getString(2131952536), "");
        long accountId = pref.getLong(getString(2131951651), 0);

        //Send request to remove alerts
        Iterator<Alert> iterator = customAlerts.iterator();
        if (isSystemAlert)
        {
            iterator = systemAlerts.iterator();
            alertApi.removeSystemAlertGroup(userId, accountId, requestBody).enqueue(requestCallback);
        }
        else
            alertApi.removeCustomAlertGroup(userId, accountId, requestBody).enqueue(requestCallback);

        //Update display
        while (iterator.hasNext())
        {
            // contains uses Alert.equals, so an alert is removed when it equals one in the deleted
            // group.
            Alert alert = iterator.next();
            if (alertGroup.alerts.contains(alert))
                iterator.remove();
        }
    }

    /**
     * Removes any fragment under tag getString(2131952426) before adding a new AlertSettingsFragment
     * under the same tag. This keeps a single instance for the lookups by that tag in
     * SystemAlertRuleFragment and ContactEditFragment.
     */
    void showRuleEditor(AlertTypeListItem alertType)
    {
        Fragment oldFragment = requireActivity().getSupportFragmentManager().findFragmentByTag(getString(2131952426));
        if (oldFragment != null)
            requireActivity().getSupportFragmentManager().beginTransaction()
                .remove(oldFragment)
                .commitAllowingStateLoss();

        AlertSettingsFragment fragment = AlertSettingsFragment.newInstance(false, true);
        fragment.setPendingAlertType(alertType);
        // The settings fragment is added without a container, so it holds state without a view.
        // Unlike the commitAllowingStateLoss used for the removal, commit throws
        // IllegalStateException if the activity state has already been saved.
        requireActivity().getSupportFragmentManager().beginTransaction()
                .add(fragment, getString(2131952426))
                .commit();
    }

    /**
     * Empties all six group lists and both flat lists before asking the server to remove every
     * alert. On 204, requestCallback pushes the empty lists to the list fragment.
     */
    void clearAllAlerts()
    {
        listener.showProgress(getString(2131952367), 1);

        systemTimeAlertGroups.clear();
        systemDeviceAlertGroups.clear();
        systemTypeAlertGroups.clear();
        customTimeAlertGroups.clear();
        customDeviceAlertGroups.clear();
        customTypeAlertGroups.clear();
        systemAlerts.clear();
        customAlerts.clear();

        //Get account info for api request
        SharedPreferences pref = requireActivity().getSharedPreferences(getString(2131952318), Context.MODE_PRIVATE);
        String userId = pref.getString(getString(2131952536), "");
        long accountId = pref.getLong(getString(2131951651), 0);

        //Send request to remove all alerts
        alertApi.removeAllAlerts(userId, accountId).enqueue(requestCallback);
    }

    /**
     * Custom-only counterpart of clearAllAlerts; system lists and groups are left untouched.
     */
    void clearCustomAlerts()
    {
        listener.showProgress(getString(2131952369), 1);

        customTimeAlertGroups.clear();
        customDeviceAlertGroups.clear();
        customTypeAlertGroups.clear();
        customAlerts.clear();

        //Get account info for api request
        SharedPreferences pref = requireActivity().getSharedPreferences(getString(2131952318), Context.MODE_PRIVATE);
        String userId = pref.getString(getString(2131952536), "");
        long accountId = pref.getLong(getString(2131951651), 0);

        //Send request to remove custom alerts
        alertApi.removeAllCustomAlerts(userId, accountId).enqueue(requestCallback);
    }

    /**
     * System-only counterpart of clearAllAlerts; custom lists and groups are left untouched.
     */
    void clearSystemAlerts()
    {
        listener.showProgress(getString(2131952373), 1);

        systemTimeAlertGroups.clear();
        systemDeviceAlertGroups.clear();
        systemTypeAlertGroups.clear();
        systemAlerts.clear();

        //Get account info for api request
        SharedPreferences pref = requireActivity().getSharedPreferences(getString(2131952318), Context.MODE_PRIVATE);
        String userId = pref.getString(getString(2131952536), "");
        long accountId = pref.getLong(getString(2131951651), 0);

        //Send request to remove system alerts
        alertApi.removeAllSystemAlerts(userId, accountId).enqueue(requestCallback);
    }

    /**
     * When the context is not HostCallbacks, listener stays null, and restoreFromPreferences is
     * called on the activity if it has the checked type.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (context instanceof HostCallbacks)
            listener = (HostCallbacks) context;
        else if (getActivity() instanceof MyAcuRiteActivity)
            ((MyAcuRiteActivity) getActivity()).restoreFromPreferences();
    }

    /**
     * With the instance retained, this runs once per instance, so the requests and the
     * list-fragment transaction are not repeated on configuration changes. onAttach has already
     * run, so listener may be set for the progress shown here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);

        //Create alert api client
        alertApi = RetrofitFactory.getAlertAPI(getContext());

        //Create alert api callback
        ActiveAlertsCallback alertsCallback = new ActiveAlertsCallback();

        //Initialize lists to hold alerts
        alertTypes = new ArrayList<>();
        // Every list must exist before the requests below are enqueued, because their callbacks
        // clear, fill or hand out these lists.
        systemAlerts = new ArrayList<>();
        customAlerts = new ArrayList<>();
        systemTimeAlertGroups = new ArrayList<>();
        customTimeAlertGroups = new ArrayList<>();
        systemTypeAlertGroups = new ArrayList<>();
        customTypeAlertGroups = new ArrayList<>();
        systemDeviceAlertGroups = new ArrayList<>();
        customDeviceAlertGroups = new ArrayList<>();

        //Get preferences
        SharedPreferences pref = requireActivity().getSharedPreferences(getString(2131952318), Context.MODE_PRIVATE);
        String userId = pref.getString(getString(2131952536), "");
        long accountId = pref.getLong(getString(2131951651), 0);

        //Show progress
        if (listener != null)
            listener.showProgress(getString(2131952037), 2);

        //Retrieve active alerts list from server
        alertApi.getActiveAlerts(userId, accountId).enqueue(alertsCallback);

        //Retrieve alert type list
        alertApi.getAlertTypeList(userId, accountId).enqueue(new Callback<List<AlertTypeListItem>>()
        {
            @Override
            public void onFailure(Call<List<AlertTypeListItem>> call, Throwable t)
            {
                if (listener != null)
                {
                    listener.hideProgress();
                    listener.showMessage(t.getMessage());
                }
            }

            @Override
            public void onResponse(Call<List<AlertTypeListItem>> call, Response<List<AlertTypeListItem>> response)
            {
                // This callback and ActiveAlertsCallback each call hideProgress once for the
                // progress shown above; the mark-read callback does not.
                if (listener != null)
                    listener.hideProgress();

                // On 200 the body replaces alertTypes; on failure the empty list from onCreate
                // remains.
                if (response.code() == HTTP_OK)
                    alertTypes = response.body();
                else if (listener != null)
                    listener.showMessage(ErrorHandler.parseErrorMessage(getContext(), response));
            }
        });

        //Mark alerts as read
        alertApi.martAlertsRead(userId, accountId).enqueue(new MarkAlertsReadCallback());

        //Add active alerts fragment
        FragmentTransaction ft = requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, new AlertListFragment(), getString(2131951659));

        //Add fragment to back stack
        ft.addToBackStack("ACTIVE_ALERTS").commitAllowingStateLoss();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }
}

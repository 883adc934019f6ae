/*
 * Loads the account's chart hub list from the REST chart API while a widget is being configured,
 * and passes the result to the widget config fragment. onCreate picks the credentials, shows
 * progress, starts the call asynchronously and puts a WidgetConfigFragment into the main
 * container. The response arrives later on ChartHubCallback, which hides progress and reports
 * errors through the host's OnboardListener. On success it stores the list and pushes it to the
 * config fragment, which it finds by tag. The host activity must implement OnboardListener, and
 * the callbacks use it only while it is still set.
 */
package com.talvivan.myacurite.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;

import com.talvivan.myacurite.R;
import com.talvivan.myacurite.http.rest.ChartAPI;
import com.talvivan.myacurite.http.rest.ErrorHandler;
import com.talvivan.myacurite.http.rest.RetrofitFactory;
import com.talvivan.myacurite.model.ChartHub;
import com.talvivan.myacurite.model.ChartHubList;

import java.util.ArrayList;
import java.util.List;

import onboarding.OnboardListener;
import dashboard.DashboardWidgetState;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChartHubListFragment extends Fragment {

    /**
     * Starts as an empty list in onCreate and is replaced by the response body's list only on a
     * 200 response.
     */
    private List<ChartHub> chartHubs;

    /**
     * Set in onAttach and cleared in onDestroyView, so a response that arrives after the view is
     * gone does not reach the host.
     */
    private OnboardListener listener;

    /**
     * The widget id travels in the arguments bundle, which the framework restores when it
     * recreates the fragment.
     */
    public static ChartHubListFragment newInstance(int appWidgetId) {
        ChartHubListFragment f = new ChartHubListFragment();
        Bundle args = new Bundle();
        args.putInt("arg_widget_id", appWidgetId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnboardListener) {
            listener = (OnboardListener) context;
        } else {
            // Fails at attach time rather than on the first progress or error call.
            throw new RuntimeException(context.toString() + " must implement OnboardListener");
        }
    }

    public ChartHubListFragment() {}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        if (getArguments() != null && getArguments().containsKey("arg_widget_id")) {
            appWidgetId = getArguments().getInt("arg_widget_id");
        }

        chartHubs = new ArrayList<>();

        ChartAPI chartAPI = RetrofitFactory.getChartApi(getContext());
        ChartHubCallback listChartHubCallback = new ChartHubCallback();

        SharedPreferences prefs = requireActivity().getSharedPreferences(getString(R.string.default_sharedprefs_settings_key), Context.MODE_PRIVATE);
        String deviceCode = prefs.getString(getString(R.string.device_code_preference), "");
        // Falls back to an empty code and an id of 0 when nothing has been stored yet.
        long publicId = prefs.getLong(getString(R.string.device_public_id), 0L);

        Gson gson = new Gson();
        String configState = WidgetConfigFragment.loadSavedSettings(requireContext(), appWidgetId);
        DashboardWidgetState state = null;
        // A null or empty saved string leaves state null, so the preference credentials are used.
        if (configState != null && !configState.isEmpty()) {
            state = gson.fromJson(configState, DashboardWidgetState.class);
        }
        // Saved widget state wins over the preferences; for example, a saved accountId of 42 is
        // sent even if the preferences hold another id.
        if (state != null) {
            deviceCode = state.authToken;
            publicId = state.accountId;
        }

        if (listener != null)
            listener.showProgress(getString(R.string.progress_message_loading), 1);
        // Runs off the calling thread; the result comes back through ChartHubCallback.
        Call<ChartHubList> call = chartAPI.listChartHubs(deviceCode, publicId);
        call.enqueue(listChartHubCallback);

        // Committed at once, before the response, because onResponse looks this fragment up by the
        // same tag to hand it the list.
        WidgetConfigFragment configFragment = WidgetConfigFragment.newInstance(appWidgetId);
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment_container, configFragment, getString(R.string.config_fragment_tag))
                .commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (listener != null) {
            listener.hideProgress();
        }
        listener = null;
    }

    List<ChartHub> getChartHubs() { return this.chartHubs; }

    private class ChartHubCallback implements Callback<ChartHubList> {
        @Override
        public void onFailure(@NonNull Call<ChartHubList> call, @NonNull Throwable t) {
            if (listener != null)
                listener.showError(t.getMessage());
        }

        @Override
        public void onResponse(@NonNull Call<ChartHubList> call, @NonNull Response<ChartHubList> response) {
            // Progress is hidden before any state check, so it clears even if the result is then
            // dropped.
            if (listener != null) {
                listener.hideProgress();
            }
            // A response that arrives after this fragment has been removed is ignored.
            if (isAdded()) {
                // Only exactly 200 counts as success; any other code, including other 2xx codes,
                // goes to the error message.
                if (response.code() != 200) {
                    if (listener != null)
                        listener.showError(ErrorHandler.parseErrorMessage(getContext(), response));
                } else {
                    if (isAdded() && getActivity() != null) {
                        // Assumes a 200 response always has a body.
                        chartHubs = response.body().chartHubs;
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        WidgetConfigFragment configFragment = (WidgetConfigFragment) fm.findFragmentByTag(getString(R.string.config_fragment_tag));
                        // If no config fragment carries the tag, the list is kept here and can
                        // still be read through getChartHubs.
                        if (configFragment != null) {
                            configFragment.updateChartHubs(chartHubs);
                        }
                    }
                }
            }
        }
    }
}

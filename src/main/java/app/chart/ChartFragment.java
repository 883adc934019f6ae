/*
 * Holds the chart screen's shared state for its host and page fragments, and survives
 * configuration changes because it is retained. On creation it asks the server for the hub list
 * and for the user's contacts. When a page calls requestData, the fragment either reuses a cached
 * parsed summary or asks the chart API for a list of summary file paths. Those paths are
 * downloaded one at a time through a restarted loader, each started from the callback of the one
 * before. When the queue runs out, an AsyncTask parses the collected files into a SummaryFile,
 * caches it, and tells the HubTabsFragment to refresh. Range, frequency, timezone and the computed
 * calendars are fields shared by these steps, so they must be set before parsing runs.
 */
package app.chart;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.LruCache;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.styleables.HostCallbacks;
import app.ui.DateFormats;

import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.http.chart.ShowChartResponse;
import com.talvivan.myacurite.http.chart.SummaryFileHttpLoader;
import com.talvivan.myacurite.http.rest.ChartAPI;
import com.talvivan.myacurite.http.rest.ErrorHandler;
import com.talvivan.myacurite.http.rest.RetrofitFactory;
import com.talvivan.myacurite.http.rest.UserAPI;
import com.talvivan.myacurite.model.ChartDisplayChannel;
import com.talvivan.myacurite.model.ChartHub;
import com.talvivan.myacurite.model.ChartHubList;
import com.talvivan.myacurite.model.Contact;
import com.talvivan.myacurite.model.Device;
import com.talvivan.myacurite.model.Sensor;
import com.talvivan.myacurite.model.SummaryFile;
import com.talvivan.myacurite.model.SummaryFileParser;
import com.talvivan.myacurite.model.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as loader callbacks for the summary downloads, as host for the page fragments, which read
 * and write the selected hub, device, channel and period through the overrides below, and as
 * listener for export requests.
 */
public class ChartFragment extends Fragment implements LoaderManager.LoaderCallbacks,
        ChartPageFragment.HostCallbacks, GraphExportDialogFragment.OnExportRequestListener {

    /**
     * A single loader id serves every summary download, so restarting it replaces the previous
     * loader. Downloads never overlap because each next file is started only from onLoadFinished.
     */
    private static final int loaderId = 823801;

    /**
     * Created empty in onCreate and filled with email contacts by UserCallback; getContacts hands
     * out this same list.
     */
    private List<Contact> contacts;

    private ChartFragment.ShowChartCallback chartCallback;
    /**
     * The chart request in flight. Both ShowChartCallback paths set it to null, which lets
     * requestData issue the next request.
     */
    private Call<ShowChartResponse> chartCall;
    private ExportCallback exportCallback;

    private ChartAPI chartApi;
    /**
     * Keys are timeRange + device id, with customStart + customEnd inserted for the custom range.
     * For example, a range label "Week" with device 42 gives "Week42". requestData and
     * SummaryFileTask build the key the same way, and it must stay so for hits to occur.
     */
    private LruCache<String, SummaryFile> summaryCache;
    /**
     * Holds the user's own hubs followed by followed hubs. Index 0 is a null placeholder when the
     * user owns none.
     */
    private List<ChartHub> chartHubs;
    /**
     * Last parsed or cached summary; set to null when no data could be loaded.
     */
    private SummaryFile summaryFile;
    private ChartDisplayChannel channel;
    private Device device;
    private HostCallbacks host;

    /**
     * -1 means unset; readers clamp out-of-range values to 0.
     */
    private int tabPosition = -1;
    /**
     * Defaults to -999. newInstance stores only ids of 0 or more, and ChartHubListCallback matches
     * only ids above 0.
     */
    private long deviceId = -999;
    /**
     * One-shot display mode taken from the arguments; onDataShown clears it so it applies only to
     * the first data shown.
     */
    private String selectedChart = "";

    /**
     * summaryFiles holds downloaded contents by position. loadIndex counts finished downloads,
     * whether they failed or not. fileCount is the number of paths in the chart response.
     * pendingFiles holds the paths not yet started, and its head is removed once started.
     */
    private String[] summaryFiles;
    private int loadIndex = 0, fileCount = 0;
    private List<String> pendingFiles;
    private String timezone;
    private Calendar startCalendar, endCalendar;
    /**
     * Taken from the chart response. -1 selects metadata parsing, 5 and 15 snap the start to
     * midnight, and 60 * 24 moves the end to 23:59:59.
     */
    private int frequency;
    private String timeRange, customStart, customEnd;
    /**
     * For each hub id, the chart unit of every sensor of every device, in order; filled by
     * ChartHubListCallback.
     */
    private final LongSparseArray<List<String>> sensorUnits = new LongSparseArray<>();


    /**
     * A null path is ignored. The path travels in the bundle to onCreateLoader, and forceLoad
     * starts the download whose result arrives in onLoadFinished.
     */
    private void loadSummaryFile(String filePath) {
        if (filePath != null) {
            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.file_path), filePath);
            LoaderManager.getInstance(requireActivity()).restartLoader(loaderId, bundle, this).forceLoad();
        }
    }

    /**
     * Optional values are put only when present, so onCreate's containsKey checks leave the field
     * defaults for absent ones.
     */
    public static ChartFragment newInstance(int position,
                                            String channelName,
                                            long deviceId,
                                            String chart) {

        ChartFragment fragment = new ChartFragment();

        Bundle args = new Bundle();
        args.putInt("arg_tab_position", position);

        if (channelName != null && !channelName.isEmpty()) {
            args.putString("arg_channel_name", channelName);
        }
        if (deviceId >= 0) {
            args.putLong("arg_device_id", deviceId);
        }

        if (chart != null && !chart.isEmpty()) {
            args.putString("arg_selected_chart", chart);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Read back by ChartHubListCallback to pick the device within the selected hub.
     */
    @Override
    public void setPendingDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public int getHubIndex() {
        return this.tabPosition;
    }

    @Override
    public void setHubIndex(int index) {
        this.tabPosition = index;
    }

    @Override
    public void setSelectedDevice(Device device) {
        this.device = device;
    }

    @Override
    public String getDisplayMode() {
        return this.selectedChart;
    }

    @Override
    public void onDataShown() {
        this.selectedChart = "";
    }

    @Override
    public String getPeriod() {
        return this.timeRange;
    }

    @Override
    public String getStartDate() {
        return this.customStart;
    }

    @Override
    public String getEndDate() {
        return this.customEnd;
    }

    @Override
    public void setSelectedChannel(ChartDisplayChannel channel) {
        this.channel = channel;
    }

    @Override
    public ChartDisplayChannel getSelectedChannel() {
        return this.channel;
    }

    @Override
    public long getPendingDeviceId() {
        return this.deviceId;
    }

    @Override
    public SummaryFile getSummaryFile() {
        return summaryFile;
    }

    /**
     * Delegates to the host, which decides how to repeat the chart request.
     */
    @Override
    public void onRetry() {
        this.host.handleChartRequest();
    }

    /**
     * Custom dates change only when the range is the custom label and exactly two values are
     * given; otherwise the earlier custom dates are kept.
     */
    @Override
    public void setPeriod(String tRange, String... customRange) {
        this.timeRange = tRange;
        if (tRange.equalsIgnoreCase(getString(R.string.time_range_custom)) && customRange.length == 2) {
            customStart = customRange[0];
            customEnd = customRange[1];
        }
    }

    @Override
    public Calendar getStartCalendar() {
        return this.startCalendar;
    }

    @Override
    public Calendar getEndCalendar() {
        return this.endCalendar;
    }

    /*
     * Shows a cached summary file for the device, or requests the charts for the given range
     */
    @Override
    public void requestData(final long hubId, final long deviceId, String... range) {
        // The cache key uses the stored timeRange, not the range argument, so setPeriod must run
        // before this for the lookup to match.
        SummaryFile file;
        if (this.timeRange.equalsIgnoreCase(getString(R.string.time_range_custom))) {
            file = summaryCache.get(timeRange + customStart + customEnd + deviceId);
        } else {
            file = summaryCache.get(timeRange + deviceId);
        }

        // Cache hit: restores frequency and timezone from the file so computeDateRange uses the
        // values that file was built with, then refreshes the page with no network call.
        if (file != null) {
            this.frequency = file.getFrequency();
            this.timezone = file.getTimezone();
            computeDateRange();
            this.summaryFile = file;
            Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.frag_charts));
            if (fragment != null && fragment.isAdded() && fragment instanceof HubTabsFragment) {
                ((HubTabsFragment) fragment).refreshCurrentPage();
            }
            return;
        }

        // A new request is sent only when none is pending; calls made while one is in flight are
        // dropped.
        if (chartCall == null || !chartCall.isExecuted()) {
            host.showProgress(getString(R.string.fetching_data), 1);

            // The same stored API key and user id are read here, in onCreate and in
            // onExportRequested.
            SharedPreferences preferences = requireActivity().getSharedPreferences(getString(R.string.prefs_user), Context.MODE_PRIVATE);
            String apiKey = preferences.getString(getString(R.string.pref_user_apikey), "");
            long userId = preferences.getLong(getString(R.string.pref_user_id), 0);

            // A single label is mapped to the API's range token. Labels with no match, such as
            // decade, are sent as they are, lowercased.
            if (range.length == 1) {

                if (range[0].equalsIgnoreCase(getString(R.string.time_range_alltime))) {
                    range[0] = "alltime";
                } else if (range[0].equalsIgnoreCase(getString(R.string.time_range_week))) {
                    range[0] = getString(R.string.time_range_weekly);
                } else if (range[0].equalsIgnoreCase(getString(R.string.time_range_month))) {
                    range[0] = getString(R.string.time_range_monthly);
                } else if (range[0].equalsIgnoreCase(getString(R.string.time_range_24_hour))) {
                    range[0] = "twenty_four_hours";
                }

                chartCall = chartApi.showCharts(apiKey, userId, hubId, deviceId, range[0].toLowerCase());
            } else if (range.length == 2) {
                // A custom range sends both dates, or one date when start equals end,
                // case-insensitively.
                List<String> dates = new ArrayList<>();
                dates.add(range[0]);
                if (!range[0].equalsIgnoreCase(range[1])) {
                    dates.add(range[1]);
                }
                chartCall = chartApi.showChartsCustomRange(apiKey, userId, hubId, deviceId, dates);
            }


            // The response goes to ShowChartCallback, which starts the file downloads.
            chartCall.enqueue(chartCallback);
        }
    }

    /**
     * Rebuilds startCalendar and endCalendar from the current time in the timezone of the last
     * chart response, or of the cached file shown. Nothing changes while timezone is null. A week starts 6 days back, giving 7
     * calendar days including today. A month starts 30 days back, giving 31 days. A year starts on
     * January 1. Decade leaves start equal to end.
     */
    private void computeDateRange() {
        // Needs an attached activity because the range labels come from string resources.
        if (isAdded() && getActivity() != null) {
            if (timezone != null) {
                // Both calendars start at the current time in the response's timezone; the
                // branches below move only what the range needs.
                endCalendar = Calendar.getInstance(TimeZone.getTimeZone(timezone));
                startCalendar = Calendar.getInstance(TimeZone.getTimeZone(timezone));

                if (timeRange.equalsIgnoreCase(getString((R.string.time_range_week)))) {
                    startCalendar.add(Calendar.DAY_OF_YEAR, -6);
                    Log.d("MAR", "Week: " + DateFormats.formatIsoDate(startCalendar.getTime(), timezone, false)
                            + " " + DateFormats.formatIsoDate(endCalendar.getTime(), timezone, false));
                } else if (timeRange.equalsIgnoreCase(getString(R.string.time_range_month))) {
                    startCalendar.add(Calendar.DAY_OF_YEAR, -30);
                    Log.d("MAR", "Month: " + DateFormats.formatIsoDate(startCalendar.getTime(), timezone, false)
                            + " " + DateFormats.formatIsoDate(endCalendar.getTime(), timezone, false));
                } else if (timeRange.equalsIgnoreCase(getString(R.string.time_range_custom))) {
                    // The custom end is pushed to 23:59:59 so that the whole last day is inside
                    // the window.
                    endCalendar.setTime(DateFormats.parseDateTime(customEnd, timezone, false, false).getTime());

                    endCalendar.set(Calendar.HOUR_OF_DAY, 23);
                    endCalendar.set(Calendar.MINUTE, 59);
                    endCalendar.set(Calendar.SECOND, 59);

                    startCalendar.setTime(DateFormats.parseDateTime(customStart, timezone, false, false).getTime());
                } else if (timeRange.equalsIgnoreCase(getString(R.string.time_range_year))) {
                    startCalendar.set(Calendar.MONTH, Calendar.JANUARY);
                    startCalendar.set(Calendar.DAY_OF_YEAR, 1);
                } else if (timeRange.equalsIgnoreCase(getString(R.string.time_range_24_hour))) {
                    // The 24-hour range starts exactly one day before now, keeping the time of
                    // day.
                    startCalendar.add(Calendar.DAY_OF_YEAR, -1);
                }

                // For 5- or 15-unit data the start snaps to midnight, except in the 24-hour range,
                // which stays rolling. For example, a week with frequency 15 starts six days back
                // at 00:00:00.000 and ends now. Daily data (60 * 24) instead extends the end to
                // 23:59:59.
                if ((frequency == 5 || frequency == 15) && !timeRange.equalsIgnoreCase(getString(R.string.time_range_24_hour))) {
                    startCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    startCalendar.set(Calendar.MINUTE, 0);
                    startCalendar.set(Calendar.SECOND, 0);
                    startCalendar.set(Calendar.MILLISECOND, 0);
                } else if (frequency == 60 * 24) {
                    endCalendar.set(Calendar.HOUR_OF_DAY, 23);
                    endCalendar.set(Calendar.MINUTE, 59);
                    endCalendar.set(Calendar.SECOND, 59);
                }
            }
        }
    }

    /**
     * Runs buildSummaryFile off the main thread. onPreExecute shows progress, and onPostExecute
     * hides it, caches the result and refreshes the page.
     */
    private class SummaryFileTask extends AsyncTask<String, Void, SummaryFile> {

        @Override
        protected SummaryFile doInBackground(String... strings) {
            return buildSummaryFile();
        }

        @Override
        protected void onPostExecute(SummaryFile summaryFile) {
            // Progress is hidden before the attachment check so that a detached fragment does not
            // leave the indicator shown.
            if (host != null) {
                host.hideProgress();
            }
            super.onPostExecute(summaryFile);

            if (!isAdded() || getActivity() == null) {
                return;
            }

            // Frequency and timezone are stored on the file so that a later cache hit in
            // requestData can restore them.
            if (summaryFile != null) {
                summaryFile.setFrequency(frequency);
                summaryFile.setTimezone(timezone);

                // Caching needs the device id for the key, so a null device means no caching.
                if (device != null) {
                    if (!timeRange.equalsIgnoreCase(getString(R.string.time_range_custom))) {
                        summaryCache.put(timeRange + device.getId(), summaryFile);
                    } else {
                        summaryCache.put(timeRange + customStart + customEnd + device.getId(), summaryFile);
                    }
                }
            }

            // The refresh runs even when parsing returned null, so the page picks up whatever
            // summaryFile now holds.
            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.frag_charts));
            if (fragment != null && fragment.isAdded() && fragment instanceof HubTabsFragment) {
                ((HubTabsFragment) fragment).refreshCurrentPage();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            host.showProgress(getString(R.string.loading_charts), 1);
        }
    }

    /**
     * Recomputes the calendars first so they match the range and timezone of the current response.
     * Frequency -1 parses only the first file as metadata. Otherwise tabPosition is clamped and
     * saved, and the selected hub's sensor units are passed with all files. When the device or the
     * hub is null, the previous summaryFile is returned unchanged.
     */
    private SummaryFile buildSummaryFile() {

        if (isAdded() && getActivity() != null) {
            computeDateRange();
            if (device != null) {
                if (frequency == -1) {
                    this.summaryFile = SummaryFileParser.parseMetadataJsonFile(getContext(), summaryFiles[0], device.getModelCode(), device, timezone);
                } else {

                    // The clamp writes back to the field, so later readers see the corrected
                    // index.
                    if (tabPosition < 0 || tabPosition >= chartHubs.size()) {
                        tabPosition = 0;
                    }

                    if (chartHubs.get(tabPosition) != null) {
                        this.summaryFile = SummaryFileParser.parseSummaryJsonFile(getContext(), timeRange, frequency,
                                timezone, startCalendar, endCalendar, device.getModelCode(),
                                sensorUnits.get(chartHubs.get(tabPosition).getId()), device, summaryFiles);
                    }
                }
            }
        }

        return summaryFile;
    }

    /**
     * host is set only when the context implements HostCallbacks; otherwise the activity restores
     * its own state from preferences.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof HostCallbacks) {
            this.host = (HostCallbacks) context;
        } else if (getActivity() instanceof MyAcuRiteActivity) {
            MyAcuRiteActivity activity = (MyAcuRiteActivity) getActivity();
            activity.restoreFromPreferences();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Being retained, onCreate runs once per fragment, so the cache, the download queue and
        // the calendars live across activity recreation.
        setRetainInstance(true);

        // Decade is also the range ChartHubListCallback requests for the first device.
        this.timeRange = getString(R.string.time_range_decade); // default range


        contacts = new ArrayList<>();
        final UserCallback userCallback = new UserCallback();
        chartCallback = new ShowChartCallback();
        exportCallback = new ExportCallback();

        UserAPI api = RetrofitFactory.getUserApi(getContext());
        chartApi = RetrofitFactory.getChartApi(getContext());

        if (getArguments() != null) {
            if (getArguments().containsKey("arg_tab_position")) {
                this.tabPosition = getArguments().getInt("arg_tab_position");
            }
            if (getArguments().containsKey("arg_channel_name")) {
                String channelName = getArguments().getString("arg_channel_name");
                this.channel = new ChartDisplayChannel(channelName);
            }
            if (getArguments().containsKey("arg_device_id")) {
                this.deviceId = getArguments().getLong("arg_device_id");
            }

            if (getArguments().containsKey("arg_selected_chart")) {
                this.selectedChart = getArguments().getString("arg_selected_chart");
            }
        }

        ChartHubListCallback callback = new ChartHubListCallback();

        // Reconnects only to a loader that already exists. onCreateLoader reads the path from
        // args, so creating a new loader here with null args would fail.
        final Loader summaryFileLoader = LoaderManager.getInstance(requireActivity()).getLoader(loaderId);
        if (summaryFileLoader != null) {
            LoaderManager.getInstance(requireActivity()).initLoader(loaderId, null, this);
        }

        // Hidden by ChartHubListCallback once the hub list answers.
        host.showProgress(getString(R.string.fetching_data), 1);

        SharedPreferences preferences = requireActivity().getSharedPreferences(getString(R.string.prefs_user), Context.MODE_PRIVATE);
        String apiKey = preferences.getString(getString(R.string.pref_user_apikey), "");
        long userId = preferences.getLong(getString(R.string.pref_user_id), 0);

        Call<ChartHubList> chartHubIndex = chartApi.listChartHubs(apiKey, userId);
        chartHubIndex.enqueue(callback);

        // use 1/8 of the maximum heap size, in kilobytes
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Example: a 256 MB heap gives 262144, and 262144 / 8 = 32768.
        final int cacheSize = maxMemory / 8;

        summaryCache = new LruCache<>(cacheSize);

        // The user lookup uses a different stored id from the chart calls, which use pref_user_id.
        userId = preferences.getLong(getString(R.string.pref_user_id_db), 0);
        Call<User> getUser = api.getUser(apiKey, userId);
        getUser.enqueue(userCallback);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.host = null;
    }

    /**
     * Returns the live list that UserCallback may still be filling.
     */
    List<Contact> getContacts() {
        return contacts;
    }

    @Override
    public List<ChartHub> getHubs() {
        return chartHubs;
    }

    @Override
    public Device getSelectedDevice() {
        return this.device;
    }

    /**
     * hubId stays -1 when the position is out of range or points to the null placeholder. The
     * range string is sent unchanged as a JSON body, and ExportCallback hides the progress.
     */
    @Override
    public void onExportRequested(String exportRange, int hubTabPosition) {
        host.showProgress(getString(R.string.exporting_charts), 1);
        SharedPreferences preferences = requireActivity().getSharedPreferences(getString(R.string.prefs_user), Context.MODE_PRIVATE);
        String authToken = preferences.getString(getString(R.string.pref_user_apikey), "");
        long id = preferences.getLong(getString(R.string.pref_user_id), 0);

        long hubId = -1;
        if (chartHubs != null && hubTabPosition >= 0 && hubTabPosition < chartHubs.size() && chartHubs.get(hubTabPosition) != null) {
            hubId = chartHubs.get(hubTabPosition).getId();
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), exportRange);
        Call<Void> call = chartApi.exportCharts(authToken, id, hubId, requestBody);
        call.enqueue(exportCallback);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The bundle is the one built by loadSummaryFile.
        final String filePath = args.getString(getString(R.string.file_path));
        return new SummaryFileHttpLoader(getContext(), filePath);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Results that arrive after detaching, or that are not summary responses, are dropped, and
        // the progress stays as it is.
        if (!isAdded() || !(data instanceof SummaryFileHttpLoader.SummaryFileResponse)) {
            return;
        }

        if (host != null) {
            host.hideProgress();
        }
        // Destroying the finished loader means onCreate's getLoader check finds none, and the next
        // restartLoader starts fresh.
        LoaderManager.getInstance(requireActivity()).destroyLoader(loaderId);
        final SummaryFileHttpLoader.SummaryFileResponse response = (SummaryFileHttpLoader.SummaryFileResponse) data;
        final int status = response.getStatusCode();

        // A failed download is counted and skipped, and the next pending path starts. Example with
        // three paths where the second fails: the first is stored at [0], the failure raises
        // loadIndex to 2 and starts the third, and the third is stored at [2], leaving [1] null.
        if (status != 200) {
            Log.e(getString(R.string.err_summarydata), "Error missing data file");

            loadIndex += 1;

            if (loadIndex < fileCount && !pendingFiles.isEmpty()) {
                loadSummaryFile(pendingFiles.get(0));
                pendingFiles.remove(0);
                return;
            } else if (summaryFiles != null) {
                for (String s : summaryFiles) {
                    if (s != null && !s.isEmpty()) {
                        SummaryFileTask summaryFileTask = new SummaryFileTask();
                        summaryFileTask.execute("");
                        return;
                    }
                }
            }

            // No file was downloaded: report the error, clear the summary and let the page show
            // that state.
            host.showError(getString(R.string.err_chart_data));
            summaryFile = null;

            Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.frag_charts));
            if (fragment != null && fragment.isAdded() && fragment instanceof HubTabsFragment) {
                ((HubTabsFragment) fragment).refreshCurrentPage();
            }

        } else {

            // Normally allocated by ShowChartCallback; created here only if it is missing.
            if (summaryFiles == null) {
                summaryFiles = new String[fileCount];
            }


            // Guards against an index past the array when fileCount was smaller than the number of
            // results.
            if (loadIndex < summaryFiles.length) {
                this.summaryFiles[loadIndex] = response.summaryFile;
            }

            loadIndex += 1;

            // Continue with the next queued path, or parse everything once all fileCount downloads
            // have finished.
            if (loadIndex < fileCount && !pendingFiles.isEmpty()) {
                loadSummaryFile(pendingFiles.get(0));
                pendingFiles.remove(0);
            } else {
                SummaryFileTask summaryFileTask = new SummaryFileTask();
                summaryFileTask.execute("");
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Adds to contacts only entries whose type is exactly "email"; errors go to the host.
     */
    private class UserCallback implements Callback<User> {

        @Override
        public void onResponse(Call<User> call, Response<User> response) {
            if (!isAdded() || getActivity() == null) {
                return;
            }

            if (response.code() == 200 && response.body() != null) {
                for (Contact contact : response.body().userContacts) {
                    if (contact.getContactType().equals("email")) {
                        contacts.add(contact);
                    }
                }
            } else {
                if (host != null) {
                    String errorMsg = ErrorHandler.parseErrorMessage(getContext(), response);
                    host.showError(errorMsg);
                }
            }
        }

        @Override
        public void onFailure(Call<User> call, Throwable t) {
            if (host != null) {
                host.showError(t.getMessage());
            }
        }
    }

    private class ShowChartCallback implements Callback<ShowChartResponse> {

        @Override
        public void onResponse(Call<ShowChartResponse> call, Response<ShowChartResponse> response) {
            // Cleared before anything else, so even a detached fragment can later issue a new
            // request.
            chartCall = null;

            if (host != null) {
                host.hideProgress();
            }

            if (!isAdded() || getActivity() == null) {
                return;
            }

            if (response.code() == 200 && response.body() != null) {
                // Counters are reset for each response. The progress is shown with fileCount as
                // its total.
                loadIndex = 0;
                fileCount = response.body().getSummaryFiles().size();
                host.showProgress(getString(R.string.fetching_data), fileCount);

                summaryFiles = new String[fileCount];
                timezone = response.body().getTimezone();
                frequency = response.body().getFrequency();

                // The response's own list serves as the queue and is consumed by the removals
                // below.
                pendingFiles = response.body().getSummaryFiles();

                // A response with no paths is treated as missing data, with the same error
                // handling as a failed download.
                if (pendingFiles.isEmpty()) {
                    host.hideProgress();
                    host.showError(getString(R.string.err_chart_data));
                    summaryFile = null;

                    Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.frag_charts));
                    if (fragment != null && fragment.isAdded() && fragment instanceof HubTabsFragment) {
                        ((HubTabsFragment) fragment).refreshCurrentPage();
                    }
                    return;
                }

                // Starts only the first download; the rest are chained from onLoadFinished.
                loadSummaryFile(pendingFiles.get(0));
                pendingFiles.remove(0);

            } else {
                if (host != null) {
                    String errorMsg = ErrorHandler.parseErrorMessage(getContext(), response);
                    host.showError(errorMsg);
                }
            }
        }

        @Override
        public void onFailure(Call<ShowChartResponse> call, Throwable t) {
            chartCall = null;

            if (host != null) {
                host.hideProgress();
                host.showError(t.getMessage());
            }
        }
    }

    private class ExportCallback implements Callback<Void> {
        @Override
        public void onResponse(Call<Void> call, Response<Void> response) {
            if (host != null) {
                host.hideProgress();
            }

            if (!isAdded() || getActivity() == null) {
                return;
            }

            // The server answers 201 when it accepts the export; the dialog says the CSV will be
            // emailed.
            if (response.code() == 201) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                builder.setTitle(R.string.title_csv_emailed)
                        .setMessage(R.string.msg_csv_willbe_emailed)
                        .setPositiveButton(getString(android.R.string.ok), (dialog, which) -> dialog.dismiss());
                builder.create().show();
            } else {
                if (host != null) {
                    String errorMsg = ErrorHandler.parseErrorMessage(getContext(), response);
                    host.showError(errorMsg);
                }
            }
        }

        @Override
        public void onFailure(Call<Void> call, Throwable t) {
            if (host != null) {
                host.hideProgress();
                host.showError(t.getMessage());
            }
        }
    }

    private class ChartHubListCallback implements Callback<ChartHubList> {

        @Override
        public void onResponse(Call<ChartHubList> call, Response<ChartHubList> response) {

            if (isAdded() && getActivity() != null) {
                if (response.code() == 200 && response.body() != null) {

                    // chartHubs is the response's list itself, so the placeholder and followed
                    // hubs below are appended to it.
                    chartHubs = response.body().chartHubs;
                    for (ChartHub hub : response.body().chartHubs) {
                        List<String> sensors = new ArrayList<>();
                        for (Device device : hub.getChartDevices()) {
                            for (Sensor sensor : device.getSensors()) {
                                sensors.add(sensor.getChartUnit());
                            }
                        }

                        sensorUnits.put(hub.getId(), sensors);
                    }

                    // Keeps index 0 taken when the user owns no hubs, so followed hubs start at
                    // index 1.
                    if (chartHubs.isEmpty()) {
                        chartHubs.add(null);
                    }

                    for (ChartHub hub : response.body().followedHubs) {
                        hub.setFollowed();
                        chartHubs.add(hub);

                        List<String> sensors = new ArrayList<>();
                        for (Device device : hub.getChartDevices()) {
                            for (Sensor sensor : device.getSensors()) {
                                sensors.add(sensor.getChartUnit());
                            }
                        }

                        sensorUnits.put(hub.getId(), sensors);
                    }

                    // The clamp is local: tabPosition itself stays as it was and is passed
                    // unchanged to updateTabs.
                    int tabPos = tabPosition;
                    if (tabPosition < 0 || tabPosition >= chartHubs.size()) {
                        tabPos = 0;
                    }

                    // The pending device id is looked up only within the selected hub's devices.
                    if (deviceId > 0 && !chartHubs.isEmpty() && chartHubs.get(tabPos) != null) {
                        for (Device device : chartHubs.get(tabPos).getChartDevices()) {
                            if (device.getId() == deviceId) {
                                ChartFragment.this.device = device;
                                break;
                            }
                        }
                    }

                    // When no device was matched, the hub's first device is chosen and decade data
                    // is requested for it. A device matched by id triggers no request here.
                    if (ChartFragment.this.device == null &&
                            (chartHubs != null && !chartHubs.isEmpty() && tabPos < chartHubs.size() && tabPos >= 0 && chartHubs.get(tabPos) != null &&
                                    chartHubs.get(tabPos).getChartDevices() != null && !chartHubs.get(tabPos).getChartDevices().isEmpty())) {
                        ChartFragment.this.device = chartHubs.get(tabPos).getChartDevices().get(0);

                        if (ChartFragment.this.device != null) {
                            requestData(chartHubs.get(tabPos).getId(), ChartFragment.this.device.getId(), getString(R.string.time_range_decade));
                        }
                    }

                    // The tabs fragment is created if absent, with commitAllowingStateLoss so the
                    // commit still happens when this callback arrives after state was saved;
                    // otherwise its tabs are updated.
                    final HubTabsFragment chartsFragment = (HubTabsFragment) getActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.frag_charts));
                    if (chartsFragment == null) {
                        getActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.content_frame, new HubTabsFragment(), getString(R.string.frag_charts))
                                .addToBackStack("CHARTS")
                                .commitAllowingStateLoss();
                    } else if (chartsFragment.isAdded()) {
                        chartsFragment.updateTabs(chartHubs, tabPosition);
                    }

                } else {
                    if (host != null) {
                        String errorMsg = ErrorHandler.parseErrorMessage(getContext(), response);
                        host.showError(errorMsg);
                    }
                }
            }

            // Hides the progress shown in onCreate on every response, including error responses
            // and responses that arrive after detaching.
            if (host != null) {
                host.hideProgress();
            }

        }

        @Override
        public void onFailure(Call<ChartHubList> call, Throwable t) {
            if (host != null) {
                host.showError(t.getMessage());
                host.hideProgress();
            }
        }
    }
}

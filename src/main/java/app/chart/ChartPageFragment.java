/*
 * Shows one page of a paged chart screen, tied to the hub at this page's index, where a device, a
 * channel and a period spinner decide which chart and which grid of record values appear. The
 * shared selection state lives in a host fragment reached through HostCallbacks: the hub index,
 * device, channel, period, dates and summary file, and the same host is asked to fetch data.
 * Spinner events act only on the page whose index equals the host's hub index, so several pages
 * can share one host without each one requesting data. The package-private refreshChart reads the
 * host's summary file and either builds all-time record rows itself or hands the channel, summary
 * and record list to ChartBuilder; applySelections restores the saved selections and requests
 * data. One record list is shared by the grid adapter and the chart builder, and a span lookup
 * keyed on the selected channel lays that list out in two columns.
 */
package app.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.AllTimeChartLastStrikeRecordValue;
import com.talvivan.myacurite.model.AllTimeChartRecordValue;
import com.talvivan.myacurite.model.ChartDisplayChannel;
import com.talvivan.myacurite.model.ChartHub;
import com.talvivan.myacurite.model.ChartRecordValue;
import com.talvivan.myacurite.model.Device;
import com.talvivan.myacurite.model.RecordData;
import com.talvivan.myacurite.model.Sensor;
import com.talvivan.myacurite.model.SummaryFile;
import com.talvivan.myacurite.utils.RepeatSelectionSpinner;

import app.chart2.ChartBase;
import app.chart2.ChartBuilder;
import app.ui.DateFormats;
import app.ui.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Fragment for one page of the chart graphs.
 * Use the {@link ChartPageFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ChartPageFragment extends Fragment implements DateRangeDialog.DateRangeListener,
        ChartValueAdapter.ValueSelectionListener {
    // argument key for the page index
    private static final String KEY_PAGE = "num";
    /**
     * Host fragment found by tag in onAttach; almost every method dereferences it without a null
     * check, so it must be set before any view is built or any listener fires.
     */
    private HostCallbacks host;
    /**
     * The attaching context when it implements the styleables HostCallbacks; it is passed to
     * ChartBuilder.setupCharts and resolves the theme colour attribute for the device spinner's
     * adapter.
     */
    private app.styleables.HostCallbacks activityHost;
    // the current page index
    private int pageIndex;
    // chart and recycler views
    private LinearLayout root;
    /**
     * Charts from the layout, configured per page by ChartBuilder.setupCharts; each is
     * null-checked, and updateChartDescription uses View.VISIBLE to decide which one is active.
     */
    private LineChart lineChart;
    private BarChart barChart;
    private CombinedChart combinedChart;
    // spinners for fields covering devices, graphics, etc
    private Spinner deviceSpinner;
    /**
     * Items come from channelAdapter and are refilled by loadChannels on every device change; the
     * selected ChartDisplayChannel chooses the record branch and the grid span sizes.
     */
    private Spinner channelSpinner;
    /**
     * Holds the chart_repeat_periods strings; its position is matched to the host period by
     * case-insensitive text comparison, never by a stored index.
     */
    private RepeatSelectionSpinner periodSpinner;
    private ChannelAdapter channelAdapter;
    // selected currently by the user
    private String startDate = "";
    /**
     * Custom range bounds as ISO date strings, written by onDateRangeSet or copied from the host
     * when a date range period is restored, and resent when the device changes.
     */
    private String endDate = "";
    // chart data
    private List<ChartRecordValue> records;
    /**
     * The adapter wraps the same list instance as records, so every clear or fill of the list must
     * be followed by notifyDataSetChanged for the grid to match.
     */
    private ChartValueAdapter recordAdapter;
    /**
     * Hub at pageIndex in the host's list, set in onCreateView and again in applySelections; its
     * id is the first argument of every requestData call.
     */
    private ChartHub hub;
    // span lookup for the grid of record values
    private ChannelSpanLookup spanLookup;
    /**
     * Two-column grid manager, also used by onValueSelected to look up the neighbouring cell's
     * view.
     */
    private GridLayoutManager gridManager;
    /**
     * Previous and current period spinner positions, shifted on each selection event of the
     * current page so onDateRangeCancelled can switch back. Example: moving from position 1 to a
     * date range item at 3 leaves lastRepeatPos 1 and repeatPos 3.
     */
    private int lastRepeatPos = 0;
    private int repeatPos = 0;
    /**
     * Set by the period spinner's touch listener and cleared by the next selection event;
     * selections that arrive with it false are ignored, so programmatic setSelection calls made
     * while restoring never change the period or request data.
     */
    private boolean touched = false;
    // handles preparing, building and displaying a graph
    private ChartBase chartLoader;

    /**
     * interface implemented by the fragment hosting this page,
     * so it can make the required calls on the host.
     */
    interface HostCallbacks {
        /**
         * Called here with either one period string (or the all-time key) or with start and end
         * ISO date strings for a custom range.
         */
        void requestData(long hubId, long deviceId, String... params);

        Calendar getEndCalendar();

        List<ChartHub> getHubs();

        void setSelectedDevice(Device device);

        /**
         * Compared with pageIndex before a page reacts to spinner events; applySelections sets it
         * to this page's index.
         */
        int getHubIndex();

        String getDisplayMode();

        Device getSelectedDevice();

        void onDataShown();

        String getPeriod();

        void setPeriod(String period, String... params);

        Calendar getStartCalendar();

        String getEndDate();

        ChartDisplayChannel getSelectedChannel();

        void setSelectedChannel(ChartDisplayChannel selected);

        void setHubIndex(int index);

        String getStartDate();

        /**
         * The code treats -999 as no pending device, comparing against it and writing it back once
         * the pending id has been consumed.
         */
        long getPendingDeviceId();

        void setPendingDeviceId(long id);

        /**
         * Read by refreshChart and may be null; with null only the all-time branch runs, and it
         * adds no rows.
         */
        SummaryFile getSummaryFile();

        void onRetry();
    }

    /**
     * The page index goes into the arguments bundle, which the framework keeps when it recreates
     * the fragment, so onCreate reads it back there rather than relying on a constructor.
     */
    static ChartPageFragment newInstance(int page) {
        ChartPageFragment pageFragment = new ChartPageFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_PAGE, page);
        pageFragment.setArguments(args);
        return pageFragment;
    }

    /**
     * Replaces the spinner's channels with a list built from the device's model code, placement
     * code and sensors; callers build the same list again to find the saved channel's index,
     * because the adapter's list is not read back.
     */
    private void loadChannels(Device device) {

        List<ChartDisplayChannel> channels = ChannelHelper.buildChannels(requireContext(),
                device.getModelCode(), device.getPlacementCode(),
                device.getSensors());
        channelAdapter.setChannels(channels);
    }

    /**
     * Add data to the records list based on the user's channel selection.
     *
     * @param device        The device currently selected by the user
     * @param summaryFile   The summary file containing all the data requested.
     */
    private void addAllTimeRecords(Device device, SummaryFile summaryFile) {

        // All three charts get the loading text first; refreshChart has already cleared them, so
        // this text is what they show while the all-time grid is filled.
        if (lineChart != null) {
            lineChart.setNoDataText(getString(R.string.all_time_loading));
        }
        if (barChart != null) {
            barChart.setNoDataText(getString(R.string.all_time_loading));
        }
        if (combinedChart != null) {
            combinedChart.setNoDataText(getString(R.string.all_time_loading));
        }
        // With a null summary file no rows are added and the list stays empty as refreshChart left
        // it. Otherwise the file's frequency becomes the span lookup threshold, which only changes
        // the layout for the light channel.
        if (summaryFile != null) {
            spanLookup.threshold = summaryFile.getFrequency();
            // The branch is chosen by case-insensitive comparison of the selected channel's name
            // with the rainfall, light and lightning resources; any other name falls into the
            // general high and low branch.
            ChartDisplayChannel selection = (ChartDisplayChannel) channelSpinner.getSelectedItem();
            if (selection != null) {
                Sensor sensor;
                String units;
                if (selection.name.equalsIgnoreCase(getString(R.string.channel_rainfall))) {
                    for (int i = 0; i < selection.includedChannels.size(); i++) {
                        sensor = selection.includedChannels.get(i);
                        // Label width and spacing depend on the sensor code and the summary
                        // frequency, and every row built for this sensor carries both.
                        int width = ChannelHelper.getLabelWidth(getContext(), sensor.getSensorCode(), summaryFile.getFrequency());
                        int gap = ChannelHelper.getLabelSpacing(requireContext(), sensor.getSensorCode(), summaryFile.getFrequency());

                        // for each included channel, we get the summary data and create all time records for the highs
                        RecordData recordData = summaryFile.getRecordData(String.valueOf(sensor.getChannel()));
                        // Record data is keyed by the sensor's channel number as a string; a
                        // channel without data adds no rows.
                        if (recordData != null) {

                            // the rain sensor also gets the time since the last rain
                            if (sensor.getSensorCode().equalsIgnoreCase(getString(R.string.sensor_rainfall))) {
                                // A negative time since last rain keeps the emptyString resource
                                // as the value, so the row is still added instead of being
                                // skipped.
                                String val = getString(R.string.emptyString);
                                if (recordData.getTimeSinceLastRain() >= 0) {
                                    val = String.valueOf(recordData.getTimeSinceLastRain());
                                }
                                // add "time since last rain" displayed in the All Time view
                                records.add(new AllTimeChartRecordValue(
                                        val,
                                        null,
                                        gap,
                                        "",
                                        recordData.getLastRainDate(),
                                        getString(R.string.chart_label_days_since_rain),
                                        width,
                                        "",
                                        ContextCompat.getColor(requireContext(), R.color.black)
                                ));
                            }

                            // Within rainfall, the rain sensor adds two rows, time since last rain
                            // and then its high, while every other included sensor adds only a
                            // high labelled with the host period and the sensor name.
                            AllTimeChartRecordValue value;

                            // add "high" recordData value to the list
                            value = new AllTimeChartRecordValue(
                                    recordData.getAllTimeHigh(sensor.getChartUnit()),
                                    null,
                                    gap,
                                    "",
                                    recordData.getAllTimeHighTimestamp(),
                                    host.getPeriod() + " " + sensor.getName(),
                                    width,
                                    "High",
                                    ContextCompat.getColor(requireContext(), R.color.black)
                            );
                            records.add(value);
                        }
                    }
                } else if (selection.name.equalsIgnoreCase(getString(R.string.channel_light))) {
                    // light values are in seconds and are shown as hours and minutes
                    sensor = selection.includedChannels.get(0);
                    // Only the first included channel is read for light, and any further included
                    // channels are ignored.
                    int width = ChannelHelper.getLabelWidth(getContext(), sensor.getSensorCode(), summaryFile.getFrequency());
                    int gap = ChannelHelper.getLabelSpacing(requireContext(), sensor.getSensorCode(), summaryFile.getFrequency());

                    // for the first included channel, we get the summary data and create all time records for
                    // the high and the low
                    RecordData recordData = summaryFile.getRecordData(String.valueOf(sensor.getChannel()));
                    if (recordData != null) {

                        // A null or empty chart unit becomes "", and that string is what selects
                        // the high and low values from the record data.
                        units = sensor.getChartUnit() != null && !sensor.getChartUnit().isEmpty() ? sensor.getChartUnit() : "";
                        String valueStr = "";
                        try {
                            // Worked example: a high of "45296" seconds gives 754 minutes (754.9
                            // truncated by the int cast), which is 12 hours and 34 minutes,
                            // formatted with the zero-padding time label. Non-numeric text throws
                            // NumberFormatException, which is logged and leaves the value empty.
                            int value = (int) (Float.valueOf(recordData.getAllTimeHigh(units)) / 60);
                            int hrs = (value / 60);
                            int mins = value % 60;
                            valueStr = String.format(getString(R.string.time_label_zero_padding), hrs, mins);
                        } catch (NumberFormatException e) {
                            Log.e(getString(R.string.logging_tag), "Error formatting all time measured light high: " + recordData.getAllTimeHigh(units));
                        }
                        // add "high" recordData value to the list
                        AllTimeChartRecordValue value = new AllTimeChartRecordValue(
                                valueStr,
                                null,
                                gap,
                                ChannelHelper.parseAndFormatValue(getContext(), sensor.getSensorCode(),
                                        recordData.getAllTimeHigh(units)),
                                recordData.getAllTimeHighTimestamp(),
                                host.getPeriod() + " " + ChannelHelper.getAlternateLabel(requireContext(), sensor.getSensorCode()),
                                width,
                                "High",
                                ContextCompat.getColor(requireContext(), R.color.black)
                        );
                        // High goes in before low, and both rows share width, spacing and label;
                        // they differ only in value, formatted value, timestamp and the High or
                        // Low tag.
                        records.add(value);

                        String valueStr2 = "";
                        try {
                            // Same seconds to hours and minutes conversion as the high, applied to
                            // the all-time low.
                            int value2 = (int) (Float.valueOf(recordData.getAllTimeLow(units)) / 60);
                            int hrs2 = (value2 / 60);
                            int mins2 = value2 % 60;
                            valueStr2 = String.format(getString(R.string.time_label_zero_padding), hrs2, mins2);
                        } catch (NumberFormatException e) {
                            Log.e(getString(R.string.logging_tag), "Error formatting all time measured light low: " + recordData.getAllTimeLow(units));
                        }
                        // add "low" recordData value to the list
                        value = new AllTimeChartRecordValue(
                                valueStr2,
                                null,
                                gap,
                                ChannelHelper.parseAndFormatValue(getContext(), sensor.getSensorCode(),
                                        recordData.getAllTimeLow(units)),
                                recordData.getAllTimeLowTimestamp(),
                                host.getPeriod() + " " + ChannelHelper.getAlternateLabel(requireContext(), sensor.getSensorCode()),
                                width,
                                "Low",
                                ContextCompat.getColor(requireContext(), R.color.black)
                        );
                        records.add(value);
                    }
                } else if (selection.name.equalsIgnoreCase(getString(R.string.channel_lightning))) {
                    // for each included channel, we get the summary data and create all time records
                    for (Sensor s : selection.includedChannels) {

                        // Every included channel's data is read, but a row is produced only when
                        // the sensor code matches the lightning sensor resource.
                        int gap = ChannelHelper.getLabelSpacing(requireContext(), s.getSensorCode(), summaryFile.getFrequency());
                        int width = ChannelHelper.getLabelWidth(getContext(), s.getSensorCode(), summaryFile.getFrequency());
                        RecordData recordData = summaryFile.getRecordData(String.valueOf(s.getChannel()));
                        if (recordData != null) {

                            if (s.getSensorCode().equalsIgnoreCase(requireContext().getString(R.string.sensor_lightning))) {

                                units = s.getChartUnit() != null && !s.getChartUnit().isEmpty() ? s.getChartUnit() : "";
                                // Nearest strike comes from the all-time low. A value that is
                                // null, empty or starts with "0" is replaced by the emptyString
                                // resource with no timestamp: "0.0" gives the placeholder row,
                                // while "3.1" keeps its value and the low timestamp. Both rows
                                // pass 0 as their final argument, unlike the other rows, which
                                // pass resolved colours.
                                String val = recordData.getAllTimeLow(units);
                                if (val != null && !val.isEmpty() && !val.startsWith("0")) {
                                    // add "Nearest Strike" record value to the list
                                    records.add(new AllTimeChartRecordValue(
                                            val,
                                            null,
                                            gap,
                                            "",
                                            recordData.getAllTimeLowTimestamp(),
                                            host.getPeriod() + " " + requireContext().getString(R.string.chart_label_storm_nearest),
                                            width,
                                            "",
                                            0
                                    ));
                                } else {
                                    // add "Nearest Strike" record value to the list
                                    records.add(new AllTimeChartRecordValue(
                                            getString(R.string.emptyString),
                                            null,
                                            gap,
                                            "",
                                            "",
                                            host.getPeriod() + " " + getString(R.string.chart_label_storm_nearest),
                                            width,
                                            "",
                                            0
                                    ));
                                }
                            }
                        }
                    }

                    // add "last strike" record value to the list
                    int gap = ChannelHelper.getLabelSpacing(requireContext(), getString(R.string.chart_channel_key_storm), summaryFile.getFrequency());
                    // After the loop the lightning branch always appends one last strike row, even
                    // when no included channel had data; its width and spacing are keyed by the
                    // storm channel key rather than a sensor code.
                    int width = ChannelHelper.getLabelWidth(getContext(), getString(R.string.chart_channel_key_storm), summaryFile.getFrequency());
                    if (summaryFile.getLastStrikeTimeStamp() != null && !summaryFile.getLastStrikeTimeStamp().isEmpty()) {
                        // The last strike timestamp is parsed as an ISO date-time in the summary's
                        // timezone and formatted as a slash-separated date in that same zone. With
                        // no timestamp the value is the emptyString resource. Both cases use
                        // AllTimeChartLastStrikeRecordValue with the last_strike_red colour.
                        Calendar cal = DateFormats.parseIsoDateTime(summaryFile.getTimezone(), summaryFile.getLastStrikeTimeStamp());
                        String val = DateFormats.formatDateWithSeparator(requireContext(), cal.getTime(), summaryFile.getTimezone(), "/");
                        // add "Last Strike" alltime record value to the list
                        AllTimeChartLastStrikeRecordValue value = new AllTimeChartLastStrikeRecordValue(
                                val,
                                null,
                                gap,
                                "",
                                "",
                                requireContext().getString(R.string.chart_label_storm_last),
                                width,
                                "",
                                ContextCompat.getColor(requireContext(), R.color.last_strike_red)
                        );
                        records.add(value);
                    } else {
                        // add "Last Strike" alltime record value to the list
                        AllTimeChartLastStrikeRecordValue value = new AllTimeChartLastStrikeRecordValue(
                                getString(R.string.emptyString),
                                null,
                                gap,
                                "",
                                "",
                                requireContext().getString(R.string.chart_label_storm_last),
                                width,
                                "",
                                ContextCompat.getColor(requireContext(), R.color.last_strike_red)
                        );
                        records.add(value);
                    }
                } else {
                    // for each included channel, we get the summary data and create all time records for the highs and lows
                    for (int i = 0; i < selection.includedChannels.size(); i++) {
                        // Every other channel name lands here, and each included channel that has
                        // data can add a high row and a low row.
                        sensor = selection.includedChannels.get(i);

                        int width = ChannelHelper.getLabelWidth(getContext(), sensor.getSensorCode(), summaryFile.getFrequency());
                        int gap = ChannelHelper.getLabelSpacing(requireContext(), sensor.getSensorCode(), summaryFile.getFrequency());

                        RecordData recordData = summaryFile.getRecordData(String.valueOf(sensor.getChannel()));
                        if (recordData != null) {
                            // for sensors where we need units, we check that the unit from the API is F or C and nothing else
                            String checkedUnit = null;
                            units = sensor.getChartUnit() != null && !sensor.getChartUnit().isEmpty() ? sensor.getChartUnit() : "";
                            // Only F or C, compared ignoring case, earns a degree label through
                            // chart_label_degree; any other unit leaves checkedUnit null, while
                            // the raw units string still picks the values.
                            if (units.equalsIgnoreCase("F") || units.equalsIgnoreCase("C")) {
                                checkedUnit = String.format(getString(R.string.chart_label_degree), sensor.getChartUnit());
                            }
                            // add "high" recordData value to the list
                            AllTimeChartRecordValue value;
                            // The high row depends only on isRangeLimited and the low row only on
                            // isShownInChart, both checked for the device model and channel.
                            // Because the checks are independent, a channel adds zero, one or two
                            // rows, with the high first.
                            if (ChannelHelper.isRangeLimited(requireContext(), device.getModelCode(), sensor.getChannel())) {
                                value = new AllTimeChartRecordValue(
                                        recordData.getAllTimeHigh(units),
                                        checkedUnit,
                                        gap,
                                        ChannelHelper.parseAndFormatValue(getContext(), sensor.getSensorCode(),
                                                recordData.getAllTimeHigh(units)),
                                        recordData.getAllTimeHighTimestamp(),
                                        host.getPeriod() + " " + ChannelHelper.getAlternateLabel(requireContext(), sensor.getSensorCode()),
                                        width,
                                        "High",
                                        ContextCompat.getColor(requireContext(), R.color.black)
                                );
                                records.add(value);
                            }
                            if (ChannelHelper.isShownInChart(requireContext(), device.getModelCode(), sensor.getChannel())) {
                                // add "low" recordData value to the list
                                value = new AllTimeChartRecordValue(
                                        recordData.getAllTimeLow(units),
                                        checkedUnit,
                                        gap,
                                        ChannelHelper.parseAndFormatValue(getContext(), sensor.getSensorCode(),
                                                recordData.getAllTimeLow(units)),
                                        recordData.getAllTimeLowTimestamp(),
                                        host.getPeriod() + " " + ChannelHelper.getAlternateLabel(requireContext(), sensor.getSensorCode()),
                                        width,
                                        "Low",
                                        ContextCompat.getColor(requireContext(), R.color.black)
                                );
                                records.add(value);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the date span of the data as the description of the visible chart.
     *
     * @param timezone the timezone of the selected device
     */
    private void updateChartDescription(String timezone) {
        // The text is the start date alone, or start and end joined by " - " when the period is
        // not twenty-four hours and the two calendars fall on different days of the year. With a
        // null start calendar the text is "".
        Calendar startcal = host.getStartCalendar();
        String startStr = "";
        if (startcal != null) {
            startStr = DateFormats.formatDateWithSeparator(requireContext(), startcal.getTime(), timezone, "/");
            Calendar endcal = host.getEndCalendar();
            if (endcal != null) {
                if (!host.getPeriod().equalsIgnoreCase(getString(R.string.chart_period_twentyfour_hrs)) && startcal.get(Calendar.DAY_OF_YEAR) != endcal.get(Calendar.DAY_OF_YEAR)) {
                    startStr = startStr + " - " + DateFormats.formatDateWithSeparator(requireContext(), endcal.getTime(), timezone, "/");
                }
            }
        }
        // The Description is fetched from the ChartBuilder instance for this page index and then
        // attached to whichever chart is visible.
        ChartBuilder builder = ChartBuilder.getInstance(pageIndex);
        Description description = builder.getDescription();
        if (description != null) {
            description.setText(startStr);
            description.setEnabled(true);
            // Position and attachment happen only while the description has no position or a
            // negative x; once placed, later calls change only its text and enabled flag. The
            // first visible chart in line, bar, combined order is used.
            if (description.getPosition() == null || description.getPosition().x < 0) {

                if (lineChart != null && lineChart.getVisibility() == View.VISIBLE) {
                    // x is the chart's left plus its width minus 18, and y is 50: a chart at x 0
                    // with width 1080 puts the text at 1062, 50. invalidate redraws the chart with
                    // it.
                    description.setPosition(lineChart.getX() + lineChart.getWidth() - 18, 50f);
                    lineChart.setDescription(description);
                    lineChart.invalidate();
                } else if (barChart != null && barChart.getVisibility() == View.VISIBLE) {
                    description.setPosition(barChart.getX() + barChart.getWidth() - 18, 50f);
                    barChart.setDescription(description);
                    barChart.invalidate();
                } else if (combinedChart != null && combinedChart.getVisibility() == View.VISIBLE) {
                    description.setPosition(combinedChart.getX() + combinedChart.getWidth() - 18, 50f);
                    combinedChart.setDescription(description);
                    combinedChart.invalidate();
                }
            }
        }
    }

    /**
     * ======================================================================================
     * USER INPUT METHODS
     * <p>
     * The following methods handle user input for this fragment.
     * ======================================================================================
     */

    /**
     * Respond to click on the reset button in the error view.
     * Tells the host to retry the data retrieval.
     */
    @SuppressWarnings("UnusedParameters")
    private void onRetryClicked(View view) {
        // Wired to the reset button of the error layout that onCreateView shows when the page has
        // no hub.
        host.onRetry();
    }

    /**
     * Called as a result of a click on the Data Range dialog.
     *
     * @param start the starting date set by the user
     * @param end   the ending date set by the user
     */
    @Override
    public void onDateRangeSet(Calendar start, Calendar end) {

        // Both bounds are formatted as ISO dates with a null timezone and false flag and kept in
        // the fields so a later device change can resend them. The host period becomes the date
        // range value with those dates. Without a device spinner or a selected device, only the
        // period changes.
        startDate = DateFormats.formatIsoDate(start.getTime(), null, false);
        endDate = DateFormats.formatIsoDate(end.getTime(), null, false);
        host.setPeriod(getString(R.string.date_range_getValue), startDate, endDate);
        if (deviceSpinner != null) {
            Device device = (Device) deviceSpinner.getSelectedItem();
            if (device != null) {
                host.requestData(hub.getId(), device.getId(), startDate, endDate);
            }
        }
    }

    @Override
    public void onValueSelected(int position, boolean show, boolean byRow, int duplicatePosition) {
        // if the selection isn't all time, then ask the chart object to do its thing
        if (!host.getPeriod().equalsIgnoreCase(getString(R.string.chart_period_special)) && !host.getPeriod().equalsIgnoreCase(getString(R.string.chart_period_all_time))) {
            if (chartLoader != null) {
                chartLoader.selectValue(position, show, byRow, duplicatePosition, getContext());
            }
        }
        // mirror the selection on the other cell of the row
        if (byRow) {
            // The grid has two columns, so cells pair up: an even index mirrors to the next cell
            // and an odd index to the previous one. Example: duplicatePosition 4 selects cell 5,
            // and 3 selects cell 2. A cell that is not laid out returns null and is skipped.
            if (duplicatePosition % 2 == 0) {
                View v = gridManager.findViewByPosition(duplicatePosition + 1);
                if (v != null) {
                    v.setSelected(show);
                }
            } else {
                View v = gridManager.findViewByPosition(duplicatePosition - 1);
                if (v != null) {
                    v.setSelected(show);
                }
            }
        }
    }

    /**
     * ======================================================================================
     * FRAGMENT EVENT METHODS
     * <p>
     * ======================================================================================
     */

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is the fragment registered under the units fragment tag in the activity's
        // fragment manager. If it is missing or does not implement HostCallbacks, host stays unset
        // and, when the activity is of the app's main activity type, restoreFromPreferences is
        // called; the same fallback runs when the context lacks the styleables interface.
        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.tag_units_fragment));
        if (fragment instanceof HostCallbacks) {
            host = (HostCallbacks) fragment;
        } else {
            if (getActivity() instanceof MyAcuRiteActivity) {
                ((MyAcuRiteActivity) getActivity()).restoreFromPreferences();
            }
        }
        if (context instanceof app.styleables.HostCallbacks) {
            activityHost = (app.styleables.HostCallbacks) context;
        } else {
            if (getActivity() instanceof MyAcuRiteActivity) {
                ((MyAcuRiteActivity) getActivity()).restoreFromPreferences();
            }
        }
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * Does nothing until the channel spinner exists, which means onCreateView took the normal
     * path. It then makes this page the host's current hub, restores device, channel and period,
     * and requests data.
     */
    void applySelections() {

        if (channelSpinner != null) {
            host.setHubIndex(pageIndex);

            if (host.getHubs() != null && !host.getHubs().isEmpty()) {

                hub = host.getHubs().get(pageIndex);
                if (hub != null) {
                    // A pending device id selects the first device in the hub with that id; the id
                    // is reset to -999 afterwards whether or not a match was found.
                    if (host.getPendingDeviceId() != -999) {
                        for (int j = 0; j < hub.getChartDevices().size(); j++) {
                            if (hub.getChartDevices().get(j) != null) {
                                if (hub.getChartDevices().get(j).getId() == host.getPendingDeviceId()) {

                                    if (deviceSpinner != null) {
                                        deviceSpinner.setSelection(j);
                                    }
                                    break;
                                }
                            }
                        }
                        host.setPendingDeviceId(-999);
                    }

                    // The spinner's current item becomes the host's selected device, and the
                    // channels and period below are restored for that device.
                    host.setSelectedDevice((Device) deviceSpinner.getSelectedItem());

                    if (host.getSelectedDevice() != null) {
                        loadChannels(host.getSelectedDevice());
                        // get the channels for this model
                        List<ChartDisplayChannel> channels = ChannelHelper.buildChannels(requireContext(), host.getSelectedDevice().getModelCode(), host.getSelectedDevice().getPlacementCode(), host.getSelectedDevice().getSensors());

                        if (host.getSelectedChannel() != null) {
                            // The loop has no exit condition of its own: it stops on a
                            // case-insensitive name match, selecting that index, or once it runs
                            // past the list, selecting the last channel. Example: a saved name
                            // missing from three channels selects index 2.
                            for (int k = 0; ; k++) {
                                if (k >= channels.size()) {
                                    // set to last item - the All Time
                                    if (channelSpinner != null) {
                                        channelSpinner.setSelection(channels.size() - 1);
                                    }
                                    break;
                                }
                                if (host.getSelectedChannel().name.equalsIgnoreCase(channels.get(k).name)) {
                                    if (channelSpinner != null) {
                                        channelSpinner.setSelection(k);
                                    }
                                    break;
                                }
                            }
                        }

                        String[] periods = getResources().getStringArray(R.array.chart_repeat_periods);

                        // select repeat period
                        for (int k = 0; k < periods.length; k++) {
                            // The period spinner moves to the entry that matches the host period.
                            // A date range sends the host's start and end dates, also copied into
                            // the fields, and any other period is sent as its own string; if
                            // nothing matches, no data is requested.
                            if (periods[k].equalsIgnoreCase(host.getPeriod())) {
                                if (periodSpinner != null) {
                                    periodSpinner.setSelection(k);
                                }

                                if (host.getPeriod().equalsIgnoreCase(getString(R.string.date_range_getValue))) {
                                    startDate = host.getStartDate();
                                    endDate = host.getEndDate();

                                    host.requestData(hub.getId(), host.getSelectedDevice().getId(), startDate, endDate);
                                } else {
                                    host.requestData(hub.getId(), host.getSelectedDevice().getId(), host.getPeriod());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The fragment's initialization method.
     *
     * @param savedInstanceState the saved instance state from a prior run
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here, before onCreateView hands it to the adapter; the instance is kept for the
        // fragment's life, and refreshChart clears it rather than replacing it.
        records = new ArrayList<>();

        Bundle args = getArguments();
        // Missing arguments fall back to page 0.
        pageIndex = args != null ? args.getInt(KEY_PAGE) : 0; // default to 0
    }

    /**
     * Refresh the chart display to show updates.
     */
    void refreshChart() {

        // Each chart gets the empty-value text and is cleared and zoomed back to fit, so stale
        // data never shows while new content is built.
        if (lineChart != null) {
            lineChart.setNoDataText(getString(R.string.chart_empty_value));
            // Simplified call to Chart to clear the datasets and values of the chart
            lineChart.clear();
            lineChart.fitScreen();
            lineChart.invalidate();
        }
        if (barChart != null) {
            barChart.setNoDataText(getString(R.string.chart_empty_value));
            // Simplified call to Chart to clear the datasets and values of the chart
            barChart.clear();
            barChart.fitScreen();
            barChart.invalidate();
        }
        if (combinedChart != null) {
            combinedChart.setNoDataText(getString(R.string.chart_empty_value));
            // Simplified call to Chart to clear the datasets and values of the chart
            combinedChart.clear();
            combinedChart.fitScreen();
            combinedChart.invalidate();
        }

        // The list is emptied and the adapter notified before rebuilding, so a null summary file
        // leaves an empty grid.
        records.clear();
        if (recordAdapter != null) {
            recordAdapter.notifyDataSetChanged();
        }

        // get the summary data file object from the host
        SummaryFile summaryFile = host.getSummaryFile();
        if (deviceSpinner != null && channelSpinner != null) {
            Device device = (Device) deviceSpinner.getSelectedItem();

            // All Time is checked before the null test, so addAllTimeRecords receives a null
            // summary and then only sets the loading text. This path sets no description and does
            // not call onDataShown.
            if (host.getPeriod().equalsIgnoreCase(getString(R.string.chart_period_all_time))) {
                addAllTimeRecords(device, summaryFile);

            } else if (summaryFile != null) {
                spanLookup.threshold = summaryFile.getFrequency();
                // we have datafile summary... build chart using the ChartBuilder class
                ChartDisplayChannel selection = (ChartDisplayChannel) channelSpinner.getSelectedItem();
                // The special-period flag, display mode, device and the shared records list go to
                // this page's ChartBuilder, and the returned ChartBase is kept for
                // onValueSelected. The adapter is notified afterwards because the list it shows
                // was passed into buildChart.
                chartLoader = ChartBuilder.getInstance(pageIndex).buildChart(selection, summaryFile,
                        host.getPeriod().equalsIgnoreCase(getString(R.string.chart_period_special)), getContext(), host.getDisplayMode(), device, records);

                updateChartDescription(summaryFile.getTimezone());

                if (recordAdapter != null) {
                    recordAdapter.notifyDataSetChanged();
                }

                // onDataShown is reported only on this path, after the chart and its description
                // are in place.
                host.onDataShown();
            }
        }
    }

    /**
     * The Android callback method for creating the fragment's view.
     *
     * @param inflater           The Android LayoutInflater
     * @param container          The Android ViewGroup
     * @param savedInstanceState the saved instance state from a prior run
     * @return the inflated fragment view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the chart page layout.
        NestedScrollView scrollView = (NestedScrollView) inflater
                .inflate(R.layout.fragment_chart_page, container, false);

        root = (LinearLayout) scrollView.findViewById(R.id.chart_container);
        // do we have a hub?
        if (host.getHubs() == null || host.getHubs().size() == 0 || host.getHubs().get(pageIndex) == null) {
            root.setVisibility(View.GONE);
            LinearLayout errorView = (LinearLayout) scrollView.findViewById(R.id.sensorsChartErrorLayout);
            Button reset = (Button) scrollView.findViewById(R.id.reset_button);
            reset.setOnClickListener(this::onRetryClicked);
            errorView.setVisibility(View.VISIBLE);

        } else {

            root.setVisibility(View.VISIBLE);
            LinearLayout errorView = (LinearLayout) scrollView.findViewById(R.id.sensorsChartErrorLayout);
            errorView.setVisibility(View.GONE);

            // Set up a spinner element and populate with all the the repeat period options
            periodSpinner = scrollView.findViewById(R.id.spinner_period);
            StringArrayAdapter periodAdapter = new StringArrayAdapter(getContext(), getResources().getStringArray(R.array.chart_repeat_periods));
            periodSpinner.setAdapter(periodAdapter);
            // select the right period if we're restoring the view
            String[] periods = getResources().getStringArray(R.array.chart_repeat_periods);

            // When the view is restored, the period spinner is set to the host period, and for a
            // date range the stored dates are copied so a later device change can resend them. The
            // period listener added in onViewCreated ignores this selection because touched is
            // false.
            for (int i = 0; i < periods.length; i++) {
                if (periods[i].equalsIgnoreCase(host.getPeriod())) {
                    periodSpinner.setSelection(i);
                    if (host.getPeriod().equalsIgnoreCase(getString(R.string.date_range_getValue))) {
                        startDate = host.getStartDate();
                        endDate = host.getEndDate();
                    }
                }
            }

            // sensor channel spinner
            channelSpinner = scrollView.findViewById(R.id.spinner_channel);

            channelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    // Only the page that is the host's current hub reacts: it rebuilds the chart
                    // and then stores the chosen channel on the host, so later restores and the
                    // device listener can find it by name.
                    if (host.getHubIndex() == pageIndex) {
                        refreshChart();

                        host.setSelectedChannel((ChartDisplayChannel) channelSpinner.getSelectedItem());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Starts empty and is filled by loadChannels.
            channelAdapter = new ChannelAdapter(getContext(), new ArrayList<>());
            channelSpinner.setAdapter(channelAdapter);

            // initialize the charts
            lineChart = scrollView.findViewById(R.id.lineChart);
            barChart = scrollView.findViewById(R.id.barChart);
            combinedChart = scrollView.findViewById(R.id.combinedChart);

            // Configures the three charts for this page index, passing the activity host.
            ChartBuilder.setupCharts(pageIndex, barChart, lineChart, combinedChart, getContext(), activityHost);

            // and set up the RecyclerView for the meta-data for each chart
            RecyclerView sensorsRecyclerView = scrollView.findViewById(R.id.sensorsRecyclerView);
            gridManager = new GridLayoutManager(getContext(), 2);
            spanLookup = new ChannelSpanLookup();
            // Two columns, with the span lookup letting some rows take both columns depending on
            // the selected channel and the threshold. Nested scrolling is off so the outer
            // NestedScrollView does the scrolling.
            gridManager.setSpanSizeLookup(spanLookup);
            sensorsRecyclerView.setLayoutManager(gridManager);
            sensorsRecyclerView.setHasFixedSize(false);
            sensorsRecyclerView.setNestedScrollingEnabled(false);

            // The adapter gets this fragment as its ValueSelectionListener, which drives
            // onValueSelected.
            recordAdapter = new ChartValueAdapter(records, this);
            sensorsRecyclerView.setAdapter(recordAdapter);
            sensorsRecyclerView.addItemDecoration(new SpacingItemDecoration(4));

            // show the correct chart if the array of devices is there
            if (host.getHubs() != null && host.getHubs().size() != 0) {

                hub = host.getHubs().get(pageIndex);
                if (hub != null) {
                    // The device spinner is found and filled only when the hub's device list is
                    // not null; otherwise deviceSpinner stays null and the null checks elsewhere
                    // skip device work.
                    final List<Device> devices = hub.getChartDevices();
                    // do we have any devices?
                    if (devices != null) {

                        deviceSpinner = scrollView.findViewById(R.id.spinner_device);
                        // attached an ArrayAdapter with the list of devices retrieved for this hub
                        DeviceArrayAdapter arrayAdapter = new DeviceArrayAdapter(getContext(), android.R.layout.simple_list_item_1, devices, activityHost.resolveThemeResourceId(R.attr.red_a_little));
                        deviceSpinner.setAdapter(arrayAdapter);

                        if (host.getSelectedDevice() != null) {
                            // When the host already has a selected device, its channels are
                            // loaded, the device with the same id is selected in the spinner, and
                            // the saved channel is searched by name, falling back to the last
                            // channel when the name is missing.
                            loadChannels(host.getSelectedDevice());
                            // set up the device spinner and adapter, if the user has already selected
                            // an earlier device, set the spinner to select that device
                            for (int i = 0; i < hub.getChartDevices().size(); i++) {
                                if (hub.getChartDevices().get(i).getId() == host.getSelectedDevice().getId()) {
                                    deviceSpinner.setSelection(i);
                                    // get the channels for this model
                                    Device device = hub.getChartDevices().get(i);
                                    List<ChartDisplayChannel> channels = ChannelHelper.buildChannels(requireContext(), device.getModelCode(), device.getPlacementCode(), device.getSensors());

                                    if (host.getSelectedChannel() != null) {
                                        // get the last saved channel
                                        for (int k = 0; ; k++) {
                                            if (k >= channels.size()) {
                                                // set to last item - the All Time
                                                channelSpinner.setSelection(channels.size() - 1);
                                                break;
                                            }
                                            if (channels.get(k) != null && host.getSelectedChannel().name.equalsIgnoreCase(channels.get(k).name)) {
                                                channelSpinner.setSelection(k);
                                                break;
                                            }
                                        }
                                    } else {
                                        // With no saved channel, the spinner selects one position
                                        // before its last visible position.
                                        channelSpinner.setSelection(channelSpinner.getLastVisiblePosition() - 1);

                                    }
                                    break;
                                }
                            }

                        } else if (host.getPendingDeviceId() != -999) {
                            // if we get a device id when creating the page
                            // we need to check against our list of devices and set the Device to the
                            // one with the matching deviceId
                            for (int i = 0; i < hub.getChartDevices().size(); i++) {
                                // Otherwise a pending device id is matched against the hub's
                                // devices; the match becomes the host's selected device and loads
                                // its channels, and the pending id is reset only when a match is
                                // found.
                                if (hub.getChartDevices().get(i).getId() == host.getPendingDeviceId()) {
                                    host.setSelectedDevice(hub.getChartDevices().get(i));
                                    deviceSpinner.setSelection(i);
                                    // get the channels for this model
                                    Device device = hub.getChartDevices().get(i);

                                    loadChannels(device);
                                    List<ChartDisplayChannel> channels = ChannelHelper.buildChannels(requireContext(),
                                            device.getModelCode(),
                                            device.getPlacementCode(),
                                            device.getSensors());

                                    // Without a saved channel the spinner keeps its first channel.
                                    for (int k = 0; host.getSelectedChannel() != null; k++) {
                                        if (k >= channels.size()) {
                                            // set to last item - the All Time
                                            channelSpinner.setSelection(channels.size() - 1);
                                            break;
                                        }
                                        if (host.getSelectedChannel().name.equalsIgnoreCase(channels.get(k).name)) {
                                            channelSpinner.setSelection(k);
                                            break;
                                        }
                                    }
                                    host.setPendingDeviceId(-999);
                                    break;
                                }
                            }
                        }

                        // attach a listener to check for changes
                        deviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                            @SuppressWarnings("ConstantConditions")
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                // The host's selected device changes only for the current page,
                                // but every page reloads channels for the chosen device and
                                // reselects the saved channel by name, falling back to the last
                                // one.
                                if (host.getHubIndex() == pageIndex) {
                                    host.setSelectedDevice(devices.get(position));
                                }
                                loadChannels(devices.get(position));

                                Device device = devices.get(position);
                                // get the channels for this model
                                List<ChartDisplayChannel> channels = ChannelHelper.buildChannels(requireContext(), device.getModelCode(), device.getPlacementCode(), device.getSensors());

                                if (host.getSelectedChannel() != null) {
                                    for (int k = 0; ; k++) {
                                        if (k >= channels.size()) {
                                            // set to last item - the All Time
                                            channelSpinner.setSelection(channels.size() - 1);
                                            break;
                                        }
                                        if (host.getSelectedChannel().name.equalsIgnoreCase(channels.get(k).name)) {
                                            channelSpinner.setSelection(k);
                                            break;
                                        }
                                    }
                                }

                                // get the repeat string currently selected
                                String periodString = (String) periodSpinner.getSelectedItem();

                                // only the current page requests data
                                if (host.getHubIndex() == pageIndex) {
                                    // A date range resends the field dates; any other period sends
                                    // the spinner text unchanged.
                                    if (periodString.equalsIgnoreCase(getString(R.string.date_range_getValue))) {
                                        host.requestData(hub.getId(), devices.get(position).getId(), startDate, endDate);
                                    } else {
                                        host.requestData(hub.getId(), devices.get(position).getId(),
                                                (String) periodSpinner.getSelectedItem());
                                    }
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                                // do nothing
                            }
                        });
                    }
                }
            }
        }
        // The scroll view is the fragment's view; root refers to the container inside it.
        return scrollView;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Listeners are attached only when the normal layout is showing, because the error layout
        // leaves periodSpinner null.
        super.onViewCreated(view, savedInstanceState);

        // if we're showing all the widgets, let's set up the listener
        if (root.getVisibility() == View.VISIBLE) {
            // attach a listener to check for changes
            // need to track touches so we ignore changes as a result of fragment restoration

            periodSpinner.setOnTouchListener((v, event) -> {
                // Returning false lets the spinner still handle the touch and open; the flag only
                // marks the next selection as user-driven.
                touched = true;
                return false;
            });

            periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent,
                                           View view, int pos, long id) {

                    if (host.getHubIndex() == pageIndex) {

                        // Positions shift on every selection event of the current page, touched or
                        // not, so a cancelled date range can be reverted.
                        lastRepeatPos = repeatPos;
                        repeatPos = pos;
                        String currentPeriod = host.getPeriod();
                        String nextPeriod = getResources().getStringArray(R.array.chart_repeat_periods)[pos];

                        if (touched) {
                            touched = false;
                            // The dialog is seeded with the device's creation time, or now when
                            // there is no device, but never earlier than 31 days ago. Example: a
                            // device created 90 days ago passes the 31-days-ago date, and one
                            // created 10 days ago passes its own creation time. The period changes
                            // only later, in onDateRangeSet.
                            if (nextPeriod.equalsIgnoreCase(getString(R.string.date_range_getValue))) {
                                Calendar c = Calendar.getInstance();

                                if (deviceSpinner != null) {
                                    Device device = (Device) deviceSpinner.getSelectedItem();
                                    if (device != null) {
                                        String val = device.getCreatedAt();
                                        Calendar calendar = DateFormats.parseIsoDateTime(null, val);
                                        c.setTime(calendar.getTime());
                                    }
                                }
                                Calendar minDate = Calendar.getInstance();
                                minDate.add(Calendar.DAY_OF_YEAR, -31);

                                DateRangeDialog dialog = DateRangeDialog.newInstance(c.compareTo(minDate) < 0 ? minDate : c);
                                dialog.show(getChildFragmentManager(), getString(R.string.daterangepicker_tag));
                            } else if (!currentPeriod.equalsIgnoreCase(nextPeriod)) {
                                // The host stores the display text, but an all-time request sends
                                // the all-time key instead; choosing the period already in effect
                                // does nothing.
                                host.setPeriod(nextPeriod);
                                if (nextPeriod.equalsIgnoreCase(getString(R.string.chart_period_all_time))) {
                                    nextPeriod = getString(R.string.chart_period_all_time_key);
                                }
                                if (deviceSpinner != null && hub != null) {
                                    Device device = (Device) deviceSpinner.getSelectedItem();
                                    if (device != null) {
                                        host.requestData(hub.getId(), device.getId(), nextPeriod);
                                    }
                                }
                            } // else do nothing
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Do nothing.
                }
            });
        }
    }

    @Override
    public void onDateRangeCancelled() {
        // Switch back to previously selected item.
        if (lastRepeatPos != repeatPos) {
            periodSpinner.setSelection(lastRepeatPos);
        }
    }

    /**
     * private span size lookup for the grid of record values, based on the selected channel
     */
    private class ChannelSpanLookup extends GridLayoutManager.SpanSizeLookup {

        /**
         * Stays 5 until a summary file supplies its frequency, and is only consulted for the light
         * channel.
         */
        int threshold = 5;

        @Override
        public int getSpanSize(int position) {
            // A span of 2 fills the whole row. Lightning and rainfall give position 2 a full row;
            // light gives every row full width when the threshold is 1 to 15, otherwise only
            // position 2; the all-time channel gives every row full width. Example: light with
            // threshold 60 puts rows 0 and 1 side by side and row 2 alone.
            ChartDisplayChannel channel = (ChartDisplayChannel) channelSpinner.getSelectedItem();
            if (channel != null && channel.name != null) {

                if (channel.name.equalsIgnoreCase(getString(R.string.channel_lightning)) && position == 2) {
                    return 2;
                } else if (channel.name.equalsIgnoreCase(getString(R.string.channel_light))) {
                    if ((threshold > 0 && threshold <= 15) || position == 2) {
                        return 2;
                    }
                } else if (channel.name.equalsIgnoreCase(getString(R.string.channel_rainfall)) && position == 2) {
                    return 2;
                } else if (channel.name.equalsIgnoreCase(getString(R.string.channel_all_time))) {
                    return 2;
                }
            }
            return 1;
        }
    }
}

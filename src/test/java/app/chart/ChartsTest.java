/*
 * Runs the charts screen end to end under Robolectric against a stub server. Setup signs in,
 * launches the main activity, follows three drawer rows to Charts, and waits until the line chart
 * has data. Tests then change spinners, date pickers, record cells and the export dialog. They
 * check the chart's data sets, the record list's texts, the host fragment's period and range, and
 * what the server stored. Helpers click drawer rows by text, read visible texts from the record
 * list, list chart series labels, and search fragments through nested child managers.
 */
package app.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.JsonObject;
import com.talvivan.myacurite.AppTestRunner;
import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.TestApp;
import com.talvivan.myacurite.model.ChartDisplayChannel;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import stubserver.StubServer;

/**
 * Part G from the app's start: signed in, the drawer's Charts row opens the charts of the first
 * hub (seed: hub "Home", weather station "Backyard", followed hub "Neighbor's dock").
 */
@RunWith(AppTestRunner.class)
public class ChartsTest {
    private StubServer server;
    private Activity activity;

    @Before
    public void openCharts() throws Exception {
        server = TestApp.startServer();
        TestApp.signIn("station@example.com", "Weather123");
        activity = TestApp.launch(MyAcuRiteActivity.class);
        TestApp.settle();
        clickDrawerRow("My weather station");
        clickDrawerRow("More");
        clickDrawerRow("Charts");
        // the chart request, then its summary files one by one
        TestApp.waitFor(() -> activity.findViewById(R.id.lineChart) != null
                && ((LineChart) activity.findViewById(R.id.lineChart)).getData() != null);
    }

    @After
    public void stop() throws Exception {
        TestApp.stop(server);
    }

    /** Tabs per hub, the device, channel and period, the chart and its record grid. */
    @Test
    public void chartsScreenShowsTheStationsChannelChartAndRecords() throws Exception {
        assertNotNull(fragment(fm(), HubTabsFragment.class));
        // selected reads the text each spinner displays, so these check what the user sees after
        // the first load.
        assertEquals("Backyard", selected(R.id.spinner_device));
        assertEquals("Temperature", selected(R.id.spinner_channel));
        assertEquals("Decade", selected(R.id.spinner_period));
        LineChart chart = activity.findViewById(R.id.lineChart);
        // More than one entry means the series really covers a stretch of today rather than a
        // single reading.
        assertTrue("today's temperatures are drawn", chart.getData().getDataSetByIndex(0).getEntryCount() > 1);
        assertEquals(Arrays.asList("High", "Low"), texts(R.id.descriptor));
        assertEquals("a record reads its unit once", "F", texts(R.id.unit).get(0));
        // The first value is a plain number, possibly negative, with no unit attached.
        assertTrue(texts(R.id.text).get(0).matches("-?[\\d.]+"));

        // Another channel is drawn from the same summary files; another period asks the server.
        Spinner channels = activity.findViewById(R.id.spinner_channel);
        // Finds the barometer group by its name and selects it. Only an idle of the main looper
        // follows, with no settle for the server.
        for (int i = 0; i < channels.getCount(); i++) {
            if (((ChartDisplayChannel) channels.getAdapter().getItem(i)).name.equals(activity.getString(R.string.identifier_barometer))) {
                channels.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Barometer values are non-negative numbers; on failure, the message prints the texts and
        // labels.
        assertTrue(texts(R.id.text).toString() + texts(R.id.label), texts(R.id.text).get(0).matches("[\\d.]+"));
        pickPeriod("Week");
        TestApp.settle();
        ChartFragment host = fragment(fm(), ChartFragment.class);
        assertEquals("Week", host.getPeriod());
        // Milliseconds to whole days, truncated. A start at midnight six days back and an end
        // later today differ by six days and some hours, which gives 6.
        long days = (host.getEndCalendar().getTimeInMillis() - host.getStartCalendar().getTimeInMillis()) / 86400000L;
        assertEquals("a week is today and the six days before", 6, days);
        assertTrue(chart.getData().getDataSetByIndex(0).getEntryCount() > 1);
    }

    /** A custom range picked in the start and end date pickers. */
    @Test
    public void customDateRangeIsRequestedAndCharted() throws Exception {
        pickPeriod("Date Range");
        // Picking Date Range opens the start date picker as a fragment. Choosing a day and
        // pressing OK there brings up a second picker for the end.
        DatePickerDialog start = fragment(fm(), DatePickerDialog.class);
        Calendar threeDaysAgo = Calendar.getInstance();
        threeDaysAgo.add(Calendar.DAY_OF_YEAR, -3);
        start.onDayOfMonthSelected(threeDaysAgo.get(Calendar.YEAR), threeDaysAgo.get(Calendar.MONTH),
                threeDaysAgo.get(Calendar.DAY_OF_MONTH));
        start.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog end = null;
        // The end picker is whichever date picker is not the start one, because the start may
        // still be among the fragments.
        for (DatePickerDialog d : fragments(fm(), DatePickerDialog.class)) {
            end = d != start ? d : end;
        }
        end.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        TestApp.settle();

        ChartFragment host = fragment(fm(), ChartFragment.class);
        assertEquals("Date Range", host.getPeriod());
        assertEquals(threeDaysAgo.get(Calendar.DAY_OF_YEAR), host.getStartCalendar().get(Calendar.DAY_OF_YEAR));
        LineChart chart = activity.findViewById(R.id.lineChart);
        // today's high only once the hub's day (its time zone) has begun as the device's has
        boolean hubToday = !LocalDate.now(ZoneId.of(server.store().hub(10).get("timezone").getAsString())).isBefore(LocalDate.now());
        // Three days back through today spans four days, one high entry each.
        assertEquals("one high per day", hubToday ? 4 : 3, chart.getData().getDataSetByIndex(0).getEntryCount());
        // The chart description shows the range, with " - " between its two ends.
        assertTrue(chart.getDescription().getText().contains(" - "));
    }

    /** The all-time records, with no chart. */
    @Test
    public void allTimeShowsTheRecords() throws Exception {
        pickPeriod("All Time");
        // the all-time request, then its metadata file
        TestApp.waitFor(() -> ((LineChart) activity.findViewById(R.id.lineChart)).getData() == null
                && !texts(R.id.text).isEmpty() && !texts(R.id.text).contains(""));
        // At least two descriptors show, and every visible value is filled even though no chart is
        // drawn.
        List<String> descriptors = texts(R.id.descriptor);
        assertTrue(descriptors.toString(), descriptors.size() >= 2);
        for (String value : texts(R.id.text)) {
            assertFalse(value.isEmpty());
        }
        assertEquals("no chart for all time", null, ((LineChart) activity.findViewById(R.id.lineChart)).getData());
    }

    /** Tapping a record cell hides its series on the chart; a second tap shows it again. */
    @Test
    public void recordCellTogglesItsSeries() {
        LineChart chart = activity.findViewById(R.id.lineChart);
        RecyclerView records = activity.findViewById(R.id.sensorsRecyclerView);
        assertEquals("today's 15-minute series", Arrays.asList("Temp High"), labels(chart));
        records.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(labels(chart).contains("Temp High"));
        assertFalse(records.getChildAt(0).isSelected());
        records.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(labels(chart).contains("Temp High"));
        assertTrue(records.getChildAt(0).isSelected());
    }

    /** Export as CSV by e-mail to the ticked contacts; the server answers 201. */
    @Test
    public void exportSendsTheTickedContactsAndRange() throws Exception {
        // The toolbar logo opens the export dialog fragment.
        activity.findViewById(R.id.toolbar_logo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) fragment(fm(),
                GraphExportDialogFragment.class).getDialog();
        Button export = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        RecyclerView contacts = dialog.findViewById(R.id.export_contacts);
        // measure(0, 0) is an unspecified size. The explicit layout that follows makes the
        // RecyclerView create its checkbox rows.
        contacts.measure(0, 0);
        contacts.layout(0, 0, 600, 600);
        List<CheckBox> boxes = new ArrayList<>();
        for (int i = 0; i < contacts.getChildCount(); i++) {
            boxes.add((CheckBox) contacts.getChildAt(i));
        }
        assertEquals(2, boxes.size());
        // Every box is unticked first, whatever its default, so the export button can be checked
        // from an empty selection.
        for (CheckBox box : boxes) {
            if (box.isChecked()) {
                box.performClick();
            }
        }
        assertFalse("no contact ticked, no export", export.isEnabled());
        // Ticking only the second box enables export; the server then records contact 6 alone.
        boxes.get(1).performClick();
        assertTrue(export.isEnabled());
        export.performClick();
        TestApp.settle();

        List<JsonObject> exports = server.store().exports();
        assertEquals(1, exports.size());
        assertEquals("[6]", exports.get(0).get("user_contacts").toString());
        // The stored range holds exactly two entries.
        assertEquals(2, exports.get(0).getAsJsonArray("range").size());
        // The answer is followed by a dialog whose message must be the CSV e-mail text.
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.msg_csv_willbe_emailed),
                ((TextView) done.findViewById(android.R.id.message)).getText().toString());
    }

    // ---- the user's gestures ----

    private void clickDrawerRow(String text) {
        // Lays the drawer list out 3000 pixels tall so all its rows are created. It clicks the
        // first row whose subtree holds the text and fails if no row matches.
        RecyclerView list = activity.findViewById(R.id.settings_recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 3000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (contains(list.getChildAt(i), text)) {
                list.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no drawer row " + text);
    }

    /** A touch on the period spinner, then the item picked from its list. */
    private void pickPeriod(String label) {
        Spinner period = activity.findViewById(R.id.spinner_period);
        period.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The label's index in the period string array is used as the spinner position, so a label
        // not in the array would give -1.
        period.setSelection(Arrays.asList(activity.getResources().getStringArray(R.array.chart_repeat_periods)).indexOf(label));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private FragmentManager fm() {
        return ((FragmentActivity) activity).getSupportFragmentManager();
    }

    private String selected(int spinnerId) {
        // Reads the spinner's selected view as a TextView, so this works only while each item view
        // is a TextView.
        return ((TextView) ((Spinner) activity.findViewById(spinnerId)).getSelectedView()).getText().toString();
    }

    private List<String> texts(int id) {
        // Only rows currently laid out are read, and a missing or hidden view is skipped, so the
        // list can be shorter than the row count.
        RecyclerView records = activity.findViewById(R.id.sensorsRecyclerView);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < records.getChildCount(); i++) {
            TextView view = records.getChildAt(i).findViewById(id);
            if (view != null && view.getVisibility() == View.VISIBLE) {
                out.add(view.getText().toString());
            }
        }
        return out;
    }

    private static List<String> labels(LineChart chart) {
        List<String> out = new ArrayList<>();
        // A chart with no data gives an empty list rather than an error, which the all-time test
        // relies on.
        for (int i = 0; chart.getData() != null && i < chart.getData().getDataSetCount(); i++) {
            out.add(chart.getData().getDataSetByIndex(i).getLabel());
        }
        return out;
    }

    /**
     * Unlike visibility-checked searches, this matches hidden views as well. It needs the whole
     * text to match.
     */
    private static boolean contains(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (contains(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static <T> List<T> fragments(FragmentManager fm, Class<T> type) {
        List<T> out = new ArrayList<>();
        // Recurses into each added fragment's child manager; fragments that are not added are
        // checked themselves but not descended into.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                out.add(type.cast(f));
            }
            if (f.isAdded()) {
                out.addAll(fragments(f.getChildFragmentManager(), type));
            }
        }
        return out;
    }

    /**
     * Returns the first match in that depth-first order, and fails naming the type when there is
     * none.
     */
    private static <T> T fragment(FragmentManager fm, Class<T> type) {
        List<T> all = fragments(fm, type);
        assertFalse("no " + type.getSimpleName(), all.isEmpty());
        return all.get(0);
    }
}

/*
 * Checks that AlertGrouper.groupAlerts sorts the given list of alerts in place, newest first, and
 * fills three empty lists it is handed: groups by local day, by device, and by type plus
 * evaluator. Each alert is built from JSON with Gson. Each test passes empty output lists, then
 * asserts on the reordered input and on each group's members and order.
 */
package app.alert.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.talvivan.myacurite.AppTestRunner;
import com.talvivan.myacurite.model.Alert;
import com.talvivan.myacurite.model.AlertGroup;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(AppTestRunner.class)
public class AlertGrouperTest {

    /**
     * Builds an alert by parsing JSON rather than calling setters, so Gson fills the model through
     * its JSON names. The title and device name come from the ids: id 3 gives title A3, and asset
     * 200 gives device D200. Every alert carries the Chicago zone, which the grouper uses for day
     * boundaries.
     */
    private static Alert alert(long id, String startedAt, long assetId, int type, int evaluator) {
        return new Gson().fromJson("{\"id\":" + id + ",\"title\":\"A" + id + "\",\"started_at\":\"" + startedAt
                + "\",\"timezone\":\"America/Chicago\",\"asset_id\":" + assetId + ",\"device_name\":\"D" + assetId
                + "\",\"alert_type_code\":" + type + ",\"alert_evaluator_code\":" + evaluator + "}", Alert.class);
    }

    /** Newest first; days in the alert's own zone; one group per device and per type+evaluator. */
    @Test
    public void groupsByDayDeviceAndTypeNewestFirst() {
        Context context = RuntimeEnvironment.getApplication();
        // 03:00Z on the 15th is still the 14th in Chicago, so 1 and 2 share a day.
        Alert early = alert(1, "2025-01-14T20:00:00Z", 100, 1, 2);
        // At Chicago's standard offset of UTC-6, 03:00Z is 21:00 the evening before. This alert
        // therefore lands on early's day, not on nextDay's.
        Alert lateSameDay = alert(2, "2025-01-15T03:00:00Z", 100, 1, 1);
        Alert nextDay = alert(3, "2025-01-16T12:00:00Z", 200, 1, 2);
        // A mutable list, because the call reorders it in place, as the first assertion shows.
        List<Alert> alerts = new ArrayList<>(Arrays.asList(early, lateSameDay, nextDay));
        List<AlertGroup> byDay = new ArrayList<>(), byDevice = new ArrayList<>(), byType = new ArrayList<>();

        AlertGrouper.groupAlerts(context, alerts, byDay, byDevice, byType);

        // Newest first whatever the input order: nextDay, then lateSameDay at 03:00Z, then early
        // at 20:00Z.
        assertEquals(Arrays.asList(nextDay, lateSameDay, early), alerts);
        assertEquals(2, byDay.size());
        assertEquals(Arrays.asList(nextDay), byDay.get(0).alerts);
        assertEquals(Arrays.asList(lateSameDay, early), byDay.get(1).alerts);
        // Device groups follow the same newest-first order. Asset 200 holds only nextDay, so its
        // group leads, and asset 100 holds the other two.
        assertEquals(2, byDevice.size());
        assertEquals(200, byDevice.get(0).deviceId);
        assertEquals(Arrays.asList(lateSameDay, early), byDevice.get(1).alerts);
        assertEquals(2, byType.size());
        // Type groups key on type and evaluator together. nextDay and early share type 1 with
        // evaluator 2. lateSameDay has the same type but evaluator 1, so it forms its own group.
        assertEquals(Arrays.asList(nextDay, early), byType.get(0).alerts);
        assertEquals(2, byType.get(0).alertEvaluatorId);
        assertEquals(Arrays.asList(lateSameDay), byType.get(1).alerts);
    }

    /** A "-06:00" offset is read, so 03:00 in Chicago stays on its own day. */
    @Test
    public void aNegativeOffsetKeepsTheAlertOnItsLocalDay() {
        // The -06:00 offset puts this alert at 03:00 local time. Read as 03:00 UTC, it would fall
        // on the previous Chicago evening and merge with dayBefore.
        Alert morning = alert(1, "2025-01-15T03:00:00-06:00", 100, 1, 2);
        Alert dayBefore = alert(2, "2025-01-14T12:00:00-06:00", 100, 1, 2);
        List<Alert> alerts = new ArrayList<>(Arrays.asList(morning, dayBefore));
        List<AlertGroup> byDay = new ArrayList<>(), byDevice = new ArrayList<>(), byType = new ArrayList<>();

        AlertGrouper.groupAlerts(RuntimeEnvironment.getApplication(), alerts, byDay, byDevice, byType);

        // Two day groups show the alerts stayed on separate local days.
        assertEquals(2, byDay.size());
    }
}

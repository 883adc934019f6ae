/*
 * Sorts alerts newest first and files each one into three parallel sets of groups: by calendar day
 * in the alert's own time zone, by device asset id, and by alert type code plus evaluator code.
 * Each kind of group is looked up through its own map. A group is appended to the caller's output
 * list only when it is first created. As a result, each output list is ordered by the newest alert
 * in each group, and each group's alerts stay newest first. titleForType separately maps a
 * measurement title to a localized alert heading.
 */
package app.alert.ui;

import android.content.Context;
import android.util.LongSparseArray;

import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.Alert;
import com.talvivan.myacurite.model.AlertGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.ui.DateFormats;

class AlertGrouper {
    /**
     * Seven temperature-like titles share one heading. "Rainfall" uses the max heading when the
     * evaluator equals the localized "above" string (ignoring case), and otherwise puts the
     * threshold into the amount heading. "Rainrate" always formats the threshold. Any other title
     * gives an empty string. The title must be non-null because a string switch on null throws
     * NullPointerException.
     */
    public static String titleForType(final String title,
                               final String evaluator,
                               final String threshold,
                               final Context context) {
        switch (title) {
            case "Heat Index":
            case "Temperature":
            case "Dew Point":
            case "Wind Chill":
            case "WaterTemp":
            case "SoilTemp":
            case "Feels Like":
                return context.getString(R.string.temperature_alert);
            case "Rainfall":
                if (evaluator.equalsIgnoreCase(context.getString(R.string.above))) {
                    return context.getString(R.string.rainfall_max_alert);
                }
                return String.format(Locale.getDefault(), context.getString(R.string.rainfall_amount_alert), threshold);
            case "Rainrate":
                return String.format(Locale.getDefault(), context.getString(R.string.rainrate_threshold_alert), threshold);
            default:
                return "";
        }
    }

    // Groups the alerts, newest first, by day, by device and by alert type and evaluator
    static void groupAlerts(final Context context,
                            final List<Alert> allAlerts,
                            final List<AlertGroup> group1,
                            final List<AlertGroup> group2,
                            final List<AlertGroup> group3) {
        // The maps only find an existing group. The output order comes from the caller's lists,
        // which receive each group once, at creation.
        final Map<String, AlertGroup> groupMap1 = new HashMap<>(), groupMap3 = new HashMap<>();
        final LongSparseArray<AlertGroup> groupMap2 = new LongSparseArray<>();
        // Sorts the caller's list in place, newest first. Because of this, the first alert to
        // reach a new group is its newest, and that alert supplies the group's title, timestamp
        // and ids.
        Collections.sort(allAlerts, (leftAlert, rightAlert) -> compareStartTime(leftAlert, rightAlert));
        for (final Alert alert : allAlerts) {
            final Calendar calendar = DateFormats.parseIsoDateTime(alert.getTimeZone(), alert.getStartedAtTime());
            // The key only has to tell days apart, so Calendar's zero-based MONTH is fine here.
            // The day is taken in each alert's own time zone, so two alerts at the same instant in
            // different zones can land in different day groups.
            final String date = calendar.get(Calendar.DATE) +
                                "/" +
                                calendar.get(Calendar.MONTH) +
                                "/" +
                                calendar.get(Calendar.YEAR);
            if (groupMap1.containsKey(date)) {
                final AlertGroup group = groupMap1.get(date);
                group.alerts.add(alert);
            } else {
                final List<Alert> alertList = new ArrayList<>();
                final AlertGroup group = new AlertGroup();
                // The visible day heading is formatted from the newest alert of that day, in that
                // alert's time zone.
                group.title = DateFormats.formatDateParts(context, calendar.getTime(),
                        true,
                        false,
                        false,
                        true,
                        true,
                        alert.getTimeZone()
                );
                // The group timestamp is the newest alert's parsed start time.
                group.timestamp = calendar;
                group.alerts = alertList;
                group.alerts.add(alert);
                groupMap1.put(date, group);
                group1.add(group);

            }
            final long assetId = alert.getAssetId();
            // indexOfKey returns a negative value for an absent key. LongSparseArray keys on the
            // primitive long asset id.
            if (groupMap2.indexOfKey(assetId) >= 0) {
                final AlertGroup group = groupMap2.get(assetId);
                group.alerts.add(alert);
            } else {
                final List<Alert> alertList = new ArrayList<>();
                final AlertGroup group = new AlertGroup();
                // The device group is titled with the device name of its newest alert. Later
                // alerts with the same asset id join the group even if they carry a different
                // name.
                group.title = alert.getDeviceName();
                group.deviceId = alert.getAssetId();
                group.alerts = alertList;
                group.alerts.add(alert);
                groupMap2.put(assetId, group);
                group2.add(group);

            }
            final int alertType = alert.getAlertTypeCode();
            final int alertEvaluator = alert.getAlertEvaluatorCode();

            // Joins the two codes as decimal text, for example type 3 and evaluator 1 give the key
            // "31".
            final String hash = alertType + String.valueOf(alertEvaluator);
            if (groupMap3.containsKey(hash)) {
                final AlertGroup group = groupMap3.get(hash);
                group.alerts.add(alert);
            } else {
                final List<Alert> alertList = new ArrayList<>();
                final AlertGroup group = new AlertGroup();
                // The type group takes its title from the newest alert of that type and evaluator.
                group.title = alert.getTitle();
                group.alertEvaluatorId = alert.getAlertEvaluatorCode();
                group.alertTypeId = alert.getAlertTypeCode();
                group.alerts = alertList;
                group.alerts.add(alert);
                groupMap3.put(hash, group);
                group3.add(group);
            }
        }
    }

    /**
     * Parses both start times on every comparison. Returning right.compareTo(left) puts later
     * starts first. Calendar.compareTo compares instants, so each alert's time zone changes how
     * its string is read but not how instants are compared.
     */
    private static int compareStartTime(final Alert leftAlert, final Alert rightAlert) {
        final Calendar left = DateFormats.parseIsoDateTime(leftAlert.getTimeZone(), leftAlert.getStartedAtTime());
        final Calendar right = DateFormats.parseIsoDateTime(rightAlert.getTimeZone(), rightAlert.getStartedAtTime());
        return right.compareTo(left);
    }
}

/*
 * Builds a lightning strike summary card. It binds the device header, adds an inflated strike
 * panel to the container, then fills in the daily strike count, the last-strike and closest-strike
 * values and the status warning from the device and DashboardMetadata. A timestamp is shown only
 * when it falls on today's date in the device time zone; otherwise the captions fall back to an
 * exception string. In tutorial mode the datapoint title is fixed and ignores taps. The strike
 * panel opens the device screen, and a status reading of 1 shows a warning that opens a help
 * dialog.
 */
package app.dashboard.cards;

import app.styleables.HostCallbacks;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.ui.DateFormats;

import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.DashboardMetadata;
import com.talvivan.myacurite.model.Device;
import com.talvivan.myacurite.model.Sensor;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class StrikeSummaryView extends DeviceCardView {

    /**
     * Binding happens in the constructor. With null metadata, only the header, the strike count
     * and the panel click are bound, and both timestamp views stay visible with their layout text.
     */
    public StrikeSummaryView(Context context, Device device, String timeZone, HostCallbacks callbacks, boolean forTutorial, DashboardMetadata metadata) {
        super(context);
        bind(device, timeZone, callbacks, forTutorial, metadata);
    }

    private void bind(Device device, String timeZoneStr, HostCallbacks callbacks, boolean forTutorial, DashboardMetadata metadata)
    {
        inflate(getContext(), R.layout.card_strike_summary, this);
        LinearLayout linearLayoutContainer=findViewById(R.id.linearSummaryContainer);

        // Bind Title (aka. Device Name) and Exception warning
        super.bindDevice(device, linearLayoutContainer, timeZoneStr);

        if(forTutorial)
        {
            // Tutorial cards show a fixed title and ignore clicks
            View.OnClickListener ignoreListener = (view) -> {ignoreClick(view);};
            ImageView datapointIcon = findViewById(R.id.imgViewDatapointIcon);
            // INVISIBLE rather than GONE keeps the icon's space, so the title row keeps its
            // layout.
            datapointIcon.setVisibility(INVISIBLE);
            TextView datapointTitle = findViewById(R.id.textViewDatapointTitle);
            datapointTitle.setText(getContext().getString(R.string.title_view_strike_report));
            ((LinearLayout) findViewById(R.id.linearDatapointTitleContainer)).setOnClickListener(ignoreListener);
            datapointTitle.setOnClickListener(ignoreListener);
            datapointIcon.setOnClickListener(ignoreListener);
        }

        // Bind Strike View
        ConstraintLayout strikeViewLayout = (ConstraintLayout)LayoutInflater.from(getContext()).inflate(R.layout.view_device_strike, linearLayoutContainer, false);
        TextView strikesView = strikeViewLayout.findViewById(R.id.textViewStrikes);
        TextView distanceNumView = strikeViewLayout.findViewById(R.id.textViewClosestStrike);
        TextView timeCaptionView = strikeViewLayout.findViewById(R.id.textViewTotalStrikeCaption);
        strikeViewLayout.setOnClickListener((view) -> {openDeviceAction(callbacks, device, view);});

        // Set time for last strike
        TextView lastStrikeTimestampView = strikeViewLayout.findViewById(R.id.textViewLastStrikeTimeStamp);
        // Both timestamps start visible and are hidden later only by the metadata checks.
        lastStrikeTimestampView.setVisibility(VISIBLE);

        // Set time for closest strike
        TextView closestStrikeTimestampView = strikeViewLayout.findViewById(R.id.textViewClosestStrikeTimeStamp);
        closestStrikeTimestampView.setVisibility(VISIBLE);

        linearLayoutContainer.addView(strikeViewLayout);

        // These flags start true and are cleared when a timestamp is missing or not from today;
        // they decide whether the wired-sensor loop may overwrite the caption and the distance.
        boolean hasClosestStrikeReport = true;
        boolean hasLastStrikeReport = true;
        // Today is taken in the device time zone, and the timestamps are parsed with the same zone
        // string. Matching DAY_OF_YEAR and YEAR therefore means the same local date: a strike late
        // on the previous day differs in DAY_OF_YEAR and counts as stale. The YEAR check stops day
        // 5 of last year from matching day 5 of this year.
        Calendar today = new GregorianCalendar(TimeZone.getTimeZone(timeZoneStr));
        Calendar output = null;

        // Bind Strike Data
        if(device.getDailyTotalStrikes() >= 0)
        {
            // Negative totals skip this block and leave the layout's text in place.
            strikesView.setText(device.getDailyTotalStrikes() + " " +getContext().getString(R.string.title_view_strike_strikes));

            // Text size steps down as the count gains digits: 42 gives 24, 350 gives 22, 1200
            // gives 18, and 10000 or more gives 16. Single digits keep the layout size.
            if(device.getDailyTotalStrikes() >= 10000)
                strikesView.setTextSize(16);
            else if(device.getDailyTotalStrikes() >= 1000)
                strikesView.setTextSize(18);
            else if(device.getDailyTotalStrikes() >= 100)
                strikesView.setTextSize(22);
            else if(device.getDailyTotalStrikes() >= 10)
                strikesView.setTextSize(24);
        }

        if(metadata!=null)
        {
            // check the datetime is not null or empty
            if (metadata.getLastStrikeTimestamp() == null || metadata.getLastStrikeTimestamp().isEmpty()) {
                //Last Strike
                timeCaptionView.setText(getContext().getString(R.string.device_strike_report_exception));

                // With no last-strike time, the caption shows the exception text and the timestamp
                // is removed from the layout; clearing the flag stops the sensor loop from
                // overwriting that caption.
                lastStrikeTimestampView.setText("");
                lastStrikeTimestampView.setVisibility(GONE);
                hasLastStrikeReport = false;
            } else {
                output = DateFormats.parseIsoDateTime(timeZoneStr, metadata.getLastStrikeTimestamp());

                if(output.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR) && output.get(Calendar.YEAR) == today.get(Calendar.YEAR))
                {
                    // Only same-day strikes show a time, formatted by formatDateTimeParts with the
                    // strike-report suffix appended.
                    lastStrikeTimestampView.setText(DateFormats.formatDateTimeParts(getContext(), output.getTime(), false, true, true, timeZoneStr) + " " + getContext().getString(R.string.strike_report_timestamp_inclusion));
                    lastStrikeTimestampView.setVisibility(VISIBLE);
                }
                else
                {
                    hasLastStrikeReport = false; // Values too old to be relevant
                    lastStrikeTimestampView.setVisibility(GONE);
                    // apply text to the strike view
                    timeCaptionView.setText(getContext().getText(R.string.device_strike_report_exception));
                }
            }

            // The closest-strike check mirrors the last-strike one but sets only its timestamp and
            // flag, leaving the distance text to the sensor loop.
            if (metadata.getClosestStrikeTimestamp() == null || metadata.getClosestStrikeTimestamp().isEmpty()) {
                hasClosestStrikeReport = false;
            }
            else
            {
                output = DateFormats.parseIsoDateTime(timeZoneStr, metadata.getClosestStrikeTimestamp());
                if(output.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR) && output.get(Calendar.YEAR) == today.get(Calendar.YEAR))
                {
                    closestStrikeTimestampView.setText(DateFormats.formatDateTimeParts(getContext(),output.getTime(),false,true,true, timeZoneStr) + " " + getContext().getString(R.string.strike_report_timestamp_inclusion));
                    closestStrikeTimestampView.setVisibility(View.VISIBLE);
                }
                else {
                    hasClosestStrikeReport = false;

                    closestStrikeTimestampView.setVisibility(GONE);
                }
            }

            // Each wired sensor's chart unit picks the unit the metadata values are read in; a
            // sensor that matches neither code, or whose flag is cleared, changes nothing.
            for(Sensor sensor: device.getWiredSensors())
            {
                if(sensor.getSensorCode().equalsIgnoreCase(getContext().getString(R.string.sensor_id_strike_closest_strike)) && hasClosestStrikeReport)
                {
                    // The distance is shown only when its formatted text is non-empty and its raw
                    // value is above zero. A zero distance gets the exception text instead and
                    // also hides the closest-strike timestamp.
                    if(metadata.getClosestStrike() != null && !metadata.getClosestStrike().getFormattedValue(sensor.getChartUnit()).isEmpty() && metadata.getClosestStrike().getRawValue(sensor.getChartUnit()) > 0)
                    {
                        distanceNumView.setText(metadata.getClosestStrike().getFormattedValue(sensor.getChartUnit()).toLowerCase());
                    }
                    else
                    {
                        distanceNumView.setText(getContext().getString(R.string.device_strike_report_exception));
                        closestStrikeTimestampView.setVisibility(GONE);
                    }
                }
                else if(sensor.getSensorCode().equalsIgnoreCase(getContext().getString(R.string.sensor_id_strike_last_strike)) && hasLastStrikeReport)
                {
                    if(metadata.getLastStrike()!=null)
                    {
                        // The caption is replaced by the raw last-strike value and the lower-cased
                        // chart unit; for example, a raw 12 in unit MI reads as 12 mi. A null last
                        // strike keeps the current caption.
                        timeCaptionView.setText(metadata.getLastStrike().getRawValue(sensor.getChartUnit()) + " " + sensor.getChartUnit().toLowerCase());
                    }
                }
            }

            // Set device status warning
            if(device.getSensors() != null)
            {
                // Only the first status sensor is checked, and only when metadata is present. Its
                // reading must equal 1, ignoring case, to show the warning; any other value hides
                // it.
                for(Sensor sensor: device.getSensors())
                {
                    if(sensor.getSensorCode().equalsIgnoreCase(getContext().getString(R.string.sensor_id_status)))
                    {
                        ImageView warning = findViewById(R.id.imageViewSensorWarning);

                        if(sensor.getLastReadingValue() != null && !sensor.getLastReadingValue().isEmpty() && sensor.getLastReadingValue().equalsIgnoreCase("1"))
                        {
                            warning.setVisibility(VISIBLE);
                            warning.setOnClickListener((view) -> {showHelpDialog(view);});
                        }
                        else
                            warning.setVisibility(GONE);

                        break;
                    }
                }
            }
        }
    } //end 'bind'

    /**
     * This empty listener makes the tutorial title views clickable, so their taps are consumed
     * without any action.
     */
    private static void ignoreClick(View view)
    {

    }

    /**
     * Opens the device screen with the strike report title as both action arguments.
     */
    private void openDeviceAction(HostCallbacks callbacks, Device device, View view)
    {
        String action = getContext().getString(R.string.title_view_strike_report);
        callbacks.openDeviceScreen(device.getId(), action, action);
    }

    private static void dismissDialog2(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }

    /**
     * Shows the device exception message with a single OK button that only dismisses the dialog.
     */
    private void showHelpDialog(View view)
    {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());

        builder
                .setMessage(getContext().getString(R.string.alert_message_device_exception))
                .setPositiveButton(getContext().getString(android.R.string.ok), (dialog, which) ->
                {
                    dismissDialog2(dialog, which);
                })
        ;

        androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.show();
    }
}

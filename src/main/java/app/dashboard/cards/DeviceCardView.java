/*
 * Base card for one device. Subclasses inflate their layout and then call bindDevice, which fills
 * the shared name row, tints the status icon by status code, shows a short-lived info icon for
 * newly created devices and hands battery and icon binding to the parent class. Tapping the name
 * row or status icon opens a DeviceInfoSheet that closes itself after three seconds unless the
 * user dismisses it first. The handler, the pending runnable and the current sheet are kept in
 * fields so cancelStatusDialog can stop both from outside.
 */
package app.dashboard.cards;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.Device;

import app.dashboard.BaseDeviceCardView;
import app.dashboard.DeviceInfoSheet;
import app.ui.DateFormats;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Device card view
 */
public class DeviceCardView extends BaseDeviceCardView {

    /* keep a device, used in the status dialog */
    private Device device;
    /**
     * Section title that is passed to the status sheet when it is opened.
     */
    private String sectionTitle;
    /* keep the status dialog */
    private DeviceInfoSheet statusDialog;

    /**
     * Created in bindDevice; it schedules the three-second auto-dismiss of the status sheet.
     */
    private Handler handler;
    /**
     * Replaced on each click; both cancelStatusDialog and the sheet's dismiss listener use it to
     * drop the pending auto-dismiss.
     */
    private Runnable dismissRunnable;

    private static void dismissDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    private void showStatusInfo(final View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder
                .setMessage(getContext().getString(R.string.text_device_status_description))
                .setPositiveButton(getContext().getString(android.R.string.ok), DeviceCardView::dismissDialog);
        /* create and show */
        AlertDialog dlg = builder.create();
        dlg.show();
    }

    public DeviceCardView(final Context context) {
        super(context);
    }

    /**
     * Cancels status change dialog
     */
    public void cancelStatusDialog() {
        /* remove the dismiss callback */
        if (dismissRunnable != null) {
            // dismissRunnable is only assigned inside a click handler that bindDevice installs,
            // and bindDevice also creates the handler, so handler is non-null whenever this line
            // runs.
            handler.removeCallbacks(dismissRunnable);
        }
        /* dismiss the dialog */
        if (statusDialog != null) {
            // The state-loss variant lets this run after the host has saved its state without
            // throwing.
            statusDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Binds generic device
     *
     * @param device          device
     * @param deviceLayout    device layout container
     * @param current_section current section title
     */
    protected void bindDevice(Device device, View deviceLayout, String current_section) {
        /* hold device, section */
        this.device = device;
        this.sectionTitle = current_section;

        // The card fills its parent's width; the 20 is a bottom margin in pixels that spaces
        // stacked cards apart.
        ViewGroup.MarginLayoutParams cardViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cardViewParams.setMargins(0, 0, 0, 20);
        setLayoutParams(cardViewParams);
        handler = new Handler();

        /* find controls */
        TextView tvName = findViewById(R.id.txtDeviceName);
        ImageView imgBatteryStatus = findViewById(R.id.imgBatteryStatus);

        /* new devices show an info icon for 5 minutes after creation */
        if(device.getCreatedAt() != null){
            Calendar installedDate = DateFormats.parseIsoDateTime(device.getTimezone(),device.getCreatedAt());
            Calendar currentDate = Calendar.getInstance(TimeZone.getTimeZone(device.getTimezone()));
            // The cut-off is the creation time plus 5 minutes, with both calendars in the device's
            // timezone. For example, a device created at 10:00 gets a 10:05 cut-off, so the icon
            // shows at 10:03 and is hidden at 10:06.
            installedDate.add(Calendar.MINUTE, 5);
            // Both conditions are required: a device with status new that is outside the window,
            // or a device with any other status, hides the icon.
            if(device.getStatusCode().equalsIgnoreCase(getContext().getString(R.string.status_code_new))
                    && currentDate.compareTo(installedDate) < 0) {
                // Tapping the icon opens a plain alert describing the status; its OK button only
                // dismisses it.
                imgBatteryStatus.setOnClickListener(this::showStatusInfo);
                imgBatteryStatus.setVisibility(View.VISIBLE);
            } else {
                imgBatteryStatus.setVisibility(View.GONE);
            }
        } else {
            imgBatteryStatus.setVisibility(View.GONE);
        }

        /* bind model data */
        tvName.setText(device.getName());
        /* status change click listener */
        StatusClickListener clickListener = new StatusClickListener();
        /* resolve status icon resource */
        ImageView imgStatus = findViewById(R.id.ivStatus);
        // The wrapped drawable is tinted in place, which changes what imgStatus shows. New and
        // waiting get their own colours, and every other status code falls through to the
        // operational colour.
        Drawable status = DrawableCompat.wrap(imgStatus.getDrawable());

        /* get colour of icon based on status code */
        if(device.getStatusCode().equalsIgnoreCase(getContext().getString(R.string.status_code_new))){
            DrawableCompat.setTint(status, ContextCompat.getColor(getContext(),R.color.devices_new));
        }else if(device.getStatusCode().equalsIgnoreCase(getContext().getString(R.string.status_code_waiting))) {
            DrawableCompat.setTint(status, ContextCompat.getColor(getContext(),R.color.devices_waiting));
        } else {
            DrawableCompat.setTint(status, ContextCompat.getColor(getContext(),R.color.devices_operational));
        }

        /* add click listener */
        findViewById(R.id.llName).setOnClickListener(clickListener);
        // All three views share one listener instance, so tapping any of them opens the same kind
        // of status sheet.
        tvName.setOnClickListener(clickListener);
        imgStatus.setOnClickListener(clickListener);
        // This runs last, after the name row is bound. A subclass such as SensorSummaryView may
        // still replace these click listeners after bindDevice returns.
        super.bindBatteryAndIcon(deviceLayout);
    }

    /**
     * Device status click listener
     */
    private class StatusClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View view) {
            /* display status dialog */
            statusDialog = new DeviceInfoSheet();
            // A fresh sheet is built on every click and replaces the previous one in statusDialog.
            statusDialog.setDevice(device);
            statusDialog.setTimezone(sectionTitle);
            /* dismiss delay */
            dismissRunnable = this::dismissIfShowing;
            /* ensure that dialog is removed after 3 seconds */
            try {
                // If the user closes the sheet first, this listener removes the pending
                // auto-dismiss so it doesn't fire on a sheet that is already gone.
                statusDialog.setDismissListener(
                        this::removeDismissCallback);
                // The context must be an AppCompatActivity for this cast to succeed. Showing can
                // throw IllegalStateException after the host has saved its state; that is caught
                // and logged.
                statusDialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(),
                        getContext().getString(R.string.title_status));
            }
            catch (IllegalStateException ise) {
                Log.e(getContext().getString(R.string.log_tag), "Unable to show status dialog.");
            }
            // The auto-dismiss is posted even when showing failed; dismissIfShowing then finds the
            // sheet not added and does nothing.
            handler.postDelayed(dismissRunnable, 3 * 1000);
        }

        /**
         * Dismisses status dialog if it is showing
         */
        private void dismissIfShowing() {
            // isAdded() skips sheets that were never shown or are already closed.
            if (statusDialog.isAdded()) {
                try {
                    statusDialog.dismissAllowingStateLoss();
                }
                catch (IllegalStateException ise) {
                    Log.e(getContext().getString(R.string.log_tag), "Unable to dismiss status dialog.");
                }
            }
        }

        /**
         * Remove dismiss callback
         */
        private void removeDismissCallback() {
            handler.removeCallbacks(dismissRunnable);
        }
    }
}

package app.chart;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.talvivan.myacurite.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;

/**
 * Picks a custom chart range: a start date from minDate to today, then an end date from the
 * start to today. The fragment that shows it (its parent) hears the range or the cancel.
 */
public class DateRangeDialog extends DatePickerDialog implements DatePickerDialog.OnDateSetListener {

    interface DateRangeListener {
        void onDateRangeSet(Calendar start, Calendar end);

        void onDateRangeCancelled();
    }

    public static DateRangeDialog newInstance(Calendar minDate) {
        DateRangeDialog dialog = new DateRangeDialog();
        Calendar today = Calendar.getInstance();
        dialog.initialize(dialog, today);
        dialog.setMinDate(minDate);
        dialog.setMaxDate(today);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(getString(R.string.export_start_date));
    }

    /**
     * The start date is set: asks for the end date, which the listener gets with the start.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        final DateRangeListener listener = listener();
        final Calendar start = Calendar.getInstance();
        start.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
        start.set(Calendar.MILLISECOND, 0);
        DatePickerDialog endDialog = DatePickerDialog.newInstance((endView, endYear, endMonth, endDay) -> {
            Calendar end = Calendar.getInstance();
            end.set(endYear, endMonth, endDay, 23, 59, 59);
            if (listener != null) {
                listener.onDateRangeSet(start, end);
            }
        }, Calendar.getInstance());
        endDialog.setMinDate(start);
        endDialog.setMaxDate(Calendar.getInstance());
        endDialog.setTitle(getString(R.string.export_end_date));
        endDialog.setOnCancelListener(dialog -> {
            if (listener != null) {
                listener.onDateRangeCancelled();
            }
        });
        endDialog.show(getParentFragmentManager(), getTag());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        DateRangeListener listener = listener();
        if (listener != null) {
            listener.onDateRangeCancelled();
        }
    }

    private DateRangeListener listener() {
        Fragment parent = getParentFragment();
        return parent instanceof DateRangeListener ? (DateRangeListener) parent : null;
    }
}

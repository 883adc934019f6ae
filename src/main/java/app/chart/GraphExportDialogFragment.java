/*
 * Non-cancellable dialog that asks for a date range and a set of contacts, then hands a JSON
 * export request to the chart screen. onAttach finds the listener, a fragment looked up by a
 * resource tag, and onCreateDialog reads that screen's contacts and builds the date fields with
 * two linked pickers plus a checkbox list. The selection lives in each Contact's selected flag,
 * which the list, the save button state and buildExportJson all read. Confirming sends the JSON
 * and the code from setRequestCode to the listener, then closes the dialog.
 */
package app.chart;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.model.Contact;
import com.talvivan.myacurite.utils.NonScrollingLinearLayoutManager;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import app.ui.DateFormats;
import app.ui.SpacingItemDecoration;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays a dialog to prompt the user for an export date range and contact recipient
 */
public class GraphExportDialogFragment extends DialogFragment {

    /**
     * Both start as today when the dialog is built, then the start moves back seven days; the
     * picker listeners write into these same objects.
     */
    private Calendar startDate, endDate;
    private TextInputEditText startDateField, endDateField;
    private DatePickerDialog startDatePicker, endDatePicker;
    /**
     * Positive button, assigned only in the show listener.
     */
    private Button saveButton;
    private List<Contact> contacts;
    /**
     * Sent back with the JSON so the listener can tell exports apart; 0 unless setRequestCode is
     * called first.
     */
    private int requestCode;
    private OnExportRequestListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setCancelable(false);
        // Requires a ChartFragment under this tag: any other fragment fails the cast, and none at
        // all makes the next line throw.
        ChartFragment chartFragment = (ChartFragment) this.requireActivity().getSupportFragmentManager().findFragmentByTag(this.getString(2131952426));
        contacts = (chartFragment).getContacts();
        // Default contacts start ticked, and a ticked contact is a selected one.
        for (Contact contact : contacts) {
            // When savedInstanceState is present, the flags are left as they are rather than reset
            // to the defaults.
            if (savedInstanceState == null && contact.isDefaultContact()) {
                contact.setSelected(true);
            }
        }
        NestedScrollView layout = (NestedScrollView) this.requireActivity().getLayoutInflater().inflate(2131558450, (ViewGroup) null);
        RecyclerView contactList = (RecyclerView) layout.findViewById(2131362174);
        NonScrollingLinearLayoutManager layoutManager = new NonScrollingLinearLayoutManager(this.getContext());
        layoutManager.setAutoMeasureEnabled(false);
        contactList.setLayoutManager(layoutManager);
        contactList.setHasFixedSize(false);
        // Nested scrolling is off so the list does not scroll on its own inside the
        // NestedScrollView root.
        contactList.setNestedScrollingEnabled(false);
        contactList.setAdapter(new GraphExportDialogFragment.ContactListAdapter());
        contactList.addItemDecoration(new SpacingItemDecoration(4));
        startDateField = layout.findViewById(2131362729);
        // Not focusable, so a tap opens the date picker rather than the keyboard.
        startDateField.setFocusable(false);
        endDateField = layout.findViewById(2131362166);
        endDateField.setFocusable(false);
        endDate = Calendar.getInstance();
        startDate = Calendar.getInstance();
        // Field 6 is DAY_OF_YEAR, so the range defaults to the seven days up to today.
        startDate.add(6, -7);
        startDateField.setText(DateFormats.formatDateWithSeparator(this.requireContext(), startDate.getTime(), (String) null, "-"));
        endDateField.setText(DateFormats.formatDateWithSeparator(this.requireContext(), endDate.getTime(), (String) null, "-"));
        Calendar maxDate = Calendar.getInstance();
        // maxDate is 31 days before today and becomes the start picker's lower bound below.
        maxDate.add(6, -31);
        DatePickerDialog.OnDateSetListener onStartDateListener = (picker, year, month, day) -> {
            startDate.set(year, month, day);
            startDateField.setText(DateFormats.formatDateWithSeparator(requireContext(), startDate.getTime(),
                    (String) null, "-"));
            // Raising the end picker's lower bound to the new start keeps the end from being
            // picked before it; the end listener does the mirror step on the start picker's upper
            // bound.
            endDatePicker.setMinDate(startDate);
        };
        startDatePicker = DatePickerDialog.newInstance(onStartDateListener,
                startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH));
        startDatePicker.setAccentColor(ContextCompat.getColor(this.requireContext(), 2131100431));
        ImageView startDateIconImageView = layout.findViewById(2131362553);
        startDateIconImageView.setOnClickListener((view) -> {
            // The showing check stops a second picker from opening when the icon or field is
            // tapped twice.
            if (startDatePicker.getDialog() == null || !startDatePicker.getDialog().isShowing()) {
                startDatePicker.show(this.requireActivity().getSupportFragmentManager(), "StartDateDialog");
            }

        });
        startDatePicker.setMinDate(maxDate);
        // The start can range from 31 days back up to the current end date.
        startDatePicker.setMaxDate(endDate);
        startDateField.setOnClickListener((view) -> {
            if (startDatePicker.getDialog() == null || !startDatePicker.getDialog().isShowing()) {
                startDatePicker.show(this.requireActivity().getSupportFragmentManager(), "StartDateDialog");
            }

        });
        DatePickerDialog.OnDateSetListener onEndDateListener = (picker, year, month, day) -> {
            endDate.set(year, month, day);
            endDateField.setText(DateFormats.formatDateWithSeparator(requireContext(), endDate.getTime(),
                    (String) null, "-"));
            startDatePicker.setMaxDate(endDate);
        };
        endDatePicker = DatePickerDialog.newInstance(onEndDateListener,
                endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DAY_OF_MONTH));
        endDatePicker.setAccentColor(ContextCompat.getColor(this.requireContext(), 2131100431));
        // The end can range from the chosen start up to today.
        endDatePicker.setMinDate(startDate);
        endDatePicker.setMaxDate(endDate);
        ImageView endDateIconImageView = layout.findViewById(2131362552);
        endDateIconImageView.setOnClickListener((view) -> {
            if (endDatePicker.getDialog() == null || !endDatePicker.getDialog().isShowing()) {
                endDatePicker.show(this.requireActivity().getSupportFragmentManager(), "EndDateDialog");
            }

        });
        endDateField.setOnClickListener((view) -> {
            if (endDatePicker.getDialog() == null || !endDatePicker.getDialog().isShowing()) {
                endDatePicker.show(this.requireActivity().getSupportFragmentManager(), "EndDateDialog");
            }

        });
        DialogInterface.OnClickListener onExportConfirmed = (dialogInterface, which) -> {
            // Requires onAttach to have found a listener.
            listener.onExportRequested(buildExportJson(), requestCode);
            dismiss();
        };
        DialogInterface.OnClickListener onExportCancelled = (dialogInterface, which) -> dismiss();
        // Title and labels come from resources; the positive button sends the export, the negative
        // one only closes.
        builder.setTitle(2131951906)
                .setView(layout)
                .setPositiveButton(2131951903, onExportConfirmed)
                .setNegativeButton(2131951737, onExportCancelled);
        AlertDialog dialog = builder.create();
        // Button colours are set here because AlertDialog.getButton gives no buttons before the
        // dialog is shown.
        DialogInterface.OnShowListener onShown = (dialogInterface) -> {
            if (this.getContext() != null) {
                // -2 and -1 are the negative and positive button ids.
                Button negativeButton = dialog.getButton(-2);
                negativeButton.setTextColor(ContextCompat.getColor(this.getContext(), 2131100431));
                this.saveButton = dialog.getButton(-1);
                this.saveButton.setTextColor(ContextCompat.getColor(this.getContext(), 2131100431));
                // Save starts disabled and greyed when no contact is selected; the toggle handler
                // keeps it in step afterwards.
                boolean nonSelected = true;
                Iterator iterator = this.contacts.iterator();

                while (iterator.hasNext()) {
                    Contact contact = (Contact) iterator.next();
                    if (contact.isSelected()) {
                        nonSelected = false;
                        break;
                    }
                }

                if (nonSelected) {
                    this.saveButton.setTextColor(ContextCompat.getColor(this.getContext(), 2131099761));
                }

                this.saveButton.setEnabled(!nonSelected);
            }

        };
        dialog.setOnShowListener(onShown);
        return dialog;
    }

    /**
     * Set the request code to identify when you get the callback and know which export was initiated.
     */
    void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * Build the JSON object contains the date range and contacts.
     * {"hub": {"range": ["start_date","end_date"], "user_contacts": [1, 2, 3]}}
     */
    private String buildExportJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            JSONObject hubJsonObject = new JSONObject();
            JSONArray dateArray = new JSONArray();
            JSONArray contactArray = new JSONArray();

            // Ids go in list order; with contacts 5 and 9 ticked and the rest not, user_contacts
            // is [5, 9], and an empty selection gives [].
            for (Contact contact : this.contacts) {
                if (contact.isSelected()) {
                    contactArray.put(contact.getId());
                }
            }

            dateArray.put(DateFormats.formatIsoDate(startDate.getTime(), (String) null, false));
            dateArray.put(DateFormats.formatIsoDate(endDate.getTime(), (String) null, false));
            hubJsonObject.put("range", dateArray);
            hubJsonObject.put("user_contacts", contactArray);
            jsonObject.put("hub", hubJsonObject);
        } catch (JSONException e) {
            // On failure the error is only logged and whatever was added so far is returned, at
            // worst "{}".
            Log.e(this.requireContext().getString(2131952048), "Error creating json for graph export.");
        }

        return jsonObject.toString();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Looks up the same tagged fragment as onCreateDialog; when it is not a listener and the
        // host is the activity type checked here, that activity restores its state from
        // preferences instead.
        Fragment fragment = this.requireActivity().getSupportFragmentManager().findFragmentByTag(this.getString(2131952426));
        if (fragment instanceof OnExportRequestListener) {
            this.listener = (OnExportRequestListener) fragment;
        } else if (this.getActivity() instanceof MyAcuRiteActivity) {
            ((MyAcuRiteActivity) this.getActivity()).restoreFromPreferences();
        }

    }

    /**
     * The OnExportRequestListener can be invoked with the final JSON object after the user completes the dialog.
     */
    interface OnExportRequestListener {
        /**
         * Implemented by the tagged fragment; json has the form shown on buildExportJson.
         */
        void onExportRequested(String json, int requestCode);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops the dialog from calling a host it no longer belongs to.
        this.listener = null;
    }

    /**
     * Shows one checkbox per contact, labelled with its email and ticked from its selected flag.
     */
    private class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.ContactViewHolder> {
        ContactListAdapter() {
        }

        @Override
        public ContactListAdapter.ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CheckBox contactCheckBox = (CheckBox) LayoutInflater.from(parent.getContext()).inflate(2131558449, parent, false);
            return new ContactViewHolder(contactCheckBox);
        }

        @Override
        public void onBindViewHolder(ContactViewHolder holder, int position) {
            Contact contact = (Contact) GraphExportDialogFragment.this.contacts.get(position);
            holder.checkBox.setText(contact.getContactEmail());
            holder.checkBox.setChecked(contact.isSelected());
            // A click listener, not a checked-change one, so setChecked during rebinding does not
            // fire it.
            holder.checkBox.setOnClickListener((view) -> {
                onContactToggled(contact, holder, view);
            });
        }

        private void onContactToggled(Contact contact, ContactListAdapter.ContactViewHolder holder, View view) {
            // Ticking always enables save; unticking scans all contacts and disables and greys
            // save only when none stays ticked. Needs saveButton, so the dialog must already be
            // shown.
            contact.setSelected(holder.checkBox.isChecked());
            boolean nonSelected = true;
            if (!contact.isSelected()) {
                Iterator iterator = GraphExportDialogFragment.this.contacts.iterator();

                while (iterator.hasNext()) {
                    Contact aContact = (Contact) iterator.next();
                    if (aContact.isSelected()) {
                        nonSelected = false;
                        break;
                    }
                }

                GraphExportDialogFragment.this.saveButton.setEnabled(!nonSelected);
                if (nonSelected) {
                    GraphExportDialogFragment.this.saveButton.setTextColor(ContextCompat.getColor(GraphExportDialogFragment.this.requireContext(), 2131099761));
                }

            } else {
                GraphExportDialogFragment.this.saveButton.setTextColor(ContextCompat.getColor(GraphExportDialogFragment.this.requireContext(), 2131100431));
                GraphExportDialogFragment.this.saveButton.setEnabled(true);
            }
        }

        @Override
        public int getItemCount() {
            return contacts.size();
        }

        class ContactViewHolder extends RecyclerView.ViewHolder {
            private final CheckBox checkBox;

            ContactViewHolder(CheckBox checkBox) {
                super(checkBox);
                this.checkBox = checkBox;
            }
        }
    }
}

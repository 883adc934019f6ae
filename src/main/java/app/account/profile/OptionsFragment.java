/*
 * Builds one radio row for each entry of the option_array resource and saves the chosen entry as a
 * string preference keyed by option_key plus the stored account id. The selection starts from that
 * preference, with option_ as the default. onOptionChecked keeps it current and unchecks every
 * other row, which gives single selection across rows inflated separately. The button saves only
 * when the choice differs, ignoring case, and recreates the activity in that case; it pops the
 * back stack every time.
 */
package app.account.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talvivan.myacurite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Presents and allows selection of various settings.
 */
public class OptionsFragment extends Fragment {

    /**
     * Shared by the row check listeners and the save button, and always compared ignoring case.
     */
    private String selectedValue;

    private class OptionRow {
        RadioButton button;
        String value;
    }

    /**
     * Unchecking another row calls this again with false, which returns at once.
     */
    private void onOptionChecked(String value, final List<OptionRow> optionRows, final CompoundButton buttonView, final boolean isChecked) {
        if (isChecked) {
            this.selectedValue = value;
            for (final OptionRow optionRow : optionRows) {
                if (!optionRow.value.equalsIgnoreCase(value)) {
                    optionRow.button.setChecked(false);
                }
            }
        }
    }

    private void saveOption(SharedPreferences settings, long accountId, View view) {
        // With a stored value "A" and a selected value "a", nothing is saved and the activity is
        // not recreated; only the pop happens.
        if (!settings.getString(getString(R.string.option_key) + accountId, getString(R.string.option_)).equalsIgnoreCase(this.selectedValue)) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(getString(R.string.option_key) + accountId, this.selectedValue);
            editor.apply();
            // Called after apply, whose in-memory update is immediate, so the recreated activity
            // reads the new value.
            requireActivity().recreate();
        }
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final SharedPreferences settings = requireActivity().getSharedPreferences(getString(R.string.settings), Context.MODE_PRIVATE);
        // With no stored account id, 0 is used, and the key becomes option_key followed by 0.
        final long accountId = settings.getLong(getString(R.string.account_id), 0);
        final ScrollView optionsView = (ScrollView) inflater
                .inflate(R.layout.options_screen, container, false);
        final LinearLayout optionsLayout = optionsView.findViewById(R.id.options_layout);
        String[] names = getResources().getStringArray(R.array.option_array);
        this.selectedValue = settings.getString(getString(R.string.option_key) + accountId, getString(R.string.option_));
        final List<OptionRow> optionRows = new ArrayList<>();
        for (final String option : names) {
            // The option_change_note entry is listed only while it is the stored value. In that
            // case every other row is disabled, so the choice cannot be moved away from it here.
            if (this.selectedValue.equalsIgnoreCase(getString(R.string.option_change_note)) || !option.equalsIgnoreCase(getString(R.string.option_change_note))) {
                final RelativeLayout optionRow = (RelativeLayout) inflater.inflate(R.layout.option_row, optionsView, false);
                optionsLayout.addView(optionRow);
                TextView label = optionRow.findViewById(R.id.option_label);
                label.setText(option);

                final RadioButton radioButton = optionRow.findViewById(R.id.radio_button);
                // Every row inflates the same option_row layout, so each radio is given its own id
                // from the option string's hashCode.
                radioButton.setId(option.hashCode());
                OptionRow row = new OptionRow();
                row.value = option;
                row.button = radioButton;
                optionRows.add(row);
                if (option.equalsIgnoreCase(this.selectedValue)) {
                    radioButton.setChecked(true);
                } else {
                    radioButton.setChecked(false);
                }

                if (!option.equalsIgnoreCase(getString(R.string.option_change_note)) && this.selectedValue
                        .equalsIgnoreCase(getString(R.string.option_change_note))) {
                    radioButton.setEnabled(false);
                }

                // Add listener
                radioButton.setOnCheckedChangeListener((buttonView, isChecked) ->
                        OptionsFragment.this.onOptionChecked(option, optionRows, buttonView, isChecked)
                );
            }
        }
        Button button = optionsView.findViewById(R.id.option_button);
        button.setOnClickListener(view -> OptionsFragment.this.saveOption(settings, accountId, view));
        return optionsView;
    }

}

package app.onboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.talvivan.myacurite.R;

/**
 * The display-units page of sign-up: 12 or 24 hour time and metric or imperial units. Save hands
 * the choice to the fragment that stores it (SetDisplayUnitsFragment, found by its tag); "Not now"
 * calls the host's exitOnboard through android:onClick.
 */
public class DisplayUnitsFragment extends Fragment {

    public interface DisplayUnitsListener {
        void updateDisplayUnits(String timeFormat, boolean metric);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_display_units, container, false);
        RadioButton hours24 = view.findViewById(R.id.units_time_24);
        RadioButton metric = view.findViewById(R.id.units_metric);
        view.findViewById(R.id.units_save_button).setOnClickListener(v -> {
            Fragment saver = getParentFragmentManager().findFragmentByTag(getString(R.string.display_units_tag));
            if (saver instanceof DisplayUnitsListener) {
                String timeFormat = getString(hours24.isChecked() ? R.string.time_24_hour : R.string.signin_time_12_hour);
                ((DisplayUnitsListener) saver).updateDisplayUnits(timeFormat, metric.isChecked());
            }
        });
        return view;
    }
}

/*
 * Draws the active alerts as stacked views rather than a recycled list. The alert data and every
 * change to it belong to AlertsFragment, which is looked up by tag on each use. updateAlerts
 * clears the container and adds a system section and a custom section, each made of a header,
 * group rows from AlertsFragment.getAlertGroups for the label chosen in the spinner, and the alert
 * rows of each group. Deleting a group, clearing alerts and changing the grouping call
 * updateAlerts again with AlertsFragment's current lists.
 */
package app.alert.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.Alert;
import com.talvivan.myacurite.model.AlertGroup;
import com.talvivan.myacurite.model.AlertTypeListItem;

import java.util.ArrayList;
import java.util.List;

import app.ui.DateFormats;

/**
 * The active alerts screen. It shows the system and the custom alerts of the AlertsFragment (tag
 * fragment_tag_alert) grouped by time, device or type, and hands dismiss, group delete, clear and
 * new-rule requests back to it. Tapping an alert opens its message.
 */
public class AlertListFragment extends Fragment {

    private Spinner groupingSpinner;
    private LinearLayout groupsView;
    private TextView emptyView;

    public AlertListFragment() {
    }

    /**
     * Returns null when no fragment has the tag or it is of another type, and callers then do
     * nothing.
     */
    private AlertsFragment getAlertsFragment() {
        Fragment fragment = requireActivity().getSupportFragmentManager()
                .findFragmentByTag(getString(R.string.fragment_tag_alert));
        return fragment instanceof AlertsFragment ? (AlertsFragment) fragment : null;
    }

    /**
     * Redraws the sections from the AlertsFragment's groups for the chosen grouping.
     */
    void updateAlerts(List<Alert> systemAlerts, List<Alert> customAlerts) {
        AlertsFragment alerts = getAlertsFragment();
        // groupsView is null until onCreateView has run, so calls made before then are ignored.
        if (groupsView == null || alerts == null) {
            return;
        }
        groupsView.removeAllViews();
        // The spinner's label text is passed as is; AlertsFragment chooses the grouping from that
        // text.
        String label = (String) groupingSpinner.getSelectedItem();
        addSection(alerts, label, getString(R.string.alert_system_section), true, systemAlerts);
        addSection(alerts, label, getString(R.string.alert_custom_section), false, customAlerts);
        // The empty view shows only when both lists are empty.
        emptyView.setVisibility(systemAlerts.isEmpty() && customAlerts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void addSection(AlertsFragment alerts, String label, String title, boolean isSystem, List<Alert> list) {
        // An empty list adds no header, so a section never appears without rows.
        if (list.isEmpty()) {
            return;
        }
        LayoutInflater inflater = getLayoutInflater();
        TextView header = (TextView) inflater.inflate(R.layout.alert_section_header, groupsView, false);
        header.setText(title);
        groupsView.addView(header);
        // Iterates over a copy, so changes AlertsFragment makes to its own group list do not
        // affect this loop.
        for (AlertGroup group : new ArrayList<>(alerts.getAlertGroups(label, isSystem))) {
            View groupRow = inflater.inflate(R.layout.alert_group_item, groupsView, false);
            ((TextView) groupRow.findViewById(R.id.alert_group_title)).setText(group.title);
            // Deletes the group, then rebuilds every section, because the group counts and the
            // empty state may change.
            groupRow.findViewById(R.id.alert_group_delete).setOnClickListener(v -> {
                alerts.deleteAlertGroup(group, label, isSystem);
                updateAlerts(alerts.getSystemAlerts(), alerts.getCustomAlerts());
            });
            groupsView.addView(groupRow);
            for (Alert alert : group.alerts) {
                View alertRow = inflater.inflate(R.layout.alert_list_item, groupsView, false);
                ((TextView) alertRow.findViewById(R.id.alert_item_title)).setText(alert.getTitle());
                ((TextView) alertRow.findViewById(R.id.alert_item_subtitle)).setText(alert.getDeviceName() + " "
                        + DateFormats.formatIsoDate(DateFormats.parseIsoDateTime(alert.getTimeZone(),
                        alert.getStartedAtTime()).getTime(), alert.getTimeZone(), true));
                // Each lambda captures its own alert, so the row opens and dismisses the alert it
                // shows.
                alertRow.setOnClickListener(v -> showMessage(alert));
                // Dismiss only hands the id to AlertsFragment and does not redraw this list
                // itself.
                alertRow.findViewById(R.id.alert_item_dismiss).setOnClickListener(v -> alerts.dismissAlert(alert.getId()));
                groupsView.addView(alertRow);
            }
        }
    }

    private void showMessage(Alert alert) {
        // The last argument is true for custom alerts and false for system ones.
        AlertMessageFragment fragment = AlertMessageFragment.newInstance(alert.getTitle(), alert.getMessage(),
                alert.getStartedAtTime(), alert.getTimeZone(), !alert.isSystemAlert());
        // Replaces content_frame and adds a back-stack entry, so back returns to this list.
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack("ALERT_MESSAGE")
                .commit();
    }

    /**
     * Lists the alert types; the chosen one opens the rule editor.
     */
    private void onNewRuleClicked(View view) {
        AlertsFragment alerts = getAlertsFragment();
        if (alerts == null) {
            return;
        }
        List<AlertTypeListItem> types = alerts.getAlertTypes();
        // names keeps the order of types, so the dialog's `which` index picks the matching type.
        String[] names = new String[types.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = types.get(i).getName();
        }
        new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.add_alert)
                .setItems(names, (dialog, which) -> alerts.showRuleEditor(types.get(which)))
                .show();
    }

    private void onClear(View view) {
        AlertsFragment alerts = getAlertsFragment();
        if (alerts == null) {
            return;
        }
        // Any view other than the two checked ids clears the system alerts; the system clear
        // button is the only other view wired to this method.
        if (view.getId() == R.id.clear_all_button) {
            alerts.clearAllAlerts();
        } else if (view.getId() == R.id.clear_custom_button) {
            alerts.clearCustomAlerts();
        } else {
            alerts.clearSystemAlerts();
        }
        // Redraws from the lists as they stand after the clear.
        updateAlerts(alerts.getSystemAlerts(), alerts.getCustomAlerts());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alert_list, container, false);
        groupsView = view.findViewById(R.id.alert_groups);
        emptyView = view.findViewById(R.id.no_alerts);
        groupingSpinner = view.findViewById(R.id.alert_grouping);
        // Labels are time, device and type, in that order, and the first is selected by default.
        ArrayAdapter<String> labels = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item,
                new String[]{getString(R.string.alert_group_time), getString(R.string.alert_group_device),
                        getString(R.string.alert_group_type)});
        labels.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        groupingSpinner.setAdapter(labels);
        groupingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                AlertsFragment alerts = getAlertsFragment();
                // Both lists are checked because updateAlerts calls isEmpty on each.
                if (alerts != null && alerts.getSystemAlerts() != null && alerts.getCustomAlerts() != null) {
                    updateAlerts(alerts.getSystemAlerts(), alerts.getCustomAlerts());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        view.findViewById(R.id.clear_all_button).setOnClickListener(this::onClear);
        view.findViewById(R.id.clear_custom_button).setOnClickListener(this::onClear);
        view.findViewById(R.id.clear_system_button).setOnClickListener(this::onClear);
        view.findViewById(R.id.new_rule_button).setOnClickListener(this::onNewRuleClicked);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AlertsFragment alerts = getAlertsFragment();
        // Draws once the view exists, but only after AlertsFragment has its system alerts; until
        // then the list stays blank.
        if (alerts != null && alerts.getSystemAlerts() != null) {
            updateAlerts(alerts.getSystemAlerts(), alerts.getCustomAlerts());
        }
    }
}

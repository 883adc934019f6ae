package app.alert.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.AlertRule;
import com.talvivan.myacurite.model.Contact;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the rule being edited by the fragment under tag getString(2131952426) and passes the rule's JSON
 * to that fragment when saved.
 */
public class SystemAlertRuleFragment extends Fragment
{
    private RuleEditListener listener;
    private Switch enabledSwitch;
    private Switch contactsSwitch;
    private TextView summaryText;
    /**
     * The rule's contact ids when the all-emails switch starts off, so a save with it still off
     * keeps the email contacts the rule already has. Null when it starts on.
     */
    private List<Long> keptEmailIds;

    interface RuleEditListener
    {
        void showContacts(boolean isAdd);
        void saveAlertRule(String ruleJson);
    }

    /**
     * Contact ids are added in a fixed order: selected console contacts, then every email contact
     * when contactsSwitch is checked (their own selection is ignored), or else those in
     * keptEmailIds, then selected phones.
     * Duplicate ids are not filtered. If JSON building fails, the string holds whatever was put
     * before the failure.
     */
    private String buildRuleJson(List<Contact> consoleContacts, List<Contact> emailContacts, List<Contact> phoneContacts)
    {
        JSONArray array = new JSONArray();
        for (Contact contact : consoleContacts)
        {
            if (contact.isSelected())
                array.put(contact.getId());
        }

        //If email switch enabled, add all emails
        if (contactsSwitch.isChecked())
        {
            for (Contact contact : emailContacts)
                array.put(contact.getId());
        }
        else if (keptEmailIds != null)
        {
            for (Contact contact : emailContacts)
            {
                if (keptEmailIds.contains(contact.getId()))
                    array.put(contact.getId());
            }
        }

        //Add phones last
        for (Contact contact : phoneContacts)
        {
            if (contact.isSelected())
                array.put(contact.getId());
        }

        JSONObject contacts = new JSONObject();
        JSONObject root = new JSONObject();
        try
        {
            contacts.put(requireContext().getString(2131952534), array);
            // The switch shows "enabled" but the stored flag means suspended, so the value is
            // negated, matching how the switch is set from isSuspended().
            contacts.put(requireContext().getString(2131952009), !enabledSwitch.isChecked());
            root.put(requireContext().getString(2131951695), contacts);
        }
        catch (JSONException je)
        {
            je.printStackTrace();
        }
        return root.toString();
    }

    private void onSave(AlertSettingsFragment alertSettingsFragment, View view)
    {
        List<Contact> consoleContacts = alertSettingsFragment.getContacts();
        List<Contact> emailContacts = alertSettingsFragment.getEmailContacts();
        List<Contact> phoneContacts = alertSettingsFragment.getPhoneContacts();

        listener.saveAlertRule(buildRuleJson(consoleContacts, emailContacts, phoneContacts));
    }

    private void onCancel(View view)
    {
        listener.showContacts(false);
    }

    void setSelectedCount(int count)
    {
        // For example, a count of 3 gives "3 " followed by the getString(2131951795) text.
        summaryText.setText(count + " " + getString(2131951795));
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentByTag(getString(2131952426));
        if (fragment != null)
            listener = (RuleEditListener) fragment;
        else if (getActivity() instanceof MyAcuRiteActivity)
            ((MyAcuRiteActivity) getActivity()).restoreFromPreferences();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Toolbar toolbar = requireActivity().findViewById(R.id.toolbar);
        ImageView logo = toolbar.findViewById(R.id.toolbar_logo);
        logo.setVisibility(View.INVISIBLE);

        //Get instance of settings fragment containing the rule configuration
        AlertSettingsFragment alertSettingsFragment = (AlertSettingsFragment) getActivity().getSupportFragmentManager().findFragmentByTag(getString(2131952426));
        AlertRule pendingRule = alertSettingsFragment == null ? null : alertSettingsFragment.getEditingRule();

        //Inflate layout
        View view = inflater.inflate(2131558650, container, false);

        // Without a rule the bare view is returned and the switches and summaryText stay null.
        // buildRuleJson and setSelectedCount must not run in that case.
        if (pendingRule == null)
        {
            //No rule to edit
            if (getActivity() instanceof MyAcuRiteActivity)
                ((MyAcuRiteActivity) getActivity()).restoreFromPreferences();

            return view;
        }

        //Set initial visual states
        enabledSwitch = view.findViewById(R.id.rule_enabled_switch);
        enabledSwitch.setChecked(!pendingRule.isSuspended());
        enabledSwitch.setText(pendingRule.getEnabled());
        contactsSwitch = view.findViewById(R.id.all_emails_switch);
        // True only when there are email contacts and every one of them is among the rule's contact ids.
        boolean allContacts = !alertSettingsFragment.getEmailContacts().isEmpty();
        for (Contact contact : alertSettingsFragment.getEmailContacts())
        {
            boolean found = false;
            for (long id : pendingRule.getUserContactIds())
            {
                if (id == contact.getId())
                {
                    found = true;
                    break;
                }
            }
            if (!found)
            {
                allContacts = false;
                break;
            }
        }
        contactsSwitch.setChecked(allContacts);
        keptEmailIds = allContacts ? null : pendingRule.getUserContactIds();

        //Set text labels
        TextView name = view.findViewById(R.id.rule_name);
        name.setText(pendingRule.getName());
        summaryText = view.findViewById(R.id.rule_summary);
        summaryText.setText(alertSettingsFragment.getSelectedCount() + " " + getString(2131951795));

        //Setup listeners
        Button saveButton = view.findViewById(R.id.save_button);
        saveButton.setOnClickListener(v -> onSave(alertSettingsFragment, v));

        ImageView cancelButton = view.findViewById(R.id.close_button);
        cancelButton.setOnClickListener(this::onCancel);

        return view;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }
}

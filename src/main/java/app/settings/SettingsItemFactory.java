/*
 * Assembles the settings list that ItemAdapter displays. It returns only the top-level rows: three
 * group rows without children, an About group, and a trailing spacer. Nested rows are reached
 * through getChildren rather than placed in the returned list. The About group holds subgroup
 * rows, and the last of them carries summary rows as its own children. Subgroup and summary rows
 * pass -999 as the icon, which the adapter treats as no icon, except the licenses row.
 */
package app.settings;

import com.talvivan.myacurite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the fixed settings tree. Each row carries the id of the drawer handler in
 * MyAcuRiteActivity.onItemClick that it opens.
 */
public class SettingsItemFactory {

    public static List<SettingsItem> buildItems(boolean isOpenSource) {
        List<SettingsItem> items = new ArrayList<>();

        // These three groups get no children, so the adapter hides their arrows.
        items.add(new GroupItem(R.string.Settings_Security_And_Privacy, R.drawable.ic_security_and_privacy, R.id.settings_item_account));
        items.add(new GroupItem(R.string.Settings_Appearance, R.drawable.ic_appearance, R.id.settings_item_options));
        items.add(new GroupItem(R.string.Settings_Premium, R.drawable.ic_dashbaord_nav_pin_features, R.id.settings_item_smart_hub));

        GroupItem about = new GroupItem(R.string.Settings_General_Context_About, R.drawable.ic_info, R.id.settings_item_my_acurite);
        List<SettingsItem> aboutChildren = new ArrayList<>();

        aboutChildren.add(new SubGroupItem(R.string.Settings_Legal_Title, -999, R.id.settings_item_policies));

        aboutChildren.add(new SubGroupItem(R.string.Settings_PrivacyPolicy, -999, R.id.settings_item_terms));

        aboutChildren.add(new SubGroupItem(R.string.Settings_Tos, -999, R.id.settings_item_hubs));

        aboutChildren.add(new SubGroupItem(R.string.Settings_Help, -999, R.id.settings_item_help));

        // When isOpenSource is true this row is skipped, leaving the About group with six children
        // instead of seven.
        if (!isOpenSource) {
            aboutChildren.add(new SubGroupItem(R.string.Settings_Feedback_Contact, -999, R.id.settings_item_rate));
        }

        aboutChildren.add(new SubGroupItem(R.string.Settings_Credits, -999, R.id.settings_item_about));

        // The only subgroup with children, so its arrow shows and its icon slot is hidden.
        SubGroupItem version = new SubGroupItem(R.string.Settings_Version_Title, -999, R.id.settings_item_chart);

        List<SettingsItem> versionChildren = new ArrayList<>();
        // The only row with a non-empty summary, so the adapter shows this text in place of the
        // icon.
        versionChildren.add(new SummaryItem(R.string.Settings_Version_Number, -999, R.id.settings_item_weather, "3.6.11"));
        // With an empty summary and -999 icon, the adapter hides both the summary and the icon for
        // this row.
        versionChildren.add(new SummaryItem(R.string.Settings_Advanced_Log, -999, R.id.settings_item_alerts, ""));
        versionChildren.add(new SummaryItem(R.string.Settings_Debug_Logs, -999, R.id.settings_item_logs, ""));
        versionChildren.add(new SummaryItem(R.string.Settings_Crash_Logs, -999, R.id.settings_item_shares, ""));
        versionChildren.add(new SummaryItem(R.string.Settings_Crash_Test, -999, R.id.settings_item_instructions, ""));
        // The only summary row with a drawable; its empty summary leaves that icon visible.
        versionChildren.add(new SummaryItem(R.string.Settings_Licenses, R.drawable.ic_arrow_forward_new, R.id.licenses, ""));

        version.setChildren(versionChildren);
        aboutChildren.add(version);

        about.setChildren(aboutChildren);

        items.add(about);

        items.add(new SpacerItem());

        return items;
    }

}

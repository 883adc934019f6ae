/*
 * Leaf settings row with a title, an optional icon, an id and a summary string. getChildren always
 * returns null. The expanded flag is stored but has no effect on how this row is displayed.
 * ItemAdapter maps it to view type 4 and calls isEmpty on the summary, so summary should be
 * non-null.
 */
package app.settings;

import java.util.List;

public class SummaryItem implements SettingsItem {
    private final int titleRes, iconRes, idRes;
    private final String summary;
    private boolean expanded = false;

    public SummaryItem(int titleRes, int iconRes, int idRes, String summary) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.idRes = idRes;
        this.summary = summary;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean isExpanded) {
        this.expanded = isExpanded;
    }

    public List<SettingsItem> getChildren() {
        return null;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getSummary() {
        return summary;
    }

    public int getId() {
        return idRes;
    }

    public int getTitle() {
        return titleRes;
    }
}

/*
 * Top-level settings row holding string and drawable resource ids, an item id, an expanded flag
 * and an optional child list. children stays null until setChildren is called. ItemAdapter maps
 * this class to view type 1 and hides the row's arrow when the list is null or empty.
 */
package app.settings;

import java.util.List;

public class GroupItem implements SettingsItem {
    private final int titleRes, iconRes;
    private List<SettingsItem> children;
    private final int itemId;
    private boolean expanded = false;

    public GroupItem(int titleRes, int iconRes, int itemId) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.itemId = itemId;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean isExpanded) {
        this.expanded = isExpanded;
    }

    public List<SettingsItem> getChildren() {
        return children;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setChildren(List<SettingsItem> children) {
        this.children = children;
    }

    public int getId() {
        return itemId;
    }

    public int getTitle() {
        return titleRes;
    }
}

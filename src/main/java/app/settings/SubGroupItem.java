/*
 * Second-level settings row with the same data as GroupItem: resource ids, an item id, an expanded
 * flag and an optional child list. It is a separate class so ItemAdapter picks view type 2 and its
 * subgroup layout. children stays null until setChildren, and the adapter hides the arrow when the
 * list is null or empty.
 */
package app.settings;

import java.util.List;

public class SubGroupItem implements SettingsItem {
    private List<SettingsItem> children;
    private final int titleRes;
    private final int iconRes;
    private final int itemId;
    private boolean expanded = false;

    public SubGroupItem(int titleRes, int iconRes, int itemId) {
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
        return this.children;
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

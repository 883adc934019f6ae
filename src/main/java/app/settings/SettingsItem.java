package app.settings;

import java.util.List;

/**
 * Common view of every settings row. getTitle returns a string resource id, and getChildren may be
 * null for rows without children.
 */
public interface SettingsItem {
    boolean isExpanded();

    void setExpanded(boolean isExpanded);

    List<SettingsItem> getChildren();

    int getId();

    int getTitle();
}

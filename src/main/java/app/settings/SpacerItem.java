/*
 * Placeholder row with a fixed id that never expands and has no children or title, so getTitle
 * returns 0 and setExpanded does nothing. ItemAdapter maps it to view type 3 and binds nothing to
 * it.
 */
package app.settings;

import com.talvivan.myacurite.R;

import java.util.List;

public class SpacerItem implements SettingsItem {
    private final int spacerId;

    public SpacerItem() {
        this.spacerId = R.id.spacer;
    }

    public boolean isExpanded() {
        return false;
    }

    public void setExpanded(boolean isExpanded) {
    }

    public List<SettingsItem> getChildren() {
        return null;
    }

    public int getId() {
        return this.spacerId;
    }

    public int getTitle() {
        return 0;
    }
}

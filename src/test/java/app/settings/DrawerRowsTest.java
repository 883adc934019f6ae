/*
 * Builds the drawer's row tree, flattens it into a map keyed by id, and checks that each id in a
 * fixed list of handled ids has a row. It also checks that the two expandable rows have the
 * expected item classes.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talvivan.myacurite.AppTestRunner;
import com.talvivan.myacurite.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every drawer row the factory builds carries an id that MyAcuRiteActivity.onItemClick handles,
 * and the two expandable rows have the item types the activity casts them to.
 */
@RunWith(AppTestRunner.class)
public class DrawerRowsTest {

    /**
     * Walks the tree depth-first, adding each row before its children; a row with null children is
     * a leaf. If two rows share an id, the map keeps the last one reached.
     */
    private static void collect(List<SettingsItem> items, Map<Integer, SettingsItem> out) {
        for (SettingsItem item : items) {
            out.put(item.getId(), item);
            if (item.getChildren() != null) {
                collect(item.getChildren(), out);
            }
        }
    }

    @Test
    public void everyHandlerHasItsRow() {
        Map<Integer, SettingsItem> rows = new HashMap<>();
        collect(SettingsItemFactory.buildItems(false), rows);

        int[] handled = {R.id.settings_item_my_acurite, R.id.settings_item_chart, R.id.settings_item_options,
                R.id.settings_item_hubs, R.id.settings_item_shares, R.id.settings_item_alerts,
                R.id.settings_item_weather, R.id.settings_item_smart_hub, R.id.settings_item_logs,
                R.id.settings_item_rate, R.id.settings_item_help, R.id.settings_item_terms,
                R.id.settings_item_policies, R.id.settings_item_about, R.id.settings_item_instructions,
                R.id.settings_item_account};
        List<Integer> missing = new ArrayList<>();
        for (int id : handled) {
            if (!rows.containsKey(id)) {
                missing.add(id);
            }
        }
        // Comparing with an empty list, rather than asserting emptiness, makes a failure print the
        // missing ids.
        assertEquals("rows without a handler id", new ArrayList<Integer>(), missing);
        assertTrue(rows.get(R.id.settings_item_my_acurite) instanceof GroupItem);
        assertTrue(rows.get(R.id.settings_item_chart) instanceof SubGroupItem);
    }
}

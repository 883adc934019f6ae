/*
 * Drives ChartValueAdapter inside a plain activity. Two records, one selected and one not, are
 * bound in a RecyclerView laid out at 600 by 800 pixels, and each row is clicked once. Each
 * click's four listener arguments are recorded as an int array, with booleans as 0 or 1. The check
 * shows that a click flips the row's selection and reports the new state.
 */
package app.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvivan.myacurite.AppTestRunner;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.ChartRecordValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tapping a record cell shows or hides its series: the page hears the cell's series index,
 * the new selection, whether it is linked to its pair, and the cell's position.
 */
@RunWith(AppTestRunner.class)
public class ChartValueAdapterTest {

    @Test
    public void tappingARecordTogglesItsSeries() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<int[]> heard = new ArrayList<>();
        // The first record is selected and the second is not; their series indices are 0 and 1.
        List<ChartRecordValue> records = Arrays.asList(
                new ChartRecordValue("71.3", "°F", 18, "", "3:00 PM", "Temp", 14, "High", true, 0, true, 0xFF1E88E5),
                new ChartRecordValue("48.0", "°F", 18, "", "6:00 AM", "Temp", 14, "Low", false, 1, false, 0xFFE53935));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new ChartValueAdapter(records, (dataIndex, selected, linked, position) ->
                heard.add(new int[]{dataIndex, selected ? 1 : 0, linked ? 1 : 0, position})));
        activity.setContentView(list);
        // Without measure and layout the RecyclerView would bind no rows, and getChildAt would
        // return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 800);

        View high = list.getChildAt(0);
        assertEquals("71.3", ((TextView) high.findViewById(R.id.text)).getText().toString());
        assertTrue("a selected record starts marked", high.isSelected());

        high.performClick();
        list.getChildAt(1).performClick();

        assertEquals(2, heard.size());
        // First click: series 0 turns unselected, is reported as linked, at position 0. Second
        // click: series 1 turns selected, not linked, at position 1.
        assertEquals(Arrays.toString(new int[]{0, 0, 1, 0}), Arrays.toString(heard.get(0)));
        assertEquals(Arrays.toString(new int[]{1, 1, 0, 1}), Arrays.toString(heard.get(1)));
    }
}

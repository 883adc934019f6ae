/*
 * Builds one stepper row for the temperature label with start value 1.5, types into its field and
 * reads getValue. It then checks that the upper bound disables increment while decrement still
 * steps down by 0.1.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.talvivan.myacurite.AppTestRunner;
import com.talvivan.myacurite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Adjustment entry: two whole digits, two decimals, steps stop at the bound. */
@RunWith(AppTestRunner.class)
public class DecimalStepperTest {

    @Test
    public void typedValuesAreTrimmedAndBoundsStopTheStep() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DecimalStepper stepper = new DecimalStepper();
        View view = stepper.createView(activity, LayoutInflater.from(activity), new FrameLayout(activity),
                R.string.common_temperature, 1.5);
        // The field's id is the input id plus the label's string resource id, not the plain input
        // id.
        EditText input = view.findViewById(R.id.temperatureInput + R.string.common_temperature);

        input.setText("-");
        assertEquals("a lone minus reads as 0", 0, stepper.getValue(), 0);
        input.setText("1.234");
        // Extra decimals are dropped: 1.234 reads as 1.23, compared exactly with delta 0.
        assertEquals(1.23, stepper.getValue(), 0);
        input.setText("123");
        // A third whole digit is not taken: typing 123 leaves the value at 1.23, not 123.
        assertEquals(1.23, stepper.getValue(), 0);
        input.setText("99.9");
        // 99.9 sits at the bound, so increment is disabled; decrement still steps it to 99.8.
        assertFalse(view.findViewById(R.id.increment).isEnabled());
        view.findViewById(R.id.decrement).performClick();
        assertEquals(99.8, stepper.getValue(), 0);
    }
}

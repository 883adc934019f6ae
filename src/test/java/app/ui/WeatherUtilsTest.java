/*
 * Checks the display rules in WeatherUtils against the test application's context. These cover
 * compass names for wind degrees, number formats per unit, light labels and their icons, moon
 * phase icons, and temperature colour bands.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import com.talvivan.myacurite.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The rules the dashboard's readings are shown by. */
@RunWith(AppTestRunner.class)
public class WeatherUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void windSectorsIncludeTheirLowerBound() {
        // 348.75 and 11.25 lie 11.25 degrees either side of north, so N runs from 348.75 across 0
        // up to, but not including, 11.25, and each sector owns its lower edge.
        assertEquals("N", WeatherUtils.getWindDirectionName(context, 0f));
        assertEquals("N", WeatherUtils.getWindDirectionName(context, 348.75f));
        assertEquals("NNE", WeatherUtils.getWindDirectionName(context, 11.25f));
        assertEquals("NNE", WeatherUtils.getWindDirectionName(context, 30f));
        assertEquals("S", WeatherUtils.getWindDirectionName(context, 180f));
        assertEquals("NNW", WeatherUtils.getWindDirectionName(context, 340f));
    }

    @Test
    public void valuesFormatByUnit() {
        // hPa rounds to a whole number, 1013.6 to 1014; inHg pads to two whole digits and two
        // decimals, 5 to 05.00.
        assertEquals("1014", WeatherUtils.formatValue("hPa", 1013.6f));
        assertEquals("05.00", WeatherUtils.formatValue("inHg", 5f));
    }

    @Test
    public void lightLabelsHaveIconsAndInclusiveUpperBounds() {
        // 500 and 501 get different labels, so 500 is the inclusive top of one band; each sample
        // lux value lands on a label whose icon lookup is not null.
        assertNotEquals(WeatherUtils.getLightIntensityLabel(500, context), WeatherUtils.getLightIntensityLabel(501, context));
        for (long lux : new long[]{0, 5000, 20000, 40000, 100000}) {
            assertNotNull(WeatherUtils.getLightIntensityIcon(WeatherUtils.getLightIntensityLabel(lux, context), context));
        }
    }

    @Test
    public void moonPhaseNamesAsTheForecastSendsThemHaveIcons() {
        // Each name, with its spacing and capitals, must map to an icon.
        for (String phase : new String[]{"New Moon", "Waxing Crescent", "First Quarter", "Waxing Gibbous",
                "Full Moon", "Waning Gibbous", "Last Quarter", "Waning Crescent"}) {
            assertNotNull(phase, WeatherUtils.getMoonPhaseIcon(phase, context));
        }
    }

    @Test
    public void temperatureBandsDifferByScale() {
        // 40 is the top band in Celsius and a mid band in Fahrenheit.
        assertEquals(WeatherUtils.getTemperatureColor(false, 100f), WeatherUtils.getTemperatureColor(true, 40f));
        // 70 and 79.9 share a Fahrenheit band while 69.9 does not, so 70 is that band's inclusive
        // lower edge.
        assertEquals(WeatherUtils.getTemperatureColor(false, 70f), WeatherUtils.getTemperatureColor(false, 79.9f));
        assertNotEquals(WeatherUtils.getTemperatureColor(false, 69.9f), WeatherUtils.getTemperatureColor(false, 70f));
    }
}

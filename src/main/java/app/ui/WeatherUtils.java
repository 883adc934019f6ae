/*
 * Static helpers that turn weather readings and status codes into display strings, colors and
 * icons. Most lookups compare the input, ignoring case, against localized strings loaded from
 * resources and return the first match. Depending on the method, they fall back to an empty
 * string, a default icon or null. The numeric helpers map a value to a band by testing thresholds
 * in order. getWeatherIcon depends on the theme: it uses resolveThemeAttr to find themed icon
 * resources and tintIcon to color generic icons with a themed color.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.Device;
import com.talvivan.myacurite.model.ZalvoVelDashboard;

import java.text.DecimalFormat;
import java.util.Iterator;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.appcompat.content.res.AppCompatResources;

public class WeatherUtils {
    /**
     * A unit of "hpa", ignoring case, rounds to a whole number, e.g. 1013.6 gives "1014". Any
     * other unit is formatted with at least two integer digits and exactly two decimals, e.g. 5.5
     * gives "05.50" and 29.921 gives "29.92".
     */
    public static String formatValue(String unit, float value) {
        return unit.equalsIgnoreCase("hpa") ? String.valueOf(Math.round(value)) : new DecimalFormat("#00.00").format(value);
    }

    /**
     * Splits the circle into 16 sectors of 22.5 degrees centered on 0, 22.5, 45 and so on; the
     * first sector wraps around 0, so 355 and 5 give the same label. The first test catches
     * anything at or above 348.75 or below 11.25, so values of 360 and over and all negative
     * values also get that label. The final empty string is only reached for NaN, where every
     * comparison is false.
     */
    public static String getWindDirectionName(Context context, float degrees) {
        if (degrees >= 348.75d || degrees < 11.25d) {
            return context.getString(2131952277);
        }
        if (degrees >= 11.25d && degrees < 33.75d) {
            return context.getString(2131952279);
        }
        if (degrees >= 33.75d && degrees < 56.25d) {
            return context.getString(2131952278);
        }
        if (degrees >= 56.25d && degrees < 78.75d) {
            return context.getString(2131951864);
        }
        if (degrees >= 78.75d && degrees < 101.25d) {
            return context.getString(2131951863);
        }
        if (degrees >= 101.25d && degrees < 123.75d) {
            return context.getString(2131951865);
        }
        if (degrees >= 123.75d && degrees < 146.26d) {
            return context.getString(2131952451);
        }
        if (degrees >= 146.26d && degrees < 168.75d) {
            return context.getString(2131952452);
        }
        if (degrees >= 168.75d && degrees < 191.25d) {
            return context.getString(2131952450);
        }
        if (degrees >= 191.25d && degrees < 213.75d) {
            return context.getString(2131952453);
        }
        if (degrees >= 213.75d && degrees < 236.25d) {
            return context.getString(2131952454);
        }
        if (degrees >= 236.25d && degrees < 258.75d) {
            return context.getString(2131952566);
        }
        if (degrees >= 258.75d && degrees < 281.25d) {
            return context.getString(2131952564);
        }
        if (degrees >= 281.25d && degrees < 303.75d) {
            return context.getString(2131952565);
        }
        if (degrees >= 303.75d && degrees < 326.25d) {
            return context.getString(2131952281);
        }
        return (degrees >= 326.25d && degrees < 348.75d) ? context.getString(2131952280) : "";
    }

    /**
     * Maps a comfort index code to its label, ignoring case. Anything unrecognized returns "".
     */
    public static String getComfortLabel(Context context, String comfortIndex) {
        // A null comfortIndex throws NullPointerException here, since equalsIgnoreCase is called
        // on it; the codes are resource strings, so matching follows the strings of the active
        // configuration.
        if (comfortIndex.equalsIgnoreCase(context.getString(2131951983))) {
            return context.getString(2131951984);
        }
        if (comfortIndex.equalsIgnoreCase(context.getString(2131951769))) {
            return context.getString(2131951770);
        }
        if (comfortIndex.equalsIgnoreCase(context.getString(2131951970))) {
            return context.getString(2131951971);
        }
        if (comfortIndex.equalsIgnoreCase(context.getString(2131952060))) {
            return context.getString(2131952061);
        }
        if (comfortIndex.equalsIgnoreCase(context.getString(2131951968))) {
            return context.getString(2131951969);
        }
        return comfortIndex.equalsIgnoreCase(context.getString(2131952056)) ? context.getString(2131952057) : "";
    }

    /**
     * The keys are the same strings getLightIntensityLabel returns, so its output always maps to an
     * icon here. Unknown input returns null, and callers must handle that.
     */
    public static Drawable getLightIntensityIcon(String label, Context context) {
        // A null label throws NullPointerException on the first comparison.
        if (label.equalsIgnoreCase(context.getString(2131951806))) {
            return AppCompatResources.getDrawable(context, 2131230947);
        }
        if (label.equalsIgnoreCase(context.getString(2131952058))) {
            return AppCompatResources.getDrawable(context, 2131230950);
        }
        if (label.equalsIgnoreCase(context.getString(2131952298))) {
            return AppCompatResources.getDrawable(context, 2131230951);
        }
        if (label.equalsIgnoreCase(context.getString(2131951812))) {
            return AppCompatResources.getDrawable(context, 2131230948);
        }
        if (label.equalsIgnoreCase(context.getString(2131951857))) {
            return AppCompatResources.getDrawable(context, 2131230949);
        }
        return null;
    }

    public static String getLightIntensityLabel(long intensity, Context context) {
        // Upper bounds are inclusive: 500 gives the first label and 501 the second. Anything above
        // 43050 gives the last label. If these labels change, the matching keys in getLightIntensityIcon
        // must change with them.
        return intensity <= 500 ? context.getString(2131951806) : intensity <= 5380 ? context.getString(2131952058) : intensity <= 21520 ? context.getString(2131952298) : intensity <= 43050 ? context.getString(2131951812) : context.getString(2131951857);
    }

    /**
     * Checks eight phase strings in turn, ignoring case; like getLightIntensityIcon it returns
     * null for anything else, so callers must check before using the drawable.
     */
    public static Drawable getMoonPhaseIcon(String phase, Context context) {
        if (phase.equalsIgnoreCase(context.getString(2131952257))) {
            return AppCompatResources.getDrawable(context, 2131231001);
        }
        if (phase.equalsIgnoreCase(context.getString(2131952552))) {
            return AppCompatResources.getDrawable(context, 2131231004);
        }
        if (phase.equalsIgnoreCase(context.getString(2131951924))) {
            return AppCompatResources.getDrawable(context, 2131230998);
        }
        if (phase.equalsIgnoreCase(context.getString(2131952553))) {
            return AppCompatResources.getDrawable(context, 2131231005);
        }
        if (phase.equalsIgnoreCase(context.getString(2131951947))) {
            return AppCompatResources.getDrawable(context, 2131230999);
        }
        if (phase.equalsIgnoreCase(context.getString(2131952550))) {
            return AppCompatResources.getDrawable(context, 2131231003);
        }
        if (phase.equalsIgnoreCase(context.getString(2131952018))) {
            return AppCompatResources.getDrawable(context, 2131231000);
        }
        if (phase.equalsIgnoreCase(context.getString(2131952549))) {
            return AppCompatResources.getDrawable(context, 2131231002);
        }
        return null;
    }

    public static Drawable getStatusIcon(Context context, String status) {
        // Loaded up front as the fallback, and it is the same resource as the first match, so an
        // unknown status gets that icon instead of null.
        Drawable drawable = AppCompatResources.getDrawable(context, 2131230934);
        if (status.equalsIgnoreCase(context.getString(2131952465))) {
            return AppCompatResources.getDrawable(context, 2131230934);
        }
        if (status.equalsIgnoreCase(context.getString(2131952348))) {
            return AppCompatResources.getDrawable(context, 2131230932);
        }
        if (status.equalsIgnoreCase(context.getString(2131952386))) {
            return AppCompatResources.getDrawable(context, 2131230933);
        }
        if (status.equalsIgnoreCase(context.getString(2131951911))) {
            return AppCompatResources.getDrawable(context, 2131230930);
        }
        return status.equalsIgnoreCase(context.getString(2131952346)) ? AppCompatResources.getDrawable(context, 2131230931) : drawable;
    }

    /**
     * Tests the same five status strings in the same order as getStatusIcon, so the two stay
     * paired; here an unknown status gives an empty string while getStatusIcon still returns an
     * icon.
     */
    public static String getStatusText(Context context, String status) {
        if (status.equalsIgnoreCase(context.getString(2131952465))) {
            return context.getString(2131952466);
        }
        if (status.equalsIgnoreCase(context.getString(2131952348))) {
            return context.getString(2131952349);
        }
        if (status.equalsIgnoreCase(context.getString(2131952386))) {
            return context.getString(2131952387);
        }
        if (status.equalsIgnoreCase(context.getString(2131951911))) {
            return context.getString(2131951912);
        }
        return status.equalsIgnoreCase(context.getString(2131952346)) ? context.getString(2131952347) : "";
    }

    /**
     * Returns a resource id, not a resolved color, taken from the first lower bound the value
     * reaches. With z false the bands step by 10 from 10 to 100. With z true they step by 10 from
     * -20 to 40 and skip some ids, so 72 with z false and 22 with z true both give 2131100533.
     * Values below the lowest bound, and NaN, give 2131100525.
     */
    public static int getTemperatureColor(boolean z, float temperature) {
        if (!z) {
            if (temperature >= 100.0d) {
                return 2131100527;
            }
            if (temperature >= 90.0d) {
                return 2131100535;
            }
            if (temperature >= 80.0d) {
                return 2131100534;
            }
            if (temperature >= 70.0d) {
                return 2131100533;
            }
            if (temperature >= 60.0d) {
                return 2131100532;
            }
            if (temperature >= 50.0d) {
                return 2131100531;
            }
            if (temperature >= 40.0d) {
                return 2131100530;
            }
            if (temperature >= 30.0d) {
                return 2131100529;
            }
            if (temperature >= 20.0d) {
                return 2131100528;
            }
            if (temperature >= 10.0d) {
                return 2131100526;
            }
            return 2131100525;
        } else if (temperature >= 40.0d) {
            return 2131100527;
        } else {
            if (temperature >= 30.0d) {
                return 2131100534;
            }
            if (temperature >= 20.0d) {
                return 2131100533;
            }
            if (temperature >= 10.0d) {
                return 2131100531;
            }
            if (temperature >= 0.0d) {
                return 2131100529;
            }
            if (temperature >= -10.0d) {
                return 2131100528;
            }
            if (temperature >= -20.0d) {
                return 2131100526;
            }
            return 2131100525;
        }
    }

    /**
     * Upper bounds are inclusive and match getUvLabel's, so the color and label for one reading
     * agree: 5.0 falls in the second band, 5.1 in the third, and anything above 10 in the last.
     */
    public static int getUvColor(float uvIndex) {
        if (uvIndex <= 2.0d) {
            return 2131100432;
        }
        if (uvIndex <= 5.0d) {
            return 2131100436;
        }
        if (uvIndex <= 7.0d) {
            return 2131100433;
        }
        return uvIndex <= 10.0d ? 2131100435 : 2131100434;
    }

    public static String getUvLabel(float uvIndex, Context context) {
        return uvIndex <= 2.0d ? context.getString(2131952055) : uvIndex <= 5.0d ? context.getString(2131952170) : uvIndex <= 7.0d ? context.getString(2131951967) : uvIndex <= 10.0d ? context.getString(2131952542) : context.getString(2131951908);
    }

    /**
     * The switch matches str exactly, case included, unlike the other lookups, and a null str
     * throws NullPointerException. With z true every known condition gets a fixed drawable. With z
     * false, several icons come from theme attributes through resolveThemeAttr and others are
     * tinted with a themed color through tintIcon, so they follow the current theme. Unknown
     * conditions get the tinted 2131231029 icon in both modes.
     */
    public static Drawable getWeatherIcon(String str, Resources.Theme theme, Context context, boolean z) {
        if (z) {
            switch (str) {
                case "partly-cloudy-night":
                    return AppCompatResources.getDrawable(context, 2131231008);
                case "thunderstorm":
                    return AppCompatResources.getDrawable(context, 2131231013);
                case "cloudy":
                    return AppCompatResources.getDrawable(context, 2131230995);
                case "clear-day":
                    return AppCompatResources.getDrawable(context, 2131231012);
                case "tornado":
                    return AppCompatResources.getDrawable(context, 2131231015);
                case "fog":
                case "mist":
                    return AppCompatResources.getDrawable(context, 2131230996);
                case "hail":
                    return AppCompatResources.getDrawable(context, 2131230997);
                case "rain":
                    return AppCompatResources.getDrawable(context, 2131231009);
                case "snow":
                    return AppCompatResources.getDrawable(context, 2131231011);
                case "wind":
                    return AppCompatResources.getDrawable(context, 2131231016);
                case "sleet":
                    return AppCompatResources.getDrawable(context, 2131231010);
                case "hurricane":
                    return AppCompatResources.getDrawable(context, 2131231025);
                case "clear-night":
                    return AppCompatResources.getDrawable(context, 2131231006);
                case "partly-cloudy-day":
                    return AppCompatResources.getDrawable(context, 2131231007);
                default:
                    return tintIcon(context, AppCompatResources.getDrawable(context, 2131231029), theme, R.attr.weatherIconTint);
            }
        } else {
            switch (str) {
                case "partly-cloudy-night":
                    return AppCompatResources.getDrawable(context, resolveThemeAttr(theme, R.attr.partlyCloudyNightIcon));
                case "thunderstorm":
                    return AppCompatResources.getDrawable(context, resolveThemeAttr(theme, R.attr.thunderstormIcon));
                case "cloudy":
                    // Cloudy is tinted through its own cloudIconTint attribute, while the other
                    // tinted icons use weatherIconTint.
                    return tintIcon(context, AppCompatResources.getDrawable(context, 2131230981), theme, R.attr.cloudIconTint);
                case "clear-day":
                    return AppCompatResources.getDrawable(context, 2131231048);
                case "tornado":
                    return tintIcon(context, AppCompatResources.getDrawable(context, 2131231058), theme, R.attr.weatherIconTint);
                case "fog":
                case "mist":
                    return tintIcon(context, AppCompatResources.getDrawable(context, 2131231027), theme, R.attr.weatherIconTint);
                case "hail":
                    return AppCompatResources.getDrawable(context, resolveThemeAttr(theme, R.attr.hailIcon));
                case "rain":
                    return AppCompatResources.getDrawable(context, resolveThemeAttr(theme, R.attr.rainIcon));
                case "snow":
                    return AppCompatResources.getDrawable(context, resolveThemeAttr(theme, R.attr.snowIcon));
                case "wind":
                    return AppCompatResources.getDrawable(context, resolveThemeAttr(theme, R.attr.windIcon));
                case "sleet":
                    return AppCompatResources.getDrawable(context, resolveThemeAttr(theme, R.attr.sleetIcon));
                // Hurricane uses the same 2131231025 drawable in both modes; only this branch
                // tints it.
                case "hurricane":
                    return tintIcon(context, AppCompatResources.getDrawable(context, 2131231025), theme, R.attr.weatherIconTint);
                case "clear-night":
                    return AppCompatResources.getDrawable(context, 2131231028);
                case "partly-cloudy-day":
                    return AppCompatResources.getDrawable(context, resolveThemeAttr(theme, R.attr.partlyCloudyDayIcon));
                default:
                    return tintIcon(context, AppCompatResources.getDrawable(context, 2131231029), theme, R.attr.weatherIconTint);
            }
        }
    }

    /**
     * Scans the devices in order and stops at the first whose model code equals the 2131951717
     * string, ignoring case. An empty device list gives false, and a device with a null model code
     * throws NullPointerException.
     */
    public static boolean hasDeviceModel(ZalvoVelDashboard zalvoVelDashboard, Context context) {
        Iterator<Device> it = zalvoVelDashboard.getDevices().iterator();
        while (it.hasNext()) {
            if (it.next().getModelCode().equalsIgnoreCase(context.getString(2131951717))) {
                return true;
            }
        }
        return false;
    }

    /**
     * resolveRefs is true, so attribute references are followed and resourceId is the resource the
     * chain ends at rather than an intermediate attribute.
     */
    public static int resolveThemeAttr(Resources.Theme theme, int i) {
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(i, typedValue, true);
        return typedValue.resourceId;
    }

    /**
     * The theme attribute must point to a color resource, since its id goes to
     * ContextCompat.getColor. The drawable is wrapped with DrawableCompat so setTint works across
     * API levels, and callers should use the wrapped object that is returned, not the argument.
     */
    public static Drawable tintIcon(Context context, Drawable drawable, Resources.Theme theme, int i) {
        int resolveThemeAttr = resolveThemeAttr(theme, i);
        Drawable wrap = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrap, ContextCompat.getColor(context, resolveThemeAttr));
        return wrap;
    }
}

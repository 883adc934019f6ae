/*
 * Maps a device product code to its icon drawable, tinted with a given color resource.
 * getSensorIcon compares the code against a chain of string resources, ignoring case. It loads the
 * matching drawable through DrawableLoader and passes it to tintDrawable. The air plate is the one
 * case returned untinted, and its variant is picked by the requested tint.
 */
package app.sensor;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.talvivan.myacurite.R;

import resources.DrawableLoader;

public class SensorIcons {

    /**
     * productCode must be non-null, since each branch calls equalsIgnoreCase on it. Branches are
     * tried top to bottom and the first match wins, so a code equal to the mll string in a
     * different letter case still gets ic_mll. Any code that matches none of the branches falls
     * through to the anemometer icon.
     */
    public static Drawable getSensorIcon(Context context, String productCode, @ColorRes int tint) {

        if (productCode.equalsIgnoreCase(context.getString(R.string.mll))) {
            return tintDrawable(context, DrawableLoader.getDrawable(context, R.drawable.ic_mll), tint);
        } else if (productCode.equalsIgnoreCase(context.getString(R.string.co))) {
            return tintDrawable(context, DrawableLoader.getDrawable(context, R.drawable.ic_co), tint);
        } else if (productCode.equalsIgnoreCase(context.getString(R.string.pm10))) {
            return tintDrawable(context, DrawableLoader.getDrawable(context, R.drawable.ic_pm), tint);
        } else if (productCode.equalsIgnoreCase(context.getString(R.string.isoil2))) {
            return tintDrawable(context, DrawableLoader.getDrawable(context, R.drawable.ic_soil), tint);
        } else if (productCode.equalsIgnoreCase(context.getString(R.string.displacement_water_level))) {
            return tintDrawable(context, DrawableLoader.getDrawable(context, R.drawable.ic_submerged2), tint);
        } else if (productCode.equalsIgnoreCase(context.getString(R.string.standard_temp))) {
            return tintDrawable(context, DrawableLoader.getDrawable(context, R.drawable.ic_temp), tint);
        } else if (productCode.equalsIgnoreCase(context.getString(R.string.tempcal))) {
            return tintDrawable(context, DrawableLoader.getDrawable(context, R.drawable.ic_temp_probe), tint);
        } else if (productCode.equalsIgnoreCase(context.getString(R.string.tsoil2))) {
            return tintDrawable(context, DrawableLoader.getDrawable(context, R.drawable.ic_soil_temp), tint);
        } else if (productCode.equalsIgnoreCase(context.getString(R.string.wet_soil2)) || productCode.equalsIgnoreCase(context.getString(R.string.wet_soil1))) {
            return tintDrawable(context, DrawableLoader.getDrawable(context, R.drawable.ic_soil_moisture), tint);
        } else if (productCode.equalsIgnoreCase(context.getString(R.string.bluetooth_relay))) {
            return tintDrawable(context, DrawableLoader.getDrawable(context, R.drawable.ic_bluetooth_logo), tint);
        } else if (productCode.equalsIgnoreCase(context.getString(R.string.wired_probe_temp))) {
            return tintDrawable(context, DrawableLoader.getDrawable(context, R.drawable.ic_tooltip_temperature), tint);
        } else if (productCode.equalsIgnoreCase(context.getString(R.string.wired_probe_humid))) {
            return tintDrawable(context, DrawableLoader.getDrawable(context, R.drawable.ic_tooltip_humidity), tint);
        } else if (productCode.equalsIgnoreCase(context.getString(R.string.airplate))) {
            // Here the tint only selects a variant. Passing onboard_primary_light returns the omni
            // drawable, and any other color, such as the editors' txt_low_contrast, returns the hd
            // one. Neither variant is recoloured.
            if(tint == R.color.onboard_primary_light) {
                return DrawableLoader.getDrawable(context, R.drawable.ic_air_plate_omni);
            } else {
                return DrawableLoader.getDrawable(context, R.drawable.ic_air_plate_hd);
            }
        } else {
            return tintDrawable(context, DrawableLoader.getDrawable(context, R.drawable.ic_anemometer), tint);
        }
    }

    /**
     * The color resource is resolved against the context and applied through DrawableCompat on a
     * wrapped drawable. Callers must use the returned wrapped drawable, since it is the one that
     * carries the tint.
     */
    private static Drawable tintDrawable(Context context, Drawable drawable, @ColorRes int tint) {
        Drawable tintedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(tintedDrawable, ContextCompat.getColor(context, tint));
        return tintedDrawable;
    }

}

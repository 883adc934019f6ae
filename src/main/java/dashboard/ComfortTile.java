/*
 * Builds a comfort card for one device on top of DeviceCardView. It inflates item_comfort_card,
 * lets the base class bind the device to card_view, then fills temperature, humidity and a comfort
 * label from the device's last readings. The comfort index also picks the stroke color of the ring
 * drawn in the comfortCircle image. Taps on card_view report a link_data selection to
 * HostCallbacks, while the binoculars, campaign and supplemental views absorb their own clicks.
 * With a null device only the header text and the click blocking are set up.
 */
package dashboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.styleables.HostCallbacks;
import app.dashboard.cards.DeviceCardView;
import app.ui.WeatherUtils;

import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.Device;
import com.talvivan.myacurite.model.Sensor;

public class ComfortTile extends DeviceCardView {
    public ComfortTile(Context context, Device device, String title, HostCallbacks reporter) {
        super(context);

        populate(device, title, reporter);
    }

    /**
     * Deliberate no-op: attaching it makes a view clickable, so a tap there is consumed instead of
     * reaching card_view's listener.
     */
    private static void ignoreClick(View v) { }

    private void onReadingClick(final HostCallbacks reporter, final Device device, View view) {
        // The view argument is unused; every tap reports the device id with link_data as both
        // strings.
        reporter.onDeviceItemSelected(device.getId(), getContext().getString(R.string.link_data), getContext().getString(R.string.link_data));
    }

    private void populate(final Device device, String title, final HostCallbacks reporter) {
        inflate(this.getContext(), R.layout.item_comfort_card, this);

        ConstraintLayout cardView = (ConstraintLayout)this.findViewById(R.id.card_view);

        // Runs before the null check below, so it receives the device even when that is null.
        super.bindDevice(device, cardView, title);

        //
        // Block click events on various elements
        //
        View.OnClickListener ignoreHandler = (v) -> ignoreClick(v);

        ImageView binoculars = (ImageView)this.findViewById(R.id.binoculars);
        // INVISIBLE hides the icon but keeps its space in the layout.
        binoculars.setVisibility(View.INVISIBLE);

        TextView campaign = (TextView)this.findViewById(R.id.campaign);
        campaign.setText(getContext().getString(R.string.card_header_campaign));

        LinearLayout supplemental = (LinearLayout)this.findViewById(R.id.supplemental);
        supplemental.setOnClickListener(ignoreHandler);
        campaign.setOnClickListener(ignoreHandler);
        binoculars.setOnClickListener(ignoreHandler);

        if (null != device) {
            cardView.setOnClickListener((v) -> onReadingClick(reporter, device, v));

            //
            // Populate the device data from the last reading
            //
            for (Sensor sensor : device.getSensors()) {
                // Sensor codes are matched case-insensitively against resource strings; if several
                // sensors match, the last one in the list sets the text.
                if (sensor.getSensorCode().equalsIgnoreCase(getContext().getString(R.string.cardLabel_temperature))) {
                    if (!sensor.getLastReadingValue().isEmpty()) {
                        TextView text = (TextView)cardView.findViewById(R.id.measurement);
                        String value = sensor.getLastReadingValue();
                        text.setText(value);

                        // Units appear only once a reading exists; a value of 21.4 puts 21.4 in
                        // measurement and the formatted chart unit in units.
                        if (null != value && !value.isEmpty()) {
                            text = (TextView)cardView.findViewById(R.id.units);
                            text.setText(String.format(getContext().getString(R.string.temperature_units_format), sensor.getChartUnit()));

                            text.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (sensor.getSensorCode().equalsIgnoreCase(getContext().getString(R.string.cardLabel_humidity))) {
                    TextView text = (TextView)cardView.findViewById(R.id.humidity);
                    String value = sensor.getLastReadingValue();

                    // An empty reading leaves the humidity text as the layout had it; a value of
                    // 55 is shown as 55%.
                    if (!value.isEmpty())
                        text.setText(value + "%");
                }
            }

            if (null != device.getComfortIndex() && !device.getComfortIndex().isEmpty()) {
                TextView text = (TextView)cardView.findViewById(R.id.tempUnits);

                if (!device.getComfortIndex().isEmpty()) {
                    text.setText(WeatherUtils.getComfortLabel(getContext(), device.getComfortIndex()));

                    // Only a good index gets the 36sp label; setTextSize without a unit argument
                    // uses scaled pixels.
                    if (device.getComfortIndex().equalsIgnoreCase(getContext().getString(R.string.comfort_good)))
                        text.setTextSize(36);

                    @ColorRes
                    int colorResId;

                    // Any index other than good or caution, including unrecognised values, falls
                    // through to the danger color.
                    if (device.getComfortIndex().equalsIgnoreCase(getContext().getString(R.string.comfort_good))) {
                        colorResId = R.color.goodValue;
                    } else if (device.getComfortIndex().equalsIgnoreCase(getContext().getString(R.string.comfort_caution))) {
                        colorResId = R.color.cautionValue;
                    } else {
                        colorResId = R.color.dangerValue;
                    }

                    ImageView image = (ImageView)cardView.findViewById(R.id.comfortCircle);
                    Drawable temporaryDrawable = image.getDrawable();
                    // mutate gives this image its own drawable state, so recoloring the stroke
                    // leaves other views built from the same resource unchanged. The casts require
                    // the image to be a layer list whose blueCircle layer is a GradientDrawable.
                    LayerDrawable logoDrawable = (LayerDrawable) temporaryDrawable.mutate();
                    Drawable backDrawable = logoDrawable.findDrawableByLayerId(R.id.blueCircle);

                    // update the border color of the circle
                    GradientDrawable mDrawable = (GradientDrawable) backDrawable;
                    mDrawable = (GradientDrawable) mDrawable.mutate();
                    // 7.5dp is converted to pixels and truncated: at density 2.0 this is 15px, at
                    // 1.5 it is 11.25 and becomes 11.
                    int mWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7.5f, getContext().getResources().getDisplayMetrics());
                    mDrawable.setStroke(mWidth, ContextCompat.getColor(getContext(), colorResId));
                }
            }
        }
    }
}

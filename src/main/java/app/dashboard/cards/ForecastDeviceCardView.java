package app.dashboard.cards;

import app.styleables.HostCallbacks;

import android.content.Context;

import com.talvivan.myacurite.model.Device;
import com.talvivan.myacurite.model.Forecast;

/**
 * Forecast device card
 */
public class ForecastDeviceCardView extends ForecastCardView {

    /**
     * Constructor
     *
     * @param context Application context
     * @param device  Device to display
     * @param forecast Current forecast
     * @param current_section Current device section
     */
    public ForecastDeviceCardView(final Context context, final Device device, final Forecast forecast, final String current_section,
                                  final HostCallbacks tileClickListener, final int deviceIndex, boolean showTempHumidityPlaceHolder) {
        // All binding is done by bind right after construction. The factory passes its showText
        // flag as the placeholder flag.
        super(context);
        super.bind(device, forecast, current_section, tileClickListener, deviceIndex, showTempHumidityPlaceHolder);
    }
}

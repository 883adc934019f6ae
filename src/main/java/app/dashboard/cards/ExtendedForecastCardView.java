/*
 * Builds a forecast card in one step: the constructor creates the base view and calls bind at
 * once, so callers get a fully wired pager card.
 */
package app.dashboard.cards;

import app.styleables.HostCallbacks;

import android.content.Context;

import com.talvivan.myacurite.model.Device;
import com.talvivan.myacurite.model.Forecast;

public class ExtendedForecastCardView extends ForecastCardView {

    public ExtendedForecastCardView(Context context, Device device, Forecast forecast, String timeZone, HostCallbacks callbacks , int pageIndicatorActiveColor, boolean forTutorialDashboard) {
        super(context);
        super.bind(device, forecast, timeZone, callbacks , pageIndicatorActiveColor, forTutorialDashboard);
    }

}

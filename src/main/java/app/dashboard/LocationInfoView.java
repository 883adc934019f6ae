/*
 * Shows a location card with a title, elevation, latitude, longitude, visibility, cloud cover,
 * moon phase, sunrise, sunset and a sun arc. The constructor picks one of two layouts depending on
 * WeatherUtils.hasDeviceModel, and populate then fills whichever of the optional views that layout
 * contains. The title and new-device badge are used without null checks, so both layouts must
 * contain them. Without a forecast or its location details, only the title and coordinates are
 * filled.
 */
package app.dashboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.Forecast;
import com.talvivan.myacurite.model.ZalvoVelDashboard;
import com.talvivan.myacurite.utils.SundialView;

import app.ui.WeatherUtils;

public class LocationInfoView extends BaseDeviceCardView {

    public LocationInfoView(Context context, ZalvoVelDashboard basicDashboard, Forecast forecast) {
        super(context);
        setTag(getContext().getString(R.string.device_location_info));
        inflateLayout(basicDashboard, forecast);
    }

    private void inflateLayout(ZalvoVelDashboard basicDashboard, Forecast forecast) {
        if (WeatherUtils.hasDeviceModel(basicDashboard, getContext())) {
            inflate(getContext(), R.layout.view_dashboard_location_info, this);
        } else {
            inflate(getContext(), R.layout.view_dashboard_card_inner, this);
        }
        populate(basicDashboard, forecast);
    }

    /**
     * Looks the views up again on every call without re-inflating, so it can refill the same
     * layout with new data. Values that are absent or null in the new forecast leave the earlier
     * text in place.
     */
    public void populate(ZalvoVelDashboard basicDashboard, Forecast forecast) {
        TextView deviceName = findViewById(R.id.device_title);
        deviceName.setText(getContext().getString(R.string.lbl_dashboard_location));

        ImageView newDevice = findViewById(R.id.device_new);
        // INVISIBLE hides the badge but keeps its space in the layout.
        newDevice.setVisibility(INVISIBLE);

        super.setContainerView(findViewById(R.id.sundial_container));

        TextView visibilityText = findViewById(R.id.visibility_text);
        TextView cloudsText = findViewById(R.id.cloud_coverage_text);
        TextView myAltitude = findViewById(R.id.location_altitude);
        // The coordinates and elevation come from the dashboard rather than the forecast, so
        // basicDashboard must be non-null even when no forecast is available.
        if (myAltitude != null)
            myAltitude.setText(basicDashboard.getElevation());

        TextView myLatitude = findViewById(R.id.location_latitude);
        if (myLatitude != null)
            myLatitude.setText(basicDashboard.getLatitude());

        TextView myLongitude = findViewById(R.id.location_longitude);
        if (myLongitude != null)
            myLongitude.setText(basicDashboard.getLongitude());

        TextView sunriseTime = findViewById(R.id.sunrise_text);
        TextView sunsetTime = findViewById(R.id.sunset_text);
        TextView moonPhaseText = findViewById(R.id.moon_phase_text);
        SundialView solarArc = findViewById(R.id.sundial_view);
        ImageView moonPhaseIcon = findViewById(R.id.moon_phase_icon);
        if (forecast == null || forecast.getLocationDetails() == null) {
            //Do nothing
        } else {
            // Visibility and cloud cover text are replaced only when the forecast supplies a value
            // and the layout has the view.
            if (forecast.getLocationDetails().getVisibility() != null && visibilityText != null) {
                visibilityText.setText(forecast.getLocationDetails().getVisibility());
            }
            if (forecast.getLocationDetails().getCloudCover() != null && cloudsText != null) {
                cloudsText.setText(forecast.getLocationDetails().getCloudCover());
            }
            if (forecast.getLocationDetails().getMoonPhase() != null) {
                if (moonPhaseText != null)
                    moonPhaseText.setText(forecast.getLocationDetails().getMoonPhase().getDescription());
                if (moonPhaseIcon != null) {
                    // The moon icon is looked up through getMoonPhaseIcon by the phase description. A
                    // null result leaves the current icon in place.
                    Drawable moonPhase = WeatherUtils.getMoonPhaseIcon(forecast.getLocationDetails().getMoonPhase().getDescription(), getContext());
                    if (moonPhase != null)
                        moonPhaseIcon.setImageDrawable(moonPhase);
                }
            }
            // The sunrise and sunset times are set from the forecast without a null check on the
            // value.
            if (sunriseTime != null)
                sunriseTime.setText(forecast.getLocationDetails().getSunriseTime());
            if (sunsetTime != null)
                sunsetTime.setText(forecast.getLocationDetails().getSunsetTime());
            // The sun arc receives the raw sunrise and sunset strings along with the forecast's
            // timezone.
            if (solarArc != null)
                solarArc.setSunTimes(forecast.getLocationDetails().getSunriseTime(),
                        forecast.getLocationDetails().getSunsetTime(), forecast.getTimezone());
        }
    }
}

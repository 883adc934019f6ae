/*
 * Binds a list of forecast cells to RecyclerView rows, using the hourly layout for HourlyForecast
 * cells and the general forecast layout otherwise. Each row gets an alternating background, a
 * condition icon, a precipitation chance whose icon changes when the chance is not zero, and a
 * wind arrow rotated to the wind bearing. Daily rows also show their date and high and low; hourly
 * rows show date, time and temperature. The parent Forecast supplies the units and timezone shared
 * by all rows. The arrow rotation is applied again whenever a row is attached to the window and
 * cleared on detach.
 */
package app.dashboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.DailyForecast;
import com.talvivan.myacurite.model.Forecast;
import com.talvivan.myacurite.model.ForecastCell;
import com.talvivan.myacurite.model.HourlyForecast;

import java.util.Calendar;
import java.util.List;

import app.styleables.HostCallbacks;
import app.ui.DateFormats;
import app.ui.WeatherUtils;

class ForecastListAdapter extends RecyclerView.Adapter<ForecastListAdapter.ForecastViewHolder> {

    /**
     * The list is kept as given; the item count, view types and bound data all read from it.
     */
    private List<ForecastCell> cells;
    private HostCallbacks listener;
    private Context context;
    private Resources.Theme theme;
    /**
     * The parent forecast is read for the wind speed unit, temperature unit and timezone whenever
     * a cell has wind data or is daily or hourly, so it must be non-null when such cells exist.
     */
    private Forecast forecast;
    private boolean metric;

    ForecastListAdapter(List<ForecastCell> cells, Context context, Resources.Theme theme,
                        boolean isMetric, Forecast forecast, HostCallbacks listener) {
        this.cells = cells;
        this.context = context;
        this.theme = theme;
        this.metric = isMetric;
        this.forecast = forecast;
        this.listener = listener;
    }

    /**
     * Holds the shared views plus either the daily or the hourly views, chosen by view type. The
     * other set stays null, so binding touches only the set that matches the cell's class.
     */
    class ForecastViewHolder extends RecyclerView.ViewHolder {

        final ImageView conditionIcon;
        final TextView dateLabel;
        View root;
        final Drawable defaultBackground;
        final ImageView precipIcon;
        final TextView precipChance;

        /* Hourly forecast view */
        TextView hourTemp;
        TextView hourUnit;
        TextView hourTime;

        /* Daily forecast view */
        TextView highTemp;
        TextView highUnit;
        TextView lowTemp;
        TextView lowUnit;
        final ImageView windArrow;
        final TextView windSpeed;
        final TextView windUnit;

        ForecastViewHolder(View v, int viewType) {
            super(v);

            conditionIcon = v.findViewById(R.id.forecast_icon);
            dateLabel = v.findViewById(R.id.forecast_date);
            root = v;
            // The layout's own background is saved so that even rows can restore it after a
            // recycled view carried the odd-row background.
            defaultBackground = v.getBackground();

            // View type 2 looks up the daily high and low views; any other type looks up the
            // hourly views.
            if (viewType == 2) {
                highTemp = v.findViewById(R.id.forecast_temp_high);
                highUnit = v.findViewById(R.id.forecast_temp_high_unit);
                lowTemp = v.findViewById(R.id.forecast_temp_low);
                lowUnit = v.findViewById(R.id.forecast_temp_low_unit);
            } else {
                hourTemp = v.findViewById(R.id.forecast_temp);
                hourUnit = v.findViewById(R.id.forecast_temp_unit);
                hourTime = v.findViewById(R.id.forecast_time);
            }

            windArrow = v.findViewById(R.id.wind_arrow);
            windSpeed = v.findViewById(R.id.wind_speed);
            windUnit = v.findViewById(R.id.wind_speed_unit);
            precipIcon = v.findViewById(R.id.forecast_precip_icon);
            precipChance = v.findViewById(R.id.forecast_precip_chance);
        }
    }

    @Override
    public void onViewAttachedToWindow(ForecastViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The holder can report no adapter position, which is -1, or a stale one, so the position
        // is range-checked first. The rotation is reapplied here because detaching clears it. A 10
        // ms duration makes the arrow snap into place. For example, a bearing of 90 rotates the
        // arrow to 270 degrees about its centre, and fill-after keeps that angle.
        int position = holder.getAdapterPosition();
        if (position < 0 || position >= cells.size()) return;
        if (cells.get(position) == null) return;
        ForecastCell forecast = cells.get(position);
        if (forecast.getWind() != null) {
            Animation myAnim = new RotateAnimation(0, 180 + forecast.getWind().getBearing(),
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            myAnim.setDuration(10);
            myAnim.setFillEnabled(true);
            myAnim.setFillAfter(true);
            holder.windArrow.startAnimation(myAnim);
        }
    }

    @Override
    public void onViewDetachedFromWindow(ForecastViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Clearing here is why onViewAttachedToWindow must start the rotation again.
        holder.windArrow.clearAnimation();
    }

    @Override
    public int getItemCount() {
        return cells.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for hourly cells, 2 for daily cells and -1 for anything else, including null.
        ForecastCell forecast = cells.get(position);
        if (forecast instanceof HourlyForecast) return 1;
        if (forecast instanceof DailyForecast) return 2;
        return -1;
    }

    @Override
    public void onBindViewHolder(ForecastViewHolder holder, int position) {
        if (position < 0 || position >= cells.size()) return;

        // Odd positions get the theme's odd-card background and even positions get the saved
        // default. In both cases the theme's card alpha is then applied to whichever background is
        // set.
        if (position % 2 != 0) {
            holder.root.setBackgroundResource(listener.resolveAttributeResource(R.attr.cardview_odd));
        } else {
            holder.root.setBackground(holder.defaultBackground);
        }
        holder.root.getBackground().setAlpha(listener.resolveAttributeInt(R.attr.cardview_alpha));

        ForecastCell forecast = cells.get(position);
        if (forecast == null) return;

        holder.conditionIcon.setImageDrawable(
                WeatherUtils.getWeatherIcon(forecast.getConditionIcon(), theme, context, metric));

        // In metric mode the outline rain icon is set; otherwise the layout's icon is mutated and
        // tinted with the primary text colour. If the chance, with spaces removed, is not "0%",
        // the icon is replaced by the filled icon in metric mode or tinted precip_normal
        // otherwise. For example, "0 %" counts as zero and "20%" does not.
        if (forecast.getPrecipitation() != null) {
            String totalPrecipChance = forecast.getPrecipitation().getProbability();
            holder.precipChance.setText(totalPrecipChance);
            if (metric) {
                holder.precipIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rain_chance));
            } else {
                WeatherUtils.tintIcon(context, holder.precipIcon.getDrawable().mutate(),
                        theme, R.attr.primary_text);
            }
            if (!totalPrecipChance.replace(" ", "").equalsIgnoreCase("0%")) {
                if (metric) {
                    holder.precipIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rain_chance_filled));
                } else {
                    Drawable rainIcon = DrawableCompat.wrap(holder.precipIcon.getDrawable());
                    DrawableCompat.setTint(rainIcon.mutate(), ContextCompat.getColor(context, R.color.precip_normal));
                }
            }
        }

        // The wind speed is shown with String.valueOf and takes its unit from the parent forecast
        // rather than the cell. The arrow is switched to the filled icon in metric mode or tinted
        // otherwise before it is rotated.
        if (forecast.getWind() != null) {
            holder.windSpeed.setText(String.valueOf(forecast.getWind().getSpeed()));
            holder.windUnit.setText(this.forecast.getWindSpeedUnit());
            if (metric) {
                holder.windArrow.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_wind_arrow_filled));
            } else {
                WeatherUtils.tintIcon(context, holder.windArrow.getDrawable(), theme, R.attr.primary_text);
            }
            Animation myAnim = new RotateAnimation(0, 180 + forecast.getWind().getBearing(),
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // At bind time the rotation plays over 100 ms, while reattachment uses 10 ms.
            myAnim.setDuration(100);
            myAnim.setFillEnabled(true);
            myAnim.setFillAfter(true);
            holder.windArrow.startAnimation(myAnim);
        }

        if (forecast instanceof DailyForecast) {
            DailyForecast dailyForecast = (DailyForecast) forecast;
            // A daily cell's title is parsed as an ISO date-time in the forecast's timezone, and
            // its date label is then formatted in Etc/UTC.
            Calendar cal = DateFormats.parseIsoDateTime(this.forecast.getTimezone(),
                    forecast.getForecastTitle());
            holder.dateLabel.setText(DateFormats.formatDateParts(context,
                    cal.getTime(), false, false, true, false, false, "Etc/UTC"));
            if (dailyForecast.getTemperature() != null) {
                holder.highTemp.setText(String.valueOf(dailyForecast.getTemperature().getHigh()));
                holder.highUnit.setText(String.format(context.getString(R.string.degree_pattern),
                        this.forecast.getTemperatureUnit()));
                holder.lowTemp.setText(String.valueOf(dailyForecast.getTemperature().getLow()));
                holder.lowUnit.setText(String.format(context.getString(R.string.degree_pattern),
                        this.forecast.getTemperatureUnit()));
            }
        } else if (forecast instanceof HourlyForecast) {
            HourlyForecast hourlyForecast = (HourlyForecast) cells.get(position);
            // Without a timestamp the date and time labels keep their old text, while the
            // temperature below is still set.
            if (hourlyForecast.getTimestamp() != null && !hourlyForecast.getTimestamp().isEmpty()) {
                Calendar cal = DateFormats.parseIsoDateTime(this.forecast.getTimezone(),
                        hourlyForecast.getTimestamp());
                holder.dateLabel.setText(DateFormats.formatDateTimeParts(context,
                        cal.getTime(), false, false, false, "Etc/UTC"));
                // The date label is formatted in Etc/UTC, and the hour label is formatted in the
                // forecast's own timezone.
                holder.hourTime.setText(DateFormats.formatDateParts(context, cal.getTime(), true, false, true, false, false, this.forecast.getTimezone()));
            }
            holder.hourTemp.setText(String.valueOf(hourlyForecast.getTemperature()));
            holder.hourUnit.setText(String.format(context.getString(R.string.degree_pattern),
                    this.forecast.getTemperatureUnit()));
        }
    }

    @Override
    public ForecastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // View type 1 inflates the hourly layout; every other type inflates the general
        // forecast_item layout.
        if (viewType == 1) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.forecast_item_hourly, parent, false);
            return new ForecastViewHolder(v, viewType);
        }

        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.forecast_item, parent, false);
        return new ForecastViewHolder(v, viewType);
    }
}

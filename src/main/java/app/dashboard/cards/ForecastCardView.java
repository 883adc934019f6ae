/*
 * Inflates a paged forecast card. A ViewPager fed by ForecastPagerAdapter shows the forecast
 * pages, bindDevice fills the device header, and a row of icon-and-caption indicators follows the
 * selected page. On each page selection, the active icon is tinted with the caller's color and the
 * others with the inactive color, and only the active caption stays visible. Whether the card is a
 * ForecastDeviceCardView decides if the yesterday indicator is shown and how page positions map to
 * indicators.
 */
package app.dashboard.cards;

import app.styleables.HostCallbacks;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.viewpager.widget.ViewPager;

import app.dashboard.ForecastPagerAdapter;

import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.Device;
import com.talvivan.myacurite.model.Forecast;

/**
 * The constructor only creates the view, so bind must be called once afterwards to inflate and
 * wire the card, as subclasses do.
 */
public class ForecastCardView extends DeviceCardView {
    public ForecastCardView(Context context) {
        super(context);
    }

    /**
     * pageIndicatorActiveColor must be a color resource id, not an ARGB value, because every
     * selection resolves it through ContextCompat.getColor; timeZoneStr is only passed on to
     * bindDevice.
     */
    void bind(Device device, Forecast forecast, String timeZoneStr, HostCallbacks callbacks, int pageIndicatorActiveColor, boolean forTutorial)
    {
        // Inflating with this as the root attaches card_forecast to the card, so every
        // findViewById below searches that layout; a second call would inflate another copy.
        inflate(getContext(), R.layout.card_forecast, this);

        ViewPager viewPager = findViewById(R.id.viewPager);
        // The adapter gets the device, forecast, callbacks and tutorial flag; this view itself
        // only tracks which page is selected.
        ForecastPagerAdapter adapter = new ForecastPagerAdapter(getContext(), device, forecast, callbacks, forTutorial);
        viewPager.setAdapter(adapter);

        // Bind Title (aka. Device Name) and Exception warning
        LinearLayout linearLayoutContainer=findViewById(R.id.linearPageTitleAndExceptionWarningContainer);
        super.bindDevice(device, linearLayoutContainer, timeZoneStr);

        // Find Pager Indicators
        ImageView imageViewWeeklyIcon = findViewById(R.id.imageViewWeeklyForecastPageIndicator);
        TextView textViewWeeklyCaption = findViewById(R.id.textViewWeeklyForecastPageIndicatorCaption);
        ImageView imageViewTodayIcon = findViewById(R.id.imgViewTodayForecastPageIndicator);
        TextView textViewTodayCaption = findViewById(R.id.textviewTodayForecastPageIndicatorCaption);
        ImageView imageViewYesterdayIcon = findViewById(R.id.imgViewYesterdayForecastPageIndicator);

        // Only ForecastDeviceCardView cards show the yesterday indicator; other cards keep the
        // layout's visibility for it, and the listener treats their position 2 as monthly.
        if(this instanceof ForecastDeviceCardView)
            imageViewYesterdayIcon.setVisibility(VISIBLE);

        TextView textViewYesterdayCaption = findViewById(R.id.textviewYesterdayForecastPageIndicatorCaption);
        ImageView imageViewMonthlyIcon = findViewById(R.id.imgViewMonthlyForecastPageIndicator);
        TextView textViewMonthlyCaption = findViewById(R.id.textviewMonthlyForecastPageIndicatorCaption);

        // Find Drawables
        Drawable weeklyDrawable = DrawableCompat.wrap(imageViewWeeklyIcon.getDrawable());
        // The wrapped drawables are captured by the listener below, so each selection retints them
        // without looking the views up again.
        Drawable dailyDrawable = DrawableCompat.wrap(imageViewTodayIcon.getDrawable());
        // yearlyDrawable wraps the yesterday indicator icon and is tinted along with the others.
        Drawable yearlyDrawable =  DrawableCompat.wrap(imageViewYesterdayIcon.getDrawable());
        Drawable monthlyDrawable = DrawableCompat.wrap(imageViewMonthlyIcon.getDrawable());

        // Bind View Pager Change Page Listener
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // The listener is added after setAdapter and only reacts to selections, so the
                // starting tint and captions come from the layout. Positions map as 0 weekly and 1
                // today, then either 2 yesterday and 3 monthly for a ForecastDeviceCardView, or 2
                // monthly otherwise.
                switch(position) {
                    case 0:
                        DrawableCompat.setTint(weeklyDrawable, ContextCompat.getColor(getContext(), pageIndicatorActiveColor));
                        DrawableCompat.setTint(dailyDrawable, ContextCompat.getColor(getContext(), R.color.pageIndicatorInactiveColor));
                        DrawableCompat.setTint(yearlyDrawable, ContextCompat.getColor(getContext(), R.color.pageIndicatorInactiveColor));
                        DrawableCompat.setTint(monthlyDrawable, ContextCompat.getColor(getContext(), R.color.pageIndicatorInactiveColor));

                        textViewWeeklyCaption.setVisibility(VISIBLE);
                        textViewTodayCaption.setVisibility(GONE);
                        textViewYesterdayCaption.setVisibility(GONE);
                        textViewMonthlyCaption.setVisibility(GONE);
                    break;
                    case 1:
                        DrawableCompat.setTint(weeklyDrawable, ContextCompat.getColor(getContext(), R.color.pageIndicatorInactiveColor));
                        DrawableCompat.setTint(dailyDrawable, ContextCompat.getColor(getContext(), pageIndicatorActiveColor));
                        DrawableCompat.setTint(yearlyDrawable, ContextCompat.getColor(getContext(), R.color.pageIndicatorInactiveColor));
                        DrawableCompat.setTint(monthlyDrawable, ContextCompat.getColor(getContext(), R.color.pageIndicatorInactiveColor));

                        textViewWeeklyCaption.setVisibility(GONE);
                        textViewTodayCaption.setVisibility(VISIBLE);
                        textViewYesterdayCaption.setVisibility(GONE);
                        textViewMonthlyCaption.setVisibility(GONE);
                    break;
                    case 2:
                        // ForecastCardView.this is required because a plain this here would refer
                        // to the anonymous listener, not the card.
                        if(ForecastCardView.this instanceof ForecastDeviceCardView)
                        {
                            DrawableCompat.setTint(weeklyDrawable, ContextCompat.getColor(getContext(), R.color.pageIndicatorInactiveColor));
                            DrawableCompat.setTint(dailyDrawable, ContextCompat.getColor(getContext(), R.color.pageIndicatorInactiveColor));
                            DrawableCompat.setTint(yearlyDrawable, ContextCompat.getColor(getContext(), pageIndicatorActiveColor));
                            DrawableCompat.setTint(monthlyDrawable, ContextCompat.getColor(getContext(), R.color.pageIndicatorInactiveColor));

                            textViewWeeklyCaption.setVisibility(GONE);
                            textViewTodayCaption.setVisibility(GONE);
                            textViewYesterdayCaption.setVisibility(VISIBLE);
                            textViewMonthlyCaption.setVisibility(GONE);
                        }
                        else
                        {
                            // Without a yesterday page, position 2 is monthly; the yesterday icon
                            // and caption are left untouched, since only ForecastDeviceCardView
                            // makes that icon visible.
                            DrawableCompat.setTint(weeklyDrawable, ContextCompat.getColor(getContext(), R.color.pageIndicatorInactiveColor));
                            DrawableCompat.setTint(dailyDrawable, ContextCompat.getColor(getContext(), R.color.pageIndicatorInactiveColor));
                            DrawableCompat.setTint(monthlyDrawable, ContextCompat.getColor(getContext(), pageIndicatorActiveColor));

                            textViewWeeklyCaption.setVisibility(GONE);
                            textViewTodayCaption.setVisibility(GONE);
                            textViewMonthlyCaption.setVisibility(VISIBLE);
                        }
                    break;
                    // Position 3 is monthly in the four-page mapping used with the yesterday page.
                    case 3:

                        DrawableCompat.setTint(weeklyDrawable, ContextCompat.getColor(getContext(), R.color.pageIndicatorInactiveColor));
                        DrawableCompat.setTint(dailyDrawable, ContextCompat.getColor(getContext(), R.color.pageIndicatorInactiveColor));
                        DrawableCompat.setTint(yearlyDrawable, ContextCompat.getColor(getContext(), R.color.pageIndicatorInactiveColor));
                        DrawableCompat.setTint(monthlyDrawable, ContextCompat.getColor(getContext(), pageIndicatorActiveColor));

                        textViewWeeklyCaption.setVisibility(GONE);
                        textViewTodayCaption.setVisibility(GONE);
                        textViewYesterdayCaption.setVisibility(GONE);
                        textViewMonthlyCaption.setVisibility(VISIBLE);
                    break;
                }
            }
        });
    }
}

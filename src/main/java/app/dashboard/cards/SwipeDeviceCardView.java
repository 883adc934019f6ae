/*
 * Card with two states: a compact header, and an expanded view made of a swipeable pager of detail
 * pages plus an icon strip that highlights the current page. Each DashboardListener method expands
 * the card to one fixed page through showPage, and DashboardTouchHandler is given this card as its
 * listener. collapsePager returns the card to the header. Whether a new card starts expanded or
 * collapsed follows the HostCallbacks header flag, which showPage clears and collapsePager sets.
 * The pager and icon strip are inflated from ViewStubs only when first needed, then reused.
 */
package app.dashboard.cards;

import app.styleables.HostCallbacks;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.ViewPager;

import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.DashboardMetadata;
import com.talvivan.myacurite.model.Device;
import com.talvivan.myacurite.utils.SwipeAwayViewPager;

import dashboard.DashboardListener;
import dashboard.DashboardPagerAdapter;
import dashboard.DashboardTouchHandler;

/**
 * Device tile with a header and swipeable detail pages
 */
public class SwipeDeviceCardView extends DeviceCardView implements DashboardListener, SwipeAwayViewPager.OnSwipeOutListener {

    /* pager view */
    private SwipeAwayViewPager pager;
    /**
     * Icon strip whose icons match the pager pages; it stays null until it is first inflated.
     */
    private LinearLayout extraPanel;
    private NestedScrollView scrollView;
    /**
     * Host callbacks. They must be non-null once the card expands or collapses, because the tint
     * setup, showPage and collapsePager call them without a check.
     */
    private HostCallbacks listener;
    private DashboardMetadata metadata;
    /**
     * The device and section are kept here as well, because the base class's copies are private,
     * and the touch handler and pager adapter need them in this class.
     */
    private String sectionTitle2;
    private ConstraintLayout headerLayout;
    private Device device2;


    /**
     * Constructor
     *
     * @param context         context
     * @param device          model
     * @param sectionTitle    current section title
     * @param listener        tile click listener
     * @param metadata        dashboard metadata
     * @param scrollView      hosting scroll view
     */
    public SwipeDeviceCardView(final Context context, final Device device,
                               final String sectionTitle, final HostCallbacks listener,
                               final DashboardMetadata metadata, NestedScrollView scrollView) {
        super(context);
        // All fields are assigned before setupLayout, which passes them to the touch handler,
        // bindDevice and the pager adapter.
        this.scrollView = scrollView;
        this.listener = listener;
        device2 = device;
        this.metadata = metadata;
        sectionTitle2 =sectionTitle;
        setupLayout();
    }

    /**
     * Show page
     *
     * @param page page index
     */
    private void showPage(int page) {
        /* create view pager */
        if (pager == null) {
            // A ViewStub can be inflated only once and is removed from the hierarchy afterwards,
            // so the null check on pager keeps the stub from being looked up a second time.
            pager = (SwipeAwayViewPager) ((ViewStub) findViewById(R.id.vsPager)).inflate();
            /* setup dismiss swipe */
            pager.setOnSwipeOutListener(this);
            /* attach adapter */
            DashboardPagerAdapter adapter = new DashboardPagerAdapter(getContext(), device2, sectionTitle2, metadata, listener);
            // The adapter builds the detail pages from the same device, section, metadata and
            // callbacks as the card.
            pager.setAdapter(adapter);
        }
        /* create icon panel */
        if (extraPanel == null) {
            /* inflate icon panel */
            extraPanel = (LinearLayout) ((ViewStub) findViewById(R.id.vsExtraPanel)).inflate();

            /* setup tints */
            setupIconTints();
        }

        /* create slide out animation for the header */
        Animation out = AnimationUtils.loadAnimation(getContext(), R.anim.show_animation_visible);
        // The header is hidden as soon as its exit animation starts, and clearAnimation at the end
        // detaches the finished animation from the view.
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                headerLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                headerLayout.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation){}
        });

        /* load in animation */
        Animation in = AnimationUtils.loadAnimation(getContext(), R.anim.show_animation_visible_quick);
        in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The expanded views become visible and the requested page is selected when the
                // in-animation starts. A page change then reaches the tint listener, so the icon
                // strip follows.
                pager.setVisibility(View.VISIBLE);
                extraPanel.setVisibility(View.VISIBLE);
                // Clearing the shared flag makes setupLayout build a recreated card already
                // expanded.
                listener.setHeaderVisible(false);
                /* show specific page */
                pager.setCurrentItem(page);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                pager.clearAnimation();
                /* extra panel */
                extraPanel.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation){}
        });

        /* start animation */
        headerLayout.startAnimation(out);
        // The same in-animation runs on both the pager and the icon strip, so they enter together.
        pager.startAnimation(in);
        extraPanel.startAnimation(in);
        // The hosting scroll view returns to the top after each expand.
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Inflates the layout and binds the device
     */
    private void setupLayout() {
        // The layout is inflated into this view before any lookup; the header, the swipe layout
        // and both stubs are looked up from it.
        inflate(getContext(), R.layout.item_device_gat6, this);

        /* create listener */
        headerLayout = findViewById(R.id.llHeader);
        // The handler's reference isn't kept here; it is given the header view and this card as
        // its listener.
        new DashboardTouchHandler(headerLayout, getContext(), device2, sectionTitle2, listener, metadata, this);

        /* bind base device */
        LinearLayout deviceLayout = findViewById(R.id.llSwipeDeviceLayout);
        // Binds the base name row, status icon and battery inside the swipe layout.
        super.bindDevice(device2, deviceLayout, sectionTitle2);

        // With no callbacks, neither branch runs and the layout's own visibilities stay in effect.
        if (listener != null) {
            if (listener.isHeaderVisible()) {
                headerLayout.setVisibility(View.VISIBLE);
                if (pager != null) {
                    pager.setVisibility(View.GONE);
                    extraPanel.setVisibility(View.GONE);
                }
            }
            else {
                /* hide the static view */
                headerLayout.setVisibility(View.GONE);
                // With the header flag cleared, the card is built already expanded, without any
                // animation. No page is selected, so the pager opens on its first page, which
                // matches the summary icon that setupIconTints highlights.
                if (pager == null) {
                /* create view pager */
                    pager = (SwipeAwayViewPager) ((ViewStub) findViewById(R.id.vsPager)).inflate();
                    /* setup dismiss swipe */
                    pager.setOnSwipeOutListener(this);
                    /* attach adapter */
                    DashboardPagerAdapter adapter = new DashboardPagerAdapter(getContext(), device2, sectionTitle2, metadata, listener);
                    pager.setAdapter(adapter);
                }
                else {
                    pager.setVisibility(View.VISIBLE);
                }

                // The icon strip is created after the pager because setupIconTints attaches its
                // listener to the pager.
                if (extraPanel == null) {
                    /* icon panel */
                    extraPanel = (LinearLayout) ((ViewStub) findViewById(R.id.vsExtraPanel)).inflate();
                    /* setup tints */
                    setupIconTints();
                }
                else {
                    extraPanel.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Sets up icon tints
     */
    private void setupIconTints() {
        // Both callers invoke this only when they have just inflated the icon strip, so it runs
        // once per card and the page-change listener is added only once.
        final ImageView ivSummary = findViewById(R.id.imgSummary);
        final ImageView ivRain = findViewById(R.id.imgRain);
        final ImageView ivHistorical = findViewById(R.id.ivPrecipitation);
        final ImageView ivWind = findViewById(R.id.imgWind);
        final ImageView ivSoil = findViewById(R.id.imgSoil);
        final ImageView ivLight = findViewById(R.id.imgLight);
        /* define unselected and selected colours */
        final int defaultColor = ContextCompat.getColor(getContext(), R.color.device_gat6_icon_color);
        // The selected colour comes from a theme attribute resolved through the callbacks; the
        // default colour is a fixed colour resource.
        final int selectedColor = ContextCompat.getColor(getContext(), listener.resolveColorRes(R.attr.colorOnSurfaceInverse));

        /* setup initial state */
        final Drawable summary = DrawableCompat.wrap(ivSummary.getDrawable());
        final Drawable rain = DrawableCompat.wrap(ivRain.getDrawable());
        final Drawable historical = DrawableCompat.wrap(ivHistorical.getDrawable());
        final Drawable wind = DrawableCompat.wrap(ivWind.getDrawable());
        final Drawable soil = DrawableCompat.wrap(ivSoil.getDrawable());
        final Drawable light = DrawableCompat.wrap(ivLight.getDrawable());

        // The initial state highlights the summary icon, matching page 0, which is where a new
        // pager starts.
        DrawableCompat.setTint(summary.mutate(), selectedColor);
        DrawableCompat.setTint(rain.mutate(), defaultColor);
        DrawableCompat.setTint(historical.mutate(), defaultColor);
        DrawableCompat.setTint(wind.mutate(), defaultColor);
        DrawableCompat.setTint(soil.mutate(), defaultColor);
        DrawableCompat.setTint(light.mutate(), defaultColor);

        // Each page index highlights one icon: 0 summary, 1 rain, 2 ivHistorical, 3 wind, 4 soil,
        // 5 light; any other position changes nothing. Each case also makes the icon strip visible
        // again. The pager must already exist when this is attached.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        extraPanel.setVisibility(View.VISIBLE);
                        DrawableCompat.setTint(summary.mutate(), selectedColor);
                        DrawableCompat.setTint(rain.mutate(), defaultColor);
                        DrawableCompat.setTint(historical.mutate(), defaultColor);
                        DrawableCompat.setTint(wind.mutate(), defaultColor);
                        DrawableCompat.setTint(soil.mutate(), defaultColor);
                        DrawableCompat.setTint(light.mutate(), defaultColor);
                        break;
                    case 1:
                        extraPanel.setVisibility(View.VISIBLE);
                        DrawableCompat.setTint(summary.mutate(), defaultColor);
                        DrawableCompat.setTint(rain.mutate(), selectedColor);
                        DrawableCompat.setTint(historical.mutate(), defaultColor);
                        DrawableCompat.setTint(wind.mutate(), defaultColor);
                        DrawableCompat.setTint(soil.mutate(), defaultColor);
                        DrawableCompat.setTint(light.mutate(), defaultColor);
                        break;
                    case 2:
                        extraPanel.setVisibility(View.VISIBLE);
                        DrawableCompat.setTint(summary.mutate(), defaultColor);
                        DrawableCompat.setTint(rain.mutate(), defaultColor);
                        DrawableCompat.setTint(historical.mutate(), selectedColor);
                        DrawableCompat.setTint(wind.mutate(), defaultColor);
                        DrawableCompat.setTint(soil.mutate(), defaultColor);
                        DrawableCompat.setTint(light.mutate(), defaultColor);
                        break;
                    case 3:
                        extraPanel.setVisibility(View.VISIBLE);
                        DrawableCompat.setTint(summary.mutate(), defaultColor);
                        DrawableCompat.setTint(rain.mutate(), defaultColor);
                        DrawableCompat.setTint(historical.mutate(), defaultColor);
                        DrawableCompat.setTint(wind.mutate(), selectedColor);
                        DrawableCompat.setTint(soil.mutate(), defaultColor);
                        DrawableCompat.setTint(light.mutate(), defaultColor);
                        break;
                    case 4:
                        extraPanel.setVisibility(View.VISIBLE);
                        DrawableCompat.setTint(summary.mutate(), defaultColor);
                        DrawableCompat.setTint(rain.mutate(), defaultColor);
                        DrawableCompat.setTint(historical.mutate(), defaultColor);
                        DrawableCompat.setTint(wind.mutate(), defaultColor);
                        DrawableCompat.setTint(soil.mutate(), selectedColor);
                        DrawableCompat.setTint(light.mutate(), defaultColor);
                        break;
                    case 5:
                        extraPanel.setVisibility(View.VISIBLE);
                        DrawableCompat.setTint(summary.mutate(), defaultColor);
                        DrawableCompat.setTint(rain.mutate(), defaultColor);
                        DrawableCompat.setTint(historical.mutate(), defaultColor);
                        DrawableCompat.setTint(wind.mutate(), defaultColor);
                        DrawableCompat.setTint(soil.mutate(), defaultColor);
                        DrawableCompat.setTint(light.mutate(), selectedColor);
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){}

            @Override
            public void onPageScrollStateChanged(int state){}
        });
    }

    /**
     * Each listener callback opens one fixed page: onSelect 0, onDismiss 1, onError 2, onClick2 3,
     * onRefresh 4, onUpdate 5. For example, onRefresh shows page 4 and highlights the soil icon.
     */
    @Override
    public void onRefresh() {
        showPage(4);
    }

    @Override
    public void onDismiss() {
        showPage(1);
    }

    @Override
    public void onClick2() {
        showPage(3);
    }

    @Override
    public void onSelect() {
        showPage(0);
    }

    @Override
    public void onUpdate() {
        showPage(5);
    }

    /**
     * Hides the pager and shows the header
     */
    @Override
    public void collapsePager() {
        // The flag is set first, so it reads as collapsed even before the animations run. The
        // pager and icon strip must already exist, so this call only follows an expand.
        listener.setHeaderVisible(true);

        /* create slide in animation for the header */
        Animation out = AnimationUtils.loadAnimation(getContext(), R.anim.show_animation_gone_quick);
        // This reverses showPage: the header appears when its animation starts, and the pager and
        // strip are removed when theirs starts.
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                headerLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                headerLayout.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation){}
        });

        /* pager out animation */
        Animation in = AnimationUtils.loadAnimation(getContext(), R.anim.show_animation_gone);
        in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                pager.setVisibility(View.GONE);
                extraPanel.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                pager.clearAnimation();
                /* extra panel */
                extraPanel.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation){}
        });

        /* start animation */
        headerLayout.startAnimation(out);
        pager.startAnimation(in);
        extraPanel.startAnimation(in);
        // Scrolls the host back to the top, as on expand.
        scrollView.smoothScrollTo(0, 0);
    }

    @Override
    public void onError() {
        // Page 2 highlights the ivHistorical icon.
        showPage(2);
    }
}

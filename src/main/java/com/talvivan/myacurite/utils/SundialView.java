/*
 * Draws a grey upper half-circle and, once setSunTimes has turned sunrise, sunset and the zone's
 * current clock into a day fraction, an amber sun at that point on the arc. The fraction is
 * computed only inside setSunTimes.
 */
package com.talvivan.myacurite.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Half-circle day arc from sunrise to sunset with the sun drawn at the current time of the
 * location's time zone. Times come as local clock texts ("6:42 AM" or "06:42").
 */
public class SundialView extends View {

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sunPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    /** Part of the daylight passed, 0..1; negative when the times are unknown. */
    private float dayFraction = -1f;

    public SundialView(Context context) {
        this(context, null);
    }

    public SundialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(4f);
        arcPaint.setColor(Color.GRAY);
        sunPaint.setColor(Color.rgb(255, 179, 0));
    }

    public void setSunTimes(String sunrise, String sunset, String timezone) {
        TimeZone zone = timezone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(timezone);
        int rise = minuteOfDay(sunrise);
        int set = minuteOfDay(sunset);
        Calendar now = Calendar.getInstance(zone);
        // Minutes since midnight in the zone, so 12:23 gives 743.
        dayFraction = getDayFraction(rise, set, now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE));
        invalidate();
    }

    public float getDayFraction() {
        return dayFraction;
    }

    /** 0 before sunrise, 1 after sunset, the share of daylight passed between; -1 if unknown. */
    static float getDayFraction(int sunrise, int sunset, int now) {
        // Unknown when sunrise failed to parse or sunset does not come after it; an unparsed
        // sunset (-1) falls into the second case.
        if (sunrise < 0 || sunset <= sunrise) {
            return -1f;
        }
        // With sunrise 402, sunset 1085 and now 743 this gives 341/683, about 0.50; before sunrise
        // it clamps to 0, after sunset to 1.
        return Math.max(0f, Math.min(1f, (now - sunrise) / (float) (sunset - sunrise)));
    }

    /** Minutes after midnight of a clock text, or -1. */
    static int minuteOfDay(String time) {
        if (time == null) {
            return -1;
        }
        for (String pattern : new String[]{"h:mm a", "HH:mm"}) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            // Parsing in UTC makes the epoch millis equal the time since midnight, so "6:42 AM"
            // gives 402. Strict parsing rejects "25:00", and "06:42" fails the first pattern but
            // matches the second.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            format.setLenient(false);
            try {
                Date parsed = format.parse(time.trim());
                return (int) (parsed.getTime() / 60000L);
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        return -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float pad = 12f;
        float width = getWidth() - 2 * pad;
        // Fits both across and in height: a 200 by 80 view gives min(88, 56) = 56.
        float radius = Math.min(width / 2, getHeight() - 2 * pad);
        if (radius <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() - pad;
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Starts at the left (180 degrees) and sweeps clockwise over the top to the right.
        canvas.drawArc(arcBounds, 180, 180, false, arcPaint);
        if (dayFraction >= 0) {
            // A fraction of 0 maps to pi at the left end, 0.5 to the top and 1 to the right end;
            // the sun's radius reuses pad.
            double angle = Math.PI * (1 - dayFraction);
            canvas.drawCircle(cx + (float) (radius * Math.cos(angle)),
                    cy - (float) (radius * Math.sin(angle)), pad, sunPaint);
        }
    }
}

/*
 * Checks SundialView's static helpers: minuteOfDay turns 12- or 24-hour clock text into minutes
 * after midnight, or -1 if unreadable. getDayFraction places a minute between sunrise and sunset.
 */
package com.talvivan.myacurite.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Where the sun stands on the location card's day arc. */
public class SundialViewTest {

    @Test
    public void clockTextsInBothForms() {
        assertEquals(6 * 60 + 42, SundialView.minuteOfDay("6:42 AM"));
        assertEquals(18 * 60 + 30, SundialView.minuteOfDay("6:30 PM"));
        assertEquals(18 * 60 + 30, SundialView.minuteOfDay("18:30"));
        assertEquals(-1, SundialView.minuteOfDay("dusk"));
    }

    @Test
    public void dayFractionIsClampedAndUnknownWithoutTimes() {
        // With sunrise 360 and sunset 1080, minute 720 gives (720-360)/(1080-360) = 0.5. Earlier
        // or later minutes clamp to 0 and 1, and a -1 time gives -1.
        assertEquals(0.5f, SundialView.getDayFraction(360, 1080, 720), 0.0001f);
        assertEquals(0f, SundialView.getDayFraction(360, 1080, 100), 0f);
        assertEquals(1f, SundialView.getDayFraction(360, 1080, 1300), 0f);
        assertEquals(-1f, SundialView.getDayFraction(-1, 1080, 720), 0f);
    }
}

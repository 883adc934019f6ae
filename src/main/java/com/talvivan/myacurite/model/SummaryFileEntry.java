package com.talvivan.myacurite.model;

import java.util.Calendar;

/**
 * One time slot of a channel in a summary file: its high, low, bar (amount) and scatter (event)
 * values, and when the high and low happened. Any value may be absent (null).
 */
class SummaryFileEntry {
    Calendar time;
    Calendar maxTime;
    Calendar minTime;
    SummaryFileData highData;
    SummaryFileData lowData;
    SummaryFileData barData;
    SummaryFileData scatterData;

    /**
     * A value and the text shown for it, e.g. 71.3 and "71.3".
     */
    static class SummaryFileData {
        float value;
        String text;

        SummaryFileData(float value, String text) {
            this.value = value;
            this.text = text;
        }
    }
}

/*
 * Builds chart series for one channel from summary readings that are added one by one and then
 * laid onto a fixed grid of time slots. Readings are kept sorted by timestamp, and
 * populateGraphData walks the slots from the start time to the end time. As it goes, it moves a
 * cursor through the sorted readings and places each matched reading at the slot's x index, adding
 * an axis label for each slot. Line, secondary line, bar and scatter series are created only when
 * a reading carries data for them, so the getters return null for series that never got any. The
 * walk also tracks the lowest and highest plotted values, their positions and times, and a total,
 * and hands them to the RecordData passed in.
 */
package com.talvivan.myacurite.model;

import android.content.Context;
import android.util.LongSparseArray;
import android.util.SparseArray;

import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.talvivan.myacurite.R;

import app.chart.ChannelHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.ui.DateFormats;

public class GraphData {

    /**
     * Readings are keyed by epoch milliseconds. LongSparseArray keeps keys in ascending order, so
     * valueAt walks them chronologically, and a second reading with the same millisecond replaces
     * the first.
     */
    private final LongSparseArray<SummaryFileEntry> parsedFileData = new LongSparseArray<>();
    /**
     * X-axis labels, one per slot the walk completes, so label j belongs to x value j.
     * populateGraphData appends to this list without clearing it.
     */
    private final List<String> formattedTimeStamps = new ArrayList<>();
    /**
     * Line series for high values, line series for low values, and a scatter series. Each stays
     * null until the first reading with matching data arrives.
     */
    private DataSet<Entry> graphEntries, graphSubEntries, graphScatterEntries;
    private DataSet<BarEntry> graphBarEntries;
    private final String channel, modelCode;
    /**
     * Two decimal places with at least one integer digit; for example 0.35 formats as "0.35" and
     * 12.5 as "12.50".
     */
    private DecimalFormat rainFormat = new DecimalFormat("##0.00");

    GraphData(String channel, String modelCode) {
        this.channel = channel;
        this.modelCode = modelCode;
    }

    /**
     * Creates an empty bar series with value labels off and tap highlighting on.
     */
    private void initializeBarGraphEntry() {
        graphBarEntries = new BarDataSet(new ArrayList<>(), "Graph data");
        graphBarEntries.setDrawValues(false);
        graphBarEntries.setHighlightEnabled(true);
    }

    /**
     * Creates the low series when subSeries is true, otherwise the high series, both as smoothed
     * lines of width 2. For intervals above 15 minutes each point gets a circle of radius 2;
     * otherwise no circles are drawn.
     */
    private void initializeGraphEntry(boolean subSeries, int logInterval) {
        if(subSeries){
            graphSubEntries = new LineDataSet(new ArrayList<>(), "Graph data");
            if (logInterval > 15) {
                ((LineDataSet) graphSubEntries).setCircleRadius(2f);
            } else {
                ((LineDataSet) graphSubEntries).setDrawCircles(false);
            }
            ((LineDataSet)graphSubEntries).setLineWidth(2f);
            graphSubEntries.setDrawValues(false);
            ((LineDataSet)graphSubEntries).setDrawHighlightIndicators(false);
            graphSubEntries.setHighlightEnabled(true);
            ((LineDataSet) graphSubEntries).setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        } else {
            graphEntries = new LineDataSet(new ArrayList<>(), "Graph data");
            if (logInterval > 15) {
                ((LineDataSet) graphEntries).setCircleRadius(2f);
            } else {
                ((LineDataSet) graphEntries).setDrawCircles(false);
            }
            ((LineDataSet) graphEntries).setLineWidth(2f);
            graphEntries.setDrawValues(false);
            ((LineDataSet) graphEntries).setDrawHighlightIndicators(false);
            graphEntries.setHighlightEnabled(true);
            ((LineDataSet) graphEntries).setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        }
    }

    /**
     * Creates an empty scatter series of circles of size 25, with value labels off and
     * highlighting on.
     */
    private void initializeScatterGraphEntry() {
        graphScatterEntries = new ScatterDataSet(new ArrayList<Entry>(), "Graph Data");
        ((ScatterDataSet) graphScatterEntries).setScatterShape(ScatterChart.ScatterShape.CIRCLE);
        graphScatterEntries.setDrawValues(false);
        ((ScatterDataSet)graphScatterEntries).setScatterShapeSize(25f);
        graphScatterEntries.setHighlightEnabled(true);
    }

    /**
     * Stores the reading under its time in milliseconds. summaryFileEntry and its time must not be
     * null, because getTimeInMillis is called on them.
     */
    void addSummaryEntry(SummaryFileEntry summaryFileEntry) {
        parsedFileData.put(summaryFileEntry.time.getTimeInMillis(), summaryFileEntry);
    }

    /**
     * Fills the series and labels for slots from startTime to endTime inclusive, logInterval
     * minutes apart, then writes min/max index, min/max time and total into recordMap. Intervals
     * above 15 minutes match readings to slots by day of year; shorter intervals match a reading
     * that lies less than one interval from the slot. logInterval must be positive, or the slot
     * time never advances.
     */
    void populateGraphData(String units,RecordData recordMap, Calendar startTime, Calendar endTime,
                           int logInterval, String patternSelected, Context context){

        // Captures the first plotted high value in short-interval mode, which serves as the
        // baseline for first-day relative values.
        boolean firstIteration = true;
        float initialValue = 0f;
        // Min and max start at the float extremes so the first plotted value sets both. With
        // nothing plotted, the indices stay 0 and the times stay empty strings. These bounds are
        // shared, so high, low, bar and scatter values all compete for the same min and max.
        float baseMinVal = Float.MAX_VALUE;
        float baseMaxVal = -Float.MAX_VALUE;
        String minTimeX = "";
        String maxTimeX = "";
        int maxIndex = 0;
        int minIndex = 0;
        float totalSum = 0f;


        // Holds the last plotted high value per day of year in short-interval mode. When it is not
        // empty, its sum replaces totalSum at the end.
        SparseArray<Float> totalHumidityAndRainfalls = new SparseArray<>();

        // index is the cursor into the sorted readings; j is the slot number and the x value of
        // every point placed in that slot.
        int index = 0;
        int j = 0;
        /*Get Start Date*/
        Calendar startDate = (Calendar) startTime.clone();

        int startDayOfYear = startDate.get(Calendar.DAY_OF_YEAR);
        //Iterate over interval
        while (startDate.compareTo(endTime) <= 0) {
            Calendar calendar = (Calendar)startDate.clone();
            // While readings remain, each slot either consumes the reading at the cursor, skips it
            // as too early and retries the same slot, or leaves it for a later slot. Once the
            // cursor passes the last reading, each slot only gets a label.
            if (index < parsedFileData.size()) {
                SummaryFileEntry summaryFileEntry = parsedFileData.valueAt(index);
                if (summaryFileEntry != null) {
                    Calendar calendarSelected = summaryFileEntry.time;

                    // Daily mode compares only the day of year of the reading and of the slot, not
                    // the clock time.
                    if (logInterval > 15) {

                        int summaryEntryDay = calendarSelected.get(Calendar.DAY_OF_YEAR);
                        int calendarDay = calendar.get(Calendar.DAY_OF_YEAR);

                        if (summaryEntryDay == calendarDay) {

                            // For a matched day the label comes from the reading's own time; in
                            // the other branches it comes from the slot time.
                            formattedTimeStamps.add(DateFormats.formatDateTime(context, calendarSelected.getTime(), patternSelected, 5202, true));

                            index += 1;

                            SummaryFileEntry.SummaryFileData highData = summaryFileEntry.highData;
                            if (highData != null) {

                                if (graphEntries == null) {
                                    initializeGraphEntry(false,logInterval);
                                }
                                float highDataValue = highData.value;
                                // maxIndex is the entry count before adding, which is the new
                                // point's position inside graphEntries, not the slot j. The >=
                                // lets a later equal value take over the max.
                                if (highDataValue >= baseMaxVal) {
                                    baseMaxVal = highDataValue;
                                    maxIndex = graphEntries.getEntryCount();
                                    if (summaryFileEntry.maxTime != null) {
                                        maxTimeX = DateFormats.formatDateTime(context, summaryFileEntry.maxTime.getTime(), patternSelected, 2301, false);
                                    } else {
                                        // Without a recorded max time, the label just added for
                                        // this slot is used.
                                        maxTimeX = formattedTimeStamps.get(j);
                                    }
                                }

                                Entry graphEntry = new Entry(j, highData.value, highData.text);
                                graphEntries.addEntry(graphEntry);

                            }

                            // The highData variable is reused for the low, bar and scatter parts
                            // of the same reading.
                            highData = summaryFileEntry.lowData;
                            if (highData != null) {
                                if(graphSubEntries == null){
                                    initializeGraphEntry(true, logInterval);
                                }
                                if(highData.value <= baseMinVal ){
                                    baseMinVal = highData.value;
                                    // Follows the same rule as the max, with <= so a later equal
                                    // low takes the min; minIndex counts within graphSubEntries.
                                    minIndex = graphSubEntries.getEntryCount();
                                    if(summaryFileEntry.minTime != null){
                                        minTimeX = DateFormats.formatDateTime(context, summaryFileEntry.minTime.getTime(), patternSelected, 2301, false);
                                    } else {
                                        minTimeX = formattedTimeStamps.get(j);
                                    }

                                }
                                Entry graphEntry = new Entry(j,highData.value, highData.text);
                                graphSubEntries.addEntry(graphEntry);
                            }

                            highData = summaryFileEntry.barData;
                            if(highData != null){
                                if(graphBarEntries == null){
                                    initializeBarGraphEntry();

                                }
                                float value = highData.value;

                                // For fifteen channels the bar value is divided by 60 and rounded
                                // to a whole number; for example 150 gives 2.5, which rounds to 3.
                                // This converted value feeds the min, max, total and the bar
                                // itself.
                                if (ChannelHelper.isFifteenChannel(context, channel, modelCode)) {
                                    value = Math.round(highData.value / 60);
                                }
                                if(value>=baseMaxVal){
                                    baseMaxVal=value;
                                    maxIndex = graphBarEntries.getEntryCount();

                                    if (summaryFileEntry.maxTime != null) {
                                        // Fifteen channels format the max time with the same flag
                                        // used for the day labels; other channels use the flag
                                        // used for the high and low times.
                                        if (ChannelHelper.isFifteenChannel(context, channel, modelCode)) {
                                            maxTimeX = DateFormats.formatDateTime(context, summaryFileEntry.maxTime.getTime(), patternSelected, 5202, false);
                                        } else {
                                            maxTimeX = DateFormats.formatDateTime(context, summaryFileEntry.maxTime.getTime(), patternSelected, 2301, false);
                                        }
                                    } else {
                                        maxTimeX = formattedTimeStamps.get(j);
                                    }
                                }
                                if(value <=baseMinVal){
                                    baseMinVal = value;
                                    minIndex = graphBarEntries.getEntryCount();
                                    if (summaryFileEntry.minTime != null) {
                                        if (ChannelHelper.isFifteenChannel(context, channel, modelCode)) {
                                            minTimeX = DateFormats.formatDateTime(context, summaryFileEntry.minTime.getTime(), patternSelected, 5202, false);
                                        } else {
                                            minTimeX = DateFormats.formatDateTime(context, summaryFileEntry.minTime.getTime(), patternSelected, 2301, false);
                                        }
                                    } else {
                                        minTimeX = formattedTimeStamps.get(j);
                                    }

                                }
                                // In daily mode totalSum adds every converted bar value. It is
                                // replaced later if the per-day map holds values, and only
                                // short-interval mode fills that map.
                                totalSum += value;
                                // The reading's max time is reported for each bar above 0.1, in
                                // reading order, so the last such bar is reported last.
                                if(value > 0.1f){
                                    recordMap.setLastEventTime(summaryFileEntry.maxTime);
                                }
                                // Zero is swapped for 0.0001 only after the min, max and total
                                // have used it, so the bar gets a tiny nonzero height while the
                                // statistics still see 0.
                                if( value == 0 ){
                                    value = 0.0001f;
                                }
                                BarEntry graphEntry = new BarEntry(j, value, highData.text);
                                graphBarEntries.addEntry(graphEntry);

                            }
                            highData = summaryFileEntry.scatterData;
                            if (highData != null) {
                                if (graphScatterEntries == null) {
                                    initializeScatterGraphEntry();

                                }
                                // A scatter value can become the min only if it is above 0.1, so
                                // 0.0 or 0.05 never replace the min. Any value can still become
                                // the max.
                                if (highData.value <= baseMinVal ) {

                                    if (highData.value > 0.1f) {
                                        baseMinVal = highData.value;
                                        minIndex = graphScatterEntries.getEntryCount();
                                        if (summaryFileEntry.minTime != null) {
                                            minTimeX = DateFormats.formatDateTime(context, summaryFileEntry.minTime.getTime(), patternSelected, 2301, false);
                                        } else {
                                            minTimeX = formattedTimeStamps.get(j);
                                        }
                                    }
                                }

                                if(highData.value >= baseMaxVal){
                                    baseMaxVal = highData.value;
                                    maxIndex = graphScatterEntries.getEntryCount();
                                    if (summaryFileEntry.maxTime != null) {
                                        maxTimeX = DateFormats.formatDateTime(context, summaryFileEntry.maxTime.getTime(), patternSelected, 2301, false);
                                    } else {
                                        maxTimeX = formattedTimeStamps.get(j);
                                    }
                                }
                                Entry graphEntry = new Entry(j, highData.value, highData.text);
                                graphScatterEntries.addEntry(graphEntry);
                            }

                        } else if (calendarSelected.getTimeInMillis() < calendar.getTimeInMillis()) {
                            // An entry from an earlier day than the slot is dropped; the same slot
                            // and the same j are tried against the next entry.
                            index += 1;
                            continue;
                        } else {
                            // A reading from a later day leaves the cursor in place, so it is
                            // compared again at the next slot. This slot gets a label from its own
                            // time and no line point.
                            formattedTimeStamps.add(DateFormats.formatDateTime(context, calendar.getTime(), patternSelected, 5202, true));
                            // The high series is created even though no point is added here, so
                            // getDataSet returns an empty series rather than null.
                            if (graphEntries == null && summaryFileEntry.highData != null) {
                                initializeGraphEntry(false, logInterval);
                            }
                            // Bar and scatter series are each handed a null entry for this empty
                            // day, being created first if needed.
                            if (summaryFileEntry.barData != null) {
                                if (graphBarEntries == null) {
                                    initializeBarGraphEntry();
                                    graphBarEntries.addEntry(null);
                                }else {
                                    graphBarEntries.addEntry(null);
                                }
                            }
                            if (summaryFileEntry.scatterData != null) {
                                if (graphScatterEntries == null) {
                                    initializeScatterGraphEntry();
                                    graphScatterEntries.addEntry(null);
                                } else {
                                    graphScatterEntries.addEntry(null);
                                }
                            }
                        }

                    } else {
                        String formattedTimeStamp;
                        // Short-interval mode matches a reading lying less than one interval
                        // before or after the slot. With 5 minutes, a 10:00 slot takes a reading
                        // at 10:04 (240000 ms < 300000 ms) but not one at 10:05.
                        if (Math.abs(calendar.getTimeInMillis() - calendarSelected.getTimeInMillis()) < 1000 * 60 * logInterval) {

                            // A 15-minute interval and any range spanning more than one day share
                            // one format flag, while a single-day range with a shorter interval
                            // uses another. Both a full label and a short form are built, and the
                            // short form becomes the min or max time.
                            if (logInterval == 15) {
                                formattedTimeStamps.add(DateFormats.formatDateTime(context, calendarSelected.getTime(), patternSelected, 2301, true));
                                formattedTimeStamp = DateFormats.formatDateShort(context, calendarSelected.getTime(), patternSelected, 2301);
                            } else if(startTime.get(Calendar.DAY_OF_YEAR) != endTime.get(Calendar.DAY_OF_YEAR)){
                                    formattedTimeStamps.add(DateFormats.formatDateTime(context, calendarSelected.getTime(), patternSelected, 2301, true));
                                    formattedTimeStamp = DateFormats.formatDateShort(context, calendarSelected.getTime(), patternSelected, 2301);
                            } else {
                                formattedTimeStamps.add(DateFormats.formatDateTime(context, calendarSelected.getTime(), patternSelected, 3920, true));
                                formattedTimeStamp = DateFormats.formatDateShort(context, calendarSelected.getTime(), patternSelected, 3920);
                            }

                            index += 1;

                            SummaryFileEntry.SummaryFileData summaryFileData = summaryFileEntry.highData;
                            if (summaryFileData != null) {

                                if (graphEntries == null) {
                                    initializeGraphEntry(false, logInterval);
                                }
                                float graphValue = summaryFileData.value;
                                // Fifteen channels convert the high value by dividing by 60 and
                                // rounding before the baseline is taken, so the baseline is in the
                                // converted unit.
                                if (ChannelHelper.isFifteenChannel(context, channel, modelCode)) {
                                    graphValue = Math.round(summaryFileData.value / 60);
                                }

                                // Set on the first reading that has high data, in short-interval
                                // mode only.
                                if (firstIteration) {
                                    initialValue = graphValue;
                                    firstIteration = false;
                                }

                                // For count or fifteen channels whose units equal the
                                // in_units_choice string, start-day readings are shown as the rise
                                // since the first reading, never below 0. A first reading of 1.20
                                // and a later 1.55 give 0.35; a later 1.10 gives 0.
                                if ((ChannelHelper.isCountChannel(context, channel, modelCode) || ChannelHelper.isFifteenChannel(context, channel, modelCode)) && units.equalsIgnoreCase(context.getString(R.string.in_units_choice))) {
                                    // Values of the first day are shown relative to the first reading
                                    if (calendarSelected.get(Calendar.DAY_OF_YEAR) == startDayOfYear) {
                                        float newGraphValue = initialValue;
                                        newGraphValue = graphValue - newGraphValue;
                                        graphValue = Math.max(newGraphValue, 0);

                                        if (ChannelHelper.isCountChannel(context, channel, modelCode)) {
                                            String formattedValue = rainFormat.format(graphValue);
                                            // For count channels, every decimal number in the
                                            // reading's text is replaced by the new value, so
                                            // "1.55 in" becomes "0.35 in". This changes the stored
                                            // reading itself.
                                            summaryFileData.text = summaryFileData.text.replaceAll("\\d+[.]\\d+", formattedValue);
                                        }
                                    }
                                }

                                // Unlike daily mode, the max and min times here are always the
                                // slot's short label, never a recorded min or max time.
                                if (graphValue >= baseMaxVal) {
                                    baseMaxVal = graphValue;
                                    maxIndex = graphEntries.getEntryCount();
                                    maxTimeX = formattedTimeStamp;
                                }

                                // Each put overwrites the entry for that day, so every day keeps
                                // its last plotted value. If day 100 ends at 0.35 and day 101 at
                                // 0.80, the final total is 1.15.
                                totalHumidityAndRainfalls.put(calendarSelected.get(Calendar.DAY_OF_YEAR), graphValue);

                                if (graphValue <= baseMinVal) {
                                    baseMinVal = graphValue;
                                    minIndex = graphEntries.getEntryCount();
                                    minTimeX = formattedTimeStamp;
                                }

                                Entry graphEntry = new Entry(j, graphValue, summaryFileData.text);
                                graphEntries.addEntry(graphEntry);

                            }
                            summaryFileData = summaryFileEntry.barData;
                            if (summaryFileData != null) {
                                if (graphBarEntries == null) {
                                    initializeBarGraphEntry();
                                }
                                // Here the reading's own time, not its max time, is reported for
                                // bars above 0.1.
                                if(summaryFileData.value > 0.1f){
                                    recordMap.setLastEventTime(summaryFileEntry.time);
                                }
                                // The raw bar value is summed without the 60 division used in
                                // daily mode, and bars in this mode do not change the min or max.
                                totalSum += summaryFileData.value;
                                // Zero is replaced in the reading itself after being summed as 0,
                                // so the stored value stays 0.0001 afterwards.
                                if( summaryFileData.value == 0 ){
                                    summaryFileData.value = 0.0001f;
                                }
                                BarEntry graphEntry = new BarEntry(j, summaryFileData.value, summaryFileData.text);
                                graphBarEntries.addEntry(graphEntry);

                            }
                            summaryFileData = summaryFileEntry.scatterData;
                            if (summaryFileData != null) {
                                if (graphScatterEntries == null) {
                                    initializeScatterGraphEntry();
                                }
                                // Scatter values of 0.1 or less are not plotted at all in this
                                // mode, and scatter values update only the min, never the max.
                                if(summaryFileData.value > 0.1f){
                                    if(summaryFileData.value <= baseMinVal){
                                        baseMinVal = summaryFileData.value;
                                        minIndex = graphScatterEntries.getEntryCount();
                                        minTimeX = formattedTimeStamp;
                                    }
                                    Entry graphEntry = new Entry(j, summaryFileData.value, summaryFileData.text);
                                    graphScatterEntries.addEntry(graphEntry);
                                }
                            }

                        } else if (calendarSelected.getTimeInMillis() < calendar.getTimeInMillis()) {

                            // Because continue skips the j increment below, a dropped reading
                            // never leaves a gap in the slot numbering.
                            index += 1;
                            continue;
                        } else {
                            // A reading later than the slot stays at the cursor. The slot gets a
                            // label in the same format the match branch would use, and no points.
                            if (logInterval == 15) {
                                formattedTimeStamps.add(DateFormats.formatDateTime(context, calendar.getTime(), patternSelected, 2301, true));
                            } else if(startTime.get(Calendar.DAY_OF_YEAR) != endTime.get(Calendar.DAY_OF_YEAR)){
                                    formattedTimeStamps.add(DateFormats.formatDateTime(context, calendar.getTime(), patternSelected, 2301, true));
                            } else {
                                formattedTimeStamps.add(DateFormats.formatDateTime(context, calendar.getTime(), patternSelected, 3920, true));
                            }
                        }
                    }
                }
            } else {
                // After the last reading, labels still cover every remaining slot, so the axis
                // spans the full range. The format follows the same interval and range rules as
                // above.
                if (logInterval > 15) {
                    formattedTimeStamps.add(DateFormats.formatDateTime(context, calendar.getTime(), patternSelected, 5202, true));
                } else if (logInterval == 15) {
                    formattedTimeStamps.add(DateFormats.formatDateTime(context, calendar.getTime(), patternSelected, 2301, true));
                } else if(startTime.get(Calendar.DAY_OF_YEAR) != endTime.get(Calendar.DAY_OF_YEAR)){
                        formattedTimeStamps.add(DateFormats.formatDateTime(context, calendar.getTime(), patternSelected, 2301, true));
                } else {
                    formattedTimeStamps.add(DateFormats.formatDateTime(context, calendar.getTime(), patternSelected, 3920, true));
                }
            }

            // Advances to the next slot; this runs on every path except the two skip branches.
            j += 1;
            startDate.add(Calendar.MINUTE, logInterval);

        }

        // When short-interval high values were recorded, the total becomes the sum of each day's
        // last value, and the bar sum is discarded.
        if(totalHumidityAndRainfalls.size()>0){
            totalSum=0;
            for(int i=0;i<totalHumidityAndRainfalls.size();i++){
                totalSum+=totalHumidityAndRainfalls.valueAt(i);
           }
       }


        // Results are written to recordMap only after the walk ends. The min and max indices are
        // positions within whichever series last set them.
        recordMap.setMinIndex(minIndex);
        recordMap.setMinTime(minTimeX);
        recordMap.setMaxTime(maxTimeX);
        recordMap.setMaxIndex(maxIndex);
        recordMap.setTotal(totalSum);
    }


    /**
     * Each series getter returns the live object, or null if no reading carried that kind of data.
     */
    public DataSet<BarEntry> getBarDataSet(){
        return graphBarEntries;
    }

    public DataSet<Entry> getDataSet(){
        return graphEntries;
    }

    /**
     * The label list itself is returned, not a copy, so changes made by the caller show up here.
     */
    public List<String> getFormattedTimeStamps(){
        return formattedTimeStamps;
    }

    public DataSet<Entry> getScatterDataSet(){
        return graphScatterEntries;
    }

    public DataSet<Entry> getSubDataSet(){
        return graphSubEntries;
    }
}

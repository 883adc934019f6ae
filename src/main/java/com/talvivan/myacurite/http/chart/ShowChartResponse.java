/*
 * Gson model of the reply from ChartAPI.showCharts, holding the sample frequency, the time zone
 * and the list of summary file entries.
 */
package com.talvivan.myacurite.http.chart;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShowChartResponse
{
    /**
     * Starts at -1, so a reply without a frequency field keeps -1 rather than reading as zero.
     */
    @Expose
    @SerializedName("frequency")
    private int frequency = -1;

    @Expose
    @SerializedName("timezone")
    private String timezone;

    @Expose
    @SerializedName("summary_files")
    private List<String> summaryFiles;

    public int getFrequency()
    {
        return frequency;
    }

    public List<String> getSummaryFiles()
    {
        return summaryFiles;
    }

    public String getTimezone()
    {
        return timezone;
    }
}

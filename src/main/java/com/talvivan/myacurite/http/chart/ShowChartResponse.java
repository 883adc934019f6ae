package com.talvivan.myacurite.http.chart;

import S2.a_2;
import S2.c_2;

import java.util.List;

public class ShowChartResponse
{
    /**
     * Starts at -1 so that a frequency never filled in can be told apart from a real one.
     */
    @a_2
    @c_2("frequency")
    private int frequency = -1;

    @a_2
    @c_2("timezone")
    private String timezone;

    @a_2
    @c_2("summary_files")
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

/*
 * Unit-checks the chart rules in ChannelHelper and the parsing in SummaryFileParser, with no UI
 * involved. It uses the seed station, read from the stub server's store and mapped by Gson, and
 * files fetched over HTTP from the same server. The channel tests check which sensor channels each
 * display group gathers, and which channels are range limited or charted per model code. The
 * parser tests feed a day's summary file and the all-time file, then check the series, the high
 * and low indices, and the unit conversion. They also check that invalid input yields null.
 */
package app.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.talvivan.myacurite.AppTestRunner;
import com.talvivan.myacurite.TestApp;
import com.talvivan.myacurite.model.ChartDisplayChannel;
import com.talvivan.myacurite.model.Device;
import com.talvivan.myacurite.model.GraphData;
import com.talvivan.myacurite.model.RecordData;
import com.talvivan.myacurite.model.Sensor;
import com.talvivan.myacurite.model.SummaryFile;
import com.talvivan.myacurite.model.SummaryFileParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import stubserver.StubServer;

/** The channel rules and the summary-file parsing the charts rest on (seed station: device 100, pretium). */
@RunWith(AppTestRunner.class)
public class ChartRulesTest {
    private static final String ZONE = "America/Chicago";
    private StubServer server;
    private Context context;
    private Device station;

    @Before
    public void setUp() {
        server = TestApp.startServer();
        context = RuntimeEnvironment.getApplication();
        // Device 100 from the store is mapped by Gson, so its model code, placement and sensors
        // come from the seed.
        station = new Gson().fromJson(server.store().device(100), Device.class);
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop(server);
    }

    /**
     * Reads a server path as UTF-8 text; try-with-resources closes the stream even when reading
     * fails.
     */
    private String get(String path) throws Exception {
        try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void stationChannelsGroupItsSensors() {
        List<ChartDisplayChannel> channels = ChannelHelper.buildChannels(context, station.getModelCode(),
                station.getPlacementCode(), station.getSensors());
        List<String> names = new ArrayList<>();
        for (ChartDisplayChannel channel : channels) {
            names.add(channel.name);
        }
        // Six groups in a fixed order. Feels Like is listed even though no sensor feeds it.
        assertEquals(Arrays.asList("Temperature", "Feels Like", "Humidity", "Rain", "Wind", "Barometer"), names);
        assertEquals(channelsOf(channels.get(0)), Arrays.asList(1));
        assertTrue("no feels-like sensor on the seed station", channels.get(1).includedChannels.isEmpty());
        // Wind gathers channel 3, Barometer channel 9 and Rain channel 11; each group here holds a
        // single channel.
        assertEquals(Arrays.asList(3), channelsOf(channels.get(4)));
        assertEquals(Arrays.asList(9), channelsOf(channels.get(5)));
        assertEquals(Arrays.asList(11), channelsOf(channels.get(3)));
    }

    @Test
    public void rangeAndChartRulesPerModel() {
        assertTrue(ChannelHelper.isRangeLimited(context, "pretium", 1));
        assertFalse(ChannelHelper.isRangeLimited(context, "pretium", 8));
        assertFalse(ChannelHelper.isRangeLimited(context, "atlas", 7));
        // An unknown model is range limited yet shows nothing on a chart, so the two rules fall
        // back in opposite ways.
        assertTrue("unknown models are limited", ChannelHelper.isRangeLimited(context, "unknown", 8));

        assertTrue(ChannelHelper.isShownInChart(context, "pretium", 9));
        assertFalse(ChannelHelper.isShownInChart(context, "pretium", 11));
        assertFalse(ChannelHelper.isShownInChart(context, "wtt", 4));
        assertTrue(ChannelHelper.isShownInChart(context, "wtt", 1));
        assertFalse("unknown models show nothing", ChannelHelper.isShownInChart(context, "unknown", 1));
    }

    @Test
    public void todaysSummaryFileGivesSeriesAndHighLowPerChannel() throws Exception {
        // The window runs from midnight in the station's zone to now, and the path carries both
        // ends as whole seconds.
        Calendar end = Calendar.getInstance(TimeZone.getTimeZone(ZONE));
        Calendar start = (Calendar) end.clone();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        String file = get("/summary_files/100/" + start.getTimeInMillis() / 1000 + "/" + end.getTimeInMillis() / 1000 + "?frequency=15");

        SummaryFile summary = SummaryFileParser.parseSummaryJsonFile(context, "Decade", 15, ZONE, start, end,
                station.getModelCode(), null, station, new String[]{file, null, "not json"});

        assertNotNull(summary);
        assertEquals(15, summary.getFrequency());
        for (String channel : new String[]{"1", "2", "9"}) {
            GraphData data = summary.getGraphData(channel);
            RecordData records = summary.getRecordData(channel);
            assertTrue(channel, data.getDataSet().getEntryCount() > 1);
            // For each channel, the record's high and low indices must point at the data set's
            // largest and smallest entries.
            float high = data.getDataSet().getEntryForIndex(records.getHighIndex()).getY();
            float low = data.getDataSet().getEntryForIndex(records.getLowIndex()).getY();
            assertEquals(channel, data.getDataSet().getYMax(), high, 0.001);
            assertEquals(channel, data.getDataSet().getYMin(), low, 0.001);
            assertTrue(channel, high > low);
        }
        assertNotNull("rain comes as the day's running total, a line", summary.getGraphData("11").getDataSet());
        // With only an invalid file there is nothing to build, and the result is null.
        assertEquals("no valid file, no summary", null, SummaryFileParser.parseSummaryJsonFile(context, "Decade", 15,
                ZONE, start, end, station.getModelCode(), null, station, new String[]{"not json"}));
    }

    @Test
    public void allTimeFileGivesRecordsPerUnit() throws Exception {
        SummaryFile summary = SummaryFileParser.parseMetadataJsonFile(context, get("/summary_files/100/all_time"),
                station.getModelCode(), station, ZONE);

        // All-time metadata has no sampling interval and reports -1.
        assertEquals(-1, summary.getFrequency());
        RecordData temperature = summary.getRecordData("1");
        float highF = Float.parseFloat(temperature.getAllTimeHigh("F"));
        float highC = Float.parseFloat(temperature.getAllTimeHigh("C"));
        // The Celsius high must equal (F - 32) * 5 / 9 of the Fahrenheit one. For example, 95 °F
        // gives 35 °C, and 0.1 is allowed for rounding in the stored strings.
        assertEquals((highF - 32) * 5 / 9, highC, 0.1);
        assertTrue(highF > Float.parseFloat(temperature.getAllTimeLow("F")));
        assertNotNull(temperature.getAllTimeHighTimestamp());
        // A truncated JSON string yields null rather than an exception.
        assertEquals(null, SummaryFileParser.parseMetadataJsonFile(context, "{", "pretium", station, ZONE));
    }

    /**
     * Lists a group's sensor channel numbers in the group's own order.
     */
    private static List<Integer> channelsOf(ChartDisplayChannel channel) {
        List<Integer> out = new ArrayList<>();
        for (Sensor sensor : channel.includedChannels) {
            out.add(sensor.getChannel());
        }
        return out;
    }
}

package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubserver.StubServer.ApiError;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static stubserver.Store.bool;
import static stubserver.Store.str;

/**
 * Stand-in for the station cloud's chart service (ChartAPI) and its summary-file store: the
 * chart hubs, the summary files of a device for a period (computed from the stored readings,
 * bucketed by the period's frequency in the hub's time zone), the all-time records file and CSV
 * export requests.
 * <p>
 * The file formats are those model/SummaryFileParser reads (see its comment and the methods below);
 * times are ISO-8601 UTC.
 */
class ChartRoutes {
    private final Store store;
    private final HubRoutes hubs;

    ChartRoutes(Store store) {
        this.store = store;
        this.hubs = new HubRoutes(store);
    }

    void register(StubServer s) {
        s.on("GET", "/accounts/{account_id}/charts/hubs", this::chartHubs);
        s.on("GET", "/accounts/{account_id}/charts/hubs/{hub_id}/devices/{device_id}", this::showCharts);
        s.on("POST", "/accounts/{account_id}/charts/hubs/{hub_id}", this::export);
        s.open("GET", "/summary_files/{device_id}/{from}/{to}", this::summaryFile);
        s.open("GET", "/summary_files/{device_id}/all_time", this::allTimeFile);
    }

    /** The last day's summary file of a device (a dashboard device's summary_files). */
    static String summaryPath(long deviceId) {
        long now = Instant.now().getEpochSecond();
        return "/summary_files/" + deviceId + "/" + (now - 86400) + "/" + now + "?frequency=15";
    }

    private Reply chartHubs(Request r) throws ApiError {
        long accountId = hubs.accountId(r);
        JsonObject json = new JsonObject();
        JsonArray own = new JsonArray();
        for (JsonObject hub : store.hubsOf(accountId)) {
            own.add(chartHub(r, hub, hub.get("id").getAsLong(), str(hub, "name")));
        }
        JsonArray followed = new JsonArray();
        for (JsonObject f : store.followsOf(accountId)) {
            JsonObject hub = store.hubs.get(f.get("hub_id").getAsLong());
            if (hub != null && bool(hub, "is_shared")) {
                followed.add(chartHub(r, hub, hub.get("id").getAsLong(), str(f, "nickname")));
            }
        }
        json.add("account_hubs", own);
        json.add("follows", followed);
        return Reply.ok(json);
    }

    private JsonObject chartHub(Request r, JsonObject hub, long id, String name) {
        JsonObject json = Store.obj("id", id, "name", name);
        JsonArray devices = new JsonArray();
        for (JsonObject d : store.devicesOf(id, true)) {
            // in the stored units, as the summary files hold them
            devices.add(hubs.deviceJson(r, hub, d, false));
        }
        json.add("devices", devices);
        return json;
    }

    /**
     * range is alltime, twenty_four_hours, weekly (or week), monthly (or month), year, decade, or
     * two dates as range[]; the answer lists one summary file per local day (24 hours) or month.
     * The app's default range, decade, is charted over the current day (its date window for it
     * starts and ends today), so it gets today's readings from midnight at 15 minutes.
     */
    private Reply showCharts(Request r) throws ApiError {
        JsonObject hub = hubs.visibleHub(r, r.pathLong("hub_id"));
        JsonObject device = store.devices.get(r.pathLong("device_id"));
        if (device == null || !bool(device, "claimed") || device.get("hub_id").getAsLong() != hub.get("id").getAsLong()) {
            throw new ApiError(404, "No device " + r.pathString("device_id") + " on this hub");
        }
        ZoneId zone = zone(hub);
        ZonedDateTime now = ZonedDateTime.now(zone);
        List<String> custom = r.queryParams("range[]");
        String range = r.queryParam("range");
        ZonedDateTime start;
        ZonedDateTime end = now;
        int frequency = 1440;
        JsonObject json = Store.obj("timezone", zone.getId());
        JsonArray files = new JsonArray();
        String base = r.baseUrl + "/summary_files/" + device.get("id").getAsLong() + "/";
        if (custom.size() == 2) {
            start = day(custom.get(0), zone);
            end = day(custom.get(1), zone).plusDays(1).minusSeconds(1);
            if (end.isBefore(start)) {
                throw new ApiError(422, "The range ends before it starts");
            }
            frequency = end.toEpochSecond() - start.toEpochSecond() <= 86400 ? 15 : 1440;
        } else if (range == null) {
            throw new ApiError(400, "range is missing");
        } else {
            switch (range.toLowerCase()) {
                case "alltime":
                case "all_time":
                    files.add(base + "all_time");
                    json.add("summary_files", files);
                    return Reply.ok(json);
                case "twenty_four_hours":
                case "24_hours":
                case "day":
                    start = now.minusDays(1);
                    frequency = 15;
                    break;
                case "weekly":
                case "week":
                    start = now.toLocalDate().minusDays(6).atStartOfDay(zone);
                    break;
                case "monthly":
                case "month":
                    start = now.toLocalDate().minusDays(30).atStartOfDay(zone);
                    break;
                case "year":
                case "yearly":
                    start = now.toLocalDate().withDayOfYear(1).atStartOfDay(zone);
                    break;
                case "decade":
                    start = now.toLocalDate().atStartOfDay(zone);
                    frequency = 15;
                    break;
                default:
                    throw new ApiError(422, "Unknown range " + range);
            }
        }
        // One file per local day for the 24-hour view, else one per month.
        ZonedDateTime from = start;
        while (from.isBefore(end)) {
            ZonedDateTime next = frequency < 1440
                    ? from.toLocalDate().plusDays(1).atStartOfDay(zone)
                    : from.toLocalDate().withDayOfMonth(1).plusMonths(1).atStartOfDay(zone);
            ZonedDateTime to = next.isBefore(end) ? next.minusSeconds(1) : end;
            files.add(base + from.toEpochSecond() + "/" + to.toEpochSecond() + "?frequency=" + frequency);
            from = next;
        }
        json.addProperty("frequency", frequency);
        json.add("summary_files", files);
        return Reply.ok(json);
    }

    private static ZonedDateTime day(String text, ZoneId zone) throws ApiError {
        try {
            return LocalDate.parse(text.length() > 10 ? text.substring(0, 10) : text).atStartOfDay(zone);
        } catch (DateTimeParseException e) {
            throw new ApiError(422, "Bad date " + text + " (want yyyy-MM-dd)");
        }
    }

    private ZoneId zone(JsonObject hub) {
        return ZoneId.of(str(hub, "timezone") != null ? str(hub, "timezone") : "UTC");
    }

    /** Measures whose bucket value is a sum (bars), and those drawn as points. */
    private static final java.util.Set<String> SUMMED = java.util.Set.of("strikes", "light");
    private static final java.util.Set<String> POINTS = java.util.Set.of("strike_distance", "wind_direction");

    /**
     * Readings of each channel between two instants, bucketed by frequency minutes (1440: local
     * days): {last_strike_at, channels: [{channel, entries: [{time, high, low | bar | scatter:
     * {value, text}, max_time, min_time}]}]}. Rain comes as high only: the day's running total
     * (from local midnight, as a gauge counts it), which the app charts as a line and, in inches,
     * shows on the first day as the rise since the first slot.
     */
    private Reply summaryFile(Request r) throws ApiError {
        JsonObject device = store.devices.get(r.pathLong("device_id"));
        if (device == null) {
            throw new ApiError(404, "No summary file");
        }
        ZoneId zone = zone(store.hubs.get(device.get("hub_id").getAsLong()));
        long from = r.pathLong("from");
        long to = r.pathLong("to");
        int frequency = r.queryParam("frequency") == null ? 60 : Integer.parseInt(r.queryParam("frequency"));
        JsonObject json = new JsonObject();
        JsonArray channels = new JsonArray();
        Long lastStrike = null;
        for (JsonElement e : Store.array(device, "sensors")) {
            JsonObject sensor = e.getAsJsonObject();
            String measure = str(sensor, "measure");
            // bucket start → {max, min, sum, count, time of max, time of min}
            TreeMap<Long, double[]> buckets = new TreeMap<>();
            TreeMap<Long, Double> series = store.channelReadings(device.get("id").getAsLong(), sensor.get("channel").getAsInt());
            for (Map.Entry<Long, Double> x : series.subMap(from, true, to, true).entrySet()) {
                long bucket = frequency >= 1440
                        ? Instant.ofEpochSecond(x.getKey()).atZone(zone).toLocalDate().atStartOfDay(zone).toEpochSecond()
                        : x.getKey() - Math.floorMod(x.getKey(), frequency * 60L);
                double v = x.getValue();
                double[] b = buckets.computeIfAbsent(bucket, k -> new double[]{-Double.MAX_VALUE, Double.MAX_VALUE, 0, 0, 0, 0});
                if (v > b[0]) {
                    b[0] = v;
                    b[4] = x.getKey();
                }
                if (v < b[1]) {
                    b[1] = v;
                    b[5] = x.getKey();
                }
                b[2] += v;
                b[3]++;
                if (("strikes".equals(measure) || "strike_distance".equals(measure)) && v > 0) {
                    lastStrike = lastStrike == null ? x.getKey() : Math.max(lastStrike, x.getKey());
                }
            }
            JsonArray entries = new JsonArray();
            LocalDate day = Instant.ofEpochSecond(from).atZone(zone).toLocalDate();
            double dayTotal = series.subMap(day.atStartOfDay(zone).toEpochSecond(), true, from, false).values()
                    .stream().mapToDouble(Double::doubleValue).sum();
            for (Map.Entry<Long, double[]> b : buckets.entrySet()) {
                double[] v = b.getValue();
                JsonObject entry = Store.obj("time", Store.iso(b.getKey()));
                if ("rain".equals(measure)) {
                    LocalDate bucketDay = Instant.ofEpochSecond(b.getKey()).atZone(zone).toLocalDate();
                    dayTotal = bucketDay.isAfter(day) ? v[2] : dayTotal + v[2];
                    day = bucketDay;
                    entry.add("high", data(dayTotal));
                } else if (SUMMED.contains(measure)) {
                    entry.add("bar", data(v[2]));
                } else if (POINTS.contains(measure)) {
                    entry.add("scatter", data("strike_distance".equals(measure) ? v[1] : v[2] / v[3]));
                } else {
                    entry.add("high", data(v[0]));
                    entry.add("low", data(v[1]));
                }
                entry.addProperty("max_time", Store.iso((long) v[4]));
                entry.addProperty("min_time", Store.iso((long) v[5]));
                entries.add(entry);
            }
            channels.add(Store.obj("channel", sensor.get("channel").getAsInt(), "entries", entries));
        }
        if (lastStrike != null) {
            json.addProperty("last_strike_at", Store.iso(lastStrike));
        }
        json.add("channels", channels);
        return Reply.ok(json);
    }

    /** A value and its text, a plain number: the app adds the chart unit where it shows one. */
    private static JsonObject data(double value) {
        return Store.obj("value", round(value), "text", HubRoutes.format(value, true));
    }

    /** Other units a record is also given in: unit → {other unit, factor, offset}. */
    private static final Map<String, Object[]> CONVERSIONS = Map.of("F", new Object[]{"C", 5 / 9.0, -32.0},
            "in", new Object[]{"mm", 25.4, 0.0}, "mph", new Object[]{"km/h", 1.609344, 0.0},
            "inHg", new Object[]{"hPa", 33.8639, 0.0}, "mi", new Object[]{"km", 1.609344, 0.0});

    private static JsonObject perUnit(String unit, double value) {
        JsonObject json = Store.obj(unit, HubRoutes.format(value, true));
        Object[] c = CONVERSIONS.get(unit);
        if (c != null) {
            json.addProperty((String) c[0], HubRoutes.format((value + (double) c[2]) * (double) c[1], true));
        }
        return json;
    }

    /**
     * All-time extremes of every channel and the last rain and strike: {last_strike_at, channels:
     * [{channel, all_time_high: {unit: text}, all_time_high_at, all_time_low, all_time_low_at,
     * last_rain_at}]}.
     */
    private Reply allTimeFile(Request r) throws ApiError {
        JsonObject device = store.devices.get(r.pathLong("device_id"));
        if (device == null) {
            throw new ApiError(404, "No summary file");
        }
        long id = device.get("id").getAsLong();
        JsonObject json = new JsonObject();
        JsonArray channels = new JsonArray();
        for (JsonElement e : Store.array(device, "sensors")) {
            JsonObject sensor = e.getAsJsonObject();
            TreeMap<Long, Double> series = store.channelReadings(id, sensor.get("channel").getAsInt());
            if (series.isEmpty()) {
                continue;
            }
            Map.Entry<Long, Double> hi = null, lo = null, lastPositive = null;
            for (Map.Entry<Long, Double> x : series.entrySet()) {
                hi = hi == null || x.getValue() > hi.getValue() ? x : hi;
                lo = lo == null || x.getValue() < lo.getValue() ? x : lo;
                lastPositive = x.getValue() > 0 ? x : lastPositive;
            }
            String unit = str(sensor, "chart_unit");
            JsonObject channel = Store.obj("channel", sensor.get("channel").getAsInt(),
                    "all_time_high", perUnit(unit, hi.getValue()), "all_time_high_at", Store.iso(hi.getKey()),
                    "all_time_low", perUnit(unit, lo.getValue()), "all_time_low_at", Store.iso(lo.getKey()));
            String measure = str(sensor, "measure");
            if ("rain".equals(measure) && lastPositive != null) {
                channel.addProperty("last_rain_at", Store.iso(lastPositive.getKey()));
            } else if (("strike_distance".equals(measure) || "strikes".equals(measure)) && lastPositive != null) {
                json.addProperty("last_strike_at", Store.iso(lastPositive.getKey()));
            }
            channels.add(channel);
        }
        json.add("channels", channels);
        return Reply.ok(json);
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** {hub: {range: [start, end], user_contacts: [ids]}}; the CSV goes to those contacts: 201. */
    private Reply export(Request r) throws ApiError {
        JsonObject hub = hubs.visibleHub(r, r.pathLong("hub_id"));
        JsonObject body = AccountRoutes.unwrap(r.json(), "hub");
        JsonArray range = Store.array(body, "range");
        JsonArray contacts = Store.array(body, "user_contacts");
        if (range.size() != 2) {
            throw new ApiError(422, "range needs a start and an end date");
        }
        ZonedDateTime start = day(range.get(0).getAsString(), zone(hub));
        ZonedDateTime end = day(range.get(1).getAsString(), zone(hub));
        if (end.isBefore(start)) {
            throw new ApiError(422, "The range ends before it starts");
        }
        if (contacts.isEmpty()) {
            throw new ApiError(422, "Choose at least one contact");
        }
        for (JsonElement id : contacts) {
            JsonObject contact = store.contacts.get(id.getAsLong());
            if (contact == null || contact.get("user_id").getAsLong() != r.user()) {
                throw new ApiError(422, "Unknown contact " + id);
            }
        }
        JsonObject export = Store.obj("account_id", hubs.accountId(r), "hub_id", hub.get("id").getAsLong(),
                "range", range.deepCopy(), "user_contacts", contacts.deepCopy());
        store.exports.add(export);
        return Reply.status(201);
    }
}

/*
 * Serves the place lists straight from the shared Store and answers two computed routes. Elevation
 * takes the first seed place or hub that matches the zip (or the city when no zip is given) and
 * the country. Forecast copies the path id into account_id so HubRoutes can resolve the account,
 * then picks the nearest of the account's own hubs or shared followed hubs by squared degree
 * distance. From that hub's first series per measure it averages the daily highs and lows of up to
 * five days before today, in the hub's zone, with a per-day trend clamped to ±3. It sets one rain
 * chance from the three-hour pressure change and the latest humidity. That chance (stepped down
 * five points a day in the seven-day list) and the averages fill the seven-day, twelve-hour and
 * thirty-six-hour arrays, whose temperatures go through HubRoutes.convert as Fahrenheit.
 */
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
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static stubserver.Store.bool;
import static stubserver.Store.str;

/**
 * Stand-in for the station cloud's place and forecast services (MarAPI, ForecastAPI): countries,
 * unit systems and time zones from the seed, elevation looked up from the known places and hubs,
 * and a forecast worked out from the nearest station's own readings (recent highs and lows, their
 * trend, pressure tendency, humidity and wind) with sunrise, sunset and moon phase for the spot, in
 * the account's unit system.
 */
class PlaceRoutes {
    private final Store store;
    private final HubRoutes hubs;

    PlaceRoutes(Store store) {
        this.store = store;
        this.hubs = new HubRoutes(store);
    }

    void register(StubServer s) {
        s.on("GET", "/countries", r -> Reply.ok(store.countries));
        s.on("GET", "/measurement_systems", r -> Reply.ok(store.measurementSystems));
        s.on("GET", "/time_zones", r -> Reply.ok(store.timeZones));
        s.on("GET", "/elevation_lookups", this::elevation);
        s.on("GET", "/accounts/{id}/forecasts/{country_code}/{lat}/{lon}", this::forecast);
    }

    /** Finds the place by zip (or city) and country; answers in feet for the imperial system. */
    private Reply elevation(Request r) throws ApiError {
        String zip = r.queryParam("zip");
        String city = r.queryParam("city");
        String country = r.queryParam("country_code");
        List<JsonObject> known = new ArrayList<>();
        for (JsonElement e : store.places) {
            known.add(e.getAsJsonObject());
        }
        known.addAll(store.hubs.values());
        Double meters = null;
        for (JsonObject place : known) {
            boolean sameCountry = country == null || country.isBlank() || country.equalsIgnoreCase(str(place, "country_code"));
            boolean samePlace = zip != null && !zip.isBlank() ? zip.trim().equalsIgnoreCase(str(place, "zip"))
                    : city != null && city.trim().equalsIgnoreCase(str(place, "city"));
            if (sameCountry && samePlace && place.has("elevation")) {
                meters = place.get("elevation").getAsDouble();
                break;
            }
        }
        if (meters == null) {
            throw new ApiError(404, "No elevation known for this address");
        }
        String system = "";
        String id = r.queryParam("measurement_system_id");
        for (JsonElement e : store.measurementSystems) {
            if (id != null && e.getAsJsonObject().get("id").getAsString().equals(id)) {
                system = str(e.getAsJsonObject(), "code");
            }
        }
        JsonObject json = Store.obj("elevation", (float) ("imperial".equalsIgnoreCase(system) ? Math.round(meters / 0.3048) : Math.round(meters * 10) / 10.0));
        return Reply.ok(json);
    }

    // ---- forecast ----

    /** Forecast times as the app parses them: UTC date and time to the second, no offset. */
    private static final DateTimeFormatter ISO_SECONDS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private Reply forecast(Request r) throws ApiError {
        r.path.put("account_id", r.pathString("id"));
        long accountId = hubs.accountId(r);
        boolean metric = hubs.metric(accountId);
        double lat, lon;
        try {
            lat = Double.parseDouble(r.pathString("lat"));
            lon = Double.parseDouble(r.pathString("lon"));
        } catch (NumberFormatException e) {
            throw new ApiError(400, "Bad latitude or longitude");
        }
        JsonObject hub = nearestHub(accountId, lat, lon);
        if (hub == null) {
            throw new ApiError(404, "No station near this place to forecast from");
        }
        ZoneId zone = ZoneId.of(str(hub, "timezone") != null ? str(hub, "timezone") : "UTC");
        Map<String, TreeMap<Long, Double>> data = stationData(hub);
        TreeMap<Long, Double> temps = data.getOrDefault("temperature", new TreeMap<>());
        if (temps.isEmpty()) {
            throw new ApiError(404, "The station has no temperature readings to forecast from");
        }
        // Daily highs and lows of the last days, and their trend per day.
        TreeMap<LocalDate, double[]> days = new TreeMap<>();
        for (Map.Entry<Long, Double> x : temps.entrySet()) {
            LocalDate day = Instant.ofEpochSecond(x.getKey()).atZone(zone).toLocalDate();
            double[] d = days.computeIfAbsent(day, k -> new double[]{-Double.MAX_VALUE, Double.MAX_VALUE});
            d[0] = Math.max(d[0], x.getValue());
            d[1] = Math.min(d[1], x.getValue());
        }
        List<double[]> recent = new ArrayList<>(days.headMap(LocalDate.now(zone)).values());
        recent = recent.subList(Math.max(0, recent.size() - 5), recent.size());
        if (recent.isEmpty()) {
            recent = new ArrayList<>(days.values());
        }
        double high = 0, low = 0;
        for (double[] d : recent) {
            high += d[0] / recent.size();
            low += d[1] / recent.size();
        }
        double trend = recent.size() < 2 ? 0
                : ((recent.get(recent.size() - 1)[0] + recent.get(recent.size() - 1)[1]) - (recent.get(0)[0] + recent.get(0)[1])) / 2 / (recent.size() - 1);
        trend = Math.max(-3, Math.min(3, trend));
        double pressureChange = change(data.get("pressure"), 3 * 3600);
        Double humidity = last(data.get("humidity"));
        Double windSpeed = last(data.get("wind_speed"));
        Double windDir = last(data.get("wind_direction"));
        int rainChance = (int) Math.max(0, Math.min(95, 20 - pressureChange * 400 + ((humidity == null ? 50 : humidity) - 50) * 0.8));

        ZonedDateTime now = ZonedDateTime.now(zone);
        JsonObject json = Store.obj("timezone", zone.getId(), "temperature_unit", metric ? "C" : "F",
                "wind_speed_unit", metric ? "km/h" : "mph");
        JsonObject details = Store.obj("clouds", rainChance >= 50 ? "Overcast" : rainChance >= 30 ? "Partly cloudy" : "Clear");
        JsonObject conditions = Store.obj("icon", icon(rainChance, true), "icon_summary", summary(rainChance));
        details.add("conditions", conditions);
        details.add("moonPhase", moonPhase(now.toInstant()));
        details.addProperty("sunriseTime", sunTime(now.toLocalDate(), lat, lon, zone, true));
        details.addProperty("sunsetTime", sunTime(now.toLocalDate(), lat, lon, zone, false));
        details.addProperty("visibility", metric ? (rainChance >= 50 ? "6 km" : "16 km") : rainChance >= 50 ? "4 mi" : "10 mi");
        json.add("location_details", details);

        JsonArray sevenDay = new JsonArray();
        for (int k = 0; k < 7; k++) {
            int chance = (int) Math.max(0, Math.min(95, rainChance - k * 5));
            JsonObject day = Store.obj("time", now.toLocalDate().plusDays(k).atStartOfDay().format(ISO_SECONDS),
                    "icon", icon(chance, true), "precipitation", precipitation(chance, low + trend * k));
            JsonObject t = Store.obj("high", Math.round(HubRoutes.convert("F", high + trend * k, metric)),
                    "low", Math.round(HubRoutes.convert("F", low + trend * k, metric)));
            day.add("temperature", t);
            day.add("wind", wind(windSpeed, windDir, metric));
            sevenDay.add(day);
        }
        json.add("seven_day", sevenDay);

        JsonArray twelve = new JsonArray();
        JsonArray thirtySix = new JsonArray();
        ZonedDateTime hour = now.withMinute(0).withSecond(0).withNano(0).plusHours(1);
        for (int k = 0; k < 36; k++) {
            ZonedDateTime at = hour.plusHours(k);
            double dayShift = trend * (at.toLocalDate().toEpochDay() - now.toLocalDate().toEpochDay());
            // Coolest near 6:00, warmest near 15:00.
            double temp = (high + low) / 2 + dayShift + (high - low) / 2 * Math.cos(2 * Math.PI * (at.getHour() - 15) / 24.0);
            boolean daytime = at.getHour() >= 7 && at.getHour() < 19;
            JsonObject h = Store.obj("timestamp", at.withZoneSameInstant(java.time.ZoneOffset.UTC).format(ISO_SECONDS),
                    "title", at.format(DateTimeFormatter.ofPattern("h a")), "summary", summary(rainChance),
                    "brief", rainChance >= 50 ? "Rain" : rainChance >= 30 ? "Clouds" : daytime ? "Sun" : "Clear",
                    "icon", icon(rainChance, daytime), "temperature", Math.round(HubRoutes.convert("F", temp, metric)),
                    "wind", wind(windSpeed, windDir, metric), "precipitation", precipitation(rainChance, temp));
            thirtySix.add(h);
            if (k < 12) {
                twelve.add(h.deepCopy());
            }
        }
        json.add("twelve_hour", twelve);
        json.add("thirty_six_hour", thirtySix);
        return Reply.ok(json);
    }

    /** The account's own or followed hub closest to the spot. */
    private JsonObject nearestHub(long accountId, double lat, double lon) {
        List<JsonObject> candidates = new ArrayList<>(store.hubsOf(accountId));
        for (JsonObject f : store.followsOf(accountId)) {
            JsonObject hub = store.hubs.get(f.get("hub_id").getAsLong());
            if (hub != null && bool(hub, "is_shared")) {
                candidates.add(hub);
            }
        }
        JsonObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JsonObject hub : candidates) {
            double dLat = hub.has("latitude") ? hub.get("latitude").getAsDouble() - lat : 0;
            double dLon = hub.has("longitude") ? hub.get("longitude").getAsDouble() - lon : 0;
            double distance = dLat * dLat + dLon * dLon;
            if (distance < bestDistance) {
                best = hub;
                bestDistance = distance;
            }
        }
        return best;
    }

    /** The hub's readings by what they measure (the first sensor of each kind). */
    private Map<String, TreeMap<Long, Double>> stationData(JsonObject hub) {
        Map<String, TreeMap<Long, Double>> data = new java.util.HashMap<>();
        for (JsonObject d : store.devicesOf(hub.get("id").getAsLong(), true)) {
            for (JsonElement e : Store.array(d, "sensors")) {
                JsonObject s = e.getAsJsonObject();
                String measure = str(s, "measure");
                TreeMap<Long, Double> series = store.channelReadings(d.get("id").getAsLong(), s.get("channel").getAsInt());
                if (measure != null && !series.isEmpty()) {
                    data.putIfAbsent(measure, series);
                }
            }
        }
        return data;
    }

    private static Double last(TreeMap<Long, Double> series) {
        return series == null || series.isEmpty() ? null : series.lastEntry().getValue();
    }

    private static double change(TreeMap<Long, Double> series, long seconds) {
        if (series == null || series.isEmpty()) {
            return 0;
        }
        Map.Entry<Long, Double> earlier = series.floorEntry(series.lastKey() - seconds);
        return earlier == null ? 0 : series.lastEntry().getValue() - earlier.getValue();
    }

    private static String icon(int rainChance, boolean daytime) {
        if (rainChance >= 50) {
            return "rain";
        }
        if (rainChance >= 30) {
            return daytime ? "partly-cloudy-day" : "partly-cloudy-night";
        }
        return daytime ? "clear-day" : "clear-night";
    }

    private static String summary(int rainChance) {
        return rainChance >= 50 ? "Rain likely" : rainChance >= 30 ? "Partly cloudy" : "Fair";
    }

    private static JsonObject precipitation(int chance, double temperature) {
        JsonObject json = Store.obj("probability", chance + "%", "type", temperature <= 32 ? "snow" : "rain");
        return json;
    }

    private static JsonObject wind(Double speed, Double direction, boolean metric) {
        JsonObject json = new JsonObject();
        double degrees = direction == null ? 0 : direction;
        json.addProperty("abbreviation", HubRoutes.windDirection(degrees).get("abbreviation").getAsString());
        json.addProperty("bearing", (int) Math.round(degrees));
        json.addProperty("speed", speed == null ? 0 : (int) Math.round(HubRoutes.convert("mph", speed, metric)));
        return json;
    }

    /** Phase from the synodic month counted from the new moon of 2000-01-06 18:14 UTC. */
    private static JsonObject moonPhase(Instant at) {
        double days = (at.getEpochSecond() - 947182440L) / 86400.0;
        double age = ((days % 29.530588) + 29.530588) % 29.530588;
        String[] names = {"New Moon", "Waxing Crescent", "First Quarter", "Waxing Gibbous", "Full Moon",
                "Waning Gibbous", "Last Quarter", "Waning Crescent"};
        int i = (int) Math.round(age / 29.530588 * 8) % 8;
        JsonObject json = Store.obj("description", names[i], "image", names[i].toLowerCase().replace(' ', '_'));
        return json;
    }

    /** Sunrise or sunset (local "h:mm a") by the NOAA approximation; polar day/night gives null. */
    static String sunTime(LocalDate date, double lat, double lon, ZoneId zone, boolean rise) {
        int n = date.getDayOfYear();
        double gamma = 2 * Math.PI / 365 * (n - 1);
        double eqTime = 229.18 * (0.000075 + 0.001868 * Math.cos(gamma) - 0.032077 * Math.sin(gamma)
                - 0.014615 * Math.cos(2 * gamma) - 0.040849 * Math.sin(2 * gamma));
        double decl = 0.006918 - 0.399912 * Math.cos(gamma) + 0.070257 * Math.sin(gamma) - 0.006758 * Math.cos(2 * gamma)
                + 0.000907 * Math.sin(2 * gamma) - 0.002697 * Math.cos(3 * gamma) + 0.00148 * Math.sin(3 * gamma);
        double latRad = Math.toRadians(lat);
        double cosHa = Math.cos(Math.toRadians(90.833)) / (Math.cos(latRad) * Math.cos(decl)) - Math.tan(latRad) * Math.tan(decl);
        if (cosHa < -1 || cosHa > 1) {
            return null;
        }
        double ha = Math.toDegrees(Math.acos(cosHa));
        double minutesUtc = 720 - 4 * (lon + (rise ? ha : -ha)) - eqTime;
        ZonedDateTime utc = date.atStartOfDay(ZoneId.of("UTC")).plusSeconds(Math.round(minutesUtc * 60));
        return utc.withZoneSameInstant(zone).format(DateTimeFormatter.ofPattern("h:mm a"));
    }
}

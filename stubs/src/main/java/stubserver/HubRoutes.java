package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import stubserver.StubServer.ApiError;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Map;
import java.util.TreeMap;

import static stubserver.Store.bool;
import static stubserver.Store.str;

/**
 * Stand-in for the station cloud's hub, device and dashboard service (ZalvoVelAPI, DevicesAPI,
 * DashboardAPI): registering, renaming, relocating, replacing and deleting hubs, claiming and
 * configuring sensors, and dashboards whose values come from the stored readings. Readings and
 * elevations are stored in °F, mph, inHg, in, mi and metres; dashboards answer in the account's
 * unit system and a sent elevation is read in it (feet for imperial).
 */
class HubRoutes {
    private final Store store;
    private final AccountRoutes accounts;

    HubRoutes(Store store) {
        this.store = store;
        this.accounts = new AccountRoutes(store);
    }

    void register(StubServer s) {
        s.on("POST", "/accounts/{account_id}/hubs", this::addHub);
        s.on("GET", "/accounts/{account_id}/hubs", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject hub : store.hubsOf(accountId(r))) {
                list.add(hubJson(hub));
            }
            return Reply.ok(list);
        });
        s.on("GET", "/accounts/{account_id}/hubs/{hub_id}", r -> Reply.ok(hubJson(ownHub(r))));
        s.on("PUT", "/accounts/{account_id}/hubs/{hub_id}", this::updateHub);
        s.on("DELETE", "/accounts/{account_id}/hubs/{hub_id}", this::removeHub);
        s.on("PUT", "/accounts/{account_id}/hubs/{hub_id}/replace", this::replaceHub);
        s.on("GET", "/accounts/{account_id}/hubs/{hub_id}/registered_devices", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject d : store.devicesOf(ownHub(r).get("id").getAsLong(), false)) {
                list.add(availableJson(d));
            }
            return Reply.ok(list);
        });
        s.on("GET", "/accounts/{account_id}/hubs/{hub_id}/devices", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject d : store.devicesOf(ownHub(r).get("id").getAsLong(), true)) {
                list.add(claimedJson(d));
            }
            return Reply.ok(list);
        });
        s.on("POST", "/accounts/{account_id}/hubs/{hub_id}/devices/{device_key}/claim", this::claim);
        s.on("PUT", "/accounts/{account_id}/hubs/{hub_id}/devices/{device_id}/unclaim", this::unclaim);
        s.on("PUT", "/accounts/{account_id}/hubs/{hub_id}/devices/{device_id}", this::updateDevice);
        s.on("GET", "/accounts/{account_id}/dashboard/hubs", this::dashboardHubs);
        s.on("GET", "/accounts/{account_id}/dashboard/hubs/{hub_id}", this::dashboard);
        s.on("GET", "/metadata/devices/{device_id}", this::metadata);
    }

    long accountId(Request r) throws ApiError {
        return accounts.accountUser(r).get("account_id").getAsLong();
    }

    /** Whether the account's unit system is the metric one. */
    boolean metric(long accountId) {
        JsonObject account = store.accounts.get(accountId);
        for (JsonElement e : store.measurementSystems) {
            if ("metric".equalsIgnoreCase(str(e.getAsJsonObject(), "code"))) {
                return account != null && account.has("measurement_system_id")
                        && account.get("measurement_system_id").getAsLong() == e.getAsJsonObject().get("id").getAsLong();
            }
        }
        return false;
    }

    /** Metric chart unit and display unit for a stored (imperial) chart unit. */
    private static final Map<String, String[]> METRIC_UNITS = Map.of("F", new String[]{"C", "°C"},
            "mph", new String[]{"km/h", "km/h"}, "inHg", new String[]{"hPa", "hPa"}, "in", new String[]{"mm", "mm"},
            "mi", new String[]{"km", "km"});

    /** A stored value in the chosen system: unchanged for imperial or a unit without a metric one. */
    static double convert(String unit, double value, boolean metric) {
        if (!metric || unit == null) {
            return value;
        }
        switch (unit) {
            case "F": return Math.round((value - 32) * 5 / 9 * 10) / 10.0;
            case "mph": case "mi": return value * 1.609344;
            case "inHg": return value * 33.8639;
            case "in": return value * 25.4;
            default: return value;
        }
    }

    /** Chart unit and display unit in the chosen system. */
    static String[] units(String chartUnit, String displayUnit, boolean metric) {
        return metric && chartUnit != null && METRIC_UNITS.containsKey(chartUnit) ? METRIC_UNITS.get(chartUnit)
                : new String[]{chartUnit, displayUnit};
    }

    JsonObject ownHub(Request r) throws ApiError {
        long accountId = accountId(r);
        JsonObject hub = store.hubs.get(r.pathLong("hub_id"));
        if (hub == null || hub.get("account_id").getAsLong() != accountId) {
            throw new ApiError(404, "No hub " + r.pathString("hub_id") + " in this account");
        }
        return hub;
    }

    private JsonObject ownDevice(Request r, JsonObject hub) throws ApiError {
        JsonObject device = store.devices.get(r.pathLong("device_id"));
        if (device == null || device.get("hub_id").getAsLong() != hub.get("id").getAsLong()) {
            throw new ApiError(404, "No device " + r.pathString("device_id") + " on this hub");
        }
        return device;
    }

    // ---- JSON the app reads ----

    static JsonObject model(String code, String description) {
        JsonObject model = Store.obj("code", code, "product_code", code, "description", description);
        return model;
    }

    /** A hub (ConnectionDevice): its asset holds name, address, zone and elevation. */
    JsonObject hubJson(JsonObject hub) {
        JsonObject json = Store.obj("id", hub.get("id").getAsLong(), "mac_address", Store.displayMac(str(hub, "mac_address")),
                "model", model(str(hub, "model_code"), str(hub, "model_description")));
        JsonObject asset = Store.obj("id", hub.get("id").getAsLong());
        for (String key : new String[]{"name", "street_address_1", "street_address_2", "city", "state_province", "zip",
                "country_code", "timezone"}) {
            asset.addProperty(key, str(hub, key));
        }
        asset.add("time_zone_id", hub.get("time_zone_id"));
        double meters = hub.has("elevation") ? hub.get("elevation").getAsDouble() : 0;
        asset.addProperty("elevation", Math.round(meters * 10) / 10.0);
        asset.addProperty("elevation_feet", Math.round(meters / 0.3048 * 10) / 10.0);
        asset.add("latitude", hub.get("latitude"));
        asset.add("longitude", hub.get("longitude"));
        json.add("asset", asset);
        json.addProperty("one_minute_page_refresh", bool(hub, "one_minute_page_refresh"));
        json.addProperty("is_shared", bool(hub, "is_shared"));
        json.addProperty("created_at", str(hub, "created_at"));
        json.addProperty("claimed_device_count", store.devicesOf(hub.get("id").getAsLong(), true).size());
        json.addProperty("available_device_count", store.devicesOf(hub.get("id").getAsLong(), false).size());
        JsonObject pressure = pressureSensor(hub);
        json.add("pressure_sensor", pressure);
        return json;
    }

    /** The hub's barometer (the first pressure sensor of its devices, else its own), with its adjustment. */
    private JsonObject pressureSensor(JsonObject hub) {
        for (JsonObject d : store.devicesOf(hub.get("id").getAsLong(), true)) {
            for (JsonElement e : Store.array(d, "sensors")) {
                JsonObject sensor = e.getAsJsonObject();
                if ("pressure".equals(str(sensor, "measure"))) {
                    JsonObject json = Store.obj("id", sensor.get("id").getAsLong(),
                            "adjustment", sensor.has("adjustment") ? sensor.get("adjustment").getAsDouble() : 0,
                            "use_adjusted_pressure", bool(sensor, "use_adjusted_pressure"));
                    return json;
                }
            }
        }
        return hub.has("pressure_sensor") ? hub.getAsJsonObject("pressure_sensor").deepCopy() : null;
    }

    static JsonObject availableJson(JsonObject d) {
        JsonObject json = Store.obj("id", d.get("id").getAsLong(), "device_key", str(d, "device_key"),
                "product_code", str(d, "model_code"), "description", str(d, "model_description"));
        return json;
    }

    static JsonObject claimedJson(JsonObject d) {
        JsonObject json = Store.obj("id", d.get("id").getAsLong(), "device_key", str(d, "device_key"),
                "model", model(str(d, "model_code"), str(d, "model_description")));
        JsonObject asset = Store.obj("id", d.get("id").getAsLong(), "name", str(d, "name"),
                "placement_id", d.get("placement_id"));
        json.add("asset", asset);
        json.add("sensors", sensorSettings(Store.array(d, "sensors")));
        json.add("wired_sensors", sensorSettings(Store.array(d, "wired_sensors")));
        return json;
    }

    private static JsonArray sensorSettings(JsonArray sensors) {
        JsonArray list = new JsonArray();
        for (JsonElement e : sensors) {
            JsonObject s = e.getAsJsonObject();
            JsonObject json = Store.obj("id", s.get("id").getAsLong());
            JsonObject type = Store.obj("code", str(s, "sensor_code"), "name", str(s, "name"));
            json.add("sensor_type", type);
            json.addProperty("adjustment", s.has("adjustment") ? s.get("adjustment").getAsDouble() : 0);
            json.add("sensor_type_unit_id", s.get("sensor_type_unit_id"));
            json.add("unit_precisions", s.has("units") ? s.get("units").deepCopy() : new JsonArray());
            list.add(json);
        }
        return list;
    }

    // ---- hubs ----

    /** {device: {mac_address, asset_attributes: {name, zip, country_code}}}; 201 with the hub. */
    private Reply addHub(Request r) throws ApiError {
        long accountId = accountId(r);
        JsonObject device = AccountRoutes.unwrap(r.json(), "device");
        String mac = macAddress(device);
        JsonObject hub = hubByMac(mac);
        if (hub != null && hub.get("account_id").getAsLong() != 0) {
            throw new ApiError(422, "This hub is registered already");
        }
        if (hub == null) {
            hub = new JsonObject();
            hub.addProperty("mac_address", mac);
            hub.addProperty("model_code", store.seed.getAsJsonObject("new_hub").get("model_code").getAsString());
            hub.addProperty("model_description", store.seed.getAsJsonObject("new_hub").get("model_description").getAsString());
            store.insert(store.hubs, hub);
        }
        hub.addProperty("account_id", accountId);
        hub.addProperty("created_at", Store.now());
        JsonObject account = store.accounts.get(accountId);
        for (String key : new String[]{"street_address_1", "street_address_2", "city", "state_province", "zip", "country_code"}) {
            if (!hub.has(key)) {
                hub.addProperty(key, str(account, key));
            }
        }
        applyAsset(hub, device);
        // Place, elevation and zone of a new hub come from the known place of its zip.
        for (JsonElement e : store.places) {
            JsonObject place = e.getAsJsonObject();
            if (str(place, "zip").equalsIgnoreCase(str(hub, "zip")) && !hub.has("latitude")) {
                for (String key : new String[]{"city", "elevation", "latitude", "longitude", "timezone", "time_zone_id"}) {
                    hub.add(key, place.get(key));
                }
            }
        }
        if (str(hub, "timezone") == null) {
            hub.addProperty("timezone", str(account, "timezone") != null ? str(account, "timezone") : "UTC");
        }
        if (str(hub, "name") == null || str(hub, "name").isBlank()) {
            hub.addProperty("name", "My hub");
        }
        if (pressureSensor(hub) == null) {
            hub.add("pressure_sensor", Store.obj("id", store.newId(), "adjustment", 0.0, "use_adjusted_pressure", false));
        }
        return Reply.json(201, hubJson(hub));
    }

    private static String macAddress(JsonObject device) throws ApiError {
        String mac = str(device, "mac_address");
        String plain = mac == null ? "" : mac.replaceAll("[:\\-\\s]", "").toUpperCase();
        if (!plain.matches("[0-9A-F]{12}")) {
            throw new ApiError(422, "MAC address must be 12 hexadecimal digits");
        }
        return plain;
    }

    private JsonObject hubByMac(String mac) {
        for (JsonObject hub : store.hubs.values()) {
            if (mac.equalsIgnoreCase(str(hub, "mac_address"))) {
                return hub;
            }
        }
        return null;
    }

    /** Copies what a HubRequest sends: asset fields, shared and one-minute flags, pressure settings. */
    private void applyAsset(JsonObject hub, JsonObject device) throws ApiError {
        if (device.has("asset_attributes") && device.get("asset_attributes").isJsonObject()) {
            JsonObject asset = device.getAsJsonObject("asset_attributes");
            for (String key : new String[]{"name", "street_address_1", "street_address_2", "city", "state_province",
                    "zip", "country_code", "timezone"}) {
                if (asset.has(key) && !asset.get(key).isJsonNull()) {
                    hub.addProperty(key, asset.get(key).getAsString());
                }
            }
            if (asset.has("elevation") && !asset.get("elevation").isJsonNull()) {
                double elevation = asset.get("elevation").getAsDouble();
                hub.addProperty("elevation", metric(hub.get("account_id").getAsLong()) ? elevation : elevation * 0.3048);
            }
            if (asset.has("time_zone_id") && !asset.get("time_zone_id").isJsonNull()) {
                long zoneId = asset.get("time_zone_id").getAsLong();
                JsonObject zone = null;
                for (JsonElement z : store.timeZones) {
                    if (z.getAsJsonObject().get("id").getAsLong() == zoneId) {
                        zone = z.getAsJsonObject();
                    }
                }
                if (zone == null) {
                    throw new ApiError(422, "Unknown time zone " + zoneId);
                }
                hub.addProperty("time_zone_id", zoneId);
                hub.addProperty("timezone", str(zone, "timezone_id"));
            }
        }
        if (device.has("is_shared") && !device.get("is_shared").isJsonNull()) {
            hub.addProperty("is_shared", device.get("is_shared").getAsBoolean());
        }
        if (device.has("one_minute_page_refresh") && !device.get("one_minute_page_refresh").isJsonNull()) {
            hub.addProperty("one_minute_page_refresh", device.get("one_minute_page_refresh").getAsBoolean());
        }
        for (JsonElement e : Store.array(device, "sensors_attributes")) {
            JsonObject attrs = e.getAsJsonObject();
            JsonObject sensor = sensorById(hub.get("id").getAsLong(), attrs.get("id").getAsLong());
            if (sensor == null) {
                throw new ApiError(404, "No sensor " + attrs.get("id") + " on this hub");
            }
            if (attrs.has("adjustment") && !attrs.get("adjustment").isJsonNull()) {
                sensor.addProperty("adjustment", attrs.get("adjustment").getAsDouble());
            }
            if (attrs.has("use_adjusted_pressure") && !attrs.get("use_adjusted_pressure").isJsonNull()) {
                sensor.addProperty("use_adjusted_pressure", attrs.get("use_adjusted_pressure").getAsBoolean());
            }
        }
    }

    private JsonObject sensorById(long hubId, long sensorId) {
        JsonObject own = store.hubs.get(hubId).getAsJsonObject("pressure_sensor");
        if (own != null && own.get("id").getAsLong() == sensorId) {
            return own;
        }
        for (JsonObject d : store.devicesOf(hubId, true)) {
            for (JsonElement e : Store.array(d, "sensors")) {
                if (e.getAsJsonObject().get("id").getAsLong() == sensorId) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private Reply updateHub(Request r) throws ApiError {
        JsonObject hub = ownHub(r);
        JsonObject device = AccountRoutes.unwrap(r.json(), "device");
        if (device.has("mac_address") && !device.get("mac_address").isJsonNull()) {
            String mac = macAddress(device);
            JsonObject other = hubByMac(mac);
            if (other != null && other != hub) {
                throw new ApiError(422, "This MAC address belongs to another hub");
            }
            hub.addProperty("mac_address", mac);
        }
        applyAsset(hub, device);
        JsonObject asset = device.has("asset_attributes") ? device.getAsJsonObject("asset_attributes") : new JsonObject();
        if (bool(asset, "update_account")) {
            JsonObject account = store.accounts.get(hub.get("account_id").getAsLong());
            for (String key : new String[]{"street_address_1", "street_address_2", "city", "state_province", "zip", "country_code"}) {
                account.addProperty(key, str(hub, key));
            }
        }
        return Reply.noContent();
    }

    /** The hub leaves the account; its sensors are released, follows and shares end. */
    private Reply removeHub(Request r) throws ApiError {
        JsonObject hub = ownHub(r);
        long hubId = hub.get("id").getAsLong();
        for (JsonObject d : store.devicesOf(hubId, true)) {
            d.addProperty("claimed", false);
        }
        hub.addProperty("account_id", 0);
        hub.addProperty("is_shared", false);
        store.follows.values().removeIf(f -> f.get("hub_id").getAsLong() == hubId);
        store.stationShares.remove(hubId);
        store.rules.values().removeIf(rule -> rule.get("hub_id").getAsLong() == hubId);
        return Reply.noContent();
    }

    /** A new hub (by MAC) takes over this one's place: the record keeps its id, name and sensors. */
    private Reply replaceHub(Request r) throws ApiError {
        JsonObject hub = ownHub(r);
        String mac = macAddress(AccountRoutes.unwrap(r.json(), "device"));
        if (mac.equalsIgnoreCase(str(hub, "mac_address"))) {
            throw new ApiError(422, "The new hub has the same MAC address");
        }
        JsonObject other = hubByMac(mac);
        if (other != null && other.get("account_id").getAsLong() != 0) {
            throw new ApiError(422, "This hub is registered already");
        }
        if (other != null) {
            store.hubs.remove(other.get("id").getAsLong());
        }
        hub.addProperty("mac_address", mac);
        return Reply.noContent();
    }

    // ---- devices ----

    private Reply claim(Request r) throws ApiError {
        JsonObject hub = ownHub(r);
        String key = r.pathString("device_key");
        for (JsonObject d : store.devicesOf(hub.get("id").getAsLong(), false)) {
            if (key.equalsIgnoreCase(str(d, "device_key"))) {
                d.addProperty("claimed", true);
                if (str(d, "name") == null) {
                    d.addProperty("name", str(d, "model_description"));
                }
                if (str(d, "placement_code") == null) {
                    // A claimed sensor has a placement (the first one) until its form sets another
                    JsonObject p = Store.array(store.seed, "placements").get(0).getAsJsonObject();
                    d.addProperty("placement_id", p.get("id").getAsInt());
                    d.addProperty("placement_code", str(p, "code"));
                }
                return Reply.ok(claimedJson(d));
            }
        }
        throw new ApiError(404, "No unclaimed sensor " + key + " on this hub");
    }

    private Reply unclaim(Request r) throws ApiError {
        JsonObject device = ownDevice(r, ownHub(r));
        device.addProperty("claimed", false);
        long deviceId = device.get("id").getAsLong();
        store.rules.values().removeIf(rule -> rule.get("asset_id").getAsLong() == deviceId);
        return Reply.noContent();
    }

    /** The body is the device form (JSON) or, from the rename path, the new name as plain text. */
    private Reply updateDevice(Request r) throws ApiError {
        JsonObject device = ownDevice(r, ownHub(r));
        JsonElement parsed;
        try {
            parsed = JsonParser.parseString(r.rawBody);
        } catch (RuntimeException e) {
            parsed = null;
        }
        if (parsed == null || !parsed.isJsonObject()) {
            String name = r.rawBody.trim();
            if (name.isEmpty()) {
                throw new ApiError(422, "name can't be blank");
            }
            device.addProperty("name", name);
            return Reply.noContent();
        }
        JsonObject body = AccountRoutes.unwrap(parsed.getAsJsonObject(), "device");
        JsonObject asset = body.has("asset_attributes") ? body.getAsJsonObject("asset_attributes") : body;
        String name = str(asset, "name");
        if (name != null) {
            if (name.isBlank()) {
                throw new ApiError(422, "name can't be blank");
            }
            device.addProperty("name", name.trim());
        }
        if (asset.has("placement_id") && !asset.get("placement_id").isJsonNull()) {
            String code = null;
            for (JsonElement p : Store.array(store.seed, "placements")) {
                if (p.getAsJsonObject().get("id").getAsInt() == asset.get("placement_id").getAsInt()) {
                    code = str(p.getAsJsonObject(), "code");
                }
            }
            if (code == null) {
                throw new ApiError(422, "Unknown placement " + asset.get("placement_id"));
            }
            device.addProperty("placement_id", asset.get("placement_id").getAsInt());
            device.addProperty("placement_code", code);
        }
        for (JsonElement e : Store.array(body, "sensors_attributes")) {
            JsonObject attrs = e.getAsJsonObject();
            JsonObject sensor = null;
            for (String list : new String[]{"sensors", "wired_sensors"}) {
                for (JsonElement s : Store.array(device, list)) {
                    if (s.getAsJsonObject().get("id").getAsLong() == attrs.get("id").getAsLong()) {
                        sensor = s.getAsJsonObject();
                    }
                }
            }
            if (sensor == null) {
                throw new ApiError(404, "No sensor " + attrs.get("id") + " on this device");
            }
            if (attrs.has("adjustment")) {
                sensor.addProperty("adjustment", attrs.get("adjustment").getAsDouble());
            }
            long unitId = attrs.has("sensor_type_unit_id") && !attrs.get("sensor_type_unit_id").isJsonNull()
                    ? attrs.get("sensor_type_unit_id").getAsLong() : -1;
            // -1 (or no value) leaves the unit as it is.
            if (unitId != -1) {
                JsonObject unit = null;
                for (JsonElement u : Store.array(sensor, "units")) {
                    if (u.getAsJsonObject().get("sensor_type_unit_id").getAsLong() == unitId) {
                        unit = u.getAsJsonObject();
                    }
                }
                if (unit == null) {
                    throw new ApiError(422, "Unit " + unitId + " does not fit this sensor");
                }
                sensor.addProperty("sensor_type_unit_id", unitId);
                sensor.addProperty("display_unit", str(unit, "display_unit"));
            }
        }
        return Reply.noContent();
    }

    // ---- dashboard ----

    private Reply dashboardHubs(Request r) throws ApiError {
        long accountId = accountId(r);
        JsonObject json = Store.obj("mar_global_message", store.seed.has("global_message") ? store.seed.get("global_message") : null);
        JsonArray own = new JsonArray();
        for (JsonObject hub : store.hubsOf(accountId)) {
            JsonObject item = Store.obj("id", hub.get("id").getAsLong(), "name", str(hub, "name"));
            own.add(item);
        }
        json.add("account_hubs", own);
        JsonArray followed = new JsonArray();
        for (JsonObject f : store.followsOf(accountId)) {
            JsonObject item = Store.obj("id", f.get("hub_id").getAsLong(), "nickname", str(f, "nickname"));
            followed.add(item);
        }
        json.add("follows", followed);
        return Reply.ok(json);
    }

    /** A hub the account owns or follows (a followed hub must still be shared). */
    JsonObject visibleHub(Request r, long hubId) throws ApiError {
        long accountId = accountId(r);
        JsonObject hub = store.hubs.get(hubId);
        if (hub != null && hub.get("account_id").getAsLong() == accountId) {
            return hub;
        }
        for (JsonObject f : store.followsOf(accountId)) {
            if (f.get("hub_id").getAsLong() == hubId && hub != null && bool(hub, "is_shared")) {
                return hub;
            }
        }
        throw new ApiError(404, "No hub " + hubId + " on this dashboard");
    }

    private Reply dashboard(Request r) throws ApiError {
        JsonObject hub = visibleHub(r, r.pathLong("hub_id"));
        boolean metric = metric(accountId(r));
        double meters = hub.has("elevation") ? hub.get("elevation").getAsDouble() : 0;
        String elevation = Math.round((metric ? meters : meters / 0.3048) * 10) / 10.0 + (metric ? " m" : " ft");
        // the account whose dashboard this is (a followed hub's page belongs to the follower too)
        JsonObject json = Store.obj("id", hub.get("id").getAsLong(), "account_id", accountId(r),
                "name", str(hub, "name"), "timezone", str(hub, "timezone"), "country_code", str(hub, "country_code"),
                "latitude", str(hub, "latitude"), "longitude", str(hub, "longitude"),
                "elevation", elevation, "one_minute_page_refresh", bool(hub, "one_minute_page_refresh"));
        JsonArray devices = new JsonArray();
        for (JsonObject d : store.devicesOf(hub.get("id").getAsLong(), true)) {
            devices.add(deviceJson(r, hub, d, metric));
        }
        json.add("devices", devices);
        return Reply.ok(json);
    }

    /** A dashboard device with its latest readings, today's temperature extremes and comfort. */
    JsonObject deviceJson(Request r, JsonObject hub, JsonObject d, boolean metric) {
        long id = d.get("id").getAsLong();
        String zone = str(hub, "timezone") != null ? str(hub, "timezone") : "UTC";
        long midnight = ZonedDateTime.now(ZoneId.of(zone)).toLocalDate().atStartOfDay(ZoneId.of(zone)).toEpochSecond();
        JsonObject json = Store.obj("id", id, "name", str(d, "name"), "created_at", str(d, "created_at"),
                "model_code", str(d, "model_code"),
                "model", model(str(d, "model_code"), str(d, "model_description")),
                "status_code", str(d, "status_code"), "battery_level", str(d, "battery_level"),
                "signal_strength", d.get("signal_strength"), "placement_code", str(d, "placement_code"),
                "timezone", zone);
        long lastReading = 0;
        Double temp = null, humidity = null;
        JsonArray sensors = new JsonArray();
        for (JsonElement e : Store.array(d, "sensors")) {
            JsonObject s = e.getAsJsonObject();
            int channel = s.get("channel").getAsInt();
            TreeMap<Long, Double> series = store.channelReadings(id, channel);
            String unit = str(s, "chart_unit");
            String[] units = units(unit, str(s, "display_unit"), metric);
            JsonObject sensor = Store.obj("id", s.get("id").getAsLong(), "sensor_code", str(s, "sensor_code"),
                    "name", str(s, "name"), "channel", channel, "chart_unit", units[0],
                    "display_unit", units[1], "show_tenths", bool(s, "show_tenths"));
            String measure = str(s, "measure");
            // A sensor with no reading yet (e.g. just claimed) has an empty value, as the cards check
            sensor.addProperty("last_reading_value", "");
            if (!series.isEmpty()) {
                Map.Entry<Long, Double> last = series.lastEntry();
                lastReading = Math.max(lastReading, last.getKey());
                double value = "rain".equals(measure) || "strikes".equals(measure) || "light".equals(measure)
                        ? sum(series, midnight) : last.getValue();
                sensor.addProperty("last_reading_value", format(convert(unit, value, metric), bool(s, "show_tenths") || "rain".equals(measure)));
                if ("temperature".equals(measure)) {
                    temp = last.getValue();
                    Map.Entry<Long, Double> hi = null, lo = null;
                    for (Map.Entry<Long, Double> x : series.tailMap(midnight).entrySet()) {
                        hi = hi == null || x.getValue() > hi.getValue() ? x : hi;
                        lo = lo == null || x.getValue() < lo.getValue() ? x : lo;
                    }
                    if (hi != null) {
                        json.addProperty("temp_high_value", format(convert(unit, hi.getValue(), metric), true));
                        json.addProperty("temp_high_at", Store.iso(hi.getKey()));
                        json.addProperty("temp_low_value", format(convert(unit, lo.getValue(), metric), true));
                        json.addProperty("temp_low_at", Store.iso(lo.getKey()));
                    }
                } else if ("humidity".equals(measure)) {
                    humidity = last.getValue();
                } else if ("strikes".equals(measure)) {
                    json.addProperty("daily_cumulative_strikes", (long) sum(series, midnight));
                } else if ("light".equals(measure)) {
                    json.addProperty("daily_cumulative_measured_light", (long) sum(series, midnight));
                } else if ("wind_direction".equals(measure)) {
                    sensor.add("wind_direction", windDirection(last.getValue()));
                    Map.Entry<Long, Double> before = series.lowerEntry(last.getKey());
                    sensor.add("previous_wind_direction", before == null ? null : windDirection(before.getValue()));
                } else if ("wind_speed".equals(measure)) {
                    double peak = 0;
                    for (double v : series.tailMap(last.getKey() - 3600).values()) {
                        peak = Math.max(peak, v);
                    }
                    sensor.addProperty("wind_speed_peak", format(convert(unit, peak, metric), false));
                } else if ("pressure".equals(measure)) {
                    Map.Entry<Long, Double> earlier = series.floorEntry(last.getKey() - 3 * 3600);
                    double change = earlier == null ? 0 : last.getValue() - earlier.getValue();
                    sensor.addProperty("pressure_trend", Math.abs(change) < 0.02 ? "steady" : change > 0 ? "rising" : "falling");
                }
            }
            sensors.add(sensor);
        }
        json.add("sensors", sensors);
        json.add("wired_sensors", new JsonArray());
        json.addProperty("last_check_in_at", lastReading == 0 ? null : Store.iso(lastReading));
        json.addProperty("current_comfort_index", comfort(temp, humidity));
        JsonArray files = new JsonArray();
        files.add(r.baseUrl + ChartRoutes.summaryPath(id));
        json.add("summary_files", files);
        json.addProperty("meta_file", r.baseUrl + "/metadata/devices/" + id);
        return json;
    }

    private static double sum(TreeMap<Long, Double> series, long from) {
        double total = 0;
        for (double v : series.tailMap(from).values()) {
            total += v;
        }
        return total;
    }

    static String format(double value, boolean tenths) {
        return tenths ? String.valueOf(Math.round(value * 100) / 100.0) : String.valueOf(Math.round(value));
    }

    static JsonObject windDirection(double degrees) {
        String[] points = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
        String[] names = {"North", "North-Northeast", "Northeast", "East-Northeast", "East", "East-Southeast", "Southeast",
                "South-Southeast", "South", "South-Southwest", "Southwest", "West-Southwest", "West", "West-Northwest",
                "Northwest", "North-Northwest"};
        int i = (int) Math.round(((degrees % 360) + 360) % 360 / 22.5) % 16;
        JsonObject json = Store.obj("abbreviation", points[i], "direction", (float) degrees, "point", names[i]);
        return json;
    }

    /** Comfort from temperature (°F) and humidity: dry, humid, or good. */
    static String comfort(Double temp, Double humidity) {
        if (temp == null || humidity == null) {
            return null;
        }
        if (humidity < 30) {
            return "dry";
        }
        return humidity > 60 || temp > 85 ? "humid" : "good";
    }

    /** Rain, lightning and month-to-date values of one device (DashboardMetadata). */
    private Reply metadata(Request r) throws ApiError {
        JsonObject d = store.devices.get(r.pathLong("device_id"));
        if (d == null || !bool(d, "claimed")) {
            throw new ApiError(404, "No device " + r.pathString("device_id"));
        }
        JsonObject hub = visibleHub(ownerRequest(r, d), d.get("hub_id").getAsLong());
        boolean metric = metric(accountId(r));
        String zone = str(hub, "timezone") != null ? str(hub, "timezone") : "UTC";
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of(zone));
        long monthStart = now.toLocalDate().withDayOfMonth(1).atStartOfDay(ZoneId.of(zone)).toEpochSecond();
        long midnight = now.toLocalDate().atStartOfDay(ZoneId.of(zone)).toEpochSecond();
        JsonObject json = new JsonObject();
        for (JsonElement e : Store.array(d, "sensors")) {
            JsonObject s = e.getAsJsonObject();
            TreeMap<Long, Double> series = store.channelReadings(d.get("id").getAsLong(), s.get("channel").getAsInt());
            String measure = str(s, "measure");
            String stored = str(s, "chart_unit");
            String unit = units(stored, null, metric)[0];
            if ("rain".equals(measure)) {
                JsonObject raw = new JsonObject();
                // keyed by the upper-cased unit ("IN"), as the app looks the month's rain up
                raw.addProperty(unit.toUpperCase(), Math.round(convert(stored, sum(series, monthStart), metric) * 100) / 100.0);
                JsonObject month = Store.obj("raw_values", raw);
                json.add("rainfall_month_to_date", month);
                Long lastRain = null;
                for (Map.Entry<Long, Double> x : series.entrySet()) {
                    if (x.getValue() > 0) {
                        lastRain = x.getKey();
                    }
                }
                JsonObject date = Store.obj("date", lastRain == null ? null : Store.iso(lastRain));
                JsonObject channel = Store.obj("time_since_last_rain", date);
                JsonObject channels = new JsonObject();
                channels.add(String.valueOf(s.get("channel").getAsInt()), channel);
                json.add("channel_data", channels);
            } else if ("strike_distance".equals(measure)) {
                Map.Entry<Long, Double> closest = null;
                for (Map.Entry<Long, Double> x : series.tailMap(midnight).entrySet()) {
                    if (x.getValue() > 0 && (closest == null || x.getValue() < closest.getValue())) {
                        closest = x;
                    }
                }
                Map.Entry<Long, Double> last = null;
                for (Map.Entry<Long, Double> x : series.entrySet()) {
                    if (x.getValue() > 0) {
                        last = x;
                    }
                }
                json.add("closest_strike_distance_today", strike(unit, closest, convert(stored, 1, metric)));
                json.add("last_strike", strike(unit, last, convert(stored, 1, metric)));
                json.addProperty("last_strike_ts", last == null ? null : Store.iso(last.getKey()));
            }
        }
        return Reply.ok(json);
    }

    private static JsonObject strike(String unit, Map.Entry<Long, Double> entry, double factor) {
        if (entry == null) {
            return null;
        }
        JsonObject raw = new JsonObject();
        raw.addProperty(unit, (int) Math.round(entry.getValue() * factor));
        JsonObject json = Store.obj("raw_values", raw, "happened_at", Store.iso(entry.getKey()));
        return json;
    }

    /** The metadata URL carries no account: the token's own account (first account user) stands in. */
    private Request ownerRequest(Request r, JsonObject device) throws ApiError {
        for (JsonObject au : store.accountUsersOf(r.user())) {
            r.path.put("account_id", au.get("account_id").getAsString());
            return r;
        }
        throw new ApiError(403, "No account for this user");
    }
}

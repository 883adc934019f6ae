package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the weather station cloud's database: the in-memory state of the stub server
 * (accounts, users, passwords, tokens, hubs, devices, readings, alerts, rules, follows, shares and
 * the reference lists), first filled from the seed file. Rows are JSON objects in the server's
 * own field names; the route classes turn them into the JSON the app reads.
 */
public class Store {
    final Map<Long, JsonObject> accounts = new LinkedHashMap<>();
    final Map<Long, JsonObject> users = new LinkedHashMap<>();
    /** account user id → {id, account_id, user_id, is_active} */
    final Map<Long, JsonObject> accountUsers = new LinkedHashMap<>();
    /** contact id → {id, user_id, name, value, contact_type} */
    final Map<Long, JsonObject> contacts = new LinkedHashMap<>();
    final Map<Long, JsonObject> hubs = new LinkedHashMap<>();
    final Map<Long, JsonObject> devices = new LinkedHashMap<>();
    /** device id → channel → time (epoch seconds) → value */
    final Map<Long, Map<Integer, TreeMap<Long, Double>>> readings = new HashMap<>();
    final Map<Long, JsonObject> alerts = new LinkedHashMap<>();
    final Map<Long, JsonObject> rules = new LinkedHashMap<>();
    /** follow id → {id, account_id, hub_id, nickname, created_at} */
    final Map<Long, JsonObject> follows = new LinkedHashMap<>();
    /** hub id → {hub_id, device_id, station_id, station_password, station_name} */
    final Map<Long, JsonObject> stationShares = new LinkedHashMap<>();
    /** chart exports asked for: {account_id, hub_id, range, user_contacts} */
    final List<JsonObject> exports = new ArrayList<>();
    /** e-mail addresses opted in to marketing mail */
    final List<String> marketingOptIns = new ArrayList<>();
    final Map<String, Long> tokens = new HashMap<>();
    /** password reset token → user id */
    final Map<String, Long> resetTokens = new HashMap<>();
    final JsonArray countries, measurementSystems, timeZones, alertTypes, places;
    final JsonObject seed;
    private long nextId = 1000;
    private final SecureRandom random = new SecureRandom();

    Store(JsonObject seed) {
        this.seed = seed;
        countries = array(seed, "countries");
        measurementSystems = array(seed, "measurement_systems");
        timeZones = array(seed, "time_zones");
        alertTypes = array(seed, "alert_types");
        places = array(seed, "places");
        for (JsonElement e : array(seed, "accounts")) {
            put(accounts, e.getAsJsonObject());
        }
        for (JsonElement e : array(seed, "users")) {
            JsonObject user = e.getAsJsonObject().deepCopy();
            for (JsonElement au : array(user, "account_users")) {
                JsonObject row = au.getAsJsonObject();
                row.addProperty("user_id", user.get("id").getAsLong());
                put(accountUsers, row);
            }
            for (JsonElement c : array(user, "user_contacts")) {
                JsonObject row = c.getAsJsonObject();
                row.addProperty("user_id", user.get("id").getAsLong());
                put(contacts, row);
            }
            user.remove("account_users");
            user.remove("user_contacts");
            put(users, user);
        }
        for (JsonElement e : array(seed, "hubs")) {
            put(hubs, e.getAsJsonObject());
        }
        for (JsonElement e : array(seed, "devices")) {
            put(devices, e.getAsJsonObject());
        }
        for (JsonElement e : array(seed, "alerts")) {
            put(alerts, e.getAsJsonObject());
        }
        for (JsonElement e : array(seed, "alert_rules")) {
            put(rules, e.getAsJsonObject());
        }
        for (JsonElement e : array(seed, "follows")) {
            put(follows, e.getAsJsonObject());
        }
        loadReadings(array(seed, "readings"));
    }

    /**
     * Each seed series is {device_id, channel, every_minutes, values[]}: the last value is the
     * newest reading, taken at the start time rounded down to the interval, so the station is
     * current whenever the server starts.
     */
    private void loadReadings(JsonArray series) {
        long now = Instant.now().getEpochSecond();
        for (JsonElement e : series) {
            JsonObject s = e.getAsJsonObject();
            long step = s.get("every_minutes").getAsLong() * 60;
            long last = now - now % step;
            JsonArray values = s.getAsJsonArray("values");
            TreeMap<Long, Double> channel = channelReadings(s.get("device_id").getAsLong(), s.get("channel").getAsInt());
            for (int i = 0; i < values.size(); i++) {
                channel.put(last - (values.size() - 1 - i) * step, values.get(i).getAsDouble());
            }
        }
    }

    TreeMap<Long, Double> channelReadings(long deviceId, int channel) {
        return readings.computeIfAbsent(deviceId, k -> new TreeMap<>()).computeIfAbsent(channel, k -> new TreeMap<>());
    }

    static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private void put(Map<Long, JsonObject> table, JsonObject row) {
        long id = row.get("id").getAsLong();
        table.put(id, row);
        nextId = Math.max(nextId, id + 1);
    }

    /** Adds a row under a new id and returns it. */
    JsonObject insert(Map<Long, JsonObject> table, JsonObject row) {
        row.addProperty("id", nextId++);
        table.put(row.get("id").getAsLong(), row);
        return row;
    }

    long newId() {
        return nextId++;
    }

    // ---- sessions ----

    String newToken(long userId) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        tokens.put(token.toString(), userId);
        return token.toString();
    }

    synchronized Long userForToken(String token) {
        if (token == null) {
            return null;
        }
        Long userId = tokens.get(token);
        return userId != null && users.containsKey(userId) ? userId : null;
    }

    /** Ends every session of a user (after a password change or deactivation). */
    void dropTokens(long userId) {
        tokens.values().removeIf(id -> id == userId);
    }

    // ---- lookups ----

    JsonObject userByEmail(String email) {
        for (JsonObject user : users.values()) {
            if (user.get("email").getAsString().equalsIgnoreCase(email.trim())) {
                return user;
            }
        }
        return null;
    }

    List<JsonObject> accountUsersOf(long userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject au : accountUsers.values()) {
            if (au.get("user_id").getAsLong() == userId) {
                list.add(au);
            }
        }
        return list;
    }

    List<JsonObject> contactsOf(long userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : contacts.values()) {
            if (c.get("user_id").getAsLong() == userId) {
                list.add(c);
            }
        }
        return list;
    }

    List<JsonObject> hubsOf(long accountId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject hub : hubs.values()) {
            if (hub.get("account_id").getAsLong() == accountId) {
                list.add(hub);
            }
        }
        return list;
    }

    List<JsonObject> devicesOf(long hubId, boolean claimed) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject device : devices.values()) {
            if (device.get("hub_id").getAsLong() == hubId && bool(device, "claimed") == claimed) {
                list.add(device);
            }
        }
        return list;
    }

    List<JsonObject> followsOf(long accountId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject f : follows.values()) {
            if (f.get("account_id").getAsLong() == accountId) {
                list.add(f);
            }
        }
        return list;
    }

    /** The newest reading of a device's channel, or null. */
    Map.Entry<Long, Double> latest(long deviceId, int channel) {
        TreeMap<Long, Double> series = readings.getOrDefault(deviceId, Map.of()).get(channel);
        return series == null || series.isEmpty() ? null : series.lastEntry();
    }

    /** A JSON object from key, value pairs (String, Number, Boolean, JsonElement or null values). */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.add((String) pairs[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    static boolean bool(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    /** A stored MAC ("24C86E0A1B2C") as the app shows and splits it: "24:C8:6E:0A:1B:2C". */
    static String displayMac(String plain) {
        return plain == null ? null : plain.replaceAll("(..)(?!$)", "$1:");
    }

    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static String iso(long epochSeconds) {
        return Instant.ofEpochSecond(epochSeconds).truncatedTo(ChronoUnit.SECONDS).toString();
    }

    static String now() {
        return iso(Instant.now().getEpochSecond());
    }

    /** Test helpers: what the server now holds. */
    public synchronized JsonObject user(String email) {
        JsonObject user = userByEmail(email);
        return user == null ? null : user.deepCopy();
    }

    public synchronized JsonObject account(long id) {
        JsonObject account = accounts.get(id);
        return account == null ? null : account.deepCopy();
    }

    public synchronized boolean optedIn(String email) {
        return marketingOptIns.contains(email);
    }

    public synchronized JsonObject accountUser(long id) {
        JsonObject au = accountUsers.get(id);
        return au == null ? null : au.deepCopy();
    }

    public synchronized JsonObject hub(long id) {
        JsonObject hub = hubs.get(id);
        return hub == null ? null : hub.deepCopy();
    }

    public synchronized JsonObject device(long id) {
        JsonObject device = devices.get(id);
        return device == null ? null : device.deepCopy();
    }

    /** The chart exports asked for so far, oldest first. */
    public synchronized List<JsonObject> exports() {
        return new ArrayList<>(exports);
    }

    public synchronized JsonObject alert(long id) {
        JsonObject alert = alerts.get(id);
        return alert == null ? null : alert.deepCopy();
    }

    public synchronized JsonObject rule(long id) {
        JsonObject rule = rules.get(id);
        return rule == null ? null : rule.deepCopy();
    }

    public synchronized JsonObject contact(long id) {
        JsonObject contact = contacts.get(id);
        return contact == null ? null : contact.deepCopy();
    }

    /** A new reading of a device's channel, taken now (as the hub would upload it). */
    public synchronized void addReading(long deviceId, int channel, double value) {
        channelReadings(deviceId, channel).put(Instant.now().getEpochSecond(), value);
    }

    public synchronized int count(String table) {
        switch (table) {
            case "accounts": return accounts.size();
            case "users": return users.size();
            case "hubs": return hubs.size();
            case "devices": return devices.size();
            case "alerts": return alerts.size();
            case "alert_rules": return rules.size();
            case "contacts": return contacts.size();
            case "follows": return follows.size();
            case "shares": return stationShares.size();
            case "exports": return exports.size();
            default: throw new IllegalArgumentException(table);
        }
    }
}

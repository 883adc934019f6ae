/*
 * Serves the hub-sharing endpoints from the shared Store. It lets an account follow another
 * account's shared hub by join code or MAC, list, rename and drop its follows, and list the
 * followers of its own hubs. It also attaches one claimed sensor per hub to weather-network
 * station credentials. Every route is registered with on, so a known token is needed before a
 * handler runs, and handlers run under the store lock taken in dispatch. Follows are rows in
 * store.follows under new ids, while shares sit in store.stationShares keyed by hub id, so a
 * second PUT for a hub replaces the first.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubserver.StubServer.ApiError;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

import java.util.Map;
import java.util.TreeMap;

import static stubserver.Store.bool;
import static stubserver.Store.str;

/**
 * Stand-in for the station cloud's sharing service (ShareAPI): following another account's
 * shared hub by its join code, the followers of one's own hubs, and sharing a hub's sensor to the
 * external weather network.
 */
class ShareRoutes {
    private final Store store;
    private final HubRoutes hubs;

    ShareRoutes(Store store) {
        this.store = store;
        this.hubs = new HubRoutes(store);
    }

    void register(StubServer s) {
        s.on("POST", "/accounts/{account_id}/hub_follows", this::follow);
        s.on("GET", "/accounts/{account_id}/hub_follows", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject f : store.followsOf(hubs.accountId(r))) {
                list.add(followJson(f));
            }
            return Reply.ok(list);
        });
        s.on("PUT", "/accounts/{account_id}/hub_follows/{hub_id}", r -> {
            JsonObject follow = ownFollow(r);
            String name = nickname(body(r));
            if (name == null || name.isBlank()) {
                throw new ApiError(422, "nickname can't be blank");
            }
            follow.addProperty("nickname", name.trim());
            return Reply.status(200);
        });
        s.on("DELETE", "/accounts/{account_id}/hub_follows/{hub_id}", r -> {
            store.follows.remove(ownFollow(r).get("id").getAsLong());
            return Reply.noContent();
        });
        s.on("GET", "/accounts/{account_id}/hub_followers", this::followers);
        s.on("GET", "/accounts/{account_id}/weather_underground", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject hub : store.hubsOf(hubs.accountId(r))) {
                JsonObject share = store.stationShares.get(hub.get("id").getAsLong());
                if (share != null) {
                    list.add(shareJson(hub, share));
                }
            }
            return Reply.ok(list);
        });
        s.on("PUT", "/accounts/{account_id}/hubs/{hub_id}/weather_underground", this::share);
        s.on("DELETE", "/accounts/{account_id}/hubs/{hub_id}/weather_underground", r -> {
            JsonObject hub = hubs.ownHub(r);
            if (store.stationShares.remove(hub.get("id").getAsLong()) == null) {
                throw new ApiError(404, "This hub is not shared");
            }
            return Reply.noContent();
        });
    }

    /** The fields of a body that wraps them in one object (whatever its key) or holds them flat. */
    private static JsonObject body(Request r) throws ApiError {
        return AlertRoutes.ruleBody(r.json());
    }

    private static String nickname(JsonObject body) {
        return str(body, "hub_nickname") != null ? str(body, "hub_nickname") : str(body, "nickname");
    }

    private JsonObject followJson(JsonObject f) {
        JsonObject hub = store.hubs.get(f.get("hub_id").getAsLong());
        JsonObject json = Store.obj("id", f.get("hub_id").getAsLong(), "mac_address", Store.displayMac(str(hub, "mac_address")),
                "hub_nickname", str(f, "nickname"), "city", str(hub, "city"),
                "state_province", str(hub, "state_province"), "zip", str(hub, "zip"));
        long last = 0;
        for (JsonObject d : store.devicesOf(hub.get("id").getAsLong(), true)) {
            for (TreeMap<Long, Double> series : store.readings.getOrDefault(d.get("id").getAsLong(), Map.of()).values()) {
                last = series.isEmpty() ? last : Math.max(last, series.lastKey());
            }
        }
        json.addProperty("last_reading_received_at", last == 0 ? null : Store.iso(last));
        json.addProperty("timezone", str(hub, "timezone"));
        return json;
    }

    private JsonObject ownFollow(Request r) throws ApiError {
        long accountId = hubs.accountId(r);
        for (JsonObject f : store.followsOf(accountId)) {
            if (f.get("hub_id").getAsLong() == r.pathLong("hub_id")) {
                return f;
            }
        }
        throw new ApiError(404, "This account does not follow hub " + r.pathString("hub_id"));
    }

    /** {nickname, join_code}: the code is a shared hub's join code (or its MAC address). */
    private Reply follow(Request r) throws ApiError {
        long accountId = hubs.accountId(r);
        JsonObject body = body(r);
        String code = str(body, "join_code");
        String name = nickname(body);
        if (code == null || code.isBlank()) {
            throw new ApiError(422, "join code can't be blank");
        }
        JsonObject hub = null;
        for (JsonObject h : store.hubs.values()) {
            String plain = code.replaceAll("[:\\-\\s]", "");
            if (code.trim().equalsIgnoreCase(str(h, "join_code")) || plain.equalsIgnoreCase(str(h, "mac_address"))) {
                hub = h;
            }
        }
        if (hub == null || !bool(hub, "is_shared")) {
            throw new ApiError(404, "No shared hub has this code");
        }
        if (hub.get("account_id").getAsLong() == accountId) {
            throw new ApiError(422, "This hub is your own");
        }
        for (JsonObject f : store.followsOf(accountId)) {
            if (f.get("hub_id").getAsLong() == hub.get("id").getAsLong()) {
                throw new ApiError(422, "You follow this hub already");
            }
        }
        JsonObject follow = Store.obj("account_id", accountId, "hub_id", hub.get("id").getAsLong(),
                "nickname", name == null || name.isBlank() ? str(hub, "name") : name.trim(),
                "created_at", Store.now());
        store.insert(store.follows, follow);
        return Reply.ok(followJson(follow));
    }

    private Reply followers(Request r) throws ApiError {
        long accountId = hubs.accountId(r);
        JsonArray list = new JsonArray();
        for (JsonObject f : store.follows.values()) {
            JsonObject hub = store.hubs.get(f.get("hub_id").getAsLong());
            if (hub == null || hub.get("account_id").getAsLong() != accountId) {
                continue;
            }
            JsonObject follower = store.accounts.get(f.get("account_id").getAsLong());
            String name = null;
            for (JsonObject au : store.accountUsers.values()) {
                if (au.get("account_id").getAsLong() == f.get("account_id").getAsLong()) {
                    JsonObject user = store.users.get(au.get("user_id").getAsLong());
                    name = (str(user, "first_name") + " " + str(user, "last_name")).trim();
                    break;
                }
            }
            JsonObject json = Store.obj("created_at", str(f, "created_at"),
                    "follower_address", str(follower, "city") + ", " + str(follower, "state_province"),
                    "follower_name", name, "mac_address", Store.displayMac(str(hub, "mac_address")), "name", str(hub, "name"));
            list.add(json);
        }
        return Reply.ok(list);
    }

    private JsonObject shareJson(JsonObject hub, JsonObject share) {
        JsonObject device = store.devices.get(share.get("device_id").getAsLong());
        JsonObject json = Store.obj("id", hub.get("id").getAsLong(), "wu_device_asset_name", str(device, "name"),
                "hub_asset_name", str(hub, "name"), "wu_device_id", share.get("device_id").getAsLong(),
                "wu_station_id", str(share, "station_id"), "wu_station_password", str(share, "station_password"));
        return json;
    }

    /** {wu_station_id, wu_station_password, wu_device_id}: shares (or changes) one sensor of the hub; 204. */
    private Reply share(Request r) throws ApiError {
        JsonObject hub = hubs.ownHub(r);
        JsonObject body = body(r);
        String stationId = str(body, "wu_station_id");
        String password = str(body, "wu_station_password");
        if (stationId == null || stationId.isBlank() || password == null || password.isBlank()) {
            throw new ApiError(422, "Station id and station key are required");
        }
        long deviceId;
        try {
            deviceId = Long.parseLong(str(body, "wu_device_id"));
        } catch (RuntimeException e) {
            throw new ApiError(422, "Choose the sensor to share");
        }
        JsonObject device = store.devices.get(deviceId);
        if (device == null || !bool(device, "claimed") || device.get("hub_id").getAsLong() != hub.get("id").getAsLong()) {
            throw new ApiError(422, "The sensor is not on this hub");
        }
        JsonObject share = Store.obj("device_id", deviceId, "station_id", stationId.trim(),
                "station_password", password);
        store.stationShares.put(hub.get("id").getAsLong(), share);
        return Reply.noContent();
    }
}

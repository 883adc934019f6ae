package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubserver.StubServer.ApiError;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

import java.time.Instant;
import java.time.ZoneId;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Predicate;

import static stubserver.Store.bool;
import static stubserver.Store.str;

/**
 * Stand-in for the station cloud's alert service (AlertAPI): alert rules checked against the
 * stored readings, the alerts they raise, read and dismiss state, the account's alert switch and
 * the alert types with the devices that can carry them.
 */
class AlertRoutes {
    private final Store store;
    private final HubRoutes hubs;

    AlertRoutes(Store store) {
        this.store = store;
        this.hubs = new HubRoutes(store);
    }

    void register(StubServer s) {
        s.on("GET", "/accounts/{account_id}/alert_rules", r -> {
            long accountId = hubs.accountId(r);
            JsonArray list = new JsonArray();
            for (JsonObject rule : store.rules.values()) {
                if (rule.get("account_id").getAsLong() == accountId) {
                    list.add(ruleJson(rule));
                }
            }
            return Reply.ok(list);
        });
        s.on("POST", "/accounts/{account_id}/alert_rules", this::addRule);
        s.on("PUT", "/accounts/{account_id}/alert_rules/{alert_id}", this::updateRule);
        s.on("DELETE", "/accounts/{account_id}/alert_rules/{alert_id}", r -> {
            JsonObject rule = ownRule(r);
            if (bool(rule, "is_system")) {
                throw new ApiError(422, "A standard rule can't be deleted");
            }
            store.rules.remove(rule.get("id").getAsLong());
            return Reply.noContent();
        });
        s.on("GET", "/accounts/{account_id}/alert_types", r -> {
            hubs.accountId(r);
            JsonArray list = new JsonArray();
            for (JsonElement e : store.alertTypes) {
                JsonObject type = e.getAsJsonObject();
                JsonObject item = Store.obj("id", type.get("id").getAsLong(), "code", str(type, "code"),
                        "name", str(type, "name"));
                list.add(item);
            }
            return Reply.ok(list);
        });
        s.on("GET", "/accounts/{account_id}/alert_types/{alert_code}", this::alertType);
        s.on("PUT", "/accounts/{account_id}/alerts/mark_all_read", r -> {
            long accountId = hubs.accountId(r);
            for (JsonObject alert : activeAlerts(accountId)) {
                alert.addProperty("is_read", true);
            }
            return Reply.noContent();
        });
        s.on("GET", "/accounts/{account_id}/account_alert_settings", r -> {
            JsonObject json = Store.obj("is_suspended", bool(store.accounts.get(hubs.accountId(r)), "alerts_suspended"));
            return Reply.ok(json);
        });
        s.on("PUT", "/accounts/{account_id}/account_alert_settings", this::toggleAlerts);
        s.on("GET", "/accounts/{account_id}/alerts/unread_count", r -> {
            int unread = 0;
            for (JsonObject alert : activeAlerts(hubs.accountId(r))) {
                unread += bool(alert, "is_read") ? 0 : 1;
            }
            JsonObject json = Store.obj("unread_alert_count", unread);
            return Reply.ok(json);
        });
        s.on("GET", "/accounts/{account_id}/alerts", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject alert : activeAlerts(hubs.accountId(r))) {
                list.add(alertJson(alert));
            }
            return Reply.ok(list);
        });
        s.on("PUT", "/accounts/{account_id}/alerts/acknowledge_all", r -> acknowledge(r, a -> true));
        s.on("PUT", "/accounts/{account_id}/alerts/acknowledge_custom", r -> acknowledge(r, a -> !bool(a, "is_system")));
        s.on("PUT", "/accounts/{account_id}/alerts/acknowledge_system", r -> acknowledge(r, a -> bool(a, "is_system")));
        s.on("PUT", "/accounts/{account_id}/alerts/{alert_id}", this::dismiss);
    }

    private java.util.List<JsonObject> activeAlerts(long accountId) {
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        for (JsonObject alert : store.alerts.values()) {
            if (alert.get("account_id").getAsLong() == accountId && str(alert, "disabled_at") == null) {
                list.add(alert);
            }
        }
        list.sort((a, b) -> str(b, "started_at").compareTo(str(a, "started_at")));
        return list;
    }

    // ---- JSON the app reads ----

    private JsonObject alertJson(JsonObject alert) {
        JsonObject json = alert.deepCopy();
        json.remove("account_id");
        return json;
    }

    private JsonObject ruleJson(JsonObject rule) {
        JsonObject json = rule.deepCopy();
        json.remove("account_id");
        JsonObject device = store.devices.get(rule.get("asset_id").getAsLong());
        json.addProperty("device_name", device == null ? null : str(device, "name"));
        JsonObject evaluator = evaluator(alertTypeById(rule.get("alert_type_id").getAsLong()), rule.get("alert_evaluator_id").getAsLong());
        json.addProperty("alert_evaluator_code", str(evaluator, "code"));
        json.addProperty("enabled_text", bool(rule, "is_suspended") ? "Off" : "On");
        return json;
    }

    private JsonObject alertTypeById(long id) {
        for (JsonElement e : store.alertTypes) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject evaluator(JsonObject type, long evaluatorId) {
        for (JsonElement e : Store.array(type, "evaluators")) {
            if (e.getAsJsonObject().get("id").getAsLong() == evaluatorId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The type with the account's claimed devices that measure what it watches; none: 226 and a popup. */
    private Reply alertType(Request r) throws ApiError {
        long accountId = hubs.accountId(r);
        JsonObject type = null;
        for (JsonElement e : store.alertTypes) {
            if (r.pathString("alert_code").equalsIgnoreCase(str(e.getAsJsonObject(), "code"))) {
                type = e.getAsJsonObject();
            }
        }
        if (type == null) {
            throw new ApiError(404, "No alert type " + r.pathString("alert_code"));
        }
        JsonObject json = new JsonObject();
        JsonObject details = Store.obj("id", type.get("id").getAsLong(), "code", str(type, "code"),
                "name", str(type, "name"), "evaluators", Store.array(type, "evaluators").deepCopy());
        json.add("alert_type", details);
        JsonArray devices = new JsonArray();
        for (JsonObject hub : store.hubsOf(accountId)) {
            for (JsonObject d : store.devicesOf(hub.get("id").getAsLong(), true)) {
                JsonObject sensor = sensorFor(d, str(type, "measure"));
                if (sensor != null) {
                    JsonObject item = Store.obj("asset_id", d.get("id").getAsLong(), "asset_name", str(d, "name"),
                            "hub_name", str(hub, "name"), "display_unit", str(sensor, "display_unit"),
                            "unit_code", str(sensor, "chart_unit"), "timezone", str(hub, "timezone"));
                    devices.add(item);
                }
            }
        }
        json.add("devices", devices);
        if (devices.isEmpty()) {
            JsonObject popup = new JsonObject();
            popup.addProperty("popup_message", "<p>None of your devices measures " + str(type, "name")
                    + ". Add a sensor that does to set up this alert.</p>");
            popup.addProperty("link", r.baseUrl + "/help/sensors");
            json.add("no_device_popup", popup);
            return Reply.json(226, json);
        }
        return Reply.ok(json);
    }

    private static JsonObject sensorFor(JsonObject device, String measure) {
        for (JsonElement e : Store.array(device, "sensors")) {
            if (measure != null && measure.equals(str(e.getAsJsonObject(), "measure"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- rules ----

    private JsonObject ownRule(Request r) throws ApiError {
        long accountId = hubs.accountId(r);
        JsonObject rule = store.rules.get(r.pathLong("alert_id"));
        if (rule == null || rule.get("account_id").getAsLong() != accountId) {
            throw new ApiError(404, "No alert rule " + r.pathString("alert_id"));
        }
        return rule;
    }

    /** The rule fields, whatever single key the editor wraps them in. */
    static JsonObject ruleBody(JsonObject body) {
        if (body.size() == 1) {
            Map.Entry<String, JsonElement> only = body.entrySet().iterator().next();
            if (only.getValue().isJsonObject()) {
                return only.getValue().getAsJsonObject();
            }
        }
        return body;
    }

    private Reply addRule(Request r) throws ApiError {
        long accountId = hubs.accountId(r);
        JsonObject rule = Store.obj("account_id", accountId, "is_suspended", false, "is_system", false);
        apply(rule, ruleBody(r.json()), accountId, true);
        store.insert(store.rules, rule);
        evaluate(rule);
        return Reply.json(201, ruleJson(rule));
    }

    private Reply updateRule(Request r) throws ApiError {
        JsonObject rule = ownRule(r);
        apply(rule, ruleBody(r.json()), rule.get("account_id").getAsLong(), false);
        evaluate(rule);
        return Reply.noContent();
    }

    /** The first of the keys the body holds (the editors may name a field in more than one way). */
    private static JsonElement pick(JsonObject body, String... keys) {
        for (String key : keys) {
            if (body.has(key) && !body.get(key).isJsonNull()) {
                return body.get(key);
            }
        }
        return null;
    }

    /** The first value under a key containing {@code part} that passes {@code kind}. */
    private static JsonElement find(JsonObject body, String part, Predicate<JsonElement> kind) {
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (e.getKey().toLowerCase().contains(part) && kind.test(e.getValue())) {
                return e.getValue();
            }
        }
        return null;
    }

    /**
     * Fields: alert_type_id, asset_id (or device_id), alert_evaluator_id (or comparison_id,
     * operator), value, name, a contact id array and a suspended flag.
     */
    private void apply(JsonObject rule, JsonObject body, long accountId, boolean creating) throws ApiError {
        JsonElement typeId = pick(body, "alert_type_id", "type_id");
        JsonElement assetId = pick(body, "asset_id", "device_id");
        JsonElement evaluatorId = pick(body, "alert_evaluator_id", "comparison_id", "evaluator_id", "operator");
        if (creating && (typeId == null || assetId == null || evaluatorId == null)) {
            throw new ApiError(422, "An alert rule needs an alert type, a device and a comparison");
        }
        try {
            if (typeId != null) {
                if (alertTypeById(typeId.getAsLong()) == null) {
                    throw new ApiError(422, "Unknown alert type");
                }
                rule.addProperty("alert_type_id", typeId.getAsLong());
            }
            if (assetId != null) {
                JsonObject device = store.devices.get(assetId.getAsLong());
                JsonObject hub = device == null ? null : store.hubs.get(device.get("hub_id").getAsLong());
                if (hub == null || hub.get("account_id").getAsLong() != accountId || !bool(device, "claimed")) {
                    throw new ApiError(422, "The device is not in this account");
                }
                rule.addProperty("asset_id", device.get("id").getAsLong());
                rule.addProperty("hub_id", hub.get("id").getAsLong());
            }
            JsonObject type = alertTypeById(rule.get("alert_type_id").getAsLong());
            if (evaluatorId != null) {
                if (evaluator(type, evaluatorId.getAsLong()) == null) {
                    throw new ApiError(422, "Unknown comparison for this alert type");
                }
                rule.addProperty("alert_evaluator_id", evaluatorId.getAsLong());
            }
            JsonElement value = pick(body, "value");
            if (value != null) {
                rule.addProperty("value", value.getAsDouble());
            }
        } catch (NumberFormatException | UnsupportedOperationException | IllegalStateException e) {
            throw new ApiError(422, "A number is not valid: " + e.getMessage());
        }
        if (body.has("name")) {
            rule.addProperty("name", body.get("name").getAsString());
        } else if (creating) {
            rule.addProperty("name", str(alertTypeById(rule.get("alert_type_id").getAsLong()), "name"));
        }
        JsonElement suspended = find(body, "suspend", v -> v.isJsonPrimitive() && v.getAsJsonPrimitive().isBoolean());
        if (suspended != null) {
            rule.addProperty("is_suspended", suspended.getAsBoolean());
        }
        JsonElement contactIds = find(body, "contact", JsonElement::isJsonArray);
        if (contactIds != null) {
            JsonArray ids = new JsonArray();
            for (JsonElement id : contactIds.getAsJsonArray()) {
                if (!store.contacts.containsKey(id.getAsLong())) {
                    throw new ApiError(422, "Unknown contact " + id);
                }
                ids.add(id.getAsLong());
            }
            rule.add("user_contact_ids", ids);
        } else if (creating) {
            rule.add("user_contact_ids", new JsonArray());
        }
    }

    /** Checks a rule against its device's newest reading and raises an alert when it is met. */
    private void evaluate(JsonObject rule) {
        JsonObject account = store.accounts.get(rule.get("account_id").getAsLong());
        if (bool(rule, "is_suspended") || bool(account, "alerts_suspended") || !rule.has("value")) {
            return;
        }
        JsonObject type = alertTypeById(rule.get("alert_type_id").getAsLong());
        JsonObject device = store.devices.get(rule.get("asset_id").getAsLong());
        JsonObject sensor = sensorFor(device, str(type, "measure"));
        if (sensor == null) {
            return;
        }
        Map.Entry<Long, Double> latest = store.latest(device.get("id").getAsLong(), sensor.get("channel").getAsInt());
        String code = str(evaluator(type, rule.get("alert_evaluator_id").getAsLong()), "code");
        double limit = rule.get("value").getAsDouble();
        if (latest == null || !("above".equals(code) ? latest.getValue() > limit : latest.getValue() < limit)) {
            return;
        }
        JsonObject hub = store.hubs.get(device.get("hub_id").getAsLong());
        JsonObject alert = Store.obj("account_id", rule.get("account_id").getAsLong(), "title", str(rule, "name"));
        alert.addProperty("message", str(device, "name") + ": " + str(sensor, "name") + " is " + HubRoutes.format(latest.getValue(), true)
                + " " + str(sensor, "display_unit") + ", " + code + " " + HubRoutes.format(limit, true) + ".");
        alert.addProperty("started_at", Store.iso(latest.getKey()));
        alert.addProperty("timezone", str(hub, "timezone"));
        alert.addProperty("asset_id", device.get("id").getAsLong());
        alert.addProperty("device_name", str(device, "name"));
        alert.addProperty("alert_type_id", type.get("id").getAsLong());
        alert.addProperty("alert_type_code", type.get("id").getAsLong());
        alert.addProperty("alert_evaluator_code", rule.get("alert_evaluator_id").getAsLong());
        alert.addProperty("alert_rule_id", rule.get("id").getAsLong());
        alert.addProperty("is_system", false);
        alert.addProperty("is_read", false);
        alert.add("disabled_at", null);
        store.insert(store.alerts, alert);
    }

    private Reply toggleAlerts(Request r) throws ApiError {
        JsonObject account = store.accounts.get(hubs.accountId(r));
        Boolean suspended = findBoolean(r.json());
        if (suspended == null) {
            throw new ApiError(422, "The body holds no suspended flag");
        }
        account.addProperty("alerts_suspended", suspended);
        return Reply.noContent();
    }

    /** The one flag of {setting: {suspended: bool}} (or of a flat body). */
    private static Boolean findBoolean(JsonObject body) {
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isBoolean()) {
                return v.getAsBoolean();
            }
            if (v.isJsonObject()) {
                Boolean inner = findBoolean(v.getAsJsonObject());
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /**
     * Acknowledges the alerts of one kind; a body narrows it to one group: a day (a date key), a
     * device (an asset or device id key) or a type with its evaluator.
     */
    private Reply acknowledge(Request r, Predicate<JsonObject> kind) throws ApiError {
        long accountId = hubs.accountId(r);
        JsonObject group = r.json();
        Predicate<JsonObject> match = kind;
        for (Map.Entry<String, JsonElement> e : group.entrySet()) {
            String key = e.getKey().toLowerCase();
            String value = e.getValue().getAsString();
            if (key.contains("date") || key.contains("day") || key.contains("time")) {
                String day = value.length() >= 10 ? value.substring(0, 10) : value;
                match = match.and(a -> day.equals(localDay(a)));
            } else if (key.contains("evaluator")) {
                match = match.and(a -> value.equals(a.get("alert_evaluator_code").getAsString()));
            } else if (key.contains("type")) {
                match = match.and(a -> value.equals(a.get("alert_type_id").getAsString()));
            } else if (key.contains("asset") || key.contains("device")) {
                match = match.and(a -> value.equals(a.get("asset_id").getAsString()));
            }
        }
        String now = Store.now();
        for (Iterator<JsonObject> it = activeAlerts(accountId).iterator(); it.hasNext(); ) {
            JsonObject alert = it.next();
            if (match.test(alert)) {
                alert.addProperty("disabled_at", now);
            }
        }
        return Reply.noContent();
    }

    private static String localDay(JsonObject alert) {
        String zone = str(alert, "timezone") != null ? str(alert, "timezone") : "UTC";
        return Instant.parse(str(alert, "started_at")).atZone(ZoneId.of(zone)).toLocalDate().toString();
    }

    private Reply dismiss(Request r) throws ApiError {
        long accountId = hubs.accountId(r);
        JsonObject alert = store.alerts.get(r.pathLong("alert_id"));
        if (alert == null || alert.get("account_id").getAsLong() != accountId || str(alert, "disabled_at") != null) {
            throw new ApiError(404, "No active alert " + r.pathString("alert_id"));
        }
        JsonObject body = AccountRoutes.unwrap(r.json(), "alert");
        String at = str(body, "disabled_at");
        alert.addProperty("disabled_at", at != null ? at : Store.now());
        alert.addProperty("is_read", true);
        return Reply.noContent();
    }
}

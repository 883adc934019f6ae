package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubserver.StubServer.ApiError;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.Store.bool;
import static stubserver.Store.str;

/**
 * Stand-in for the station cloud's user and account service: sign-in, sign-up, reactivation,
 * password reset, profile, display settings, alert contacts and the marketing opt-in form
 * (UserAPI and AccountAPI).
 */
class AccountRoutes {
    /** Account fields the app may change (profile address, display values, opt-ins). */
    private static final Set<String> ACCOUNT_FIELDS = Set.of("street_address_1", "street_address_2", "city",
            "state_province", "zip", "country_code", "measurement_system_id", "show_tenths", "date_format",
            "time_format", "web_theme", "email_opt_in", "text_opt_in");

    private final Store store;

    AccountRoutes(Store store) {
        this.store = store;
    }

    void register(StubServer s) {
        s.open("POST", "/users/login", this::login);
        s.open("GET", "/users/email/{email}", this::userForEmail);
        s.open("PUT", "/users/send_reset_password", this::sendResetPassword);
        s.open("PUT", "/users/update_password/{token}", this::updatePassword);
        s.on("GET", "/users/{user_id}", r -> Reply.ok(userJson(ownUser(r))));
        s.on("PUT", "/users/{user_id}", this::updateUser);
        s.open("POST", "/request_mar_account", this::createAccount);
        s.open("POST", "/marketing_opt_in", this::marketingOptIn);
        s.on("PUT", "/accounts/{account_id}/account_users/deactivate", this::deactivate);
        s.open("PUT", "/accounts/{account_id}/account_users/reactivate", this::reactivate);
        s.on("GET", "/accounts/{account_id}/account_users/{account_user_id}", this::profile);
        s.on("PUT", "/accounts/{account_id}/account_users/{account_user_id}", this::updateProfile);
        s.on("PUT", "/accounts/{account_id}", this::updateAccount);
    }

    // ---- JSON the app reads ----

    JsonObject userJson(JsonObject user) {
        JsonObject json = new JsonObject();
        long id = user.get("id").getAsLong();
        json.addProperty("id", id);
        for (String key : new String[]{"email", "first_name", "last_name"}) {
            json.addProperty(key, str(user, key));
        }
        long defaultContact = user.has("default_contact") ? user.get("default_contact").getAsLong() : 0;
        json.addProperty("default_contact_id", defaultContact);
        JsonArray accountUsers = new JsonArray();
        for (JsonObject au : store.accountUsersOf(id)) {
            accountUsers.add(accountUserJson(au, false));
        }
        json.add("account_users", accountUsers);
        JsonArray contacts = new JsonArray();
        for (JsonObject c : store.contactsOf(id)) {
            JsonObject contact = Store.obj("id", c.get("id").getAsLong(), "name", str(c, "name"),
                    "value", str(c, "value"), "contact_type", str(c, "contact_type"));
            contacts.add(contact);
        }
        json.add("user_contacts", contacts);
        return json;
    }

    JsonObject accountUserJson(JsonObject au, boolean withUser) {
        JsonObject json = Store.obj("id", au.get("id").getAsLong(), "account_id", au.get("account_id").getAsLong(),
                "is_active", bool(au, "is_active"));
        JsonObject account = store.accounts.get(au.get("account_id").getAsLong());
        json.addProperty("web_theme", str(account, "web_theme"));
        if (withUser) {
            json.add("user", userJson(store.users.get(au.get("user_id").getAsLong())));
        }
        return json;
    }

    static JsonObject accountJson(JsonObject account) {
        return account.deepCopy();
    }

    /** token_id and account_user, as sign-up and reactivation answer. */
    private JsonObject session(JsonObject accountUser) {
        JsonObject json = Store.obj("token_id", store.newToken(accountUser.get("user_id").getAsLong()),
                "account_user", accountUserJson(accountUser, true));
        return json;
    }

    // ---- checks shared by the routes ----

    /** The account user row the signed-in user has in the path's account, else 403/404. */
    JsonObject accountUser(Request r) throws ApiError {
        long accountId = r.pathLong("account_id");
        if (!store.accounts.containsKey(accountId)) {
            throw new ApiError(404, "No account " + accountId);
        }
        for (JsonObject au : store.accountUsersOf(r.user())) {
            if (au.get("account_id").getAsLong() == accountId) {
                return au;
            }
        }
        throw new ApiError(403, "This account belongs to another user");
    }

    private JsonObject ownUser(Request r) throws ApiError {
        long userId = r.pathLong("user_id");
        if (userId != r.user()) {
            throw new ApiError(403, "A user can only read and change itself");
        }
        return store.users.get(userId);
    }

    /** The object under {@code key} when the body wraps its fields in one, else the body itself. */
    static JsonObject unwrap(JsonObject body, String key) {
        return body.has(key) && body.get(key).isJsonObject() ? body.getAsJsonObject(key) : body;
    }

    private static String required(JsonObject o, String key) throws ApiError {
        String value = str(o, key);
        if (value == null || value.isBlank()) {
            throw new ApiError(422, key.replace('_', ' ') + " can't be blank");
        }
        return value.trim();
    }

    private static void checkPassword(String password) throws ApiError {
        if (password.length() < 6 || !password.matches(".*[a-z].*") || !password.matches(".*[A-Z].*")
                || !password.matches(".*[0-9].*")) {
            throw new ApiError(422, "Password must be at least 6 characters with upper case, lower case and a digit");
        }
    }

    // ---- routes ----

    private Reply login(Request r) throws ApiError {
        JsonObject body = unwrap(r.json(), "user");
        String email = required(body, "email");
        String password = required(body, "password");
        JsonObject user = store.userByEmail(email);
        if (user == null || !password.equals(str(user, "password"))) {
            throw new ApiError(401, "Invalid e-mail or password");
        }
        long userId = user.get("id").getAsLong();
        JsonObject json = Store.obj("token_id", store.newToken(userId), "user", userJson(user));
        return Reply.ok(json);
    }

    private Reply userForEmail(Request r) throws ApiError {
        if (store.userByEmail(r.pathString("email")) == null) {
            throw new ApiError(404, "No user with that e-mail");
        }
        return Reply.noContent();
    }

    private Reply sendResetPassword(Request r) throws ApiError {
        JsonObject body = unwrap(r.json(), "user");
        JsonObject user = store.userByEmail(required(body, "email"));
        if (user == null) {
            throw new ApiError(404, "No user with that e-mail");
        }
        // The link the mail would carry ends in this token (see README "Stand-ins").
        String token = Long.toHexString(Double.doubleToLongBits(Math.random())) + store.newId();
        store.resetTokens.put(token, user.get("id").getAsLong());
        user.addProperty("reset_password_token", token);
        return Reply.noContent();
    }

    /** The body holds the new password and its confirmation; both must agree. */
    private Reply updatePassword(Request r) throws ApiError {
        Long userId = store.resetTokens.get(r.pathString("token"));
        if (userId == null) {
            throw new ApiError(404, "This reset link is not valid or was used already");
        }
        JsonObject body = unwrap(r.json(), "user");
        // password and password_confirmation; under other names the first and second text values.
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (e.getValue().isJsonPrimitive()) {
                texts.add(e.getValue().getAsString());
            }
        }
        String password = str(body, "password") != null ? str(body, "password") : texts.isEmpty() ? "" : texts.get(0);
        String confirmation = str(body, "password_confirmation") != null ? str(body, "password_confirmation")
                : texts.size() > 1 && str(body, "password") == null ? texts.get(1) : null;
        if (password.isBlank()) {
            throw new ApiError(422, "password can't be blank");
        }
        if (confirmation != null && !confirmation.equals(password)) {
            throw new ApiError(422, "Password confirmation doesn't match password");
        }
        checkPassword(password);
        JsonObject user = store.users.get(userId);
        store.resetTokens.remove(r.pathString("token"));
        user.remove("reset_password_token");
        user.addProperty("password", password);
        store.dropTokens(userId);
        JsonObject json = Store.obj("token_id", store.newToken(userId), "user", userJson(user));
        return Reply.ok(json);
    }

    /**
     * One path for three bodies: contact attributes (add, change or _destroy a contact), a default
     * contact id, and plain user fields.
     */
    private Reply updateUser(Request r) throws ApiError {
        JsonObject user = ownUser(r);
        JsonObject body = unwrap(r.json(), "user");
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            JsonElement v = e.getValue();
            if (e.getKey().contains("default") && v.isJsonPrimitive()) {
                long contactId = v.getAsLong();
                JsonObject contact = store.contacts.get(contactId);
                if (contact == null || contact.get("user_id").getAsLong() != r.user()) {
                    throw new ApiError(404, "No contact " + contactId);
                }
                user.addProperty("default_contact", contactId);
            } else if (e.getKey().contains("contact") && (v.isJsonObject() || v.isJsonArray())) {
                JsonArray list = v.isJsonArray() ? v.getAsJsonArray() : new JsonArray();
                if (v.isJsonObject()) {
                    list.add(v);
                }
                for (JsonElement c : list) {
                    changeContact(user, c.getAsJsonObject());
                }
            } else if (Set.of("first_name", "last_name").contains(e.getKey())) {
                user.addProperty(e.getKey(), v.getAsString());
            }
        }
        return Reply.ok(userJson(user));
    }

    private void changeContact(JsonObject user, JsonObject attrs) throws ApiError {
        long userId = user.get("id").getAsLong();
        long id = attrs.has("id") && !attrs.get("id").isJsonNull() ? attrs.get("id").getAsLong() : 0;
        JsonObject contact = id > 0 ? store.contacts.get(id) : null;
        if (id > 0 && (contact == null || contact.get("user_id").getAsLong() != userId)) {
            throw new ApiError(404, "No contact " + id);
        }
        if (bool(attrs, "_destroy")) {
            store.contacts.remove(id);
            if (user.has("default_contact") && user.get("default_contact").getAsLong() == id) {
                user.addProperty("default_contact", 0);
            }
            return;
        }
        if (contact == null) {
            contact = new JsonObject();
            contact.addProperty("user_id", userId);
            contact.addProperty("contact_type", "email");
            String value = required(attrs, "value");
            for (JsonObject other : store.contactsOf(userId)) {
                if (value.equalsIgnoreCase(str(other, "value"))) {
                    throw new ApiError(422, "This contact exists already");
                }
            }
            store.insert(store.contacts, contact);
        }
        for (String key : new String[]{"name", "value", "contact_type"}) {
            String value = str(attrs, key);
            if (value != null) {
                contact.addProperty(key, value.trim());
            }
        }
    }

    private Reply createAccount(Request r) throws ApiError {
        JsonObject attrs = unwrap(r.json(), "user_attributes");
        String email = required(attrs, "email");
        String password = required(attrs, "password");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiError(422, "E-mail is not valid");
        }
        if (store.userByEmail(email) != null) {
            throw new ApiError(422, "E-mail has already been taken");
        }
        checkPassword(password);
        JsonObject account = Store.obj("measurement_system_id", 1, "show_tenths", true, "time_format", "1",
                "date_format", "MM/DD/YYYY", "web_theme", "default");
        store.insert(store.accounts, account);
        JsonObject user = Store.obj("email", email, "password", password, "first_name", str(attrs, "first_name"),
                "last_name", str(attrs, "last_name"));
        store.insert(store.users, user);
        JsonObject contact = Store.obj("user_id", user.get("id").getAsLong(),
                "name", (str(attrs, "first_name") + " " + str(attrs, "last_name")).trim(), "value", email,
                "contact_type", "email");
        store.insert(store.contacts, contact);
        user.addProperty("default_contact", contact.get("id").getAsLong());
        JsonObject au = Store.obj("account_id", account.get("id").getAsLong(), "user_id", user.get("id").getAsLong(),
                "is_active", true);
        store.insert(store.accountUsers, au);
        return Reply.json(201, session(au));
    }

    /** The form post of the marketing list (the app's marketing_opt_in_url points here). */
    private Reply marketingOptIn(Request r) throws ApiError {
        Map<String, List<String>> form = r.form();
        List<String> email = form.get("EmailAddress");
        List<String> action = form.get("_action");
        if (email == null || email.get(0).isBlank()) {
            throw new ApiError(400, "EmailAddress is missing");
        }
        if (action != null && "add".equals(action.get(0)) && !store.marketingOptIns.contains(email.get(0))) {
            store.marketingOptIns.add(email.get(0));
        }
        return Reply.status(200);
    }

    /** deactivate_id is the user's id; the account users of that user go inactive. */
    private Reply deactivate(Request r) throws ApiError {
        accountUser(r);
        long userId = Long.parseLong(r.queryParam("deactivate_id"));
        if (userId != r.user()) {
            throw new ApiError(403, "A user can only deactivate itself");
        }
        for (JsonObject au : store.accountUsersOf(userId)) {
            if (au.get("account_id").getAsLong() == r.pathLong("account_id")) {
                au.addProperty("is_active", false);
            }
        }
        store.dropTokens(userId);
        return Reply.noContent();
    }

    private Reply reactivate(Request r) throws ApiError {
        long accountId = r.pathLong("account_id");
        String id = r.queryParam("deactivate_id");
        if (id == null) {
            throw new ApiError(400, "deactivate_id is missing");
        }
        for (JsonObject au : store.accountUsersOf(Long.parseLong(id))) {
            if (au.get("account_id").getAsLong() == accountId) {
                au.addProperty("is_active", true);
                return Reply.ok(session(au));
            }
        }
        throw new ApiError(404, "No such account user");
    }

    private Reply profile(Request r) throws ApiError {
        JsonObject au = profileRow(r);
        JsonObject json = new JsonObject();
        JsonObject account = store.accounts.get(au.get("account_id").getAsLong());
        json.addProperty("id", au.get("id").getAsLong());
        json.addProperty("account_id", au.get("account_id").getAsLong());
        json.addProperty("is_active", bool(au, "is_active"));
        json.addProperty("web_theme", str(account, "web_theme"));
        json.add("user", userJson(store.users.get(au.get("user_id").getAsLong())));
        json.add("account", accountJson(account));
        return Reply.ok(json);
    }

    private JsonObject profileRow(Request r) throws ApiError {
        JsonObject own = accountUser(r);
        JsonObject au = store.accountUsers.get(r.pathLong("account_user_id"));
        if (au == null || au.get("account_id").getAsLong() != own.get("account_id").getAsLong()) {
            throw new ApiError(404, "No account user " + r.pathString("account_user_id"));
        }
        return au;
    }

    /** {account_user: {account_attributes: {...}, user_attributes: {...}}}; 204. */
    private Reply updateProfile(Request r) throws ApiError {
        JsonObject au = profileRow(r);
        JsonObject body = unwrap(r.json(), "account_user");
        JsonObject user = store.users.get(au.get("user_id").getAsLong());
        if (body.has("user_attributes") && body.get("user_attributes").isJsonObject()) {
            JsonObject attrs = body.getAsJsonObject("user_attributes");
            String email = str(attrs, "email");
            if (email != null && !email.isBlank()) {
                JsonObject other = store.userByEmail(email);
                if (other != null && other != user) {
                    throw new ApiError(422, "E-mail has already been taken");
                }
                user.addProperty("email", email.trim());
            }
            String password = str(attrs, "password");
            if (password != null) {
                checkPassword(password);
                user.addProperty("password", password);
            }
            for (String key : new String[]{"first_name", "last_name"}) {
                String value = str(attrs, key);
                if (value != null) {
                    user.addProperty(key, value.trim());
                }
            }
        }
        if (body.has("account_attributes") && body.get("account_attributes").isJsonObject()) {
            copyAccountFields(body.getAsJsonObject("account_attributes"), store.accounts.get(au.get("account_id").getAsLong()));
        }
        return Reply.noContent();
    }

    /**
     * {account: {time_format_id, metric_units, measurement_system_id, alert_notifications,
     * text_opt, email_opt}}; only the fields sent change. 204.
     */
    private Reply updateAccount(Request r) throws ApiError {
        JsonObject au = accountUser(r);
        JsonObject account = store.accounts.get(au.get("account_id").getAsLong());
        JsonObject body = unwrap(r.json(), "account");
        copyAccountFields(body, account);
        if (has(body, "time_format_id")) {
            account.addProperty("time_format", body.get("time_format_id").getAsString());
        }
        if (has(body, "metric_units")) {
            account.addProperty("measurement_system_id", systemId(body.get("metric_units").getAsBoolean() ? "metric" : "imperial"));
        }
        if (has(body, "alert_notifications")) {
            account.addProperty("alerts_suspended", !body.get("alert_notifications").getAsBoolean());
        }
        if (has(body, "text_opt")) {
            account.addProperty("text_opt_in", body.get("text_opt").getAsString());
        }
        if (has(body, "email_opt")) {
            account.addProperty("email_opt_in", body.get("email_opt").getAsString());
        }
        return Reply.noContent();
    }

    private static boolean has(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull();
    }

    private long systemId(String code) throws ApiError {
        for (JsonElement e : store.measurementSystems) {
            if (code.equalsIgnoreCase(str(e.getAsJsonObject(), "code"))) {
                return e.getAsJsonObject().get("id").getAsLong();
            }
        }
        throw new ApiError(422, "Unknown unit system " + code);
    }

    private static void copyAccountFields(JsonObject from, JsonObject account) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            if (ACCOUNT_FIELDS.contains(e.getKey()) && !e.getValue().isJsonNull()) {
                account.add(e.getKey(), e.getValue().deepCopy());
            }
        }
    }
}

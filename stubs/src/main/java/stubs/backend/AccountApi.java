// Part of the local stand-in for the member-portal backend API (R.string.host): OAuth2 tokens,
// sign-in and sign-out, members, devices, employment, registration, badges, notifications,
// announcements, banners, membership and user requests.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.nio.charset.StandardCharsets;

class AccountApi {

    /** Member fields a member may change on their own profile (PUT /user/{id}). */
    static final List<String> EDITABLE = Arrays.asList("given_name", "middle_name", "middle_initial",
            "last_name", "suffix", "married_name", "display_name", "gender", "civil_status", "place_birth",
            "birth_date", "email", "phone", "mobile", "description", "preferred_mail_correspondence",
            "emergency_contact_person", "emergency_contact_number", "position", "photo", "username");

    final BackendServer srv;
    final Store store;
    final Domain d;

    AccountApi(BackendServer srv) {
        this.srv = srv;
        this.store = srv.store;
        this.d = srv.domain;
    }

    void register() {
        srv.route("oauth", this::oauth);
        srv.route("authentication", this::authentication);
        srv.route("user", this::user);
        srv.route("user-settings", this::userSettings);
        srv.route("device", this::device);
        srv.route("employment", this::employment);
        srv.route("registration", this::registration);
        srv.route("alert", this::alert);
        srv.route("notification", this::notification);
        srv.route("announcement", this::announcement);
        srv.route("banner", this::banner);
        srv.route("membership", this::membership);
        srv.route("membership-due", this::membershipDue);
        srv.route("user-request", this::userRequest);
        srv.route("user-activity", this::userActivity);
        srv.route("user-badge", this::userBadge);
        srv.route("user-valid-identification", this::validIdentification);
        srv.route("status", r -> J.obj("status", "ok", "time", J.now()));
    }

    // ------------------------------------------------------------------ helpers

    static void requireMethod(ApiRequest r, String... methods) {
        for (String m : methods) if (m.equals(r.method)) return;
        throw new ApiError(405, "Method " + r.method + " is not allowed here.");
    }

    /** The member a request acts for: the token's member; another id is refused. */
    JsonObject actingUser(ApiRequest r) {
        String id = r.str("user_id");
        if (r.user == null) throw new ApiError(401, "Access token is required.");
        if (id != null && !id.isEmpty() && !id.equals(r.userId()) && !isAdmin(r.user)) {
            throw new ApiError(422, "You can only act on your own account.");
        }
        return r.user;
    }

    static boolean isAdmin(JsonObject u) {
        return J.intv(u, "type", 0) == 1 && J.bool(u, "is_admin");
    }

    static String required(ApiRequest r, String key, String label) {
        String v = r.str(key);
        if (v == null || v.trim().isEmpty()) throw ApiError.unprocessable(label + " is required.");
        return v.trim();
    }

    /** public_fields arrive as a list of one-entry maps {field: true|false}. */
    static void mergePublicFields(JsonObject user, JsonElement sent) {
        if (sent == null) return;
        JsonArray list = sent.isJsonArray() ? sent.getAsJsonArray() : null;
        if (list == null && sent.isJsonPrimitive()) {
            JsonElement p = J.parseMaybe(sent.getAsString());
            if (p != null && p.isJsonArray()) list = p.getAsJsonArray();
        }
        if (list == null) return;
        JsonArray current = J.has(user, "public_fields") ? user.getAsJsonArray("public_fields") : new JsonArray();
        for (JsonElement e : list) {
            if (!e.isJsonObject()) continue;
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                boolean pub = J.bool(J.obj("v", en.getValue()), "v");
                JsonObject found = null;
                for (JsonElement c : current) {
                    if (en.getKey().equals(J.str(c.getAsJsonObject(), "field"))) found = c.getAsJsonObject();
                }
                if (found == null) {
                    found = J.obj("id", String.valueOf(current.size() + 1), "user_id", J.str(user, "id"), "field", en.getKey());
                    current.add(found);
                }
                found.addProperty("public", pub ? 1 : 0);
                found.addProperty("update_time", J.now());
            }
        }
        user.add("public_fields", current);
    }

    static JsonObject address(JsonElement sent) {
        if (sent == null || sent.isJsonNull()) return null;
        JsonObject a = sent.isJsonObject() ? sent.getAsJsonObject().deepCopy() : null;
        if (a == null) {
            JsonElement p = J.parseMaybe(J.text(sent));
            if (p != null && p.isJsonObject()) a = p.getAsJsonObject();
        }
        if (a == null) return null;
        if (J.has(a, "barangay") && !J.has(a, "baranggay")) a.add("baranggay", a.get("barangay"));
        a.remove("barangay");
        return a;
    }

    // ------------------------------------------------------------------ oauth

    private Object oauth(ApiRequest r) {
        requireMethod(r, "POST");
        checkClient(r);
        String grant = r.str("grant_type", "");
        switch (grant) {
            case "password": {
                JsonObject u = d.userByRoll(r.str("username"));
                if (u == null) {
                    for (JsonObject x : store.all("user")) {
                        if (r.str("username", "").equalsIgnoreCase(J.str(x, "email"))) u = x;
                    }
                }
                if (u == null || !Domain.checkPassword(u, r.str("password")) || !canSignIn(u)) {
                    throw invalidGrant("Invalid username and password combination");
                }
                return d.issueTokens(J.str(u, "id"));
            }
            case "refresh_token": {
                String refresh = r.str("refresh_token", "");
                JsonObject traded = d.tradedRefreshTokens.get(refresh);
                if (traded != null && d.userForAccessToken(J.str(traded, "access_token")) != null) return traded;
                String userId = d.refreshTokens.remove(refresh);
                if (userId == null || store.find("user", userId) == null) {
                    throw invalidGrant("Invalid refresh token");
                }
                traded = d.issueTokens(userId);
                d.tradedRefreshTokens.put(refresh, traded);
                return traded;
            }
            default:
                throw new OAuthError(400, J.obj("error", "unsupported_grant_type",
                        "error_description", "Grant type " + grant + " is not supported"));
        }
    }

    private void checkClient(ApiRequest r) {
        String id = r.str("client_id");
        String secret = r.str("client_secret");
        String basic = r.headers.getFirst("Authorization");
        if (basic != null && basic.regionMatches(true, 0, "Basic ", 0, 6)) {
            String pair = new String(Base64.getDecoder().decode(basic.substring(6).trim()), StandardCharsets.UTF_8);
            int c = pair.indexOf(':');
            if (c > 0) {
                id = pair.substring(0, c);
                secret = pair.substring(c + 1);
            }
        }
        JsonArray clients = store.settingArr("oauth_clients");
        if (clients.size() == 0) return;
        for (JsonElement e : clients) {
            JsonObject cl = e.getAsJsonObject();
            if (J.nz(id).equals(J.str(cl, "client_id")) && J.nz(secret).equals(J.str(cl, "client_secret"))) return;
        }
        throw new OAuthError(400, J.obj("error", "invalid_client",
                "error_description", "Client credentials were not found in the headers or body"));
    }

    /** An OAuth error answered in the token endpoint's own shape plus the problem fields. */
    static class OAuthError extends ApiError {
        final JsonObject body;

        OAuthError(int status, JsonObject body) {
            super(status, J.str(body, "error"), new JsonPrimitive(J.str(body, "error_description")));
            this.body = body;
        }

        @Override
        public JsonObject toJson() {
            JsonObject o = super.toJson();
            for (Map.Entry<String, JsonElement> e : body.entrySet()) o.add(e.getKey(), e.getValue());
            return o;
        }
    }

    static ApiError invalidGrant(String description) {
        return new OAuthError(400, J.obj("error", "invalid_grant", "error_description", description));
    }

    static boolean canSignIn(JsonObject u) {
        int status = J.intv(u, "status", 0);
        return status == Domain.USER_ACTIVE || status == Domain.USER_INACTIVE;
    }

    // ------------------------------------------------------------------ authentication

    private Object authentication(ApiRequest r) {
        if (r.method.equals("GET")) {
            if (!r.bool("logout")) throw ApiError.badRequest("Unknown request.");
            return logout(r);
        }
        requireMethod(r, "POST");
        if (r.has("reset")) return resetPassword(r);
        String roll = required(r, "roll_number", "Roll number");
        String password = required(r, "password", "Password");
        JsonObject u = d.userByRoll(roll);
        if (u == null || !Domain.checkPassword(u, password)) {
            throw new ApiError(422, "Invalid roll number or password.");
        }
        switch (J.intv(u, "status", 0)) {
            case Domain.USER_NOT_REGISTERED:
                throw new ApiError(422, "This roll number has no account yet. Please sign up first.");
            case Domain.USER_NEW:
                throw new ApiError(422, "Please verify your e-mail address first. We sent a verification link to "
                        + J.str(u, "email") + ".");
            case Domain.USER_DEACTIVATED:
                throw new ApiError(422, "This account has been deactivated. Please contact IBP National.");
            default:
                break;
        }
        JsonObject device = J.objOf(r.params(), "device");
        if (device != null) saveDevice(u, device, null);
        u.addProperty("last_login_time", J.now());
        d.activity(J.str(u, "id"), "Sign in", "Signed in" + (device != null && J.has(device, "model")
                ? " on " + J.str(device, "model") : ""));
        return d.userView(u, true);
    }

    private Object resetPassword(ApiRequest r) {
        String email = required(r, "email", "E-mail address");
        JsonObject u = null;
        for (JsonObject x : store.all("user")) {
            if (email.equalsIgnoreCase(J.str(x, "email")) && J.intv(x, "status", 0) != Domain.USER_NOT_REGISTERED) u = x;
        }
        if (u == null) throw new ApiError(422, "No account uses the e-mail address " + email + ".");
        String code = srv.token(16);
        u.addProperty("__reset_code", code);
        srv.mail(email, "Reset your password", "Open " + srv.base() + "/app/reset-password?code=" + code
                + " to choose a new password.");
        return J.obj("result", true, "message", "We sent a link to reset your password to " + email + ".");
    }

    private Object logout(ApiRequest r) {
        JsonObject u = r.user;
        if (u == null) u = store.find("user", r.str("user_id"));
        if (u == null) return J.obj("result", true);
        String userId = J.str(u, "id");
        if (r.bool("all_devices")) {
            d.revokeUserTokens(userId);
            store.all("device").removeIf(x -> userId.equals(J.str(x, "user_id")));
        } else {
            if (r.accessToken != null) d.accessTokens.remove(r.accessToken);
            String fcm = r.str("token");
            JsonObject device = J.objOf(r.params(), "device");
            String uuid = device != null ? J.str(device, "uuid") : null;
            store.all("device").removeIf(x -> userId.equals(J.str(x, "user_id"))
                    && (fcm != null && fcm.equals(J.str(x, "token")) || uuid != null && uuid.equals(J.str(x, "uuid"))));
        }
        d.activity(userId, "Sign out", r.bool("all_devices") ? "Signed out of all devices" : "Signed out");
        return J.obj("result", true, "message", "You have been signed out.");
    }

    JsonObject saveDevice(JsonObject user, JsonObject info, String fcm) {
        String uuid = J.str(info, "uuid");
        JsonObject device = null;
        for (JsonObject x : store.where("device", "user_id", J.str(user, "id"))) {
            if (uuid != null && uuid.equals(J.str(x, "uuid")) || fcm != null && fcm.equals(J.str(x, "token"))) device = x;
        }
        if (device == null) device = store.insert("device", J.obj("user_id", J.str(user, "id")));
        for (Map.Entry<String, JsonElement> e : info.entrySet()) {
            if (!e.getKey().equals("id") && !e.getKey().equals("user_id")) device.add(e.getKey(), e.getValue());
        }
        store.touch(device);
        return device;
    }

    // ------------------------------------------------------------------ members

    private Object user(ApiRequest r) {
        String id = r.segment(1);
        switch (r.method) {
            case "GET":
                if (id == null) return listUsers(r);
                JsonObject u = store.require("user", id, "Member");
                return d.userView(u, id.equals(r.userId()));
            case "PUT":
            case "PATCH":
                if (id == null) throw ApiError.badRequest("A member id is required.");
                return updateUser(r, store.require("user", id, "Member"));
            case "POST":
                if (id != null) return updateUser(r, store.require("user", id, "Member"));
                String action = r.str("action");
                if (action == null) return signUp(r);
                return registrationAction(r, action);
            default:
                throw new ApiError(405, "Method not allowed.");
        }
    }

    private Object listUsers(ApiRequest r) {
        List<JsonObject> views = new ArrayList<>();
        String status = r.str("status");
        String excludeOwnerOf = r.str("ticket_recipients");
        String excludeId = null;
        if (excludeOwnerOf != null) {
            JsonObject t = store.find("user_ticket", excludeOwnerOf);
            excludeId = t != null ? J.str(t, "user_id") : r.userId();
        }
        for (JsonObject u : store.all("user")) {
            int st = J.intv(u, "status", 0);
            // the directory lists members with an account: active and inactive ones
            if (status != null ? !status.equals(String.valueOf(st)) : st != Domain.USER_ACTIVE && st != Domain.USER_INACTIVE) continue;
            if (excludeId != null && excludeId.equals(J.str(u, "id"))) continue;
            views.add(d.userView(u, J.str(u, "id").equals(r.userId())));
        }
        views = Hal.filter(views, r, "chapter_id", "membership_type", "gender");
        views = Hal.search(views, r, "name", "given_name", "middle_name", "last_name", "roll_number", "display_name", "chapter");
        views = Hal.sort(views, r, "last_name", false);
        return Hal.page(views, "user", r, null);
    }

    private Object updateUser(ApiRequest r, JsonObject u) {
        if (!J.str(u, "id").equals(r.userId()) && !isAdmin(r.user)) {
            throw new ApiError(422, "You can only update your own profile.");
        }
        JsonObject p = r.params();
        if (J.has(p, "new_password")) {
            String current = J.str(p, "current_password");
            if (!Domain.checkPassword(u, current)) throw new ApiError(422, "Your current password is incorrect.");
            String next = J.str(p, "new_password");
            if (next.length() < 6) throw new ApiError(422, "Your new password must have at least 6 characters.");
            u.addProperty("password", Domain.hashPassword(next));
            d.activity(J.str(u, "id"), "Password", "Changed the password");
        } else if (J.has(p, "password")) {
            u.addProperty("password", Domain.hashPassword(J.str(p, "password")));
            d.activity(J.str(u, "id"), "Password", "Changed the password");
        }
        if (J.has(p, "first_name") && !J.has(p, "given_name")) p.add("given_name", p.get("first_name"));
        for (String k : EDITABLE) {
            if (!p.has(k)) continue;
            if (k.equals("email")) {
                String email = J.str(p, k);
                for (JsonObject x : store.all("user")) {
                    if (x != u && email != null && email.equalsIgnoreCase(J.str(x, "email"))) {
                        throw new ApiError(422, "The e-mail address " + email + " is already in use.");
                    }
                }
            }
            if (k.equals("photo") && J.has(p, "photo") && !J.str(p, "photo").startsWith("/uploads/")
                    && !J.str(p, "photo").startsWith("http")) continue;
            if (k.equals("preferred_mail_correspondence")) {
                u.addProperty(k, J.intv(p, k, 0));
            } else {
                u.add(k, p.get(k).isJsonNull() ? p.get(k) : new JsonPrimitive(J.text(p.get(k))));
            }
        }
        if (!p.has("middle_initial") && J.has(p, "middle_name") && !J.str(p, "middle_name").isEmpty()) {
            u.addProperty("middle_initial", J.str(p, "middle_name").substring(0, 1));
        }
        for (String k : new String[]{"current_address", "emergency_contact_address"}) {
            if (p.has(k)) {
                JsonObject a = address(p.get(k));
                if (a != null) {
                    a.addProperty("user_id", J.intv(u, "id", 0));
                    a.addProperty("type", k.equals("current_address") ? 0 : 1);
                    u.add(k, a);
                } else if (p.get(k).isJsonNull()) {
                    u.remove(k);
                }
            }
        }
        if (p.has("chapter_id") && J.intv(p, "chapter_id", 0) > 0) {
            store.require("chapter", J.str(p, "chapter_id"), "Chapter");
            u.addProperty("chapter_id", J.intv(p, "chapter_id", 0));
        }
        mergePublicFields(u, p.get("public_fields"));
        store.touch(u);
        d.activity(J.str(u, "id"), "Profile", "Updated the profile");
        return d.userView(u, true);
    }

    /** Quick sign-up: the roll number must be on the roll and have no account yet. */
    private Object signUp(ApiRequest r) {
        JsonObject p = r.params();
        String roll = required(r, "roll_number", "Roll number");
        String email = required(r, "email", "E-mail address");
        String last = J.str(p, "last_name");
        String first = J.has(p, "first_name") ? J.str(p, "first_name") : J.str(p, "given_name");
        if (last == null || last.trim().isEmpty()) throw ApiError.unprocessable("Last name is required.");
        JsonObject u = d.userByRoll(roll);
        if (u == null) {
            throw new ApiError(422, "Roll number " + roll + " is not on the roll of attorneys. New lawyers register through New Lawyer Registration.");
        }
        if (J.intv(u, "status", 0) != Domain.USER_NOT_REGISTERED) {
            throw new ApiError(409, "An account already exists for roll number " + roll + ". Please sign in.");
        }
        if (!last.trim().equalsIgnoreCase(J.str(u, "last_name"))) {
            throw new ApiError(422, "The name does not match the records of roll number " + roll + ".");
        }
        String birth = J.str(p, "birth_date");
        if (birth != null && J.has(u, "birth_date") && !birth.trim().equals(J.str(u, "birth_date"))) {
            throw new ApiError(422, "The date of birth does not match the records of roll number " + roll + ".");
        }
        for (JsonObject x : store.all("user")) {
            if (x != u && email.equalsIgnoreCase(J.str(x, "email"))) {
                throw new ApiError(422, "The e-mail address " + email + " is already in use.");
            }
        }
        u.addProperty("email", email);
        if (first != null && !first.isEmpty()) u.addProperty("given_name", first);
        if (J.has(p, "middle_name")) u.addProperty("middle_name", J.str(p, "middle_name"));
        if (J.has(p, "mobile")) u.addProperty("mobile", J.str(p, "mobile"));
        if (J.has(p, "password")) u.addProperty("password", Domain.hashPassword(J.str(p, "password")));
        u.addProperty("status", Domain.USER_NEW);
        String code = srv.token(16);
        u.addProperty("__email_code", code);
        store.touch(u);
        srv.mail(email, "Verify your e-mail address", "Open " + srv.base() + "/app/verify-email?code=" + code
                + " to verify your e-mail address" + (J.has(u, "password") ? "." : " and set your password."));
        return J.obj("result", true, "id", J.str(u, "id"), "roll_number", roll, "email", email,
                "status", Domain.USER_NEW, "message", "Please check your e-mail to verify your address.");
    }

    /** POST /user with an action: steps of a registered lawyer's first sign-ins. */
    private Object registrationAction(ApiRequest r, String action) {
        if (r.user == null) throw new ApiError(401, "Access token is required.");
        JsonObject reg = store.find("registration", r.str("user_registration_id", J.str(r.user, "user_registration_id")));
        if (reg == null) throw ApiError.notFound("Registration not found.");
        switch (action) {
            case "user-registration-logged-in":
                if (J.intv(reg, "status", 0) == 3) reg.addProperty("status", 4);
                r.user.addProperty("user_registration_status", String.valueOf(J.intv(reg, "status", 0)));
                break;
            case "user-registration-submit-lrc": {
                List<ApiRequest.Upload> sig = r.filesNamed("signature");
                if (sig.isEmpty()) throw ApiError.unprocessable("Please sign the Lawyer's Registration Certificate.");
                JsonObject file = srv.saveUpload(sig.get(0), r.userId(), "signature");
                reg.addProperty("lrc_signature", J.str(file, "url"));
                reg.addProperty("lrc_submit_time", J.now());
                reg.addProperty("status", 5);
                r.user.addProperty("user_registration_status", "5");
                d.activity(r.userId(), "LRC", "Submitted the Lawyer's Registration Certificate");
                break;
            }
            default:
                throw ApiError.badRequest("Unknown action " + action + ".");
        }
        store.touch(reg);
        store.touch(r.user);
        return J.obj("result", true, "data", registrationView(reg));
    }

    private Object userSettings(ApiRequest r) {
        requireMethod(r, "POST", "PUT");
        JsonObject u = actingUser(r);
        String key = required(r, "key", "Setting key");
        String value = r.str("value", "");
        JsonArray settings = J.has(u, "settings") ? u.getAsJsonArray("settings") : new JsonArray();
        JsonObject found = null;
        for (JsonElement e : settings) if (key.equals(J.str(e.getAsJsonObject(), "key"))) found = e.getAsJsonObject();
        if (found == null) {
            found = J.obj("id", String.valueOf(settings.size() + 1), "user_id", J.str(u, "id"), "key", key);
            settings.add(found);
        }
        found.addProperty("value", value);
        found.addProperty("update_time", J.now());
        u.add("settings", settings);
        store.touch(u);
        return d.userView(u, true);
    }

    private Object device(ApiRequest r) {
        requireMethod(r, "POST");
        JsonObject u = actingUser(r);
        JsonObject info = r.params();
        info.remove("user_id");
        String fcm = r.str("fcm_token", r.str("token"));
        return Domain.clean(saveDevice(u, info, fcm));
    }

    // ------------------------------------------------------------------ employment

    private Object employment(ApiRequest r) {
        if (r.method.equals("GET")) {
            JsonObject out = new JsonObject();
            for (JsonObject t : store.all("employment_type")) out.add(J.str(t, "id"), Domain.clean(t));
            return out;
        }
        requireMethod(r, "POST", "PUT");
        JsonObject u = actingUser(r);
        JsonObject p = r.params();
        JsonObject e = J.has(u, "employment") ? u.getAsJsonObject("employment") : new JsonObject();
        for (String k : new String[]{"employment", "occupation", "firm", "business_phone", "business_mobile",
                "business_email", "business_website", "tin", "date_graduation", "year_graduated"}) {
            if (p.has(k)) e.add(k, p.get(k).isJsonNull() ? p.get(k) : new JsonPrimitive(J.text(p.get(k))));
        }
        for (String k : new String[]{"law_school_id", "field_specialization_id"}) {
            if (J.has(p, k)) e.addProperty(k, J.intv(p, k, 0));
        }
        if (p.has("business_address")) {
            JsonObject a = address(p.get("business_address"));
            if (a != null) e.add("business_address", a);
        }
        if (J.has(p, "tin")) {
            String tin = J.str(p, "tin").replaceAll("[^0-9]", "");
            if (tin.length() < 9) throw new ApiError(422, "The TIN must have at least 9 digits.");
            e.addProperty("tin", tin);
        }
        if (!J.has(e, "id")) e.addProperty("id", J.str(u, "id"));
        e.addProperty("update_time", J.now());
        u.add("employment", e);
        if (J.has(e, "employment") && !J.str(e, "employment").trim().isEmpty()) u.addProperty("require_employment", false);
        mergePublicFields(u, p.get("public_fields"));
        store.touch(u);
        d.activity(J.str(u, "id"), "Employment", "Updated the employment details");
        JsonObject view = d.userView(u, true);
        return view.has("employment") ? view.get("employment") : new JsonObject();
    }

    // ------------------------------------------------------------------ registration

    JsonObject registrationView(JsonObject reg) {
        JsonObject v = Domain.clean(reg);
        v.addProperty("lrc_file", "/files/lrc/" + J.str(reg, "id") + ".pdf");
        if (!J.has(v, "errors")) v.add("errors", new JsonArray());
        if (J.has(v, "valid_identification_file") && !J.has(v, "valid_gov_id")) v.add("valid_gov_id", v.get("valid_identification_file"));
        return v;
    }

    private Object registration(ApiRequest r) {
        if (r.method.equals("GET")) {
            String id = r.segment(1);
            if (id == null) throw ApiError.badRequest("A registration id is required.");
            JsonObject reg = d.registrationByCode(id);
            if (reg == null) throw ApiError.notFound("Registration not found.");
            return registrationView(reg);
        }
        requireMethod(r, "POST");
        String action = required(r, "action", "Action");
        switch (action) {
            case "verify":
                return verifyRegistration(r);
            case "register":
                return submitRegistration(r);
            case "check": {
                JsonObject reg = d.registrationByCode(required(r, "reference_code", "Reference code"));
                if (reg == null) throw new ApiError(404, "No registration uses this reference code.");
                return registrationView(reg);
            }
            case "activate":
                return activateRegistration(r);
            default:
                throw ApiError.badRequest("Unknown action " + action + ".");
        }
    }

    private Object verifyRegistration(ApiRequest r) {
        String roll = required(r, "roll_number", "Roll number");
        String email = required(r, "email", "E-mail address");
        boolean ok = true;
        JsonObject u = d.userByRoll(roll);
        if (u != null && J.intv(u, "status", 0) != Domain.USER_NOT_REGISTERED) ok = false;
        for (JsonObject x : store.all("user")) if (email.equalsIgnoreCase(J.str(x, "email"))) ok = false;
        for (JsonObject reg : store.all("registration")) {
            int st = J.intv(reg, "status", 0);
            if (st != 2 && (roll.equalsIgnoreCase(J.str(reg, "roll_number")) || email.equalsIgnoreCase(J.str(reg, "email")))) ok = false;
        }
        if (ok) return J.obj("result", true);
        return J.obj("result", false, "message", "This roll number or e-mail address is already registered.",
                "data", store.settingArr("registration_contacts").deepCopy());
    }

    private Object submitRegistration(ApiRequest r) {
        JsonObject p = r.params();
        JsonObject reg;
        String id = J.str(p, "id");
        if (id != null && !id.isEmpty()) {
            reg = store.require("registration", id, "Registration");
            if (J.intv(reg, "status", 0) != 2) throw new ApiError(422, "Only a registration sent back for changes can be resubmitted.");
        } else {
            for (String k : new String[]{"roll_number", "email", "given_name", "last_name", "birth_date"}) {
                required(r, k, k.replace('_', ' '));
            }
            if (!J.bool(verifyRegistrationResult(r), "result")) {
                throw new ApiError(409, "This roll number or e-mail address is already registered.");
            }
            reg = J.obj("reference_code", srv.token(4).toUpperCase(Locale.ROOT));
            store.insert("registration", reg);
        }
        for (Map.Entry<String, JsonElement> e : p.entrySet()) {
            String k = e.getKey();
            if (k.equals("action") || k.equals("id") || k.equals("reference_code") || k.equals("status")) continue;
            reg.add(k, e.getValue().isJsonNull() || e.getValue().isJsonPrimitive() ? e.getValue()
                    : new JsonPrimitive(e.getValue().toString()));
        }
        for (String field : new String[]{"selfie", "certificate_membership", "valid_gov_id"}) {
            List<ApiRequest.Upload> up = r.filesNamed(field);
            if (up.isEmpty()) continue;
            String url = J.str(srv.saveUpload(up.get(0), null, "registration"), "url");
            switch (field) {
                case "selfie":
                    reg.addProperty("photo", url);
                    break;
                case "certificate_membership":
                    reg.addProperty("certificate_membership_file", url);
                    break;
                default:
                    reg.addProperty("valid_identification_file", url);
                    reg.addProperty("valid_gov_id", url);
                    break;
            }
        }
        reg.remove("selfie");
        reg.remove("certificate_membership");
        reg.addProperty("status", 0);
        reg.addProperty("submit_time", J.now());
        reg.add("errors", new JsonArray());
        reg.addProperty("reject", 0);
        store.touch(reg);
        srv.mail(J.str(reg, "email"), "We received your registration",
                "Your registration reference code is " + J.str(reg, "reference_code")
                        + ". Use it in the app to check the status of your registration.");
        return J.obj("result", true, "message", "Your registration has been submitted.", "data", registrationView(reg));
    }

    private JsonObject verifyRegistrationResult(ApiRequest r) {
        return (JsonObject) verifyRegistration(r);
    }

    private Object activateRegistration(ApiRequest r) {
        JsonObject reg = store.require("registration", required(r, "id", "Registration id"), "Registration");
        if (J.intv(reg, "status", 0) != 1) throw new ApiError(422, "This registration is not verified yet.");
        String password = required(r, "password", "Password");
        if (password.length() < 6) throw new ApiError(422, "Your password must have at least 6 characters.");
        JsonObject u = d.userByRoll(J.str(reg, "roll_number"));
        if (u == null) u = store.insert("user", J.obj("roll_number", J.str(reg, "roll_number")));
        for (String k : new String[]{"given_name", "middle_name", "last_name", "suffix", "birth_date", "email",
                "gender", "civil_status", "place_birth", "mobile", "phone", "photo"}) {
            if (J.has(reg, k)) u.addProperty(k, J.str(reg, k));
        }
        if (J.has(reg, "middle_name") && !J.str(reg, "middle_name").isEmpty()) {
            u.addProperty("middle_initial", J.str(reg, "middle_name").substring(0, 1));
        }
        u.addProperty("chapter_id", J.intv(reg, "chapter_id", 0));
        String admitted = J.str(reg, "admitted_date");
        if (admitted != null) {
            u.addProperty("date_admitted_bar", admitted);
            u.addProperty("admitted_date", admitted);
            u.addProperty("year_admitted_bar", admitted.length() >= 4 ? admitted.substring(0, 4) : admitted);
        }
        u.add("current_address", J.obj("street", J.str(reg, "current_address_street"),
                "baranggay", J.str(reg, "current_address_barangay"), "city", J.str(reg, "current_address_city"),
                "province", J.str(reg, "current_address_province"), "zip_code", J.str(reg, "current_address_zip_code"),
                "type", 0));
        JsonObject emp = J.obj("id", J.str(u, "id"), "employment", J.str(reg, "employment"), "firm", J.str(reg, "firm"),
                "business_phone", J.str(reg, "business_phone"), "business_email", J.str(reg, "business_email"),
                "business_website", J.str(reg, "business_website"), "year_graduated", J.str(reg, "year_graduated"),
                "law_school_id", J.intv(reg, "law_school_id", 0),
                "field_specialization_id", J.intv(reg, "field_specialization_id", 0),
                "business_address", J.obj("street", J.str(reg, "business_address_street"),
                        "baranggay", J.str(reg, "business_address_barangay"), "city", J.str(reg, "business_address_city"),
                        "province", J.str(reg, "business_address_province"), "zip_code", J.str(reg, "business_address_zip_code")));
        u.add("employment", emp);
        u.addProperty("require_employment", !J.has(reg, "employment"));
        for (String k : new String[]{"valid_identification_type", "valid_identification_number",
                "valid_identification_issue_date", "valid_identification_expiration_date", "valid_identification_file"}) {
            if (J.has(reg, k)) u.add(k, k.equals("valid_identification_type")
                    ? new JsonPrimitive(J.intv(reg, k, -1)) : new JsonPrimitive(J.str(reg, k)));
        }
        if (J.has(reg, "valid_identification_file")) {
            u.addProperty("valid_identification_status", 1);
            u.addProperty("valid_identification_submit_date", J.str(reg, "submit_time"));
        }
        u.addProperty("password", Domain.hashPassword(password));
        u.addProperty("status", Domain.USER_ACTIVE);
        u.addProperty("type", 0);
        u.addProperty("membership_type", 0);
        u.addProperty("paynamics_payment", true);
        u.addProperty("maya_payment", true);
        u.addProperty("bayad_online_payment", true);
        u.addProperty("allow_payment", true);
        u.addProperty("user_registration_id", J.str(reg, "id"));
        u.addProperty("user_registration_status", "3");
        if (!J.has(u, "public_fields")) u.add("public_fields", new JsonArray());
        if (!J.has(u, "settings")) u.add("settings", new JsonArray());
        store.touch(u);
        reg.addProperty("status", 3);
        reg.addProperty("user_id", J.str(u, "id"));
        store.touch(reg);
        d.activity(J.str(u, "id"), "Registration", "Activated the account");
        return J.obj("result", true, "message", "Your account is now active.", "data", registrationView(reg));
    }

    // ------------------------------------------------------------------ badges and lists

    private Object alert(ApiRequest r) {
        JsonObject u = actingUser(r);
        String since = r.str("timestamp");
        Date after = J.parseDate(since);
        int count = 0;
        String latest = null;
        StringBuilder data = new StringBuilder();
        for (JsonObject n : visibleNotifications(u)) {
            Date t = J.parseDate(J.str(n, "insert_time"));
            if (after == null || t != null && t.after(after)) {
                count++;
                if (J.str(n, "data") != null) data.append(J.str(n, "data")).append(',');
            }
            if (latest == null || Hal.compare(J.str(n, "insert_time"), latest) > 0) latest = J.str(n, "insert_time");
        }
        String now = J.now();
        return J.obj("notifications", count, "data", data.toString(), "timestamp", now, "user_update_time", J.str(u, "update_time"),
                "latest_notification_time", latest, "user_id", J.str(u, "id"));
    }

    List<JsonObject> visibleNotifications(JsonObject u) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : store.all("notification")) {
            String owner = J.str(n, "user_id");
            if (owner == null || owner.isEmpty() || owner.equals("0") || owner.equals(J.str(u, "id"))) list.add(n);
        }
        return list;
    }

    private Object notification(ApiRequest r) {
        JsonObject u = actingUser(r);
        if (r.segment(1) != null) return Domain.clean(store.require("notification", r.segment(1), "Notification"));
        List<JsonObject> list = Hal.filter(visibleNotifications(u), r, "message_type", "type");
        list = Hal.search(list, r, "title", "message");
        return Hal.page(Hal.sort(list, r, "insert_time", true), "notification", r, Domain::clean);
    }

    private Object announcement(ApiRequest r) {
        if (r.segment(1) != null) return Domain.clean(store.require("announcement", r.segment(1), "Announcement"));
        List<JsonObject> list = new ArrayList<>();
        String now = J.now();
        for (JsonObject a : store.all("announcement")) {
            String start = J.str(a, "start_date");
            String end = J.str(a, "end_date");
            if (start != null && start.compareTo(now) > 0) continue;
            if (end != null && !end.isEmpty() && end.compareTo(now.substring(0, 10)) < 0) continue;
            list.add(a);
        }
        list = Hal.search(list, r, "title", "message");
        return Hal.page(Hal.sort(list, r, "start_date", true), "announcement", r, Domain::clean);
    }

    private Object banner(ApiRequest r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject b : store.all("banner")) {
            if (J.has(b, "enabled") && !J.bool(b, "enabled")) continue;
            list.add(b);
        }
        return Hal.all(list, "banner", r, Domain::clean);
    }

    private Object userActivity(ApiRequest r) {
        JsonObject u = actingUser(r);
        List<JsonObject> list = store.where("user_activity", "user_id", J.str(u, "id"));
        list = Hal.search(list, r, "activity", "description");
        return Hal.page(Hal.sort(list, r, "insert_time", true), "user_activity", r, Domain::clean);
    }

    private Object userBadge(ApiRequest r) {
        JsonObject u = actingUser(r);
        long jbc = srv.community().openSurveys(u, "jbc_survey");
        long dc = srv.community().openSurveys(u, "data_collection");
        JsonObject badge = J.obj("id", J.str(u, "id"), "user_id", J.str(u, "id"), "jbc_survey", jbc, "data_collection", dc);
        JsonArray a = new JsonArray();
        a.add(badge);
        return Hal.wrap("user_badge", a, 1, 1, 1, 1, r);
    }

    private Object validIdentification(ApiRequest r) {
        requireMethod(r, "POST");
        JsonObject u = actingUser(r);
        List<ApiRequest.Upload> files = r.filesNamed("filedata");
        if (files.isEmpty() && !r.files.isEmpty()) files = new ArrayList<>(r.files.values());
        if (files.isEmpty()) throw ApiError.unprocessable("Please attach a photo of your government ID.");
        String type = required(r, "valid_identification_type", "ID type");
        String number = required(r, "valid_identification_number", "ID number");
        JsonObject f = srv.saveUpload(files.get(0), J.str(u, "id"), "valid_identification");
        u.addProperty("valid_identification_type", J.intv(J.obj("t", type), "t", -1));
        u.addProperty("valid_identification_number", number);
        u.addProperty("valid_identification_issue_date", r.str("valid_identification_issue_date"));
        u.addProperty("valid_identification_expiration_date", r.str("valid_identification_expiration_date"));
        u.addProperty("valid_identification_file", J.str(f, "url"));
        u.addProperty("valid_identification_status", 2);
        u.addProperty("valid_identification_status_description", "Submitted");
        u.addProperty("valid_identification_reason_rejection", (String) null);
        u.addProperty("valid_identification_submit_date", J.now());
        store.touch(u);
        d.activity(J.str(u, "id"), "Valid ID", "Submitted a government ID for verification");
        return d.userView(u, true);
    }

    // ------------------------------------------------------------------ membership

    private Object membership(ApiRequest r) {
        JsonObject u = actingUser(r);
        JsonElement filters = r.get("filters");
        Domain.Dues dues = d.dues(J.str(u, "id"));
        if (filters != null && filters.isJsonObject()) {
            // the array form: the member's payable dues
            JsonArray a = new JsonArray();
            List<JsonObject> all = new ArrayList<>(dues.arrears);
            all.addAll(dues.current);
            if (J.bool(filters.getAsJsonObject(), "advance_payment") || r.bool("advance_payment")) all.addAll(dues.advance);
            for (JsonObject due : all) a.add(d.dueView(due));
            return a;
        }
        boolean lifetime = J.intv(u, "membership_type", 0) == 1;
        JsonObject chapter = store.find("chapter", J.str(u, "chapter_id"));
        return J.obj("id", J.str(u, "id"), "user_id", J.intv(u, "id", 0), "chapter_id", J.intv(u, "chapter_id", 0),
                "type", J.intv(u, "membership_type", 0), "status", lifetime || dues.arrears.isEmpty() && dues.current.isEmpty() ? 1 : 0,
                "allow_payment", !lifetime && J.bool(u, "allow_payment"),
                "calendar_year", dues.paidThrough > 0 ? String.valueOf(dues.paidThrough) : "",
                "lifetime_roll_number", J.nz(J.str(u, "lifetime_roll_number")),
                "lifetime_membership_date", J.str(u, "lifetime_membership_date"),
                "membership_years", dues.paidYears,
                "chapter", chapter == null ? null : srv.community().chapterView(chapter, false),
                "insert_time", J.str(u, "insert_time"), "update_time", J.str(u, "update_time"));
    }

    private Object membershipDue(ApiRequest r) {
        JsonObject u = actingUser(r);
        Domain.Dues dues = d.dues(J.str(u, "id"));
        boolean advance = r.bool("advance_payment");
        JsonArray arrears = new JsonArray();
        JsonArray current = new JsonArray();
        JsonArray ahead = new JsonArray();
        for (JsonObject due : dues.arrears) arrears.add(d.dueView(due));
        for (JsonObject due : dues.current) (advance ? current : arrears).add(d.dueView(due));
        if (advance) for (JsonObject due : dues.advance) ahead.add(d.dueView(due));
        JsonArray paid = new JsonArray();
        for (JsonObject due : dues.paid) paid.add(d.dueView(due));
        return J.obj("user_id", J.str(u, "id"), "membership_dues_items", arrears, "current_payable", current,
                "advance_payments", ahead, "paid_dues", paid, "service_fees", d.duesFees(),
                "transaction_fee_settings", d.transactionFeeSettings());
    }

    // ------------------------------------------------------------------ user requests

    /** Detail codes the app reads: 99 valid ID, 2 pending case, 1 annual dues. */
    JsonObject blockers(JsonObject u, int type) {
        JsonObject detail = new JsonObject();
        if (J.intv(u, "valid_identification_status", 0) != 1) {
            detail.addProperty("99", "Please submit a valid government ID. Your ID must be verified before you can send requests.");
        }
        if (J.bool(u, "has_pending_case") && (type == 1 || type == 2)) {
            detail.addProperty("2", "You have a pending case on record. Please contact the IBP National Office.");
        }
        boolean lifetime = J.intv(u, "membership_type", 0) == 1;
        if (!lifetime && type != 6 && type != 7) {
            Domain.Dues dues = d.dues(J.str(u, "id"));
            if (!dues.arrears.isEmpty()) {
                StringBuilder years = new StringBuilder();
                for (JsonObject due : dues.arrears) years.append(years.length() > 0 ? ", " : "").append(J.str(due, "calendar_year"));
                detail.addProperty("1", "You have unpaid annual dues for CY " + years + ". Please settle them first.");
            } else if (!dues.current.isEmpty() && (type == 1 || type == 8 || type == 9 || type == 10)) {
                detail.addProperty("8", "Please pay your annual dues for CY " + J.currentYear() + " first.");
            }
        }
        if (type == 5 && !lifetime) {
            detail.addProperty("9", "Only lifetime members can request a Certificate of Life Membership.");
        }
        return detail;
    }

    private Object userRequest(ApiRequest r) {
        String id = r.segment(1);
        if (r.method.equals("GET")) {
            if (id != null) return d.userRequestView(ownRequest(r, id));
            JsonObject u = actingUser(r);
            List<JsonObject> list = store.where("user_request", "user_id", J.str(u, "id"));
            list = Hal.filter(list, r, "type", "status");
            list = Hal.search(list, r, "purpose", "tags", "description");
            return Hal.page(Hal.sort(list, r, "update_time", true), "user_request", r, d::userRequestView);
        }
        if (r.method.equals("PUT") && id != null) {
            return updateRequest(ownRequest(r, id), r.params());
        }
        requireMethod(r, "POST");
        JsonObject u = actingUser(r);
        String action = r.str("action", "create");
        int type = r.intv("type", -1);
        switch (action) {
            case "validate": {
                JsonObject detail = blockers(u, type);
                if (detail.size() > 0) throw new ApiError(422, "Unprocessable Entity", detail);
                return J.obj("result", true, "message", "You may proceed with this request.");
            }
            case "create": {
                if (type < 0) throw ApiError.unprocessable("Please choose the kind of request.");
                JsonObject detail = blockers(u, type);
                if (detail.size() > 0) throw new ApiError(422, "Unprocessable Entity", detail);
                String purpose = r.str("purpose");
                if ((type == 1 || type == 2 || type == 8) && (purpose == null || purpose.isEmpty())) {
                    throw ApiError.unprocessable("Please choose at least one purpose.");
                }
                JsonObject req = d.newUserRequest(u, type, Domain.REQ_PAYMENT_PENDING, J.obj(
                        "purpose", purpose, "issue_date_preference", r.intv("issue_date_preference", 0),
                        "tags", r.str("tags"), "description", r.str("description"),
                        "mode_delivery", r.intv("mode_delivery", 0)));
                d.activity(J.str(u, "id"), "Request", "Requested a " + J.nz(titleOf(type)));
                return d.userRequestView(req);
            }
            case "process": {
                JsonObject req = ownRequest(r, required(r, "user_request_id", "Request id"));
                return updateRequest(req, r.params());
            }
            default:
                throw ApiError.badRequest("Unknown action " + action + ".");
        }
    }

    JsonObject ownRequest(ApiRequest r, String id) {
        JsonObject req = store.require("user_request", id, "Request");
        if (!J.str(req, "user_id").equals(r.userId()) && !isAdmin(r.user)) throw ApiError.notFound("Request not found.");
        return req;
    }

    private Object updateRequest(JsonObject req, JsonObject p) {
        int status = J.intv(req, "status", 0);
        if (status != Domain.REQ_PAYMENT_PENDING && status != Domain.REQ_REJECTED && status != 2 && status != 3) {
            throw new ApiError(422, "This request can no longer be changed.");
        }
        for (String k : new String[]{"purpose", "issue_date_preference", "tags", "description", "mode_delivery"}) {
            if (J.has(p, k)) req.add(k, k.equals("issue_date_preference") || k.equals("mode_delivery")
                    ? new JsonPrimitive(J.intv(p, k, 0)) : new JsonPrimitive(J.str(p, k)));
        }
        if (status == 2 || status == 3) req.addProperty("status", Domain.REQ_PAYMENT_PENDING);
        store.touch(req);
        return d.userRequestView(req);
    }

    static String titleOf(int type) {
        switch (type) {
            case 0: return "IBP ID";
            case 1: return "Certificate of Good Standing and No Pending Case";
            case 2: return "Certificate of No Pending Case";
            case 3: return "Change Request";
            case 5: return "Certificate of Life Membership";
            case 6: return "Certificate of Attendance/Appearance";
            case 7: return "Certificate of Participation";
            case 8: return "Certificate of Good Standing";
            case 9:
            case 10: return "Lifetime Membership";
            case 21: return "Annual Dues Dispute";
            default: return null;
        }
    }
}

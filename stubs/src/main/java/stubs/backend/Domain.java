// Part of the local stand-in for the member-portal backend API (R.string.host): the rules shared
// by several endpoints (tokens, member views, dues, requests, payments, notifications).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds in-memory access and refresh tokens, and applies member rules over the shared store:
 * copying records into views without keys that start with "__", splitting annual dues by calendar
 * year, and recording transactions, registrations and office reviews. For members who are not
 * lifetime members, dues add generated rows with ids "cy-<year>" for the current year when no
 * record reaches it, and for the advance years set in the settings. A transaction stays unpaid
 * until markPaid finds it by id, request id or reference number. markPaid then marks it paid,
 * gives it a receipt number and sends it to dues, ticket or user-request handling by payment_type.
 * Finally it notifies the member and logs the activity. review sets the decision on the target
 * record, updates the linked request's status and notifies the member.
 */
class Domain {

    // user request types and statuses as the app numbers them
    static final int REQ_ID = 0;
    static final int REQ_CHANGE = 3;
    static final int REQ_LIFETIME = 9;
    static final int REQ_LIFETIME_LAWYER = 10;
    static final int REQ_DISPUTE = 21;
    static final int REQ_PAYMENT_PENDING = 0;
    static final int REQ_PAYMENT_SUCCESS = 1;
    static final int REQ_SUBMITTED = 5;
    static final int REQ_UPDATED = 6;
    static final int REQ_REJECTED = 7;
    static final int REQ_FOR_PRINTING = 8;
    static final int REQ_IN_REVIEW = 12;

    static final int USER_NOT_REGISTERED = 0;
    static final int USER_NEW = 1;
    static final int USER_ACTIVE = 2;
    static final int USER_INACTIVE = 3;
    static final int USER_DEACTIVATED = 4;

    static final int ACCESS_TOKEN_SECONDS = 3600;

    final BackendServer srv;
    final Store store;
    /** access token -> {user id, expiry in ms} */
    final Map<String, Object[]> accessTokens = new HashMap<>();
    /** refresh token -> user id; a refresh token works once */
    final Map<String, String> refreshTokens = new HashMap<>();
    /**
     * used refresh token -> the tokens it was traded for. The same token presented again while
     * that access token is live gets the same answer (the app's clients refresh side by side).
     */
    final Map<String, JsonObject> tradedRefreshTokens = new HashMap<>();

    Domain(BackendServer srv) {
        this.srv = srv;
        this.store = srv.store;
    }

    // ------------------------------------------------------------------ tokens

    JsonObject issueTokens(String userId) {
        String access = srv.token(20);
        String refresh = srv.token(20);
        accessTokens.put(access, new Object[]{userId, System.currentTimeMillis() + ACCESS_TOKEN_SECONDS * 1000L});
        refreshTokens.put(refresh, userId);
        return J.obj("access_token", access, "token_type", "Bearer", "expires_in", ACCESS_TOKEN_SECONDS,
                "scope", null, "refresh_token", refresh);
    }

    JsonObject userForAccessToken(String token) {
        Object[] t = accessTokens.get(token);
        if (t == null) return null;
        if ((Long) t[1] < System.currentTimeMillis()) {
            accessTokens.remove(token);
            return null;
        }
        JsonObject u = store.find("user", (String) t[0]);
        if (u == null || J.intv(u, "status", 0) == USER_DEACTIVATED) return null;
        return u;
    }

    void revokeUserTokens(String userId) {
        accessTokens.values().removeIf(t -> userId.equals(t[0]));
        refreshTokens.values().removeIf(userId::equals);
    }

    /** Ends every access token now, as if each had expired (tests of the refresh path). */
    void expireAccessTokens() {
        accessTokens.clear();
    }

    // ------------------------------------------------------------------ members

    JsonObject userByRoll(String roll) {
        if (roll == null) return null;
        for (JsonObject u : store.all("user")) {
            if (roll.trim().equalsIgnoreCase(J.str(u, "roll_number"))) return u;
        }
        return null;
    }

    /** The stored password is an md5 hex; the app sends that hex, or the plain text on some paths. */
    static boolean checkPassword(JsonObject user, String given) {
        String stored = J.str(user, "password");
        if (stored == null || given == null || given.isEmpty()) return false;
        return stored.equalsIgnoreCase(given) || stored.equalsIgnoreCase(J.md5(given));
    }

    static String hashPassword(String given) {
        return J.isMd5(given) ? given.toLowerCase() : J.md5(given);
    }

    static String fullName(JsonObject u) {
        StringBuilder b = new StringBuilder();
        for (String k : new String[]{"given_name", "middle_initial", "last_name", "suffix"}) {
            String v = J.str(u, k);
            if (v == null || v.isEmpty()) continue;
            if (b.length() > 0) b.append(' ');
            b.append(k.equals("middle_initial") && !v.endsWith(".") ? v + "." : v);
        }
        return b.toString();
    }

    String chapterName(JsonObject u) {
        JsonObject c = store.find("chapter", J.str(u, "chapter_id"));
        return c == null ? null : J.str(c, "name");
    }

    boolean isPublic(JsonObject u, String field) {
        if (!J.has(u, "public_fields")) return false;
        for (JsonElement e : u.getAsJsonArray("public_fields")) {
            JsonObject f = e.getAsJsonObject();
            if (field.equals(J.str(f, "field"))) return J.intv(f, "public", 0) == 1;
        }
        return false;
    }

    /**
     * A member as the app reads one. The member's own view carries the password hash (the app
     * checks the current password against it); views of others leave it out.
     */
    JsonObject userView(JsonObject u, boolean self) {
        JsonObject v = u.deepCopy();
        dropInternal(v);
        String id = J.str(u, "id");
        if (!self) v.remove("password");
        v.addProperty("user_id", id);
        v.addProperty("name", fullName(u));
        if (!J.has(v, "display_name")) v.addProperty("display_name", fullName(u));
        // flags: "1" when the member shows the field to others
        v.addProperty("display_name_public", isPublic(u, "display_name") ? "1" : "0");
        v.addProperty("photo_public", isPublic(u, "photo") ? "1" : "0");
        v.addProperty("chapter", chapterName(u));
        if (!J.has(v, "chapter_id")) v.addProperty("chapter_id", 0);
        // a verified ID past its expiration date reads as expired
        String expires = J.str(u, "valid_identification_expiration_date");
        if (J.intv(u, "valid_identification_status", 0) == 1 && expires != null && !expires.isEmpty() && expires.compareTo(J.today()) < 0) {
            v.addProperty("valid_identification_status", 4);
        }
        Dues d = dues(id);
        boolean lifetime = J.intv(u, "membership_type", 0) == 1;
        v.addProperty("membership_status", lifetime || d.arrears.isEmpty() && d.current.isEmpty() ? "1" : "0");
        v.addProperty("membership_calendar_year", d.paidThrough > 0 ? String.valueOf(d.paidThrough) : null);
        v.addProperty("membership_years", d.paidYears);
        v.addProperty("timestamp", J.now());
        v.addProperty("user_timestamp", J.str(u, "update_time"));
        if (!J.has(v, "public_fields")) v.add("public_fields", new JsonArray());
        if (!J.has(v, "settings")) v.add("settings", new JsonArray());
        for (String flag : new String[]{"require_employment", "paynamics_payment", "maya_payment",
                "bayad_online_payment", "allow_payment", "allow_certificate_life_membership",
                "pro_bono_portal", "has_pending_case"}) {
            v.addProperty(flag, J.bool(u, flag));
        }
        if (J.has(u, "employment")) {
            JsonObject e = v.getAsJsonObject("employment");
            e.addProperty("user_id", id);
            JsonObject school = store.find("law_school", J.str(e, "law_school_id"));
            if (school != null) e.addProperty("law_school", J.str(school, "school"));
            JsonObject field = store.find("field_specialization", J.str(e, "field_specialization_id"));
            if (field != null) e.addProperty("field_specialization", J.str(field, "field"));
        }
        return v;
    }

    static void dropInternal(JsonObject o) {
        o.entrySet().removeIf(e -> e.getKey().startsWith("__"));
    }

    static JsonObject clean(JsonObject o) {
        JsonObject c = o.deepCopy();
        dropInternal(c);
        return c;
    }

    void activity(String userId, String activity, String description) {
        if (userId == null) return;
        store.insert("user_activity", J.obj("user_id", userId, "activity", activity, "description", description));
    }

    /** A notification for one member, or for everyone when userId is null. */
    void notify(String userId, String title, String message, int messageType, String uid) {
        store.insert("notification", J.obj("user_id", userId, "title", title, "message", message,
                "message_type", messageType, "type", 0, "posted_by", 0, "uid", uid));
    }

    void changed(JsonObject user) {
        if (user != null) store.touch(user);
    }

    // ------------------------------------------------------------------ dues

    /** A member's dues split as the dues screens show them. */
    static class Dues {
        final List<JsonObject> arrears = new ArrayList<>();
        final List<JsonObject> current = new ArrayList<>();
        final List<JsonObject> advance = new ArrayList<>();
        final List<JsonObject> paid = new ArrayList<>();
        int paidThrough;
        int paidYears;
    }

    Dues dues(String userId) {
        Dues d = new Dues();
        JsonObject user = store.find("user", userId);
        int year = J.currentYear();
        double amount = Double.parseDouble(store.setting("annual_due_amount", "1200"));
        int maxYear = 0;
        List<JsonObject> records = Hal.sortStatic(store.where("annual_due", "user_id", userId), "calendar_year", false);
        boolean lifetime = user != null && J.intv(user, "membership_type", 0) == 1;
        for (JsonObject due : records) {
            int y = J.intv(due, "calendar_year", 0);
            maxYear = Math.max(maxYear, y);
            if (J.intv(due, "status", 0) == 1) {
                d.paid.add(due);
                d.paidYears++;
            } else if (!lifetime) {
                if (y < year) d.arrears.add(due);
                else if (y == year) d.current.add(due);
                else d.advance.add(due);
            }
        }
        // paid through: the last year of an unbroken run of paid years from the first record
        for (JsonObject due : records) {
            if (J.intv(due, "status", 0) != 1) break;
            d.paidThrough = J.intv(due, "calendar_year", 0);
        }
        if (!lifetime && user != null) {
            int advanceYears = Integer.parseInt(store.setting("advance_payment_years", "2"));
            if (maxYear < year && d.current.isEmpty()) {
                d.current.add(virtualDue(userId, year, amount));
                maxYear = year;
            }
            for (int y = Math.max(maxYear, year) + 1; y <= year + advanceYears; y++) {
                d.advance.add(virtualDue(userId, y, amount));
            }
        }
        return d;
    }

    private JsonObject virtualDue(String userId, int year, double amount) {
        return J.obj("id", "cy-" + year, "user_id", userId, "calendar_year", String.valueOf(year),
                "amount", J.money(amount), "late_fee", "0.00", "paid", "0.00", "balance", J.money(amount),
                "status", 0, "type", 0, "has_late_fee", 0, "due_date", year + "-01-31");
    }

    JsonObject dueView(JsonObject due) {
        JsonObject v = clean(due);
        JsonObject user = store.find("user", J.str(due, "user_id"));
        if (user != null) {
            v.addProperty("given_name", J.str(user, "given_name"));
            v.addProperty("last_name", J.str(user, "last_name"));
            v.addProperty("middle_initial", J.str(user, "middle_initial"));
            v.addProperty("chapter", chapterName(user));
        }
        if (!J.has(v, "late_fee")) v.addProperty("late_fee", "0.00");
        return v;
    }

    /** Service fees as the dues, certificate and ID screens read them: {key:{name,value}}. */
    JsonObject serviceFees() {
        return store.settingObj("service_fees").deepCopy();
    }

    /** Fees added to annual dues payments, such as the building fund: {key:{name,value}}. */
    JsonObject duesFees() {
        return store.settingObj("dues_service_fees").deepCopy();
    }

    JsonObject transactionFeeSettings() {
        return store.settingObj("transaction_fee_settings").deepCopy();
    }

    double transactionFee(double amount) {
        JsonObject t = transactionFeeSettings();
        double pct = J.num(t, "transaction_fee_percentage", 0);
        double fixed = J.num(J.objOf(t, "transaction_fee"), "value", 0);
        return Math.round((fixed + amount * pct / 100.0) * 100) / 100.0;
    }

    // ------------------------------------------------------------------ user requests

    JsonObject newUserRequest(JsonObject user, int type, int status, JsonObject extra) {
        JsonObject req = J.obj("user_id", J.str(user, "id"), "type", type, "status", status,
                "mode_delivery", 0, "issue_date_preference", 0);
        if (extra != null) for (Map.Entry<String, JsonElement> e : extra.entrySet()) req.add(e.getKey(), e.getValue());
        store.insert("user_request", req);
        return req;
    }

    JsonObject userRequestView(JsonObject req) {
        JsonObject v = clean(req);
        JsonObject user = store.find("user", J.str(req, "user_id"));
        if (user != null) {
            v.addProperty("first_name", J.str(user, "given_name"));
            v.addProperty("last_name", J.str(user, "last_name"));
            v.addProperty("middle_initial", J.str(user, "middle_initial"));
            v.addProperty("roll_number", J.str(user, "roll_number"));
            v.addProperty("chapter", chapterName(user));
            v.addProperty("display_name", fullName(user));
            v.addProperty("mobile", J.str(user, "mobile"));
            v.addProperty("email", J.str(user, "email"));
            v.addProperty("photo", J.str(user, "photo"));
        }
        JsonArray files = new JsonArray();
        for (JsonObject c : store.where("user_certificate", "user_request_id", J.str(req, "id"))) {
            JsonObject f = clean(c);
            f.addProperty("user_request_id", J.str(req, "id"));
            if (user != null) {
                f.addProperty("given_name", J.str(user, "given_name"));
                f.addProperty("last_name", J.str(user, "last_name"));
                f.addProperty("roll_number", J.str(user, "roll_number"));
                f.addProperty("display_name", fullName(user));
            }
            files.add(f);
        }
        v.add("files", files);
        JsonObject tx = latestTransaction(J.str(req, "id"));
        if (tx != null) {
            v.addProperty("payment_transaction_id", J.str(tx, "id"));
            v.addProperty("official_receipt", J.str(tx, "official_receipt"));
        }
        return v;
    }

    JsonObject latestTransaction(String userRequestId) {
        JsonObject last = null;
        for (JsonObject t : store.where("transaction", "user_request_id", userRequestId)) last = t;
        return last;
    }

    void setRequestStatus(String userRequestId, int status) {
        JsonObject req = store.find("user_request", userRequestId);
        if (req != null) {
            req.addProperty("status", status);
            store.touch(req);
        }
    }

    // ------------------------------------------------------------------ payments

    /**
     * A transaction for a member: lines each {type, name, quantity, amount}, items and fees. It
     * stays status "0" (unpaid) until {@link #markPaid} runs.
     */
    JsonObject newTransaction(JsonObject user, String paymentType, String gateway, JsonArray lines,
                              String userRequestId, JsonObject meta) {
        double amount = 0;
        double total = 0;
        StringBuilder names = new StringBuilder();
        JsonArray order = new JsonArray();
        for (JsonElement e : lines) {
            JsonObject line = e.getAsJsonObject();
            if ("message".equals(J.str(line, "type"))) continue;
            double a = J.num(line, "amount", 0);
            total += a;
            if (!"fee".equals(J.str(line, "type"))) {
                amount += a;
                if (names.length() > 0) names.append(", ");
                names.append(J.str(line, "name"));
            }
            order.add(J.obj("name", J.str(line, "name"), "quantity", J.intv(line, "quantity", 1), "amount", a,
                    "type", J.str(line, "type")));
        }
        int number = store.all("transaction").size() + 1001;
        String requestId = "RF-" + J.format(new java.util.Date(), "yyyyMMdd") + "-" + number;
        JsonObject req = userRequestId == null ? null : store.find("user_request", userRequestId);
        JsonObject tx = J.obj("user_id", J.str(user, "id"), "request_id", requestId,
                "payment_type", paymentType, "payment_gateway", gateway, "status", "0",
                "payment_reference_number", "bayad_online".equals(gateway) ? referenceNumber() : null,
                "payment_date", null, "official_receipt", null, "payment_request", requestId,
                "valid_until", J.plusDays(Integer.parseInt(store.setting("payment_validity_days", "3"))),
                "user_request_id", userRequestId,
                "user_request_type", req != null ? J.intv(req, "type", 0) : 0,
                "amount", amount, "total", total, "items", names.toString());
        tx.add("__order", order);
        if (meta != null) tx.add("__meta", meta);
        store.insert("transaction", tx);
        return tx;
    }

    private String referenceNumber() {
        StringBuilder b = new StringBuilder("RF");
        for (int i = 0; i < 12; i++) b.append(srv.random.nextInt(10));
        return b.toString();
    }

    JsonObject transactionView(JsonObject tx) {
        JsonObject v = clean(tx);
        boolean expired = "0".equals(J.str(tx, "status")) && J.parseDate(J.str(tx, "valid_until")) != null
                && J.parseDate(J.str(tx, "valid_until")).before(new java.util.Date());
        v.addProperty("is_expired", expired);
        // the order lines: {name, quantity, amount}
        v.add("order", tx.has("__order") ? tx.get("__order").deepCopy() : new JsonArray());
        return v;
    }

    JsonObject findTransaction(String id) {
        for (JsonObject t : store.all("transaction")) {
            if (id.equals(J.str(t, "id")) || id.equals(J.str(t, "request_id"))
                    || id.equals(J.str(t, "payment_reference_number"))) return t;
        }
        return null;
    }

    boolean markPaid(String id) {
        JsonObject tx = findTransaction(id);
        if (tx == null || !"0".equals(J.str(tx, "status"))) return false;
        tx.addProperty("status", "1");
        tx.addProperty("payment_date", J.now());
        tx.addProperty("official_receipt", "OR-" + (100000 + store.all("transaction").indexOf(tx) + 1));
        store.touch(tx);
        JsonObject user = store.find("user", J.str(tx, "user_id"));
        String type = J.str(tx, "payment_type");
        JsonObject meta = J.objOf(tx, "__meta");
        if ("membership".equals(type)) {
            payDues(user, tx, meta);
        } else if ("tickets".equals(type)) {
            srv.events().issueTickets(user, tx, meta);
        } else if ("user-request".equals(type)) {
            payUserRequest(tx);
        }
        changed(user);
        notify(J.str(user, "id"), "Payment received",
                "We have received your payment for " + J.str(tx, "items") + ". Official receipt: "
                        + J.str(tx, "official_receipt") + ".", 0, J.str(tx, "id"));
        activity(J.str(user, "id"), "Payment", "Paid " + J.str(tx, "request_id"));
        return true;
    }

    private void payDues(JsonObject user, JsonObject tx, JsonObject meta) {
        JsonArray years = meta != null && meta.has("years") ? meta.getAsJsonArray("years") : new JsonArray();
        double amount = Double.parseDouble(store.setting("annual_due_amount", "1200"));
        for (JsonElement y : years) {
            String year = J.text(y);
            JsonObject due = null;
            for (JsonObject d : store.where("annual_due", "user_id", J.str(user, "id"))) {
                if (year.equals(J.str(d, "calendar_year"))) due = d;
            }
            if (due == null) {
                due = store.insert("annual_due", J.obj("user_id", J.str(user, "id"), "calendar_year", year,
                        "amount", J.money(amount), "late_fee", "0.00", "type", 0, "has_late_fee", 0));
            }
            due.addProperty("status", 1);
            due.addProperty("paid", J.money(J.num(due, "amount", 0) + J.num(due, "late_fee", 0)));
            due.addProperty("balance", "0.00");
            due.addProperty("payment_date", J.now());
            due.addProperty("official_receipt", J.str(tx, "official_receipt"));
            due.addProperty("channel", J.str(tx, "payment_gateway"));
            due.addProperty("payment_transaction_id", J.str(tx, "id"));
            store.touch(due);
        }
    }

    private void payUserRequest(JsonObject tx) {
        String reqId = J.str(tx, "user_request_id");
        JsonObject req = store.find("user_request", reqId);
        if (req == null) return;
        int type = J.intv(req, "type", -1);
        if (type == REQ_ID) {
            req.addProperty("status", REQ_FOR_PRINTING);
            JsonObject id = store.first("ibp_id", "user_request_id", reqId);
            if (id != null) {
                id.addProperty("status", 1);
                id.addProperty("payment_date", J.now());
                id.addProperty("official_receipt", J.str(tx, "official_receipt"));
                id.addProperty("channel", J.str(tx, "payment_gateway"));
                store.touch(id);
            }
        } else if (type == REQ_LIFETIME || type == REQ_LIFETIME_LAWYER) {
            req.addProperty("status", REQ_PAYMENT_SUCCESS);
            JsonObject app = store.first("lifetime_member", "user_request_id", reqId);
            JsonObject user = store.find("user", J.str(req, "user_id"));
            if (app != null) {
                app.addProperty("status", 3);
                app.addProperty("payment_time", J.now());
                app.addProperty("official_receipt", J.str(tx, "official_receipt"));
                String lrn = "L-" + J.str(user, "roll_number");
                app.addProperty("lifetime_roll_number", lrn);
                app.addProperty("lifetime_membership_date", J.today());
                store.touch(app);
                user.addProperty("membership_type", 1);
                user.addProperty("lifetime_roll_number", lrn);
                user.addProperty("lifetime_membership_date", J.today());
                user.addProperty("allow_certificate_life_membership", true);
            }
        } else {
            // certificates: paid requests are issued right away
            req.addProperty("status", REQ_PAYMENT_SUCCESS);
            srv.services().issueCertificate(req);
        }
        req.addProperty("official_receipt", J.str(tx, "official_receipt"));
        store.touch(req);
    }

    // ------------------------------------------------------------------ registration

    JsonObject registrationByCode(String code) {
        if (code == null) return null;
        for (JsonObject r : store.all("registration")) {
            if (code.equalsIgnoreCase(J.str(r, "reference_code")) || code.equals(J.str(r, "id"))) return r;
        }
        return null;
    }

    boolean reviewRegistration(String code, boolean approve, int step, String reason, String notes) {
        JsonObject reg = registrationByCode(code);
        if (reg == null || J.intv(reg, "status", -1) != 0) return false;
        reg.addProperty("review_time", J.now());
        if (approve) {
            reg.addProperty("status", 1);
            reg.add("errors", new JsonArray());
            srv.mail(J.str(reg, "email"), "Your registration is verified",
                    "Your registration " + J.str(reg, "reference_code") + " is verified. Open the app and "
                            + "check its status to set your password.");
        } else {
            reg.addProperty("status", 2);
            JsonArray errors = new JsonArray();
            errors.add(J.obj("step", String.valueOf(step), "reason", reason, "notes", notes));
            reg.add("errors", errors);
            reg.addProperty("reject", 1);
            reg.addProperty("reject_title", reason);
            reg.addProperty("reject_description", notes);
            srv.mail(J.str(reg, "email"), "Your registration needs changes",
                    reason + "\n" + J.nz(notes) + "\nReference: " + J.str(reg, "reference_code"));
        }
        store.touch(reg);
        return true;
    }

    boolean verifyEmail(String roll) {
        JsonObject u = userByRoll(roll);
        if (u == null || J.intv(u, "status", 0) != USER_NEW) return false;
        u.addProperty("status", USER_ACTIVE);
        u.remove("__email_code");
        store.touch(u);
        return true;
    }

    // ------------------------------------------------------------------ office reviews

    /**
     * The office's decision on something a member sent: a lifetime membership application, a
     * change request, an annual-dues dispute, an IBP ID request in review, or a government ID
     * (collection "valid_identification", id = the member's id).
     */
    boolean review(String collection, String id, boolean approve, String reason) {
        JsonObject x = store.find("valid_identification".equals(collection) ? "user" : collection, id);
        if (x == null) return false;
        String userId = "valid_identification".equals(collection) ? id : J.str(x, "user_id");
        JsonObject user = store.find("user", userId);
        String reqId = J.str(x, "user_request_id");
        String title;
        switch (collection) {
            case "valid_identification":
                x.addProperty("valid_identification_status", approve ? 1 : 3);
                x.addProperty("valid_identification_status_description", approve ? "Valid" : "Invalid");
                x.addProperty("valid_identification_reason_rejection", approve ? null : reason);
                title = "Government ID";
                break;
            case "lifetime_member":
                x.addProperty("status", approve ? 4 : 2);
                x.addProperty("review_time", J.now());
                if (!approve) {
                    JsonArray errors = new JsonArray();
                    errors.add(J.obj("step", "2", "reason_rejection", reason, "notes", reason));
                    x.add("errors", errors);
                    x.addProperty("reason_rejection", reason);
                }
                setRequestStatus(reqId, approve ? REQ_PAYMENT_PENDING : REQ_REJECTED);
                title = "Lifetime membership application";
                break;
            case "change_request":
                x.addProperty("status", approve ? 1 : 2);
                x.addProperty("review_time", J.now());
                if (approve && user != null) applyChange(user, x);
                if (!approve) x.addProperty("reason_rejection", reason);
                setRequestStatus(reqId, approve ? REQ_UPDATED : REQ_REJECTED);
                title = "Change request";
                break;
            case "annual_dues_dispute":
                x.addProperty("status", approve ? 1 : 2);
                x.addProperty("review_time", J.now());
                if (approve && user != null) {
                    String year = J.str(x, "calendar_year");
                    JsonObject due = null;
                    for (JsonObject dd : store.where("annual_due", "user_id", userId)) if (J.nz(year).equals(J.str(dd, "calendar_year"))) due = dd;
                    if (due == null) due = store.insert("annual_due", J.obj("user_id", userId, "calendar_year", year,
                            "amount", J.str(x, "amount"), "late_fee", "0.00", "type", 0));
                    due.addProperty("status", 1);
                    due.addProperty("balance", "0.00");
                    due.addProperty("paid", J.str(due, "amount"));
                    due.addProperty("payment_date", J.str(x, "payment_date"));
                    due.addProperty("official_receipt", J.str(x, "official_receipt"));
                    due.addProperty("channel", J.str(x, "channel"));
                    store.touch(due);
                }
                if (!approve) x.addProperty("reason_rejection", reason);
                setRequestStatus(reqId, approve ? REQ_UPDATED : REQ_REJECTED);
                title = "Annual dues dispute";
                break;
            case "ibp_id":
                if (approve) {
                    boolean paid = latestTransaction(reqId) != null && "1".equals(J.str(latestTransaction(reqId), "status"));
                    x.addProperty("status", paid ? 1 : 3);
                    setRequestStatus(reqId, paid ? REQ_FOR_PRINTING : REQ_PAYMENT_PENDING);
                } else {
                    x.addProperty("status", 12);
                    x.addProperty("reason_rejection", reason);
                    setRequestStatus(reqId, REQ_REJECTED);
                }
                title = "IBP ID request";
                break;
            default:
                return false;
        }
        store.touch(x);
        if (user != null) {
            store.touch(user);
            notify(userId, title + (approve ? " approved" : " needs changes"),
                    approve ? "Your " + title.toLowerCase() + " has been approved." : J.nz(reason), 0, id);
        }
        return true;
    }

    private void applyChange(JsonObject user, JsonObject change) {
        JsonArray details = J.arrOf(change, "details");
        if (details == null) return;
        for (JsonElement e : details) {
            JsonObject dt = e.getAsJsonObject();
            String field = J.str(dt, "field");
            String value = J.str(dt, "value");
            if (field == null) continue;
            switch (field) {
                case "chapter_id":
                case "membership_type":
                    user.addProperty(field, J.intv(dt, "value", 0));
                    break;
                case "given_name":
                case "first_name":
                    user.addProperty("given_name", value);
                    break;
                case "middle_name":
                case "last_name":
                case "suffix":
                case "married_name":
                    user.addProperty(field, value);
                    break;
                default:
                    break;
            }
        }
        if (J.intv(change, "type", -1) == 2) user.addProperty("membership_type", 0);
    }
}

// Part of the local stand-in for the member-portal backend API (R.string.host): request
// settings, fees, payments and transactions, IBP IDs, certificates, change requests, dues
// disputes, lifetime membership, uploads and the smaller service endpoints.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ServiceApi {

    final BackendServer srv;
    final Store store;
    final Domain d;

    ServiceApi(BackendServer srv) {
        this.srv = srv;
        this.store = srv.store;
        this.d = srv.domain;
    }

    void register() {
        srv.route("request-settings", this::requestSettings);
        srv.route("help", this::help);
        srv.route("help/help-center", r -> store.settingObj("help_center").deepCopy());
        srv.route("payment-item", this::paymentItems);
        srv.route("payment", this::payment);
        srv.route("transaction", this::transaction);
        srv.route("annual-dues-dispute", this::annualDuesDispute);
        srv.route("dispute", this::dispute);
        srv.route("ibp-id", this::ibpId);
        srv.route("change-request", this::changeRequest);
        srv.route("user-certificate", this::userCertificate);
        srv.route("lifetime-member", r -> lifetime(r, Domain.REQ_LIFETIME));
        srv.route("lifetime-member-lawyer", r -> lifetime(r, Domain.REQ_LIFETIME_LAWYER));
        srv.route("court", this::court);
        srv.route("file", this::file);
        srv.route("photo", this::photo);
        srv.route("access", this::access);
        srv.route("integration/pro-bono-portal", this::proBono);
    }

    JsonObject me(ApiRequest r) {
        return srv.accounts().actingUser(r);
    }

    // ------------------------------------------------------------------ settings and fees

    private Object requestSettings(ApiRequest r) {
        JsonObject u = me(r);
        if (r.bool("calendar_years")) {
            // the years a member can dispute: the unpaid ones
            Domain.Dues dues = d.dues(J.str(u, "id"));
            JsonArray a = new JsonArray();
            for (JsonObject due : dues.arrears) a.add(d.dueView(due));
            for (JsonObject due : dues.current) a.add(d.dueView(due));
            return a;
        }
        JsonArray settings = new JsonArray();
        for (JsonObject s : store.all("request_setting")) settings.add(Domain.clean(s));
        return J.obj("request_settings", settings, "service_fees", d.serviceFees(),
                "transaction_fee_settings", d.transactionFeeSettings());
    }

    JsonObject requestSetting(int type) {
        for (JsonObject s : store.all("request_setting")) if (J.intv(s, "type", -1) == type) return s;
        return new JsonObject();
    }

    private Object help(ApiRequest r) {
        if (r.method.equals("POST")) {
            me(r);
            String subject = r.str("subject", "transaction-fee");
            if (!"compute".equals(r.str("action")) || !"transaction-fee".equals(subject)) {
                throw ApiError.badRequest("Unknown computation.");
            }
            double amount = J.num(r.params(), "amount", 0);
            return J.obj("results", J.money(d.transactionFee(amount)), "amount", J.money(amount));
        }
        if (r.segment(1) != null && !r.segment(1).equals("help-center")) throw ApiError.notFound("Help page not found.");
        return store.settingArr("help_pages").deepCopy();
    }

    // ------------------------------------------------------------------ payments

    /** What a payment covers, the lines of its summary and what paying it changes. */
    static class Order {
        final JsonArray lines = new JsonArray();
        final JsonObject meta = new JsonObject();
        String paymentType;
        String userRequestId;
        double subtotal;

        void item(String name, int quantity, double amount) {
            lines.add(J.obj("type", "item", "name", name, "quantity", quantity, "amount", amount));
            subtotal += amount;
        }

        void fee(String name, double amount) {
            lines.add(J.obj("type", "fee", "name", name, "quantity", 1, "amount", amount));
        }
    }

    /** Builds the order from the parameters the billing screens and the checkout page send. */
    Order order(JsonObject user, JsonObject p) {
        Order o = new Order();
        o.paymentType = J.str(p, "payment_type");
        if (o.paymentType == null) o.paymentType = typeFromEnum(J.str(p, "type"));
        if (o.paymentType == null) throw ApiError.unprocessable("The payment type is required.");
        String gateway = J.str(p, "payment_gateway");
        if (gateway == null) gateway = gatewayOf(J.intv(p, "payment", 0));
        o.meta.addProperty("gateway", gateway);
        switch (o.paymentType) {
            case "membership":
                membershipOrder(user, p, o);
                break;
            case "tickets":
                srv.events().cartOrder(user, o);
                break;
            case "user-request":
            case "ibp-id":
                o.paymentType = "user-request";
                requestOrder(user, J.str(p, "user_request_id"), o);
                break;
            default:
                throw ApiError.unprocessable("Unknown payment type " + o.paymentType + ".");
        }
        if (o.subtotal <= 0) throw ApiError.unprocessable("There is nothing to pay.");
        JsonObject gw = store.settingObj("payment_gateways").has(gateway)
                ? store.settingObj("payment_gateways").getAsJsonObject(gateway) : new JsonObject();
        double fee = Math.round((J.num(gw, "fee_value", 0) + o.subtotal * J.num(gw, "fee_percentage", 0) / 100.0) * 100) / 100.0;
        if (fee > 0) o.fee(J.str(gw, "fee_name") != null ? J.str(gw, "fee_name") : "Convenience Fee", fee);
        if (fee > 0 && J.bool(gw, "vat")) o.fee("*+VAT", Math.round(fee * 12) / 100.0);
        if (J.has(gw, "message")) o.lines.add(J.obj("type", "message", "name", J.str(gw, "message")));
        return o;
    }

    static String typeFromEnum(String type) {
        if (type == null) return null;
        switch (type) {
            case "Membership": return "membership";
            case "Tickets": return "tickets";
            case "UserRequest":
            case "IBPID": return "user-request";
            default: return type.toLowerCase();
        }
    }

    static String gatewayOf(int payment) {
        switch (payment) {
            case 1: return "bayad_online";
            case 2: return "maya";
            default: return "paynamics";
        }
    }

    private void membershipOrder(JsonObject user, JsonObject p, Order o) {
        if (J.intv(user, "membership_type", 0) == 1) throw new ApiError(422, "Lifetime members do not pay annual dues.");
        String encoded = J.str(p, "items");
        JsonArray items = null;
        if (encoded != null) {
            JsonElement e = J.parseMaybe(encoded);
            if (e == null) e = J.parseMaybe(BackendServer.b64decode(encoded));
            if (e != null && e.isJsonArray()) items = e.getAsJsonArray();
        } else if (p.has("items") && p.get("items").isJsonArray()) {
            items = p.getAsJsonArray("items");
        }
        if (items == null || items.size() == 0) throw ApiError.unprocessable("Please choose the years to pay.");
        Domain.Dues dues = d.dues(J.str(user, "id"));
        List<JsonObject> payable = new ArrayList<>(dues.arrears);
        payable.addAll(dues.current);
        payable.addAll(dues.advance);
        JsonArray years = new JsonArray();
        for (JsonElement e : items) {
            String year = J.str(e.getAsJsonObject(), "calendar_year");
            JsonObject due = null;
            for (JsonObject x : payable) if (J.nz(year).equals(J.str(x, "calendar_year"))) due = x;
            if (due == null) throw new ApiError(422, "CY " + year + " is not payable.");
            o.item("Annual Dues CY " + year, 1, J.num(due, "amount", 0));
            if (J.num(due, "late_fee", 0) > 0) o.item("Late Fee CY " + year, 1, J.num(due, "late_fee", 0));
            years.add(year);
        }
        JsonObject building = J.objOf(d.duesFees(), "building_fund");
        if (building != null && J.num(building, "value", 0) > 0) o.item(J.str(building, "name"), 1, J.num(building, "value", 0));
        o.meta.add("years", years);
    }

    private void requestOrder(JsonObject user, String userRequestId, Order o) {
        JsonObject req = store.require("user_request", userRequestId, "Request");
        if (!J.str(req, "user_id").equals(J.str(user, "id"))) throw ApiError.notFound("Request not found.");
        o.userRequestId = userRequestId;
        int type = J.intv(req, "type", -1);
        String title = AccountApi.titleOf(type);
        JsonObject setting = requestSetting(type);
        double fee = J.num(setting, "processing_fee", 0);
        switch (type) {
            case 1:
            case 2:
            case 5:
            case 8: {
                if (type == 1) fee += J.num(requestSetting(2), "processing_fee", 0);
                String purpose = J.str(req, "purpose");
                int copies = purpose == null || purpose.isEmpty() ? 1 : purpose.split(",").length;
                o.item(title, copies, fee * copies);
                break;
            }
            case Domain.REQ_ID: {
                JsonObject id = store.first("ibp_id", "user_request_id", userRequestId);
                o.item(title, 1, fee);
                if (id != null && J.intv(id, "mode_delivery", 1) == 0) courier(o);
                break;
            }
            case Domain.REQ_LIFETIME:
            case Domain.REQ_LIFETIME_LAWYER: {
                JsonObject app = store.first("lifetime_member", "user_request_id", userRequestId);
                if (app == null || J.intv(app, "status", 0) != 4) {
                    throw new ApiError(422, "This application is not approved for payment yet.");
                }
                o.item(title, 1, fee);
                if (J.intv(app, "mode_delivery", 1) == 0) courier(o);
                break;
            }
            default:
                throw new ApiError(422, "This request has nothing to pay.");
        }
        int status = J.intv(req, "status", 0);
        if (status != Domain.REQ_PAYMENT_PENDING && status != 2 && status != 3 && status != Domain.REQ_UPDATED) {
            throw new ApiError(422, "This request is already paid.");
        }
    }

    private void courier(Order o) {
        JsonObject c = J.objOf(d.serviceFees(), "courier_fee");
        if (c != null && J.num(c, "value", 0) > 0) o.item(J.str(c, "name"), 1, J.num(c, "value", 0));
    }

    private Object paymentItems(ApiRequest r) {
        JsonObject u = me(r);
        Order o = order(u, r.params());
        List<JsonObject> lines = new ArrayList<>();
        int i = 1;
        for (JsonElement e : o.lines) {
            JsonObject line = e.getAsJsonObject().deepCopy();
            line.addProperty("id", String.valueOf(i++));
            lines.add(line);
        }
        return Hal.all(lines, "payment_item", r, null);
    }

    private Object payment(ApiRequest r) {
        requireMethod(r, "POST");
        JsonObject u = me(r);
        JsonObject p = r.params();
        Order o = order(u, p);
        String gateway = J.str(o.meta, "gateway");
        if (!J.bool(u, flagOf(gateway))) throw new ApiError(422, "This payment method is not available for your account.");
        JsonObject tx = d.newTransaction(u, o.paymentType, gateway, o.lines, o.userRequestId, o.meta);
        if (o.userRequestId != null) d.setRequestStatus(o.userRequestId, Domain.REQ_PAYMENT_PENDING);
        JsonObject v = d.transactionView(tx);
        if ("maya".equals(gateway)) v.addProperty("redirect_url", srv.url() + "/payments/maya?reference=" + J.str(tx, "request_id"));
        if ("paynamics".equals(gateway)) v.addProperty("redirect_url", srv.url() + "/payments/paynamics?reference=" + J.str(tx, "request_id"));
        d.activity(J.str(u, "id"), "Payment", "Started payment " + J.str(tx, "request_id") + " through " + gateway);
        return v;
    }

    static String flagOf(String gateway) {
        switch (gateway) {
            case "bayad_online": return "bayad_online_payment";
            case "maya": return "maya_payment";
            default: return "paynamics_payment";
        }
    }

    private Object transaction(ApiRequest r) {
        JsonObject u = me(r);
        String id = r.segment(1);
        if (id != null) {
            JsonObject tx = d.findTransaction(id);
            if (tx == null || !J.str(tx, "user_id").equals(J.str(u, "id"))) throw ApiError.notFound("Purchase not found.");
            return d.transactionView(tx);
        }
        List<JsonObject> list = new ArrayList<>();
        boolean toPay = r.bool("to_pay");
        for (JsonObject tx : store.where("transaction", "user_id", J.str(u, "id"))) {
            boolean unpaid = "0".equals(J.str(tx, "status"));
            if (toPay) {
                // references still waiting at a Bayad outlet
                if (unpaid && J.has(tx, "payment_reference_number") && !J.bool(d.transactionView(tx), "is_expired")) list.add(tx);
            } else if (!r.has("status") || r.str("status").equals(J.str(tx, "status"))) {
                list.add(tx);
            }
        }
        list = Hal.filter(list, r, "payment_type");
        list = Hal.search(list, r, "request_id", "items", "official_receipt");
        return Hal.page(Hal.sort(list, r, "update_time", true), "transaction", r, d::transactionView);
    }

    // ------------------------------------------------------------------ disputes

    private Object annualDuesDispute(ApiRequest r) {
        JsonObject u = me(r);
        String id = r.segment(1);
        if (r.method.equals("GET")) {
            if (id != null) return Domain.clean(ownRecord("annual_dues_dispute", id, u));
            List<JsonObject> list = store.where("annual_dues_dispute", "user_id", J.str(u, "id"));
            list = Hal.filter(list, r, "user_request_id", "status", "calendar_year");
            return Hal.page(Hal.sort(list, r, "update_time", true), "annual_dues_dispute", r, this::disputeView);
        }
        JsonObject dispute;
        if ((r.method.equals("PUT") || r.method.equals("PATCH")) && id != null) {
            dispute = ownRecord("annual_dues_dispute", id, u);
            if (J.intv(dispute, "status", 0) != 2) throw new ApiError(422, "Only a dispute sent back for changes can be edited.");
        } else {
            requireMethod(r, "POST");
            String year = AccountApi.required(r, "calendar_year", "Calendar year");
            for (JsonObject x : store.where("annual_dues_dispute", "user_id", J.str(u, "id"))) {
                if (year.equals(J.str(x, "calendar_year")) && J.intv(x, "status", 0) == 0) {
                    throw new ApiError(409, "You already have a dispute under review for CY " + year + ".");
                }
            }
            JsonObject req = d.newUserRequest(u, Domain.REQ_DISPUTE, Domain.REQ_SUBMITTED, J.obj("description", "CY " + year));
            dispute = store.insert("annual_dues_dispute", J.obj("user_id", J.str(u, "id"), "user_request_id", J.str(req, "id"), "type", 0));
        }
        JsonObject p = r.params();
        for (Map.Entry<String, JsonElement> e : p.entrySet()) {
            String k = e.getKey();
            if (k.equals("id") || k.equals("user_id") || k.equals("user_request_id") || k.equals("status") || k.equals("image")) continue;
            if (e.getValue().isJsonPrimitive() || e.getValue().isJsonNull()) dispute.add(k, e.getValue());
        }
        List<ApiRequest.Upload> files = r.filesNamed("filedata");
        if (!files.isEmpty()) dispute.addProperty("image", J.str(srv.saveUpload(files.get(0), J.str(u, "id"), "annual_dues_dispute"), "url"));
        dispute.addProperty("status", 0);
        dispute.addProperty("submit_time", J.now());
        store.touch(dispute);
        d.setRequestStatus(J.str(dispute, "user_request_id"), Domain.REQ_SUBMITTED);
        d.activity(J.str(u, "id"), "Dues dispute", "Filed a dispute for CY " + J.str(dispute, "calendar_year"));
        return disputeView(dispute);
    }

    JsonObject disputeView(JsonObject x) {
        JsonObject v = Domain.clean(x);
        JsonObject u = store.find("user", J.str(x, "user_id"));
        if (u != null) {
            v.addProperty("given_name", J.str(u, "given_name"));
            v.addProperty("last_name", J.str(u, "last_name"));
            v.addProperty("chapter", d.chapterName(u));
        }
        return v;
    }

    private Object dispute(ApiRequest r) {
        requireMethod(r, "POST");
        JsonObject u = me(r);
        String text = AccountApi.required(r, "dispute", "Your reason");
        if (text.length() < 10) throw ApiError.unprocessable("Please tell us more (at least 10 characters).");
        JsonObject x = store.insert("dispute", J.obj("user_id", J.str(u, "id"), "dispute", text,
                "dispute_type", r.intv("dispute_type", 0), "status", 0));
        srv.mail(store.setting("dues_office_email", "dues@ibp.example"), "Dues dispute from " + Domain.fullName(u), text);
        d.activity(J.str(u, "id"), "Dues dispute", "Sent a dispute about the dues table");
        return Domain.clean(x);
    }

    JsonObject ownRecord(String col, String id, JsonObject u) {
        JsonObject x = store.require(col, id, "Record");
        if (!J.str(x, "user_id").equals(J.str(u, "id"))) throw ApiError.notFound("Record not found.");
        return x;
    }

    // ------------------------------------------------------------------ IBP ID

    JsonObject ibpIdView(JsonObject x) {
        JsonObject v = Domain.clean(x);
        JsonObject u = store.find("user", J.str(x, "user_id"));
        if (u != null) {
            v.addProperty("first_name", J.str(u, "given_name"));
            v.addProperty("last_name", J.str(u, "last_name"));
            v.addProperty("name", Domain.fullName(u));
            if (!J.has(v, "photo")) v.addProperty("photo", J.str(u, "photo"));
            // only a lifetime member's card carries a lifetime number
            if (J.intv(u, "membership_type", 0) == 1) {
                v.addProperty("lifetime_roll_number", J.has(u, "lifetime_roll_number") ? J.str(u, "lifetime_roll_number") : J.str(u, "roll_number"));
            }
        }
        String verify = "/verify/user?id=" + b64(J.str(x, "user_id")) + "&ibp_id=" + b64(J.str(x, "id"));
        v.addProperty("qr_code_url", "/qr?data=" + java.net.URLEncoder.encode(srv.base() + verify, java.nio.charset.StandardCharsets.UTF_8));
        return v;
    }

    static String b64(String s) {
        return java.util.Base64.getEncoder().encodeToString(J.nz(s).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private Object ibpId(ApiRequest r) {
        JsonObject u = me(r);
        String id = r.segment(1);
        if (r.method.equals("GET")) {
            if (id != null) return ibpIdView(ownRecord("ibp_id", id, u));
            List<JsonObject> list = store.where("ibp_id", "user_id", J.str(u, "id"));
            list = Hal.filter(list, r, "status", "user_request_id", "type");
            return Hal.page(Hal.sort(list, r, "insert_time", true), "ibp_id", r, this::ibpIdView);
        }
        requireMethod(r, "POST", "PUT");
        JsonObject p = r.params();
        JsonObject x;
        String existing = id != null ? id : J.str(p, "id");
        if (existing != null && !existing.isEmpty()) {
            x = ownRecord("ibp_id", existing, u);
            int st = J.intv(x, "status", 0);
            if (st != 12 && st != 0 && st != 3) throw new ApiError(422, "This IBP ID request can no longer be changed.");
            x.addProperty("status", st == 12 ? 11 : st);
            if (st == 12) {
                x.addProperty("reason_rejection", (String) null);
                d.setRequestStatus(J.str(x, "user_request_id"), Domain.REQ_IN_REVIEW);
            }
        } else {
            JsonObject detail = srv.accounts().blockers(u, Domain.REQ_ID);
            if (detail.size() > 0) throw new ApiError(422, "Unprocessable Entity", detail);
            JsonObject req = d.newUserRequest(u, Domain.REQ_ID, Domain.REQ_PAYMENT_PENDING, null);
            x = store.insert("ibp_id", J.obj("user_id", J.str(u, "id"), "user_request_id", J.str(req, "id"), "status", 3));
        }
        for (String k : new String[]{"replacement_reason", "replacement_reason_notes", "delivery_address_name",
                "delivery_address_street", "delivery_address_building_name", "delivery_address_baranggay",
                "delivery_address_city", "delivery_address_province", "delivery_address_zip_code", "delivery_mobile", "notes"}) {
            if (p.has(k)) x.add(k, p.get(k).isJsonNull() ? p.get(k) : new JsonPrimitive(J.text(p.get(k))));
        }
        if (J.has(p, "mode_delivery")) x.addProperty("mode_delivery", J.intv(p, "mode_delivery", 1));
        if (J.has(p, "type")) x.addProperty("type", J.intv(p, "type", 0));
        else if (!J.has(x, "type")) x.addProperty("type", store.where("ibp_id", "user_id", J.str(u, "id")).size() > 1 ? 1 : 0);
        for (String k : new String[]{"photo", "proof"}) {
            List<ApiRequest.Upload> f = r.filesNamed(k);
            if (!f.isEmpty()) x.addProperty(k, J.str(srv.saveUpload(f.get(0), J.str(u, "id"), "ibp_id"), "url"));
            else if (J.has(p, k) && J.str(p, k).startsWith("http")) x.addProperty(k, J.str(p, k));
        }
        if (!J.has(x, "photo")) x.addProperty("photo", J.str(u, "photo"));
        x.addProperty("submit_time", J.now());
        store.touch(x);
        JsonObject req = store.find("user_request", J.str(x, "user_request_id"));
        if (req != null) {
            req.addProperty("mode_delivery", J.intv(x, "mode_delivery", 1));
            store.touch(req);
        }
        d.activity(J.str(u, "id"), "IBP ID", "Submitted an IBP ID request");
        return ibpIdView(x);
    }

    // ------------------------------------------------------------------ change requests

    private Object changeRequest(ApiRequest r) {
        JsonObject u = me(r);
        String id = r.segment(1);
        if (r.method.equals("GET")) {
            if (id != null) return Domain.clean(ownRecord("change_request", id, u));
            List<JsonObject> list = store.where("change_request", "user_id", J.str(u, "id"));
            list = Hal.filter(list, r, "user_request_id", "type", "status");
            return Hal.page(Hal.sort(list, r, "update_time", true), "change_request", r, Domain::clean);
        }
        JsonObject p = r.params();
        JsonObject x;
        if (id != null) {
            x = ownRecord("change_request", id, u);
            if (J.intv(x, "status", 0) != 2) throw new ApiError(422, "Only a change request sent back for changes can be edited.");
        } else {
            requireMethod(r, "POST");
            int type = r.intv("type", -1);
            if (type < 0 || type > 3) throw ApiError.unprocessable("Please choose what to change.");
            JsonObject req = d.newUserRequest(u, Domain.REQ_CHANGE, Domain.REQ_SUBMITTED, null);
            x = store.insert("change_request", J.obj("user_id", J.str(u, "id"), "user_request_id", J.str(req, "id"), "type", type));
        }
        JsonObject details = J.objOf(p, "details");
        if (details != null) {
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonElement> e : details.entrySet()) {
                JsonObject current = currentValue(u, e.getKey());
                list.add(J.obj("field", e.getKey(), "value", J.text(e.getValue()), "old_value", J.text(current.get("v"))));
            }
            x.add("details", list);
        }
        if (J.has(p, "notes")) x.addProperty("notes", J.str(p, "notes"));
        List<ApiRequest.Upload> f = r.filesNamed("filedata");
        if (!f.isEmpty()) x.addProperty("supporting_document", J.str(srv.saveUpload(f.get(0), J.str(u, "id"), "change_request"), "url"));
        x.addProperty("status", 0);
        x.addProperty("submit_time", J.now());
        store.touch(x);
        d.setRequestStatus(J.str(x, "user_request_id"), Domain.REQ_SUBMITTED);
        d.activity(J.str(u, "id"), "Change request", "Sent a change request");
        return Domain.clean(x);
    }

    private static JsonObject currentValue(JsonObject u, String field) {
        return J.obj("v", u.has(field) ? u.get(field) : null);
    }

    // ------------------------------------------------------------------ certificates

    JsonObject issueCertificate(JsonObject req) {
        JsonObject existing = store.first("user_certificate", "user_request_id", J.str(req, "id"));
        if (existing != null) return existing;
        int type = J.intv(req, "type", 0);
        JsonObject c = J.obj("user_id", J.str(req, "user_id"), "user_request_id", J.str(req, "id"), "type", type,
                "purpose", J.str(req, "purpose"), "issue_date_preference", J.intv(req, "issue_date_preference", 0),
                "date_requested", J.str(req, "insert_time"), "date_issued", J.now(), "status", 1,
                "user_ticket_id", J.str(req, "user_ticket_id"), "event_id", J.str(req, "event_id"),
                "official_receipt", J.str(req, "official_receipt"), "file_type", "application/pdf", "tags", J.str(req, "tags"));
        store.insert("user_certificate", c);
        String id = J.str(c, "id");
        c.addProperty("number", String.format("%s-%06d", type == 6 ? "COA" : type == 7 ? "COP" : "CGS", Integer.parseInt(id)));
        c.addProperty("url", "/files/certificate/" + id + ".pdf");
        c.addProperty("preview", "/files/certificate/" + id + ".pdf");
        c.addProperty("filename", "certificate-" + id + ".pdf");
        c.addProperty("size", "2048");
        d.notify(J.str(req, "user_id"), "Certificate issued", "Your " + AccountApi.titleOf(type) + " is ready.", 0, id);
        return c;
    }

    JsonObject certificateView(JsonObject c) {
        JsonObject v = Domain.clean(c);
        JsonObject req = store.find("user_request", J.str(c, "user_request_id"));
        if (req != null) {
            v.addProperty("user_request_insert_time", J.str(req, "insert_time"));
            v.addProperty("user_request_update_time", J.str(req, "update_time"));
        }
        return v;
    }

    private Object userCertificate(ApiRequest r) {
        JsonObject u = me(r);
        if (r.method.equals("GET")) {
            if (r.segment(1) != null) return certificateView(ownRecord("user_certificate", r.segment(1), u));
            List<JsonObject> list = store.where("user_certificate", "user_id", J.str(u, "id"));
            list = Hal.filter(list, r, "type", "event_id", "user_ticket_id", "user_request_id");
            return Hal.page(Hal.sort(list, r, "date_issued", true), "user_certificate", r, this::certificateView);
        }
        requireMethod(r, "POST");
        // certificates of attendance (6) and participation (7) come from an event ticket
        int type = r.intv("type", -1);
        JsonObject ticket = store.require("user_ticket", AccountApi.required(r, "user_ticket_id", "Ticket"), "Ticket");
        if (!J.str(ticket, "user_id").equals(J.str(u, "id"))) throw ApiError.notFound("Ticket not found.");
        if (type != 6 && type != 7) throw ApiError.unprocessable("Only certificates of attendance or participation come from a ticket.");
        if (type == 6 && J.intv(ticket, "status", 0) != 1) {
            throw new ApiError(422, "A certificate of attendance needs an attendance record. Your ticket has not been scanned at the event.");
        }
        for (JsonObject c : store.where("user_certificate", "user_ticket_id", J.str(ticket, "id"))) {
            if (J.intv(c, "type", -1) == type) return certificateView(c);
        }
        JsonObject event = store.find("event", J.str(ticket, "event_id"));
        JsonObject req = d.newUserRequest(u, type, Domain.REQ_PAYMENT_SUCCESS, J.obj("purpose", "Event",
                "user_ticket_id", J.str(ticket, "id"), "event_id", J.str(ticket, "event_id"),
                "description", event != null ? J.str(event, "title") : null));
        JsonObject c = issueCertificate(req);
        d.activity(J.str(u, "id"), "Certificate", "Generated a " + AccountApi.titleOf(type));
        return certificateView(c);
    }

    // ------------------------------------------------------------------ lifetime membership

    JsonObject lifetimeView(JsonObject x) {
        JsonObject v = Domain.clean(x);
        JsonObject req = store.find("user_request", J.str(x, "user_request_id"));
        if (req != null) v.addProperty("user_request_type", J.intv(req, "type", 9));
        JsonObject court = store.find("court", J.str(x, "court_id"));
        if (court != null) v.addProperty("court", J.str(court, "name"));
        if (!J.has(v, "errors")) v.add("errors", new JsonArray());
        return v;
    }

    private Object lifetime(ApiRequest r, int type) {
        JsonObject u = me(r);
        if (r.method.equals("GET")) {
            if (r.segment(1) != null) return lifetimeView(ownRecord("lifetime_member", r.segment(1), u));
            List<JsonObject> list = store.where("lifetime_member", "user_id", J.str(u, "id"));
            list = Hal.filter(list, r, "user_request_id", "status");
            return Hal.page(Hal.sort(list, r, "update_time", true), "lifetime_member", r, this::lifetimeView);
        }
        requireMethod(r, "POST", "PUT");
        JsonObject p = r.params();
        JsonObject x;
        String id = r.segment(1) != null ? r.segment(1) : J.str(p, "id");
        if (id != null && !id.isEmpty()) {
            x = ownRecord("lifetime_member", id, u);
            int st = J.intv(x, "status", 0);
            if (st == 2) {
                x.addProperty("status", 0);
                x.add("errors", new JsonArray());
                d.setRequestStatus(J.str(x, "user_request_id"), Domain.REQ_IN_REVIEW);
            } else if (st != 4 && st != 0) {
                throw new ApiError(422, "This application can no longer be changed.");
            }
        } else {
            if (J.intv(u, "membership_type", 0) == 1) throw new ApiError(422, "You are already a lifetime member.");
            for (JsonObject o : store.where("lifetime_member", "user_id", J.str(u, "id"))) {
                if (J.intv(o, "status", 0) != 3) throw new ApiError(409, "You already have a lifetime membership application.");
            }
            if (type == Domain.REQ_LIFETIME_LAWYER && J.intv(d.userView(u, true), "membership_years", 0) < 10) {
                // the app shows the same rule; the records decide
                throw new ApiError(422, "Lifetime membership as a lawyer needs at least 10 years of paid membership.");
            }
            JsonObject req = d.newUserRequest(u, type, Domain.REQ_IN_REVIEW, null);
            x = store.insert("lifetime_member", J.obj("user_id", J.str(u, "id"), "user_request_id", J.str(req, "id"),
                    "user_request_type", type, "status", 0, "membership_status", J.intv(d.userView(u, true), "membership_status", 0)));
        }
        for (Map.Entry<String, JsonElement> e : p.entrySet()) {
            String k = e.getKey();
            if (k.equals("id") || k.equals("user_id") || k.equals("user_request_id") || k.equals("status") || k.equals("errors")) continue;
            JsonElement v = e.getValue();
            if (k.equals("position") || k.equals("mode_delivery")) {
                x.addProperty(k, J.intv(p, k, 0));
            } else {
                x.add(k, v.isJsonNull() || v.isJsonPrimitive() ? v : new JsonPrimitive(v.toString()));
            }
        }
        for (Map.Entry<String, ApiRequest.Upload> f : r.files.entrySet()) {
            String url = J.str(srv.saveUpload(f.getValue(), J.str(u, "id"), "lifetime_member"), "url");
            String key = f.getKey();
            if (key.startsWith("certificate_attendance-")) {
                // the n-th convention's certificate
                int n = Integer.parseInt(key.substring(key.indexOf('-') + 1));
                JsonArray conventions = J.arrOf(x, "conventions");
                if (conventions != null && n < conventions.size()) {
                    conventions.get(n).getAsJsonObject().addProperty("certificate_attendance", url);
                    x.addProperty("conventions", conventions.toString());
                }
            } else {
                x.addProperty(key, url);
            }
        }
        if (J.has(x, "status") && J.intv(x, "status", 0) == 0) x.addProperty("submit_time", J.now());
        store.touch(x);
        d.activity(J.str(u, "id"), "Lifetime membership", "Sent a lifetime membership application");
        return lifetimeView(x);
    }

    private Object court(ApiRequest r) {
        List<JsonObject> list = Hal.filter(store.all("court"), r, "region", "type", "municipality");
        list = Hal.search(list, r, "name", "region", "municipality", "branch", "type");
        return Hal.page(Hal.sort(list, r, "name", false), "court", r, Domain::clean);
    }

    // ------------------------------------------------------------------ files and photos

    private Object file(ApiRequest r) {
        if (r.method.equals("GET")) {
            String which = r.str("json", "");
            switch (which) {
                case "ph-provinces":
                    return store.settingObj("ph_provinces").deepCopy();
                case "countries":
                    return store.settingArr("countries").deepCopy();
                default:
                    throw ApiError.notFound("Unknown file " + which + ".");
            }
        }
        requireMethod(r, "POST");
        JsonObject u = me(r);
        JsonArray out = new JsonArray();
        for (ApiRequest.Upload up : r.files.values()) out.add(Domain.clean(srv.saveUpload(up, J.str(u, "id"), "file")));
        if (out.size() == 0) throw ApiError.unprocessable("No file was uploaded.");
        return out;
    }

    private Object photo(ApiRequest r) {
        requireMethod(r, "POST");
        JsonObject u = me(r);
        List<ApiRequest.Upload> files = r.filesNamed("filedata");
        if (files.isEmpty()) files = new ArrayList<>(r.files.values());
        if (files.isEmpty()) throw ApiError.unprocessable("No photo was uploaded.");
        String type = r.str("type", "user");
        JsonArray out = new JsonArray();
        List<String> urls = new ArrayList<>();
        for (ApiRequest.Upload up : files) {
            JsonObject f = srv.saveUpload(up, J.str(u, "id"), type);
            out.add(Domain.clean(f));
            urls.add(J.str(f, "url"));
        }
        switch (type) {
            case "user": {
                u.addProperty("photo", urls.get(0));
                store.touch(u);
                d.activity(J.str(u, "id"), "Profile", "Changed the profile photo");
                break;
            }
            case "topic": {
                JsonObject topic = store.require("topic", AccountApi.required(r, "topic_id", "Topic"), "Topic");
                if (!J.str(topic, "user_id").equals(J.str(u, "id"))) throw ApiError.notFound("Topic not found.");
                JsonArray images = J.has(topic, "images") ? topic.getAsJsonArray("images") : new JsonArray();
                for (String url : urls) images.add(url);
                topic.add("images", images);
                if (!J.has(topic, "thumbnail")) topic.addProperty("thumbnail", urls.get(0));
                store.touch(topic);
                break;
            }
            case "annual_dues_dispute": {
                JsonObject x = ownRecord("annual_dues_dispute", AccountApi.required(r, "annual_dues_dispute_id", "Dispute"), u);
                x.addProperty("image", urls.get(0));
                store.touch(x);
                break;
            }
            case "change_request": {
                JsonObject x = ownRecord("change_request", AccountApi.required(r, "change_request_id", "Change request"), u);
                x.addProperty("supporting_document", urls.get(0));
                store.touch(x);
                break;
            }
            default:
                break;
        }
        return out;
    }

    // ------------------------------------------------------------------ verification and portals

    private Object access(ApiRequest r) {
        requireMethod(r, "POST");
        // user_id here is the scanned lawyer, not the member asking
        if (!"generate-token".equals(r.str("action"))) throw ApiError.badRequest("Unknown action.");
        JsonObject owner = store.require("user", AccountApi.required(r, "user_id", "Member"), "Member");
        String ibpId = r.str("ibp_id");
        if (ibpId != null && store.find("ibp_id", ibpId) == null) throw ApiError.notFound("IBP ID not found.");
        String key = srv.token(16);
        store.insert("access_key", J.obj("key", key, "user_id", J.str(owner, "id"), "ibp_id", ibpId,
                "expires", J.plusDays(1), "requested_by", r.userId()));
        return J.obj("access_token", key, "expires_in", 86400);
    }

    private Object proBono(ApiRequest r) {
        requireMethod(r, "POST");
        JsonObject u = me(r);
        if (!J.has(u, "pro_bono_portal_opt_in_date_time")) {
            u.addProperty("pro_bono_portal_opt_in_date_time", J.now());
            u.addProperty("pro_bono_portal", true);
            store.touch(u);
            d.activity(J.str(u, "id"), "Pro Bono Portal", "Joined the Pro Bono Portal");
        }
        return J.obj("result", true, "message", "Thank you for joining the IBP Pro Bono Portal.",
                "pro_bono_portal_opt_in_date_time", J.str(u, "pro_bono_portal_opt_in_date_time"));
    }

    static void requireMethod(ApiRequest r, String... methods) {
        AccountApi.requireMethod(r, methods);
    }
}

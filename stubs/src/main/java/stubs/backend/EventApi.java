// Part of the local stand-in for the member-portal backend API (R.string.host): events,
// programmes, ticket types, the shopping cart, members' tickets, scan logs and MCLE compliance.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class EventApi {

    final BackendServer srv;
    final Store store;
    final Domain d;

    EventApi(BackendServer srv) {
        this.srv = srv;
        this.store = srv.store;
        this.d = srv.domain;
    }

    void register() {
        srv.route("event", this::event);
        srv.route("program", this::program);
        srv.route("ticket", this::ticket);
        srv.route("shopping-cart", this::cart);
        srv.route("shopping-cart-ticket", this::cartTicket);
        srv.route("user-ticket", this::userTicket);
        srv.route("event-log", this::eventLog);
        srv.route("compliance", this::compliance);
    }

    JsonObject me(ApiRequest r) {
        return srv.accounts().actingUser(r);
    }

    // ------------------------------------------------------------------ events

    List<JsonObject> ticketTypes(String eventId) {
        return store.where("ticket", "event_id", eventId);
    }

    int sold(String ticketId) {
        int n = 0;
        for (JsonObject t : store.where("user_ticket", "ticket_id", ticketId)) n++;
        return n;
    }

    JsonObject ticketView(JsonObject t, JsonObject user) {
        JsonObject v = Domain.clean(t);
        JsonObject event = store.find("event", J.str(t, "event_id"));
        v.addProperty("event_title", event != null ? J.str(event, "title") : null);
        int available = Math.max(0, J.intv(t, "quantity", 0) - sold(J.str(t, "id")));
        v.addProperty("available", available);
        String end = J.str(t, "end");
        boolean expired = end != null && end.compareTo(J.now()) < 0 || event != null && J.nz(J.str(event, "end")).compareTo(J.now()) < 0;
        v.addProperty("expired", expired);
        v.addProperty("sale", J.bool(t, "sale"));
        if (!J.has(v, "max_purchase_quantity")) v.addProperty("max_purchase_quantity", 1);
        for (String k : new String[]{"is_transferable", "is_membership_dues_required", "is_profile_picture_required", "has_mcle_credits"}) {
            v.remove(k);
        }
        v.remove("certificates");
        if (user != null) v.add("requirements", requirements(t, user));
        return v;
    }

    /** The checks the ticket form shows: membership_dues, max_count and profile_picture. */
    JsonObject requirements(JsonObject t, JsonObject user) {
        JsonObject req = new JsonObject();
        JsonObject view = d.userView(user, true);
        boolean dues = !J.bool(t, "is_membership_dues_required") || "1".equals(J.str(view, "membership_status"));
        req.add("membership_dues", J.obj("passed", dues, "message", dues ? "Your membership dues are updated."
                : "This ticket is for members with updated annual dues. Please settle your annual dues first."));
        int owned = 0;
        for (JsonObject ut : store.where("user_ticket", "ticket_id", J.str(t, "id"))) {
            if (J.str(user, "id").equals(J.str(ut, "user_id"))) owned++;
        }
        int max = J.intv(t, "max_purchase_quantity", 1);
        boolean count = owned < max;
        req.add("max_count", J.obj("passed", count, "message", count ? "You can buy " + (max - owned) + " more."
                : "You already have the most tickets of this kind a member may buy (" + max + ")."));
        boolean photo = !J.bool(t, "is_profile_picture_required") || J.has(user, "photo") && !J.str(user, "photo").isEmpty();
        req.add("profile_picture", J.obj("passed", photo, "message", photo ? "Your profile photo is set."
                : "This ticket needs a profile photo for your ID at the event. Please add one."));
        return req;
    }

    JsonObject eventView(JsonObject e, JsonObject user) {
        JsonObject v = Domain.clean(e);
        JsonArray tickets = new JsonArray();
        int available = 0;
        double minPrice = -1;
        for (JsonObject t : ticketTypes(J.str(e, "id"))) {
            JsonObject tv = ticketView(t, user);
            tickets.add(tv);
            available += J.intv(tv, "available", 0);
            double price = J.num(t, "price", 0);
            if (minPrice < 0 || price < minPrice) minPrice = price;
        }
        v.add("tickets", tickets);
        v.addProperty("available", available);
        v.addProperty("seats_left", String.valueOf(available));
        if (!J.has(v, "price")) v.addProperty("price", Math.max(0, minPrice));
        v.addProperty("programs", store.where("program", "event_id", J.str(e, "id")).size());
        v.remove("tags");
        return v;
    }

    private Object event(ApiRequest r) {
        JsonObject u = me(r);
        String id = r.segment(1);
        if (id != null) {
            JsonObject e = store.require("event", id, "Event");
            return eventView(e, u);
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject e : store.all("event")) if (J.intv(e, "status", 1) == 1) list.add(e);
        list = Hal.search(list, r, "title", "venue", "city", "description");
        return Hal.page(Hal.sort(list, r, "start", true), "event", r, e -> eventView(e, u));
    }

    JsonObject programView(JsonObject p, JsonObject userTicket) {
        JsonObject v = Domain.clean(p);
        if (!J.has(v, "event_speakers")) v.add("event_speakers", new JsonArray());
        if (!J.has(v, "event_materials")) v.add("event_materials", new JsonArray());
        if (!J.has(v, "credits")) v.add("credits", new JsonArray());
        if (!J.has(v, "data")) v.add("data", new JsonObject());
        double credits = 0;
        for (JsonElement c : J.arrOf(v, "credits")) credits += J.num(c.getAsJsonObject(), "value", 0);
        v.addProperty("total_credits", credits);
        java.util.Date s = J.parseDate(J.str(p, "start"));
        java.util.Date e = J.parseDate(J.str(p, "end"));
        v.addProperty("total_minutes", s != null && e != null ? (e.getTime() - s.getTime()) / 60000 : 0);
        if (userTicket != null) {
            boolean attended = false;
            for (JsonObject log : store.where("event_log", "user_ticket_id", J.str(userTicket, "id"))) {
                if (J.str(p, "id").equals(J.str(log, "program_id")) && J.intv(log, "time_in", 0) == 1) attended = true;
            }
            // the ticket's time-in / time-out pairs for this session, as the credits table shows them
            JsonArray rows = new JsonArray();
            JsonObject open = null;
            for (JsonObject log : store.where("event_log", "user_ticket_id", J.str(userTicket, "id"))) {
                if (!J.str(p, "id").equals(J.str(log, "program_id"))) continue;
                if (J.intv(log, "time_in", 0) == 1) {
                    open = J.obj("credit_in", J.str(log, "timestamp"), "credit_out", "", "minutes", 0);
                    rows.add(open);
                } else if (open != null) {
                    java.util.Date in = J.parseDate(J.str(open, "credit_in")), out = J.parseDate(J.str(log, "timestamp"));
                    open.addProperty("credit_out", J.str(log, "timestamp"));
                    open.addProperty("minutes", in != null && out != null ? (out.getTime() - in.getTime()) / 60000 : 0);
                    open = null;
                }
            }
            v.getAsJsonObject("data").add("data", rows);
            v.addProperty("user_credits", attended ? credits : 0);
            v.addProperty("user_credits_summary", attended ? J.str(p, "credits_summary") : "No attendance record");
        }
        return v;
    }

    private Object program(ApiRequest r) {
        JsonObject u = me(r);
        if (r.segment(1) != null) return programView(store.require("program", r.segment(1), "Programme"), null);
        JsonObject ticket = null;
        String eventId = r.str("event_id");
        if (r.has("user_ticket_id")) {
            ticket = ownTicket(r.str("user_ticket_id"), u);
            eventId = J.str(ticket, "event_id");
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : store.all("program")) {
            if (eventId != null && !eventId.equals(J.str(p, "event_id"))) continue;
            if (r.bool("has_mcle_credits_only") && J.arrOf(p, "credits") != null && J.arrOf(p, "credits").size() == 0) continue;
            if (r.bool("has_mcle_credits_only") && !J.has(p, "credits")) continue;
            list.add(p);
        }
        list = Hal.search(list, r, "title", "description", "group");
        JsonObject t = ticket;
        return Hal.page(Hal.sort(list, r, "start", false), "program", r, p -> programView(p, t));
    }

    // ------------------------------------------------------------------ ticket types and cart

    private Object ticket(ApiRequest r) {
        JsonObject u = me(r);
        if (r.method.equals("GET")) {
            if (r.segment(1) != null) return ticketView(store.require("ticket", r.segment(1), "Ticket"), u);
            List<JsonObject> list = Hal.filter(store.all("ticket"), r, "event_id");
            return Hal.page(list, "ticket", r, t -> ticketView(t, u));
        }
        // adding to the cart
        AccountApi.requireMethod(r, "POST");
        JsonObject t = store.require("ticket", AccountApi.required(r, "ticket_id", "Ticket"), "Ticket");
        int quantity = Math.max(1, r.intv("quantity", 1));
        checkBuyable(t, u, quantity, null);
        JsonObject line = null;
        for (JsonObject c : store.where("shopping_cart", "user_id", J.str(u, "id"))) {
            if (J.str(t, "id").equals(J.str(c, "ticket_id"))) line = c;
        }
        if (line == null) {
            line = store.insert("shopping_cart", J.obj("user_id", J.str(u, "id"), "ticket_id", J.str(t, "id"), "quantity", 0));
        }
        int total = J.intv(line, "quantity", 0) + quantity;
        checkBuyable(t, u, total, line);
        line.addProperty("quantity", total);
        line.addProperty("price", J.num(t, "price", 0));
        line.addProperty("valid_until", J.plusDays(1));
        store.touch(line);
        return cartLineView(line);
    }

    void checkBuyable(JsonObject t, JsonObject u, int quantity, JsonObject line) {
        JsonObject req = requirements(t, u);
        for (String k : new String[]{"membership_dues", "profile_picture"}) {
            JsonObject x = req.getAsJsonObject(k);
            if (!J.bool(x, "passed")) throw new ApiError(422, J.str(x, "message"));
        }
        JsonObject view = ticketView(t, null);
        if (J.bool(view, "expired")) throw new ApiError(422, "Tickets of this kind are no longer sold.");
        if (quantity > J.intv(view, "available", 0)) throw new ApiError(422, "Only " + J.intv(view, "available", 0) + " tickets are left.");
        int owned = 0;
        for (JsonObject ut : store.where("user_ticket", "ticket_id", J.str(t, "id"))) if (J.str(u, "id").equals(J.str(ut, "user_id"))) owned++;
        int max = J.intv(t, "max_purchase_quantity", 1);
        if (owned + quantity > max) {
            throw new ApiError(422, "A member may buy at most " + max + " of this ticket" + (owned > 0 ? "; you already have " + owned + "." : "."));
        }
    }

    JsonObject cartLineView(JsonObject c) {
        JsonObject v = Domain.clean(c);
        JsonObject t = store.find("ticket", J.str(c, "ticket_id"));
        JsonObject e = t == null ? null : store.find("event", J.str(t, "event_id"));
        v.addProperty("ticket_title", t != null ? J.str(t, "title") : null);
        v.addProperty("event_title", e != null ? J.str(e, "title") : null);
        v.addProperty("event_id", t != null ? J.str(t, "event_id") : null);
        boolean expired = J.nz(J.str(c, "valid_until")).compareTo(J.now()) < 0;
        v.addProperty("is_expired", expired);
        v.addProperty("valid_until_description", expired ? "This reservation has expired. Please update the quantity to reserve again."
                : "Reserved until " + J.str(c, "valid_until"));
        v.addProperty("total", J.num(c, "price", 0) * J.intv(c, "quantity", 0));
        // the cart table reads its cells as text
        v.addProperty("price", J.money(J.num(c, "price", 0)));
        v.addProperty("quantity", String.valueOf(J.intv(c, "quantity", 0)));
        return v;
    }

    private Object cart(ApiRequest r) {
        JsonObject u = me(r);
        String id = r.segment(1);
        if (id != null) {
            JsonObject line = store.require("shopping_cart", id, "Cart item");
            if (!J.str(line, "user_id").equals(J.str(u, "id"))) throw ApiError.notFound("Cart item not found.");
            if (r.method.equals("DELETE")) {
                store.remove("shopping_cart", id);
                return J.obj("result", true, "id", id);
            }
            if (r.method.equals("PUT") || r.method.equals("PATCH")) {
                int quantity = r.intv("quantity", J.intv(line, "quantity", 1));
                if (quantity < 1) throw ApiError.unprocessable("The quantity must be at least 1.");
                JsonObject t = store.require("ticket", J.str(line, "ticket_id"), "Ticket");
                checkBuyable(t, u, quantity, line);
                line.addProperty("quantity", quantity);
                line.addProperty("price", J.num(t, "price", 0));
                line.addProperty("valid_until", J.plusDays(1));
                store.touch(line);
                return cartLineView(line);
            }
            return cartLineView(line);
        }
        JsonArray items = new JsonArray();
        double total = 0;
        int count = 0;
        List<JsonObject> lines = Hal.sort(store.where("shopping_cart", "user_id", J.str(u, "id")), r, "insert_time", false);
        for (JsonObject c : lines) {
            items.add(cartLineView(c));
            total += J.num(c, "price", 0) * J.intv(c, "quantity", 0);
            count += J.intv(c, "quantity", 0);
        }
        JsonObject out = Hal.wrap("shopping_cart", items, 1, 1, Math.max(1, items.size()), items.size(), r);
        out.add("shopping_cart_items", items.deepCopy());
        out.add("service_fees", new JsonObject());
        out.addProperty("total", total);
        out.addProperty("quantity", count);
        return out;
    }

    private Object cartTicket(ApiRequest r) {
        JsonObject u = me(r);
        String id = r.segment(1);
        JsonObject line = null;
        for (JsonObject c : store.where("shopping_cart", "user_id", J.str(u, "id"))) {
            if (J.nz(id).equals(J.str(c, "id")) || J.nz(id).equals(J.str(c, "ticket_id"))) line = c;
        }
        if (line == null) throw ApiError.notFound("This ticket is not in your cart.");
        JsonObject t = store.require("ticket", J.str(line, "ticket_id"), "Ticket");
        JsonObject v = ticketView(t, u);
        v.addProperty("order_id", J.str(line, "id"));
        v.addProperty("order_quantity", J.intv(line, "quantity", 1));
        // the cart's own reservation does not count against the member's limit
        JsonObject req = v.getAsJsonObject("requirements");
        if (req != null && req.has("max_count")) req.getAsJsonObject("max_count").addProperty("passed", true);
        return v;
    }

    /** The cart as payment lines; paying issues the tickets. */
    void cartOrder(JsonObject u, ServiceApi.Order o) {
        JsonArray cartLines = new JsonArray();
        for (JsonObject c : store.where("shopping_cart", "user_id", J.str(u, "id"))) {
            JsonObject t = store.find("ticket", J.str(c, "ticket_id"));
            if (t == null) continue;
            JsonObject e = store.find("event", J.str(t, "event_id"));
            int q = J.intv(c, "quantity", 1);
            double price = J.num(t, "price", 0);
            o.item((e != null ? J.str(e, "title") + " - " : "") + J.str(t, "title"), q, price * q);
            cartLines.add(J.obj("cart_id", J.str(c, "id"), "ticket_id", J.str(t, "id"), "quantity", q, "price", price));
        }
        if (cartLines.size() == 0) throw new ApiError(422, "Your shopping cart is empty.");
        o.meta.add("cart", cartLines);
    }

    void issueTickets(JsonObject user, JsonObject tx, JsonObject meta) {
        if (meta == null || !meta.has("cart")) return;
        for (JsonElement e : meta.getAsJsonArray("cart")) {
            JsonObject line = e.getAsJsonObject();
            JsonObject t = store.find("ticket", J.str(line, "ticket_id"));
            if (t == null) continue;
            for (int i = 0; i < J.intv(line, "quantity", 1); i++) {
                JsonObject ut = store.insert("user_ticket", J.obj("user_id", J.str(user, "id"), "ticket_id", J.str(t, "id"),
                        "event_id", J.str(t, "event_id"), "price", J.num(line, "price", 0), "status", 0,
                        "transaction_id", J.str(tx, "id")));
                ut.addProperty("code", "TK" + J.str(t, "event_id") + "-" + String.format("%06d", Integer.parseInt(J.str(ut, "id"))));
                d.notify(J.str(user, "id"), "Ticket issued", "Your ticket " + J.str(ut, "code") + " for "
                        + J.str(ticketView(t, null), "event_title") + " is ready.", 1, J.str(ut, "id"));
            }
            store.remove("shopping_cart", J.str(line, "cart_id"));
        }
    }

    // ------------------------------------------------------------------ members' tickets

    JsonObject ownTicket(String id, JsonObject u) {
        JsonObject t = store.require("user_ticket", id, "Ticket");
        if (!J.str(t, "user_id").equals(J.str(u, "id"))) throw ApiError.notFound("Ticket not found.");
        return t;
    }

    JsonObject userTicketView(JsonObject ut) {
        JsonObject v = Domain.clean(ut);
        JsonObject t = store.find("ticket", J.str(ut, "ticket_id"));
        JsonObject e = t == null ? null : store.find("event", J.str(t, "event_id"));
        JsonObject owner = store.find("user", J.str(ut, "user_id"));
        if (t != null) {
            v.addProperty("title", J.str(t, "title"));
            v.addProperty("is_transferable", String.valueOf(J.bool(t, "is_transferable") && J.intv(ut, "status", 0) == 0));
            v.addProperty("is_membership_dues_required", J.bool(t, "is_membership_dues_required"));
            v.addProperty("is_profile_picture_required", J.bool(t, "is_profile_picture_required"));
            v.addProperty("has_mcle_credits", J.bool(t, "has_mcle_credits"));
        } else {
            v.addProperty("is_transferable", "false");
        }
        if (e != null) {
            v.addProperty("event_title", J.str(e, "title"));
            v.addProperty("event_venue", J.str(e, "venue"));
            v.addProperty("event_start", J.str(e, "start"));
            v.addProperty("event_end", J.str(e, "end"));
            v.addProperty("event_banner", J.str(e, "banner"));
            v.addProperty("event_thumbnail", J.str(e, "thumbnail"));
        }
        v.addProperty("attendee", owner != null ? Domain.fullName(owner) : null);
        v.addProperty("file", "/files/ticket/" + J.str(ut, "id") + ".pdf");
        v.addProperty("qr_code_url", "/qr?data=" + J.str(ut, "code"));
        JsonArray certificates = new JsonArray();
        JsonArray kinds = t != null ? J.arrOf(t, "certificates") : null;
        if (kinds != null) {
            for (JsonElement k : kinds) {
                int type = J.intv(J.obj("t", k), "t", 6);
                JsonArray issued = new JsonArray();
                for (JsonObject c : store.where("user_certificate", "user_ticket_id", J.str(ut, "id"))) {
                    if (J.intv(c, "type", -1) == type) issued.add(srv.services().certificateView(c));
                }
                certificates.add(J.obj("id", String.valueOf(type), "type", type, "title", AccountApi.titleOf(type), "certificates", issued));
            }
        }
        v.add("certificates", certificates);
        JsonArray materials = new JsonArray();
        if (e != null) {
            for (JsonObject p : store.where("program", "event_id", J.str(e, "id"))) {
                JsonArray m = J.arrOf(p, "event_materials");
                if (m == null) continue;
                for (JsonElement x : m) {
                    JsonObject mv = x.getAsJsonObject().deepCopy();
                    mv.addProperty("program_title", J.str(p, "title"));
                    mv.addProperty("program_description", J.str(p, "description"));
                    mv.addProperty("event_program_id", J.str(p, "id"));
                    materials.add(mv);
                }
            }
        }
        v.add("materials", materials);
        return v;
    }

    private Object userTicket(ApiRequest r) {
        JsonObject u = me(r);
        String id = r.segment(1);
        if (id != null && (r.method.equals("PUT") || r.method.equals("PATCH") || r.method.equals("POST"))) {
            return transfer(r, ownTicket(id, u), u);
        }
        if (id != null) return userTicketView(ownTicket(id, u));
        List<JsonObject> list = new ArrayList<>();
        String only = r.str("user_ticket_id");
        int cert = r.intv("certification_request", -1);
        for (JsonObject ut : store.where("user_ticket", "user_id", J.str(u, "id"))) {
            if (only != null && !only.equals(J.str(ut, "id"))) continue;
            if (cert >= 0) {
                JsonObject t = store.find("ticket", J.str(ut, "ticket_id"));
                JsonArray kinds = t == null ? null : J.arrOf(t, "certificates");
                boolean offers = false;
                if (kinds != null) for (JsonElement k : kinds) if (J.text(k).equals(String.valueOf(cert))) offers = true;
                if (!offers || cert == 6 && J.intv(ut, "status", 0) != 1) continue;
            }
            list.add(ut);
        }
        if (only == null && cert < 0) list = Hal.filter(list, r, "status", "event_id");
        return Hal.page(Hal.sort(list, r, "insert_time", true), "user_ticket", r, this::userTicketView);
    }

    private Object transfer(ApiRequest r, JsonObject ut, JsonObject u) {
        JsonObject to = store.require("user", AccountApi.required(r, "to_user_id", "Recipient"), "Recipient");
        JsonObject t = store.require("ticket", J.str(ut, "ticket_id"), "Ticket");
        if (!J.bool(t, "is_transferable")) throw new ApiError(422, "This ticket cannot be transferred.");
        if (J.intv(ut, "status", 0) != 0) throw new ApiError(422, "A used ticket cannot be transferred.");
        if (J.str(to, "id").equals(J.str(u, "id"))) throw new ApiError(422, "You already hold this ticket.");
        if (J.intv(to, "status", 0) != Domain.USER_ACTIVE) throw new ApiError(422, "The recipient has no active account.");
        JsonObject view = d.userView(to, false);
        if (J.bool(t, "is_membership_dues_required") && !"1".equals(J.str(view, "membership_status"))) {
            throw new ApiError(422, Domain.fullName(to) + " has unpaid annual dues and cannot receive this ticket.");
        }
        if (J.bool(t, "is_profile_picture_required") && (!J.has(to, "photo") || J.str(to, "photo").isEmpty())) {
            throw new ApiError(422, Domain.fullName(to) + " has no profile photo yet and cannot receive this ticket.");
        }
        String from = J.str(u, "id");
        ut.addProperty("user_id", J.str(to, "id"));
        ut.addProperty("transferred_from", from);
        store.touch(ut);
        store.insert("ticket_transfer", J.obj("user_ticket_id", J.str(ut, "id"), "from_user_id", from, "to_user_id", J.str(to, "id")));
        d.notify(J.str(to, "id"), "Ticket received", Domain.fullName(u) + " transferred ticket " + J.str(ut, "code")
                + " to you.", 1, J.str(ut, "id"));
        d.activity(from, "Ticket", "Transferred ticket " + J.str(ut, "code") + " to " + Domain.fullName(to));
        return userTicketView(ut);
    }

    // ------------------------------------------------------------------ scans and compliance

    JsonObject logView(JsonObject log) {
        JsonObject v = Domain.clean(log);
        JsonObject ut = store.find("user_ticket", J.str(log, "user_ticket_id"));
        JsonObject t = ut == null ? null : store.find("ticket", J.str(ut, "ticket_id"));
        JsonObject e = store.find("event", J.str(log, "event_id"));
        JsonObject p = store.find("program", J.str(log, "program_id"));
        JsonObject owner = ut == null ? null : store.find("user", J.str(ut, "user_id"));
        if (e != null) {
            v.addProperty("event_title", J.str(e, "title"));
            v.addProperty("event_start", J.str(e, "start"));
            v.addProperty("event_end", J.str(e, "end"));
            v.addProperty("title", J.str(e, "title"));
        }
        if (p != null) {
            v.addProperty("program_title", J.str(p, "title"));
            v.addProperty("program_start", J.str(p, "start"));
            v.addProperty("program_end", J.str(p, "end"));
            v.addProperty("program_description", J.str(p, "description"));
        }
        if (t != null) {
            v.addProperty("item_name", J.str(t, "title"));
            v.addProperty("price", J.money(J.num(t, "price", 0)));
        }
        if (ut != null) {
            v.addProperty("ticket_number", J.str(ut, "code"));
            v.addProperty("user_id", J.str(ut, "user_id"));
        }
        if (owner != null) {
            v.addProperty("given_name", J.str(owner, "given_name"));
            v.addProperty("last_name", J.str(owner, "last_name"));
            v.addProperty("middle_initial", J.str(owner, "middle_initial"));
            v.addProperty("suffix", J.str(owner, "suffix"));
            v.addProperty("name", Domain.fullName(owner));
        }
        return v;
    }

    private Object eventLog(ApiRequest r) {
        JsonObject u = me(r);
        if (r.has("user_ticket_id")) {
            JsonObject ut = ownTicket(r.str("user_ticket_id"), u);
            List<JsonObject> list = store.where("event_log", "user_ticket_id", J.str(ut, "id"));
            return Hal.page(Hal.sort(list, r, "timestamp", true), "event_log", r, this::logView);
        }
        // attended events, one entry each (conventions for lifetime membership)
        JsonArray tags = J.arrOf(r.params(), "tags");
        List<JsonObject> out = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (JsonObject ut : store.where("user_ticket", "user_id", J.str(u, "id"))) {
            for (JsonObject log : store.where("event_log", "user_ticket_id", J.str(ut, "id"))) {
                String eventId = J.str(log, "event_id");
                if (J.intv(log, "time_in", 0) != 1 || seen.contains(eventId)) continue;
                JsonObject e = store.find("event", eventId);
                if (e == null) continue;
                if (tags != null && tags.size() > 0) {
                    boolean match = false;
                    JsonArray et = J.arrOf(e, "tags");
                    if (et != null) for (JsonElement x : et) for (JsonElement y : tags) if (J.text(x).equals(J.text(y))) match = true;
                    if (!match) continue;
                }
                seen.add(eventId);
                String cert = null;
                for (JsonObject c : store.where("user_certificate", "user_ticket_id", J.str(ut, "id"))) {
                    if (J.intv(c, "type", 0) == 6) cert = J.str(c, "url");
                }
                out.add(J.obj("id", J.str(log, "id"), "event_id", eventId, "user_ticket_id", J.str(ut, "id"),
                        "event_title", J.str(e, "title"), "event_start", J.str(e, "start"), "event_end", J.str(e, "end"),
                        "certificate_attendance", cert, "insert_time", J.str(log, "insert_time")));
            }
        }
        return Hal.page(Hal.sort(out, r, "event_start", true), "event_log", r, null);
    }

    private Object compliance(ApiRequest r) {
        JsonObject u = me(r);
        JsonObject ut = ownTicket(AccountApi.required(r, "user_ticket_id", "Ticket"), u);
        List<JsonObject> list = store.where("compliance", "user_ticket_id", J.str(ut, "id"));
        if (r.method.equals("GET")) return Hal.page(list, "compliance", r, Domain::clean);
        AccountApi.requireMethod(r, "POST");
        if (!list.isEmpty()) throw new ApiError(409, "Your MCLE credits for this event were already submitted.");
        double total = 0;
        for (JsonObject p : store.where("program", "event_id", J.str(ut, "event_id"))) {
            total += J.num(programView(p, ut), "user_credits", 0);
        }
        if (total <= 0) throw new ApiError(422, "You have no MCLE credits to submit for this event yet.");
        JsonObject c = store.insert("compliance", J.obj("user_id", J.str(u, "id"), "user_ticket_id", J.str(ut, "id"),
                "event_id", J.str(ut, "event_id"), "total_credits", total, "status", 0, "submit_time", J.now()));
        d.activity(J.str(u, "id"), "MCLE", "Submitted MCLE credits for ticket " + J.str(ut, "code"));
        return Domain.clean(c);
    }

    /** Records a scan at the event's door (or a programme's), as the event staff's scanner would. */
    JsonObject scan(String userTicketId, String programId) {
        JsonObject ut = store.require("user_ticket", userTicketId, "Ticket");
        JsonObject log = store.insert("event_log", J.obj("user_ticket_id", userTicketId, "event_id", J.str(ut, "event_id"),
                "program_id", programId, "time_in", 1, "timestamp", J.now(), "device_name", "Registration desk",
                "admin_id", "1", "by_admin", "1"));
        ut.addProperty("status", 1);
        store.touch(ut);
        return log;
    }
}

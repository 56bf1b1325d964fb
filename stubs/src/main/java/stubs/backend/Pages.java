// Part of the local stand-in for the member-portal backend API (R.string.host): the web pages
// the app opens on the host (about, terms, privacy, checkout and gateway stand-ins, Bayad
// outlets, Pro Bono Portal, lawyer verification, e-mail links) and the files it downloads
// (uploads, generated PDFs, images and QR codes).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

class Pages {

    final BackendServer srv;
    final Store store;
    final Domain d;

    Pages(BackendServer srv) {
        this.srv = srv;
        this.store = srv.store;
        this.d = srv.domain;
    }

    static boolean isPage(ApiRequest r) {
        String s0 = r.segment(0);
        if (s0 == null) return true;
        switch (s0) {
            case "app":
            case "about":
            case "payments":
            case "bayad-online-outlets":
            case "pro-bono-portal":
            case "verify":
                return true;
            default:
                return false;
        }
    }

    static boolean isFile(ApiRequest r) {
        String s0 = J.nz(r.segment(0));
        return s0.equals("uploads") || s0.equals("files") || s0.equals("images") || s0.equals("qr");
    }

    void register() {
        srv.route("app", this::app);
        srv.route("about", r -> textPage("terms".equals(r.segment(1)) ? "terms" : "about"));
        srv.route("payments", this::payments);
        srv.route("bayad-online-outlets", r -> outlets());
        srv.route("pro-bono-portal", this::proBono);
        srv.route("verify", this::verify);
        srv.route("uploads", this::upload);
        srv.route("files", this::generated);
        srv.route("images", this::image);
        srv.route("qr", this::qr);
        srv.route("help/page", this::helpPage);
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width, initial-scale=1\"><title>" + J.htmlEscape(title) + "</title>"
                + "<style>body{font-family:sans-serif;margin:16px;color:#222}h1{font-size:20px;color:#0b3d6e}"
                + "table{border-collapse:collapse;width:100%}td{padding:6px;border-bottom:1px solid #ddd}"
                + "td.r{text-align:right}button{padding:10px 16px;margin:8px 8px 0 0}.muted{color:#777}</style>"
                + "</head><body><h1>" + J.htmlEscape(title) + "</h1>" + body + "</body></html>";
    }

    private BackendServer.Resp textPage(String key) {
        JsonObject p = store.settingObj("pages");
        JsonObject pg = J.objOf(p, key);
        String title = pg != null ? J.str(pg, "title") : key;
        StringBuilder body = new StringBuilder();
        if (pg != null && J.has(pg, "paragraphs")) {
            for (JsonElement e : pg.getAsJsonArray("paragraphs")) body.append("<p>").append(J.htmlEscape(J.text(e))).append("</p>");
        }
        return BackendServer.Resp.html(page(title, body.toString()));
    }

    // ------------------------------------------------------------------ app pages

    private Object app(ApiRequest r) {
        String s1 = J.nz(r.segment(1));
        switch (s1) {
            case "about":
            case "terms":
            case "privacy":
                return textPage(s1);
            case "verify-email":
                return verifyEmail(r);
            case "reset-password":
                return resetPassword(r);
            default:
                throw ApiError.notFound("Page not found.");
        }
    }

    private Object verifyEmail(ApiRequest r) {
        String code = r.str("code", "");
        JsonObject u = null;
        for (JsonObject x : store.all("user")) if (!code.isEmpty() && code.equals(J.str(x, "__email_code"))) u = x;
        if (u == null) return BackendServer.Resp.html(page("E-mail verification", "<p>This link is no longer valid.</p>"));
        boolean needsPassword = !J.has(u, "password");
        if (needsPassword && !r.method.equals("POST")) {
            return BackendServer.Resp.html(page("Set your password", "<form method=\"post\"><input type=\"hidden\" name=\"code\" value=\""
                    + J.htmlEscape(code) + "\"><p><input type=\"password\" name=\"password\" placeholder=\"Password\"></p>"
                    + "<button type=\"submit\">Verify and save</button></form>"));
        }
        if (needsPassword) {
            String pw = r.str("password", "");
            if (pw.length() < 6) return BackendServer.Resp.html(page("Set your password", "<p>The password must have at least 6 characters.</p>"));
            u.addProperty("password", Domain.hashPassword(pw));
        }
        d.verifyEmail(J.str(u, "roll_number"));
        return BackendServer.Resp.html(page("E-mail verified", "<p>Thank you. Your account is now active; you can sign in to the app.</p>"));
    }

    private Object resetPassword(ApiRequest r) {
        String code = r.str("code", "");
        JsonObject u = null;
        for (JsonObject x : store.all("user")) if (!code.isEmpty() && code.equals(J.str(x, "__reset_code"))) u = x;
        if (u == null) return BackendServer.Resp.html(page("Reset password", "<p>This link is no longer valid.</p>"));
        if (!r.method.equals("POST")) {
            return BackendServer.Resp.html(page("Reset password", "<form method=\"post\"><input type=\"hidden\" name=\"code\" value=\""
                    + J.htmlEscape(code) + "\"><p><input type=\"password\" name=\"password\" placeholder=\"New password\"></p>"
                    + "<button type=\"submit\">Save</button></form>"));
        }
        String pw = r.str("password", "");
        if (pw.length() < 6) return BackendServer.Resp.html(page("Reset password", "<p>The password must have at least 6 characters.</p>"));
        u.addProperty("password", Domain.hashPassword(pw));
        u.remove("__reset_code");
        d.revokeUserTokens(J.str(u, "id"));
        store.touch(u);
        return BackendServer.Resp.html(page("Password saved", "<p>Your new password is saved. Sign in to the app with it.</p>"));
    }

    private Object helpPage(ApiRequest r) {
        int n = Integer.parseInt(J.nz(r.segment(2)).replaceAll("[^0-9]", "0"));
        JsonArray pages = store.settingArr("help_pages");
        if (n < 0 || n >= pages.size()) throw ApiError.notFound("Help page not found.");
        JsonObject p = pages.get(n).getAsJsonObject();
        return BackendServer.Resp.html(page(J.str(p, "title"), "<p>" + J.htmlEscape(J.str(p, "content")) + "</p>"));
    }

    private Object outlets() {
        StringBuilder b = new StringBuilder("<p>Pay your Bayad reference in cash at these outlets.</p><table>");
        for (JsonElement e : store.settingArr("bayad_outlets")) {
            JsonObject o = e.getAsJsonObject();
            b.append("<tr><td><b>").append(J.htmlEscape(J.str(o, "name"))).append("</b><br><span class=\"muted\">")
                    .append(J.htmlEscape(J.str(o, "address"))).append("</span></td><td class=\"r\">")
                    .append(J.htmlEscape(J.str(o, "hours"))).append("</td></tr>");
        }
        return BackendServer.Resp.html(page("Bayad Center Outlets", b.append("</table>").toString()));
    }

    private Object proBono(ApiRequest r) {
        if ("terms".equals(r.segment(1))) return textPage("pro_bono_terms");
        return textPage("pro_bono");
    }

    // ------------------------------------------------------------------ checkout

    private Object payments(ApiRequest r) {
        String s1 = J.nz(r.segment(1));
        switch (s1) {
            case "checkout":
                return checkout(r);
            case "maya":
            case "paynamics":
                return gatewayPage(r, s1);
            case "status": {
                JsonObject tx = d.findTransaction(r.str("reference", ""));
                if (tx == null) throw ApiError.notFound("Payment not found.");
                boolean paid = "1".equals(J.str(tx, "status"));
                return J.obj("status", paid ? 1 : 0, "reference", J.str(tx, "request_id"),
                        "message", paid ? "Payment received. Official receipt " + J.str(tx, "official_receipt") + "." : "Waiting for payment.");
            }
            case "cancel": {
                JsonObject tx = d.findTransaction(r.str("reference", ""));
                if (tx != null && "0".equals(J.str(tx, "status"))) {
                    tx.addProperty("status", "3");
                    store.touch(tx);
                }
                return J.obj("status", 0, "message", "Payment cancelled.");
            }
            default:
                throw ApiError.notFound("Page not found.");
        }
    }

    /** The Paynamics checkout the app opens with its parameters as a base64 token. */
    private Object checkout(ApiRequest r) {
        String decoded = BackendServer.b64decode(r.str("token", ""));
        JsonElement parsed = J.parseMaybe(decoded);
        if (parsed == null || !parsed.isJsonObject()) {
            return BackendServer.Resp.html(page("Checkout", "<p>This checkout link is not valid.</p>"));
        }
        JsonObject p = parsed.getAsJsonObject();
        JsonObject u = d.userForAccessToken(J.nz(J.str(p, "access_token")));
        if (u == null || !J.str(u, "id").equals(J.str(p, "user_id"))) {
            return BackendServer.Resp.html(page("Checkout", "<p>Your session has expired. Please start the payment again from the app.</p>"));
        }
        String tokenHash = J.md5(r.str("token", ""));
        JsonObject tx = null;
        for (JsonObject t : store.where("transaction", "user_id", J.str(u, "id"))) {
            if (tokenHash.equals(J.str(t, "__checkout")) && "0".equals(J.str(t, "status"))) tx = t;
        }
        if (tx == null) {
            JsonObject params = p.deepCopy();
            params.addProperty("payment_type", ServiceApi.typeFromEnum(r.str("payment_type", "membership")).equals("ibp-id")
                    ? "user-request" : ServiceApi.typeFromEnum(r.str("payment_type", "membership")));
            params.addProperty("payment_gateway", "paynamics");
            if (params.has("items") && params.get("items").isJsonArray()) params.addProperty("items", params.get("items").toString());
            try {
                ServiceApi.Order o = srv.services().order(u, params);
                tx = d.newTransaction(u, o.paymentType, "paynamics", o.lines, o.userRequestId, o.meta);
                tx.addProperty("__checkout", tokenHash);
            } catch (ApiError e) {
                return BackendServer.Resp.html(page("Checkout", "<p>" + J.htmlEscape(e.getMessage()) + "</p>" + cancelButton(null)));
            }
        }
        return gatewayHtml("Paynamics Checkout", tx);
    }

    private Object gatewayPage(ApiRequest r, String gateway) {
        JsonObject tx = d.findTransaction(r.str("reference", ""));
        if (tx == null) return BackendServer.Resp.html(page("Payment", "<p>Payment not found.</p>"));
        return gatewayHtml(gateway.equals("maya") ? "Maya Checkout" : "Paynamics Checkout", tx);
    }

    /**
     * A real gateway checkout asks the payer for card or wallet details. This page asks for
     * nothing and only polls /payments/status every 3 seconds. Once the transaction's status reads
     * 1, it reports payment_done to androidPost, so the payment has to be marked paid outside this
     * page.
     */
    private BackendServer.Resp gatewayHtml(String title, JsonObject tx) {
        StringBuilder b = new StringBuilder();
        b.append("<p>Reference <b>").append(J.htmlEscape(J.str(tx, "request_id"))).append("</b></p><table>");
        for (JsonElement e : tx.getAsJsonArray("__order")) {
            JsonObject line = e.getAsJsonObject();
            b.append("<tr><td>").append(J.htmlEscape(J.text(line.get("quantity")))).append(" x ")
                    .append(J.htmlEscape(J.str(line, "name"))).append("</td><td class=\"r\">")
                    .append(J.money(J.num(line, "amount", 0))).append("</td></tr>");
        }
        b.append("<tr><td><b>Total</b></td><td class=\"r\"><b>PHP ").append(J.money(J.num(tx, "total", 0))).append("</b></td></tr></table>");
        boolean paid = "1".equals(J.str(tx, "status"));
        b.append("<p id=\"state\">").append(paid ? "Payment received." : "Waiting for the payment to be confirmed by the payment provider.").append("</p>");
        b.append(cancelButton(J.str(tx, "request_id")));
        b.append("<script>var ref='").append(J.str(tx, "request_id")).append("';")
                .append("function post(s,m){try{androidPost.postMessage('payment_done',JSON.stringify({status:s,message:m}));}catch(e){}}")
                .append("function poll(){var x=new XMLHttpRequest();x.open('GET','/payments/status?reference='+ref);")
                .append("x.onload=function(){try{var j=JSON.parse(x.responseText);if(j.status==1){document.getElementById('state').innerHTML=j.message;post(1,j.message);return;}}catch(e){}setTimeout(poll,3000);};")
                .append("x.onerror=function(){setTimeout(poll,3000);};x.send();}")
                .append("poll();</script>");
        return BackendServer.Resp.html(page(title, b.toString()));
    }

    private static String cancelButton(String ref) {
        String js = (ref != null ? "var x=new XMLHttpRequest();x.open('GET','/payments/cancel?reference=" + ref + "',false);try{x.send();}catch(e){}" : "")
                + "try{androidPost.postMessage('payment_done',JSON.stringify({status:0,message:'Payment cancelled.'}));}catch(e){}";
        return "<button onclick=\"" + js + "\">Cancel</button>";
    }

    // ------------------------------------------------------------------ verification

    private Object verify(ApiRequest r) {
        String userId = BackendServer.b64decode(r.str("id", ""));
        String key = r.str("key");
        JsonObject u = userId == null ? null : store.find("user", userId.trim());
        if (u == null) return BackendServer.Resp.html(page("Lawyer ID Verification", "<p>This ID could not be found.</p>"));
        if (key == null) {
            return BackendServer.Resp.html(page("Lawyer ID Verification", "<p>Scan this code with the RaltaFen app to verify the lawyer.</p>"));
        }
        JsonObject access = store.first("access_key", "key", key);
        if (access == null || !J.str(u, "id").equals(J.str(access, "user_id")) || J.nz(J.str(access, "expires")).compareTo(J.now()) < 0) {
            return BackendServer.Resp.html(page("Lawyer ID Verification", "<p>This verification has expired. Please scan the ID again.</p>"));
        }
        JsonObject v = d.userView(u, false);
        boolean good = "1".equals(J.str(v, "membership_status")) && J.intv(u, "status", 0) == Domain.USER_ACTIVE;
        String ibpId = BackendServer.b64decode(r.str("ibp_id", ""));
        JsonObject card = ibpId == null ? null : store.find("ibp_id", ibpId.trim());
        if (card != null && !J.str(u, "id").equals(J.str(card, "user_id"))) card = null;
        StringBuilder b = new StringBuilder("<table>");
        row(b, "Name", J.str(v, "name"));
        row(b, "Roll number", J.str(u, "roll_number"));
        row(b, "Chapter", J.str(v, "chapter"));
        row(b, "Membership", J.intv(u, "membership_type", 0) == 1 ? "Lifetime member" : "Annual member");
        row(b, "Standing", good ? "In good standing" : "Not in good standing");
        if (card != null) row(b, "IBP ID", idStatus(J.intv(card, "status", 0)));
        b.append("</table>");
        return BackendServer.Resp.html(page("Lawyer ID Verification", b.toString()));
    }

    private static void row(StringBuilder b, String k, String v) {
        b.append("<tr><td class=\"muted\">").append(J.htmlEscape(k)).append("</td><td>").append(J.htmlEscape(v)).append("</td></tr>");
    }

    /** IBP ID status names. */
    static String idStatus(int s) {
        String[] names = {"Draft", "For printing", "Printed", "Payment pending", "Paid", "Payment failed",
                "Cancelled", "Delivering", "Delivered", "Invalid", "Fraudulent", "In review", "Rejected"};
        return s >= 0 && s < names.length ? names[s] : "Unknown";
    }

    // ------------------------------------------------------------------ files

    private Object upload(ApiRequest r) {
        BackendServer.StoredFile f = srv.uploads.get(J.nz(r.segment(1)));
        if (f == null) throw ApiError.notFound("File not found.");
        return new BackendServer.Resp(200, f.contentType, f.data);
    }

    private Object generated(ApiRequest r) {
        String kind = J.nz(r.segment(1));
        String id = J.nz(r.segment(2)).replaceAll("\\.pdf$", "");
        List<String> lines = new ArrayList<>();
        String title;
        switch (kind) {
            case "ticket": {
                JsonObject ut = store.require("user_ticket", id, "Ticket");
                JsonObject v = srv.events().userTicketView(ut);
                title = "Event Ticket";
                lines.add(J.str(v, "event_title"));
                lines.add(J.nz(J.str(v, "event_venue")));
                lines.add(J.nz(J.str(v, "event_start")) + " to " + J.nz(J.str(v, "event_end")));
                lines.add("Ticket: " + J.str(v, "title"));
                lines.add("Attendee: " + J.str(v, "attendee"));
                lines.add("Ticket number: " + J.str(ut, "code"));
                break;
            }
            case "certificate": {
                JsonObject c = store.require("user_certificate", id, "Certificate");
                JsonObject u = store.find("user", J.str(c, "user_id"));
                int type = J.intv(c, "type", 0);
                title = AccountApi.titleOf(type);
                lines.add("Certificate number " + J.str(c, "number"));
                lines.add("This certifies that " + (u != null ? Domain.fullName(u) : "") + ", roll number "
                        + (u != null ? J.str(u, "roll_number") : "") + ",");
                if (type == 6 || type == 7) {
                    JsonObject e = store.find("event", J.str(c, "event_id"));
                    lines.add((type == 6 ? "attended " : "participated in ") + (e != null ? J.str(e, "title") : "the event") + ".");
                } else if (type == 5) {
                    lines.add("is a lifetime member of the Integrated Bar of the Philippines.");
                } else {
                    lines.add("is a member in good standing of the Integrated Bar of the Philippines.");
                }
                if (J.has(c, "purpose")) lines.add("Issued for: " + J.str(c, "purpose"));
                lines.add("Issued on " + J.str(c, "date_issued"));
                break;
            }
            case "lrc": {
                JsonObject reg = store.require("registration", id, "Registration");
                title = "Lawyer's Registration Certificate";
                lines.add("Name: " + J.nz(J.str(reg, "given_name")) + " " + J.nz(J.str(reg, "middle_name")) + " " + J.nz(J.str(reg, "last_name")));
                lines.add("Roll number: " + J.str(reg, "roll_number"));
                lines.add("Admitted to the Bar: " + J.nz(J.str(reg, "admitted_date")));
                lines.add("Chapter: " + J.nz(J.str(store.find("chapter", J.str(reg, "chapter_id")), "name")));
                lines.add("I certify that the information above is true and correct.");
                lines.add(J.has(reg, "lrc_signature") ? "Signed on " + J.str(reg, "lrc_submit_time") : "Signature: ____________________");
                break;
            }
            case "journal": {
                JsonObject j = store.require("journal", id, "Journal");
                title = J.str(j, "title");
                lines.add("IBP Journal, " + J.str(j, "quarter") + " " + J.str(j, "year"));
                lines.add(J.nz(J.str(j, "description")));
                break;
            }
            case "material": {
                title = "Event Material";
                for (JsonObject p : store.all("program")) {
                    JsonArray m = J.arrOf(p, "event_materials");
                    if (m == null) continue;
                    for (JsonElement e : m) {
                        JsonObject mo = e.getAsJsonObject();
                        if (J.nz(J.str(mo, "file")).endsWith("/" + id + ".pdf")) {
                            title = J.str(mo, "title");
                            lines.add("Programme: " + J.str(p, "title"));
                            lines.add(J.nz(J.str(p, "description")));
                        }
                    }
                }
                break;
            }
            default:
                throw ApiError.notFound("File not found.");
        }
        return new BackendServer.Resp(200, "application/pdf", pdf(title, lines));
    }

    /** A one-page PDF with a title and lines of text. */
    static byte[] pdf(String title, List<String> lines) {
        StringBuilder content = new StringBuilder("BT /F1 18 Tf 56 780 Td (").append(pdfText(title)).append(") Tj ET\n");
        int y = 740;
        for (String line : lines) {
            content.append("BT /F1 11 Tf 56 ").append(y).append(" Td (").append(pdfText(line)).append(") Tj ET\n");
            y -= 18;
        }
        String stream = content.toString();
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
        objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>");
        objects.add("<< /Length " + stream.getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + stream + "endstream");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(out.toString().getBytes(StandardCharsets.ISO_8859_1).length);
            out.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = out.toString().getBytes(StandardCharsets.ISO_8859_1).length;
        out.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) out.append(String.format("%010d 00000 n \n", off));
        out.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String pdfText(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : J.nz(s).toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') b.append('\\').append(c);
            else if (c < 32 || c > 255) b.append(' ');
            else b.append(c);
        }
        return b.toString();
    }

    private Object image(ApiRequest r) {
        String name = J.nz(r.segment(1));
        return new BackendServer.Resp(200, "image/png", Images.placeholder(name, 640, 360));
    }

    private Object qr(ApiRequest r) {
        String data = r.str("data", "");
        return new BackendServer.Resp(200, "image/png", Images.qr(data));
    }
}

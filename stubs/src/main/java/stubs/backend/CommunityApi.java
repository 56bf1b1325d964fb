// Part of the local stand-in for the member-portal backend API (R.string.host): chapters, the
// forum (topics and comments), chat channels and messages, surveys and polls, JBC surveys,
// journals and the registration pickers (law schools, fields of specialization).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

class CommunityApi {

    final BackendServer srv;
    final Store store;
    final Domain d;

    CommunityApi(BackendServer srv) {
        this.srv = srv;
        this.store = srv.store;
        this.d = srv.domain;
    }

    void register() {
        srv.route("chapter", this::chapter);
        srv.route("topic", this::topic);
        srv.route("comment", this::comment);
        srv.route("channel", this::channel);
        srv.route("message", this::message);
        srv.route("data-collection", r -> survey(r, "data_collection"));
        srv.route("jbc-survey", r -> survey(r, "jbc_survey"));
        srv.route("journal", this::journal);
        srv.route("law-school", r -> picker(r, "law_school", "school"));
        srv.route("field-specialization", r -> picker(r, "field_specialization", "field"));
    }

    JsonObject me(ApiRequest r) {
        return srv.accounts().actingUser(r);
    }

    private Object picker(ApiRequest r, String col, String field) {
        if (r.segment(1) != null) return Domain.clean(store.require(col, r.segment(1), "Record"));
        List<JsonObject> list = Hal.sort(Hal.search(store.all(col), r, field), r, field, false);
        return r.has("page") ? Hal.page(list, col, r, Domain::clean) : Hal.all(list, col, r, Domain::clean);
    }

    // ------------------------------------------------------------------ chapters

    JsonObject chapterView(JsonObject c, boolean withOfficers) {
        JsonObject v = Domain.clean(c);
        int members = 0;
        for (JsonObject u : store.all("user")) {
            if (J.str(c, "id").equals(J.str(u, "chapter_id")) && J.intv(u, "status", 0) != Domain.USER_NOT_REGISTERED) members++;
        }
        v.addProperty("members", String.valueOf(members));
        JsonArray officers = new JsonArray();
        if (withOfficers && J.has(c, "officers")) {
            for (JsonElement g : c.getAsJsonArray("officers")) {
                JsonObject group = g.getAsJsonObject();
                JsonArray data = new JsonArray();
                for (JsonElement e : J.arrOf(group, "data")) {
                    JsonObject seat = e.getAsJsonObject();
                    JsonObject u = store.find("user", J.str(seat, "user_id"));
                    if (u == null) continue;
                    JsonObject uv = d.userView(u, false);
                    uv.addProperty("position", J.str(seat, "position"));
                    data.add(uv);
                }
                officers.add(J.obj("title", J.str(group, "title"), "data", data));
            }
        }
        v.add("officers", officers);
        return v;
    }

    private Object chapter(ApiRequest r) {
        String id = r.segment(1);
        if (id != null) return chapterView(store.require("chapter", id, "Chapter"), true);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : store.all("chapter")) if (!"0".equals(J.str(c, "id"))) list.add(c);
        list = Hal.filter(list, r, "region");
        list = Hal.search(list, r, "name", "region", "address");
        if (r.bool("by_region")) {
            list.sort((a, b) -> {
                int c = Hal.compare(J.str(a, "region"), J.str(b, "region"));
                return c != 0 ? c : Hal.compare(J.str(a, "name"), J.str(b, "name"));
            });
            return Hal.all(list, "chapter", r, c -> chapterView(c, false));
        }
        list = Hal.sort(list, r, "name", false);
        return r.has("page") ? Hal.page(list, "chapter", r, c -> chapterView(c, false))
                : Hal.all(list, "chapter", r, c -> chapterView(c, false));
    }

    // ------------------------------------------------------------------ forum

    JsonObject topicView(JsonObject t) {
        JsonObject v = Domain.clean(t);
        JsonObject u = store.find("user", J.str(t, "user_id"));
        if (u != null) {
            v.addProperty("given_name", J.str(u, "given_name"));
            v.addProperty("first_name", J.str(u, "given_name"));
            v.addProperty("last_name", J.str(u, "last_name"));
            v.addProperty("name", Domain.fullName(u));
            v.addProperty("photo", J.str(u, "photo"));
        }
        v.addProperty("total_comments", store.where("comment", "topic_id", J.str(t, "id")).size());
        if (!J.has(v, "images")) v.add("images", new JsonArray());
        return v;
    }

    private Object topic(ApiRequest r) {
        JsonObject u = me(r);
        String id = r.segment(1);
        switch (r.method) {
            case "GET": {
                if (id != null) return topicView(store.require("topic", id, "Topic"));
                List<JsonObject> list = Hal.filter(store.all("topic"), r, "type", "user_id");
                list = Hal.search(list, r, "title", "description");
                return Hal.page(Hal.sort(list, r, "update_time", true), "topic", r, this::topicView);
            }
            case "DELETE": {
                JsonObject t = ownTopic(id, u);
                store.remove("topic", J.str(t, "id"));
                store.all("comment").removeIf(c -> J.str(t, "id").equals(J.str(c, "topic_id")));
                d.activity(J.str(u, "id"), "Forum", "Deleted the topic " + J.str(t, "title"));
                return J.obj("result", true, "id", J.str(t, "id"));
            }
            case "PUT":
            case "PATCH":
            case "POST": {
                JsonObject p = r.params();
                JsonObject t;
                if (id != null) {
                    t = ownTopic(id, u);
                } else {
                    t = new JsonObject();
                    t.addProperty("user_id", J.str(u, "id"));
                    // members post community topics (0); IBP topics (1) come from the office
                    t.addProperty("type", AccountApi.isAdmin(u) ? J.intv(p, "type", 0) : 0);
                }
                String title = J.has(p, "title") ? J.str(p, "title").trim() : J.str(t, "title");
                String description = J.has(p, "description") ? J.str(p, "description").trim() : J.str(t, "description");
                if (title == null || title.isEmpty()) throw ApiError.unprocessable("The title is required.");
                if (title.length() > 100) throw ApiError.unprocessable("The title must have at most 100 characters.");
                if (description == null || description.length() < 20) {
                    throw ApiError.unprocessable("The description must have at least 20 characters.");
                }
                t.addProperty("title", title);
                t.addProperty("description", description);
                if (p.has("images")) {
                    // the images kept on an edit; new ones arrive through /photo
                    JsonArray kept = new JsonArray();
                    JsonArray sent = J.arrOf(p, "images");
                    if (sent != null) {
                        for (JsonElement e : sent) {
                            String s = J.text(e);
                            if (s != null && !s.isEmpty()) kept.add(localPath(s));
                        }
                    }
                    t.add("images", kept);
                    t.addProperty("thumbnail", kept.size() > 0 ? J.text(kept.get(0)) : null);
                }
                if (id == null) {
                    store.insert("topic", t);
                    d.activity(J.str(u, "id"), "Forum", "Posted the topic " + title);
                } else {
                    store.touch(t);
                }
                return topicView(t);
            }
            default:
                throw new ApiError(405, "Method not allowed.");
        }
    }

    String localPath(String url) {
        String base = srv.base();
        return url.startsWith(base) ? url.substring(base.length()) : url;
    }

    JsonObject ownTopic(String id, JsonObject u) {
        if (id == null) throw ApiError.badRequest("A topic id is required.");
        JsonObject t = store.require("topic", id, "Topic");
        if (!J.str(t, "user_id").equals(J.str(u, "id")) && !AccountApi.isAdmin(u)) {
            throw new ApiError(422, "Only the member who posted a topic can change it.");
        }
        return t;
    }

    JsonObject commentView(JsonObject c) {
        JsonObject v = Domain.clean(c);
        JsonObject u = store.find("user", J.str(c, "user_id"));
        if (u != null) {
            v.addProperty("given_name", J.str(u, "given_name"));
            v.addProperty("last_name", J.str(u, "last_name"));
            v.addProperty("name", Domain.fullName(u));
            v.addProperty("photo", J.str(u, "photo"));
        }
        return v;
    }

    private Object comment(ApiRequest r) {
        JsonObject u = me(r);
        if (r.method.equals("GET")) {
            if (r.segment(1) != null) return commentView(store.require("comment", r.segment(1), "Comment"));
            List<JsonObject> list = Hal.filter(store.all("comment"), r, "topic_id", "user_id");
            return Hal.page(Hal.sort(list, r, "insert_time", false), "comment", r, this::commentView);
        }
        AccountApi.requireMethod(r, "POST");
        JsonObject t = store.require("topic", AccountApi.required(r, "topic_id", "Topic"), "Topic");
        String message = AccountApi.required(r, "message", "Comment");
        JsonObject c = store.insert("comment", J.obj("topic_id", J.str(t, "id"), "user_id", J.str(u, "id"), "message", message));
        store.touch(t);
        if (!J.str(t, "user_id").equals(J.str(u, "id"))) {
            d.notify(J.str(t, "user_id"), "New comment", Domain.fullName(u) + " commented on your topic \"" + J.str(t, "title") + "\".", 0, J.str(t, "id"));
        }
        return commentView(c);
    }

    // ------------------------------------------------------------------ chat

    static List<String> members(JsonObject ch) {
        List<String> ids = new ArrayList<>();
        for (String s : J.nz(J.str(ch, "user_ids")).split(",")) if (!s.trim().isEmpty()) ids.add(s.trim());
        return ids;
    }

    JsonObject channelView(JsonObject ch, String viewerId) {
        JsonObject v = Domain.clean(ch);
        JsonObject options = J.objOf(ch, "__options");
        String mine = options != null && J.has(options, viewerId) ? J.str(options, viewerId) : "{\"mute\":false}";
        v.addProperty("options", mine);
        List<JsonObject> msgs = store.where("message", "channel_id", J.str(ch, "id"));
        JsonObject last = msgs.isEmpty() ? null : msgs.get(msgs.size() - 1);
        if (last != null) {
            JsonObject mv = messageView(last);
            for (String k : new String[]{"message", "file_id", "filename", "type", "given_name", "last_name", "photo", "insert_time"}) {
                v.add(k, mv.has(k) ? mv.get(k) : null);
            }
        }
        if (!J.has(v, "type")) v.addProperty("type", "text");
        List<String> ids = members(ch);
        if (ids.size() == 2) {
            // a one-to-one chat shows the other member
            String other = ids.get(0).equals(viewerId) ? ids.get(1) : ids.get(0);
            JsonObject ou = store.find("user", other);
            if (ou != null) {
                JsonObject ov = d.userView(ou, false);
                v.addProperty("display_name_public", J.str(ov, "display_name_public"));
                v.addProperty("photo_public", J.str(ov, "photo_public"));
            }
        }
        if (!J.has(v, "already_exists")) v.addProperty("already_exists", "false");
        return v;
    }

    private Object channel(ApiRequest r) {
        JsonObject u = me(r);
        String id = r.segment(1);
        String uid = J.str(u, "id");
        if (r.method.equals("GET")) {
            if (id != null) {
                JsonObject ch = store.require("channel", id, "Channel");
                if (!members(ch).contains(uid)) throw ApiError.notFound("Channel not found.");
                return channelView(ch, uid);
            }
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject ch : store.all("channel")) if (members(ch).contains(uid)) list.add(ch);
            list = Hal.search(list, r, "name");
            List<JsonObject> views = new ArrayList<>();
            for (JsonObject ch : list) views.add(r.bool("ids_only") ? J.obj("id", J.str(ch, "id"),
                    "options", channelView(ch, uid).get("options"), "name", J.str(ch, "name")) : channelView(ch, uid));
            views.sort((a, b) -> Hal.compare(J.nz(J.str(b, "insert_time")), J.nz(J.str(a, "insert_time"))));
            return r.bool("ids_only") ? Hal.all(views, "channel", r, null) : Hal.page(views, "channel", r, null);
        }
        JsonObject p = r.params();
        if ("leave".equals(J.str(p, "presence_event"))) {
            JsonObject ch = store.require("channel", AccountApi.required(r, "channel_id", "Channel"), "Channel");
            List<String> ids = members(ch);
            if (!ids.remove(uid)) throw ApiError.notFound("Channel not found.");
            ch.addProperty("user_ids", String.join(",", ids));
            // the member who left may still post the room's notice of it
            ch.addProperty("__left", J.nz(J.str(ch, "__left")) + "," + uid);
            store.touch(ch);
            return channelView(ch, uid);
        }
        if (id != null || J.has(p, "channel_id") && !r.method.equals("POST")) {
            JsonObject ch = store.require("channel", id != null ? id : J.str(p, "channel_id"), "Channel");
            if (!members(ch).contains(uid)) throw ApiError.notFound("Channel not found.");
            if (J.has(p, "name") && !J.str(p, "name").trim().isEmpty()) ch.addProperty("name", J.str(p, "name").trim());
            if (J.has(p, "options")) {
                JsonObject options = J.objOf(ch, "__options");
                if (options == null) options = new JsonObject();
                JsonElement sent = p.get("options");
                options.addProperty(uid, sent.isJsonPrimitive() ? sent.getAsString() : sent.toString());
                ch.add("__options", options);
            }
            store.touch(ch);
            return channelView(ch, uid);
        }
        JsonArray sentIds = J.arrOf(p, "user_ids");
        TreeSet<String> ids = new TreeSet<>();
        ids.add(uid);
        if (sentIds != null) for (JsonElement e : sentIds) if (J.text(e) != null && !J.text(e).isEmpty()) ids.add(J.text(e));
        if (ids.size() < 2) throw ApiError.unprocessable("Choose at least one member to chat with.");
        for (String m : ids) store.require("user", m, "Member");
        if (ids.size() == 2) {
            for (JsonObject ch : store.all("channel")) {
                if (new TreeSet<>(members(ch)).equals(ids)) {
                    JsonObject v = channelView(ch, uid);
                    v.addProperty("already_exists", "true");
                    return v;
                }
            }
        }
        String name = J.str(p, "name");
        JsonObject ch = store.insert("channel", J.obj("name", name == null || name.isEmpty() ? "Chat" : name,
                "user_ids", String.join(",", ids), "created_by", uid, "type", "text"));
        return channelView(ch, uid);
    }

    JsonObject messageView(JsonObject m) {
        JsonObject v = Domain.clean(m);
        JsonObject u = store.find("user", J.str(m, "user_id"));
        if (u != null) {
            v.addProperty("given_name", J.str(u, "given_name"));
            v.addProperty("last_name", J.str(u, "last_name"));
            v.addProperty("photo", J.str(u, "photo"));
        }
        if (J.has(m, "file_id")) {
            JsonObject f = store.find("file", J.str(m, "file_id"));
            if (f != null) {
                v.addProperty("url", J.str(f, "url"));
                v.addProperty("preview", J.str(f, "preview"));
                v.addProperty("filename", J.str(f, "filename"));
                v.addProperty("size", J.str(f, "size"));
                v.addProperty("type", J.nz(J.str(f, "file_type")).startsWith("image/") ? "image" : "file");
            }
        }
        if (!J.has(v, "type")) v.addProperty("type", "text");
        v.addProperty("text", J.str(m, "message"));
        return v;
    }

    private Object message(ApiRequest r) {
        // user_id "0" marks a room notice, so the sender is the token's member
        JsonObject u = r.user;
        String uid = J.str(u, "id");
        JsonObject ch = store.require("channel", AccountApi.required(r, "channel_id", "Channel"), "Channel");
        boolean leftNotice = r.method.equals("POST") && "0".equals(J.str(r.params(), "user_id"))
                && Arrays.asList(J.nz(J.str(ch, "__left")).split(",")).contains(uid);
        if (!members(ch).contains(uid) && !leftNotice) throw ApiError.notFound("Channel not found.");
        if (r.method.equals("GET")) {
            List<JsonObject> list = store.where("message", "channel_id", J.str(ch, "id"));
            return Hal.page(Hal.sort(list, r, "insert_time", true), "message", r, this::messageView);
        }
        AccountApi.requireMethod(r, "POST");
        JsonObject p = r.params();
        String sender = J.str(p, "user_id");
        // "0" posts a room notice (joined, left, renamed) on the member's behalf
        if (!"0".equals(sender)) sender = uid;
        String text = J.str(p, "message");
        String fileId = J.str(p, "file_id");
        if ((text == null || text.isEmpty()) && fileId == null) throw ApiError.unprocessable("The message is empty.");
        if (fileId != null) store.require("file", fileId, "File");
        JsonObject m = store.insert("message", J.obj("channel_id", J.str(ch, "id"), "user_id", sender, "message", text,
                "file_id", fileId, "message_type", J.str(p, "message_type")));
        store.touch(ch);
        return messageView(m);
    }

    // ------------------------------------------------------------------ surveys

    boolean responded(String col, String surveyId, String userId, String subjectId) {
        for (JsonObject x : store.where("survey_response", "survey_id", surveyId)) {
            if (!col.equals(J.str(x, "collection")) || !userId.equals(J.str(x, "user_id"))) continue;
            if (subjectId == null || subjectId.equals(J.str(x, "subject_id"))) return true;
        }
        return false;
    }

    List<JsonObject> responses(String col, String surveyId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject x : store.where("survey_response", "survey_id", surveyId)) {
            if (col.equals(J.str(x, "collection"))) list.add(x);
        }
        return list;
    }

    boolean expired(JsonObject s) {
        String end = J.str(s, "end_date");
        return end != null && !end.isEmpty() && end.compareTo(J.now()) < 0;
    }

    long openSurveys(JsonObject u, String col) {
        long n = 0;
        for (JsonObject s : store.all(col)) {
            if (!expired(s) && !responded(col, J.str(s, "id"), J.str(u, "id"), null)) n++;
        }
        return n;
    }

    JsonObject surveyView(String col, JsonObject s, String userId) {
        JsonObject v = Domain.clean(s);
        String sid = J.str(s, "id");
        List<JsonObject> all = responses(col, sid);
        JsonObject mine = null;
        for (JsonObject x : all) if (userId.equals(J.str(x, "user_id")) && mine == null) mine = x;
        v.addProperty("is_respondent", mine != null);
        v.addProperty("respondents", countUsers(all));
        v.addProperty("has_expired", expired(s));
        if (!J.has(v, "settings")) v.addProperty("settings", "{}");
        else if (!v.get("settings").isJsonPrimitive()) v.addProperty("settings", v.get("settings").toString());
        JsonArray subjects = new JsonArray();
        if (J.has(s, "subjects")) {
            for (JsonElement e : s.getAsJsonArray("subjects")) {
                JsonObject sub = e.getAsJsonObject().deepCopy();
                String subId = J.str(sub, "id");
                List<JsonObject> forSub = new ArrayList<>();
                for (JsonObject x : all) if (subId.equals(J.str(x, "subject_id"))) forSub.add(x);
                sub.addProperty("respondents", countUsers(forSub));
                boolean me = false;
                for (JsonObject x : forSub) if (userId.equals(J.str(x, "user_id"))) me = true;
                sub.addProperty("is_respondent", me);
                subjects.add(sub);
            }
        }
        v.add("subjects", subjects);
        JsonArray questions = new JsonArray();
        if (J.has(s, "questionnaires")) {
            for (JsonElement e : s.getAsJsonArray("questionnaires")) {
                JsonObject q = e.getAsJsonObject().deepCopy();
                String qid = J.str(q, "id");
                if (q.has("settings") && !q.get("settings").isJsonPrimitive()) q.addProperty("settings", q.get("settings").toString());
                JsonObject myAnswers = new JsonObject();
                for (JsonObject x : all) {
                    if (!userId.equals(J.str(x, "user_id"))) continue;
                    JsonObject ans = J.objOf(J.objOf(x, "responses"), qid);
                    if (ans != null) myAnswers.add(J.has(x, "subject_id") ? J.str(x, "subject_id") : "0", ans);
                }
                q.add("responses", myAnswers);
                JsonArray options = new JsonArray();
                int total = 0;
                JsonArray rawOptions = J.arrOf(q, "options");
                int[] votes = new int[rawOptions == null ? 0 : rawOptions.size()];
                for (int i = 0; i < votes.length; i++) {
                    String oid = J.str(rawOptions.get(i).getAsJsonObject(), "id");
                    for (JsonObject x : all) {
                        JsonObject ans = J.objOf(J.objOf(x, "responses"), qid);
                        JsonArray picked = ans == null ? null : J.arrOf(ans, "options");
                        if (picked == null) continue;
                        for (JsonElement pe : picked) {
                            if (pe.isJsonObject() && oid.equals(J.str(pe.getAsJsonObject(), "option"))) votes[i]++;
                        }
                    }
                    total += votes[i];
                }
                for (int i = 0; i < votes.length; i++) {
                    JsonObject o = rawOptions.get(i).getAsJsonObject().deepCopy();
                    if (o.has("settings") && !o.get("settings").isJsonPrimitive()) o.addProperty("settings", o.get("settings").toString());
                    o.addProperty("votes", votes[i]);
                    o.addProperty("percentage", total == 0 ? 0 : Math.round(votes[i] * 1000f / total) / 1000f);
                    boolean selected = false;
                    if (mine != null) {
                        JsonObject ans = J.objOf(J.objOf(mine, "responses"), qid);
                        JsonArray picked = ans == null ? null : J.arrOf(ans, "options");
                        if (picked != null) {
                            for (JsonElement pe : picked) {
                                if (pe.isJsonObject() && J.str(o, "id").equals(J.str(pe.getAsJsonObject(), "option"))) selected = true;
                            }
                        }
                    }
                    o.addProperty("selected", selected);
                    options.add(o);
                }
                q.add("options", options);
                questions.add(q);
            }
        }
        v.add("questionnaires", questions);
        if (mine != null && questions.size() > 0) {
            JsonObject first = J.objOf(J.objOf(mine, "responses"), J.str(questions.get(0).getAsJsonObject(), "id"));
            JsonArray picked = first == null ? null : J.arrOf(first, "options");
            if (picked != null && picked.size() > 0 && picked.get(0).isJsonObject()) v.addProperty("vote", J.str(picked.get(0).getAsJsonObject(), "option"));
        }
        if (!J.has(v, "images")) v.add("images", new JsonArray());
        if (col.equals("jbc_survey")) {
            StringBuilder ids = new StringBuilder();
            for (JsonObject o : store.where("jbc_survey", "applicant_user_id", J.str(s, "applicant_user_id"))) {
                if (ids.length() > 0) ids.append(',');
                ids.append(J.str(o, "id"));
            }
            v.addProperty("ids", ids.toString());
            v.addProperty("jbc_survey_id", sid);
            JsonObject applicant = store.find("user", J.str(s, "applicant_user_id"));
            if (applicant != null) {
                if (!J.has(v, "applicant")) v.addProperty("applicant", Domain.fullName(applicant));
                if (!J.has(v, "applicant_photo")) v.addProperty("applicant_photo", J.str(applicant, "photo"));
            }
        }
        return v;
    }

    static int countUsers(List<JsonObject> responses) {
        TreeSet<String> users = new TreeSet<>();
        for (JsonObject x : responses) users.add(J.str(x, "user_id"));
        return users.size();
    }

    private Object survey(ApiRequest r, String col) {
        JsonObject u = me(r);
        String uid = J.str(u, "id");
        if (r.method.equals("GET")) {
            String id = r.segment(1) != null ? r.segment(1) : r.str(col.equals("jbc_survey") ? "jbc_survey_id" : "data_collection_id");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject s : store.all(col)) {
                if (id != null && !id.equals(J.str(s, "id")) && !id.equals(J.str(s, "url"))) continue;
                if (J.has(s, "enabled") && !J.bool(s, "enabled")) continue;
                list.add(s);
            }
            list = Hal.filter(list, r, "type", "applicant_user_id");
            list = Hal.search(list, r, "title", "description", "applicant");
            return Hal.page(Hal.sort(list, r, "start_date", true), col, r, s -> surveyView(col, s, uid));
        }
        AccountApi.requireMethod(r, "POST");
        JsonObject p = r.params();
        String sid = J.has(p, "data_collection_id") ? J.str(p, "data_collection_id") : J.str(p, "jbc_survey_id");
        JsonObject s = store.require(col, sid, "Survey");
        if (expired(s)) throw new ApiError(422, "This survey is already closed.");
        String subject = J.str(p, "subject_id");
        JsonObject settings = J.objOf(s, "settings");
        boolean resubmit = settings != null && J.bool(settings, "resubmit");
        if (!resubmit && responded(col, sid, uid, subject)) throw new ApiError(409, "You have already answered this survey.");
        JsonObject answers = J.objOf(p, "responses");
        if (answers == null || answers.size() == 0) throw ApiError.unprocessable("Please answer at least 1 question.");
        JsonArray questions = J.arrOf(s, "questionnaires");
        if (questions != null) {
            for (JsonElement qe : questions) {
                JsonObject q = qe.getAsJsonObject();
                String qid = J.str(q, "id");
                if (!answers.has(qid)) continue;
                JsonObject a = J.objOf(answers, qid);
                if (a != null && J.intv(q, "comment_option", 0) == 2 && J.nz(J.str(a, "comment")).isEmpty()) {
                    throw ApiError.unprocessable("Please add a comment to \"" + J.str(q, "question") + "\".");
                }
            }
            for (Map.Entry<String, JsonElement> e : answers.entrySet()) {
                boolean known = false;
                for (JsonElement qe : questions) if (e.getKey().equals(J.str(qe.getAsJsonObject(), "id"))) known = true;
                if (!known) throw ApiError.unprocessable("Unknown question " + e.getKey() + ".");
            }
        }
        if (resubmit) {
            store.all("survey_response").removeIf(x -> col.equals(J.str(x, "collection")) && sid.equals(J.str(x, "survey_id"))
                    && uid.equals(J.str(x, "user_id")) && (subject == null || subject.equals(J.str(x, "subject_id"))));
        }
        store.insert("survey_response", J.obj("collection", col, "survey_id", sid, "user_id", uid,
                "subject_id", subject, "responses", answers));
        d.activity(uid, "Survey", "Answered " + J.str(s, "title"));
        String msg = settings != null && J.objOf(settings, "messages") != null
                ? J.str(J.objOf(settings, "messages"), "successful") : null;
        return J.obj("result", true, "message", msg != null ? msg : "Thank you for participating.",
                "data", surveyView(col, s, uid));
    }

    // ------------------------------------------------------------------ journals

    private Object journal(ApiRequest r) {
        me(r);
        if (r.segment(1) != null) return Domain.clean(store.require("journal", r.segment(1), "Journal"));
        List<JsonObject> list = Hal.filter(store.all("journal"), r, "year", "quarter");
        list = Hal.search(list, r, "title", "description", "year");
        List<JsonObject> sorted = new ArrayList<>(list);
        sorted.sort((a, b) -> {
            int c = Hal.compare(J.str(b, "year"), J.str(a, "year"));
            return c != 0 ? c : Hal.compare(J.str(b, "quarter"), J.str(a, "quarter"));
        });
        return Hal.page(sorted, "journal", r, Domain::clean);
    }
}

/*
 * Stand-in for the app's own API server (the host behind Gdata.BASE_URL, ".../child/api/"): a small
 * working replacement on the JDK HttpServer at 127.0.0.1 with an in-memory store. It answers both
 * API generations the app calls: the newer one ({"status","error_status","content"}, Basic auth
 * email:password for login and email:client_key after it) and the older "v1/..." one
 * ({"status","data","message","error"}, form bodies; its Basic auth is not checked, the user and
 * child are named by the form fields). Questions and blogs come from seed.json; parents, children
 * and answers are what the app stored. Blog images are small solid-colour PNGs made here, and a
 * blog's source page is a small HTML page of its title and content.
 *
 * Rating of an answer (not in the app's code; a plain rule from the fields it reads). The child's
 * age is taken in whole months at the time of the answer. YES is "normal". A NO against the
 * question's age range [start, end]: age < end gives "precaution"; end <= age < end + 3 gives
 * "warning"; age >= end + 3 gives "flag". A child's eligible questions are those whose range start
 * is <= its age now. An area has a concern when it holds a NO rated "flag" or "warning".
 *
 * A child's dob comes in as the add-child form's "dd/MM/yyyy" and goes out as {"$date": "yyyy-MM-dd"},
 * the form every birthday reader of the app parses; the other dates go out as epoch milliseconds.
 */
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ApiServer {

    /** A NO is "warning" from the range end up to this many months past it, "flag" after that. */
    private static final int WARNING_MONTHS = 3;

    private final HttpServer server;
    private final JSONObject areas;
    private final Map<String, JSONObject> questions = new LinkedHashMap<>();
    private final Map<String, JSONObject> blogs = new LinkedHashMap<>();
    /** Parents by lower-case email. */
    private final Map<String, JSONObject> parents = new LinkedHashMap<>();
    /** Children by id; each holds "answers": {question id: {"answer": bool, "date": ms}}. */
    private final Map<String, JSONObject> children = new LinkedHashMap<>();
    private final long seedTime = System.currentTimeMillis();
    private int nextId = 1;

    /** Refusal sent back as the generation's error reply. */
    private static class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private ApiServer(int port) throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("/standin/seed.json")) {
            JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            areas = seed.getJSONObject("areas");
            JSONArray list = seed.getJSONArray("questions");
            for (int i = 0; i < list.length(); i++)
                questions.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
            list = seed.getJSONArray("blogs");
            for (int i = 0; i < list.length(); i++)
                blogs.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
        } catch (JSONException e) {
            throw new IOException("bad seed.json", e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/child/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/child/api/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
        String route = path.startsWith("/child/api/") ? path.substring(11).replaceAll("/$", "") : "";
        boolean v1 = route.startsWith("v1/");
        try {
            if (path.startsWith("/child/images/")) {
                JSONObject b = blogs.get(path.substring(14).replace(".png", ""));
                if (b == null || b.getString("colour").isEmpty()) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    send(ex, 200, "image/png", png(Integer.parseInt(b.getString("colour"), 16)));
                }
                return;
            }
            if (path.startsWith("/child/pages/")) {
                JSONObject b = blogs.get(path.substring(13).replace(".html", ""));
                send(ex, b == null ? 404 : 200, "text/html; charset=utf-8", (b == null ? "" : "<h1>" + b.getString("title")
                        + "</h1><p>" + b.getString("content") + "</p>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> query = params(ex.getRequestURI().getRawQuery());
            String key = ex.getRequestMethod() + " " + (v1 ? route.substring(3) : route);
            JSONObject reply;
            try {
                reply = v1 ? oldApi(key, query, params(body), ex.getRequestHeaders())
                        : newApi(key, query, body, ex.getRequestHeaders());
            } catch (Refused r) {
                reply = v1 ? new JSONObject().put("status", false).put("message", r.getMessage()) : fail(r.getMessage());
            }
            if (reply == null) {
                send(ex, 404, "application/json", "{\"status\":false,\"message\":\"Not found\"}".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- newer API: {"status","error_status","content"} ----

    private JSONObject newApi(String key, Map<String, String> query, String body, Headers headers) throws JSONException {
        JSONObject parent = parentByKey(headers);
        switch (key) {
            case "POST parent":
                return signUp(new JSONObject(body));
            case "POST login":
                return login(headers);
            case "GET question/all":
                JSONObject found = new JSONObject();
                for (String id : ids(query.get("question_id")))
                    found.put(id, questions.containsKey(id) ? questionJson(questions.get(id)) : JSONObject.NULL);
                return ok(found);
            case "GET parent":
                return ok(userJson(need(parent)));
            case "POST parent/child":
                return addChild(need(parent), new JSONObject(body));
            case "GET parent/child":
                return ok(childJson(child(need(parent), query.get("child_id"))));
            case "PUT parent/child/update":
                JSONObject b = new JSONObject(body);
                setChild(child(need(parent), b.optString("child_id")), b);
                return ok(new JSONObject().put("child_id", b.optString("child_id")));
            case "PUT parent/child/question/update":
                b = new JSONObject(body);
                JSONObject c = child(need(parent), b.optString("child_id"));
                return ok(new JSONObject().put("question_id", b.optString("question_id"))
                        .put("response", answer(c, b.optString("question_id"), b.getBoolean("answer"))));
            case "GET parent/child/questions":
                return ok(new JSONObject().put("questions_answered", answered(child(need(parent), query.get("child_id")))));
            case "GET parent/child/analysis":
                return ok(analysis(child(need(parent), query.get("child_id"))));
            case "GET blog":
                JSONObject blog = blogs.get(query.get("blog_id"));
                return ok(blog == null ? JSONObject.NULL : blogJson(blog));
            case "GET blog/all":
                JSONObject several = new JSONObject();
                for (String id : ids(query.get("blog_id")))
                    if (blogs.containsKey(id)) several.put(id, blogJson(blogs.get(id)));
                return ok(several.length() == 0 ? JSONObject.NULL : several);
            case "PUT parent/gcm":
                need(parent).put("gcm_id", new JSONObject(body).optString("gcm_id"));
                return ok("Device token saved");
            default:
                return null;
        }
    }

    private JSONObject signUp(JSONObject b) throws JSONException {
        String email = b.optString("email").trim();
        if (email.isEmpty() || b.optString("password").isEmpty())
            throw new Refused("Email and password are required");
        JSONObject old = parents.get(email.toLowerCase());
        if (old != null) {
            boolean byFacebook = !old.getString("fb_id").isEmpty() && b.optString("fb_id").isEmpty();
            throw new Refused(byFacebook ? "Email registered through Facebook Login" : "Email already registered !!!");
        }
        newParent(email, b.optString("password"), b.optString("first_name"), b.optString("city"),
                b.optString("mobile"), b.optString("gender"), b.optString("fb_id"));
        return ok("Parent registered successfully");
    }

    private JSONObject login(Headers headers) throws JSONException {
        String[] c = credentials(headers);
        if (c == null)
            throw new Refused("Email and password are required");
        JSONObject p = parents.get(c[0].toLowerCase());
        if (p == null)
            throw new Refused("Email not registered");
        if (!p.getString("password").equals(c[1]))
            throw new Refused("Incorrect email or password");
        return ok("Login successful").put("client_key", p.getString("client_key"));
    }

    private JSONObject addChild(JSONObject parent, JSONObject b) throws JSONException {
        JSONObject c = new JSONObject().put("parent_id", parent.getString("user_id"))
                .put("registered_date", System.currentTimeMillis()).put("answers", new JSONObject());
        setChild(c, b);
        String id = "c" + nextId++;
        children.put(id, c.put("child_id", id));
        parent.getJSONArray("child_ids").put(id);
        return ok(new JSONObject().put("child_id", id));
    }

    /** Checks and stores name, dob, gender, height, weight. */
    private void setChild(JSONObject c, JSONObject b) throws JSONException {
        Long dob = parseDate(b.optString("dob"));
        if (b.optString("name").trim().isEmpty())
            throw new Refused("Name is required");
        if (dob == null || dob > System.currentTimeMillis())
            throw new Refused("Invalid date of birth");
        c.put("name", b.optString("name").trim()).put("dob", (long) dob).put("gender", b.optString("gender"))
                .put("height", b.optString("height")).put("weight", b.optString("weight"))
                .put("last_updated", System.currentTimeMillis());
    }

    /** Stores a YES/NO answer and returns its rating. */
    private String answer(JSONObject c, String questionId, boolean yes) throws JSONException {
        if (!questions.containsKey(questionId))
            throw new Refused("Question not found");
        JSONObject a = new JSONObject().put("answer", yes).put("date", System.currentTimeMillis());
        c.getJSONObject("answers").put(questionId, a);
        c.put("last_updated", System.currentTimeMillis());
        return rating(c, questions.get(questionId), a);
    }

    private JSONObject userJson(JSONObject p) throws JSONException {
        JSONObject kids = new JSONObject();
        JSONArray ids = p.getJSONArray("child_ids");
        for (int i = 0; i < ids.length(); i++)
            kids.put(ids.getString(i), childJson(children.get(ids.getString(i))));
        return new JSONObject().put("user_id", p.getString("user_id")).put("email", p.getString("email"))
                .put("firstname", p.getString("firstname")).put("lastname", "").put("gender", p.getString("gender"))
                .put("mobile", p.getString("mobile")).put("city", p.getString("city")).put("address", p.getString("city"))
                .put("country", "").put("dob", "").put("age", "").put("fb_id", p.getString("fb_id")).put("fb_token", "")
                .put("status", "active").put("no_of_children", ids.length()).put("child_ids", ids).put("children", kids);
    }

    private JSONObject childJson(JSONObject c) throws JSONException {
        JSONObject answers = c.getJSONObject("answers");
        JSONArray eligible = new JSONArray();
        JSONArray unanswered = new JSONArray();
        JSONObject answered = new JSONObject();
        for (JSONObject q : eligible(c)) {
            String id = q.getString("id");
            eligible.put(id);
            JSONObject a = answers.optJSONObject(id);
            if (a == null) {
                unanswered.put(id);
            } else {
                answered.put(id, new JSONObject().put("answer", a.getBoolean("answer"))
                        .put("answered_date", date(a.getLong("date"))).put("response", rating(c, q, a)));
            }
        }
        JSONObject qs = new JSONObject().put("no_of_questions_answered", answered.length())
                .put("no_of_questions_eligible", eligible.length()).put("no_of_questions_unanswered", unanswered.length())
                .put("questions_eligible", eligible).put("questions_unanswered", unanswered).put("questions_answered", answered);
        Set<String> blogIds = new LinkedHashSet<>();
        for (JSONObject q : eligible(c))
            for (int i = 0; i < q.getJSONArray("blogs").length(); i++)
                blogIds.add(q.getJSONArray("blogs").getString(i));
        return new JSONObject().put("child_id", c.getString("child_id"))
                .put("age", String.valueOf(months(c.getLong("dob"), System.currentTimeMillis())))
                .put("name", c.getString("name")).put("gender", c.getString("gender"))
                .put("dob", new JSONObject().put("$date", new SimpleDateFormat("yyyy-MM-dd").format(c.getLong("dob"))))
                .put("weight", c.getString("weight")).put("height", c.getString("height"))
                .put("registered_date", date(c.getLong("registered_date"))).put("status", "active")
                .put("last_updated", date(c.getLong("last_updated"))).put("picture", "")
                .put("blog_ids", new JSONArray(blogIds)).put("questions", qs);
    }

    private JSONObject questionJson(JSONObject q) throws JSONException {
        return new JSONObject().put("question_id", q.getString("id")).put("question", q.getString("text"))
                .put("question_description", q.getString("description")).put("flag", q.getString("flag"))
                .put("warning", q.getString("warning")).put("precaution", q.getString("precaution"))
                .put("question_age_range", q.getJSONArray("age_range")).put("question_comment", q.getString("area"))
                .put("question_week", String.valueOf(q.getJSONArray("age_range").getInt(0) * 52 / 12))
                .put("question_created_date", date(seedTime)).put("question_last_update", date(seedTime));
    }

    /** The child's answered eligible questions, each the question plus answer, rating and date. */
    private JSONObject answered(JSONObject c) throws JSONException {
        JSONObject out = new JSONObject();
        for (JSONObject q : eligible(c)) {
            JSONObject a = c.getJSONObject("answers").optJSONObject(q.getString("id"));
            if (a == null)
                continue;
            JSONObject item = questionJson(q).put("answer", a.getBoolean("answer"))
                    .put("response", rating(c, q, a)).put("answered_date", date(a.getLong("date")));
            if (!a.getBoolean("answer"))
                item.put("relevant_blogs", q.getJSONArray("blogs"));
            out.put(q.getString("id"), item);
        }
        return out;
    }

    /** [every eligible question answered, {area: concern or null}]. */
    private JSONArray analysis(JSONObject c) throws JSONException {
        boolean all = true;
        Map<String, List<String>> concerns = new HashMap<>();
        Map<String, String> worst = new HashMap<>();
        for (JSONObject q : eligible(c)) {
            JSONObject a = c.getJSONObject("answers").optJSONObject(q.getString("id"));
            if (a == null) {
                all = false;
                continue;
            }
            String r = rating(c, q, a);
            if (r.equals("flag") || r.equals("warning")) {
                String area = q.getString("area");
                if (!concerns.containsKey(area))
                    concerns.put(area, new ArrayList<String>());
                concerns.get(area).add(q.getString("text"));
                if (r.equals("flag") || !worst.containsKey(area))
                    worst.put(area, r);
            }
        }
        JSONObject byArea = new JSONObject();
        for (String area : new String[]{"neural", "physical", "speech"}) {
            byArea.put(area, !concerns.containsKey(area) ? JSONObject.NULL : new JSONObject()
                    .put("analysis_id", area).put("analysis_title", areas.getString(area))
                    .put("analysis_disorder_concern", "Answered NO past the expected age: "
                            + String.join(" / ", concerns.get(area)))
                    .put("analysis_flag", worst.get(area)));
        }
        return new JSONArray().put(all).put(byArea);
    }

    private JSONObject blogJson(JSONObject b) throws JSONException {
        return new JSONObject().put("blog_date", date(parseDate(b.getString("date"))))
                .put("blog_author", b.getString("author")).put("blog_title", b.getString("title"))
                .put("blog_category", b.getString("category")).put("blog_content", b.getString("content"))
                .put("blog_description", b.getString("description"))
                .put("blog_image", b.getString("colour").isEmpty() ? ""
                        : "http://127.0.0.1:" + server.getAddress().getPort() + "/child/" + imagePath(b))
                .put("blog_source_link", sourceLink(b)).put("blog_status", b.getString("status"))
                .put("blog_source_name", b.getString("source_name")).put("blog_comments", b.getString("tag"));
    }

    // ---- older API: "v1/...", {"status","data","message","error"} ----

    private JSONObject oldApi(String key, Map<String, String> query, Map<String, String> form, Headers headers) throws JSONException {
        switch (key) {
            case "POST user":
                return oldSignUp(form);
            case "POST user/login":
                JSONObject p = parents.get(form.getOrDefault("email", "").trim().toLowerCase());
                if (p == null || !p.getString("password").equals(form.get("password")))
                    throw new Refused("Data Not Found");
                return new JSONObject().put("status", true).put("userid", p.getString("user_id"))
                        .put("data", new JSONArray().put(new JSONObject().put("userid", p.getString("user_id"))
                                .put("name", p.getString("firstname"))));
            case "POST child":
                if ("UPDATE".equalsIgnoreCase(headers.getFirst("x-http-method-override"))) {
                    setChild(child(null, form.get("childid")), new JSONObject(form));
                    return new JSONObject().put("status", true).put("message", "Child updated");
                }
                p = null;
                for (JSONObject each : parents.values())
                    if (each.getString("user_id").equals(form.get("userid")))
                        p = each;
                if (p == null)
                    throw new Refused("Data Not Found");
                String id = addChild(p, new JSONObject(form)).getJSONObject("content").getString("child_id");
                return new JSONObject().put("status", true).put("childid", id);
            case "GET question":
                JSONArray data = new JSONArray();
                if (query.containsKey("questionid")) {
                    JSONObject q = questions.get(query.get("questionid"));
                    if (q == null)
                        throw new Refused("Data Not Found");
                    data.put(oldQuestion(q));
                } else {
                    JSONObject c = child(null, query.get("childid"));
                    for (JSONObject q : eligible(c)) {
                        JSONObject a = c.getJSONObject("answers").optJSONObject(q.getString("id"));
                        data.put(oldQuestion(q).put("response", a == null ? JSONObject.NULL : a.getBoolean("answer") ? "1" : "0"));
                    }
                }
                return new JSONObject().put("status", true).put("data", data);
            case "POST answer":
                JSONObject c = child(null, form.get("childid"));
                JSONObject q = questions.get(form.get("questionid"));
                if (q == null)
                    throw new Refused("Data Not Found");
                if ("-1".equals(form.get("response")))
                    c.getJSONObject("answers").remove(q.getString("id"));
                else
                    answer(c, q.getString("id"), "1".equals(form.get("response")));
                // max_age is the range end in months; the app compares the child's age with it.
                return new JSONObject().put("status", true).put("message", "Answer saved").put("data", new JSONObject()
                        .put("max_age", String.valueOf(q.getJSONArray("age_range").getInt(1)))
                        .put("comment", q.getString("precaution")).put("precaution_comment", q.getString("warning"))
                        .put("warning_comment", q.getString("flag")));
            case "GET blog":
                return oldBlogs(query);
            default:
                return null;
        }
    }

    private JSONObject oldSignUp(Map<String, String> f) throws JSONException {
        String email = f.getOrDefault("email", "").trim();
        String password = f.getOrDefault("password", "");
        JSONObject error = new JSONObject();
        if (email.isEmpty())
            error.put("email", "The email field is required");
        else if (parents.containsKey(email.toLowerCase()))
            error.put("email", "the email is all ready used by other");
        if (password.isEmpty())
            error.put("password", "The password field is required");
        else if (!password.equals(f.get("confpassword")))
            error.put("password", "The passwords do not match");
        if (error.length() > 0)
            return new JSONObject().put("status", false).put("error", error);
        JSONObject p = newParent(email, password, f.getOrDefault("name", ""), f.getOrDefault("city", ""),
                f.getOrDefault("mobile", ""), f.getOrDefault("gender", ""), "");
        return new JSONObject().put("status", true).put("userid", p.getString("user_id")).put("message", "User registered");
    }

    /** tag: a number is an age in months (blogs of the questions eligible then); "<question id>w"
     *  is that question's blogs; any other text matches the blogs' own tag. */
    private JSONObject oldBlogs(Map<String, String> query) throws JSONException {
        Set<String> ids = new LinkedHashSet<>();
        String tag = query.getOrDefault("tag", "");
        if (query.containsKey("blogid")) {
            ids.add(query.get("blogid"));
        } else if (tag.matches("\\d+")) {
            for (JSONObject q : questions.values())
                if (q.getJSONArray("age_range").getInt(0) <= Integer.parseInt(tag))
                    for (int i = 0; i < q.getJSONArray("blogs").length(); i++)
                        ids.add(q.getJSONArray("blogs").getString(i));
        } else if (tag.endsWith("w") && questions.containsKey(tag.substring(0, tag.length() - 1))) {
            JSONArray list = questions.get(tag.substring(0, tag.length() - 1)).getJSONArray("blogs");
            for (int i = 0; i < list.length(); i++)
                ids.add(list.getString(i));
        } else {
            for (JSONObject b : blogs.values())
                if (b.getString("tag").equals(tag))
                    ids.add(b.getString("id"));
        }
        JSONArray data = new JSONArray();
        for (String id : ids) {
            JSONObject b = blogs.get(id);
            if (b == null)
                continue;
            data.put(new JSONObject().put("blogid", id).put("title", b.getString("title"))
                    .put("content", b.getString("content")).put("tag", b.getString("tag")).put("date", b.getString("date"))
                    .put("feature_img", b.getString("colour").isEmpty() ? "" : imagePath(b))
                    .put("category", new JSONArray().put(new JSONObject().put("name", b.getString("category"))))
                    .put("author", new JSONObject().put("userid", b.getString("author").toLowerCase().replace(' ', '.'))
                            .put("name", b.getString("author")).put("picture", ""))
                    .put("source_name", b.getString("source_name")).put("source_link", sourceLink(b))
                    .put("description", b.getString("description")).put("status", b.getString("status")));
        }
        if (data.length() == 0)
            throw new Refused("Data Not Found");
        return new JSONObject().put("status", true).put("data", data);
    }

    private static JSONObject oldQuestion(JSONObject q) throws JSONException {
        return new JSONObject().put("questionid", q.getString("id")).put("text", q.getString("text"))
                .put("explain", q.getString("description")).put("relevant_blogs", q.getJSONArray("blogs"));
    }

    // ---- shared ----

    private JSONObject newParent(String email, String password, String name, String city, String mobile,
                                 String gender, String fbId) throws JSONException {
        JSONObject p = new JSONObject().put("user_id", "p" + nextId++).put("email", email).put("password", password)
                .put("client_key", UUID.randomUUID().toString().replace("-", "")).put("firstname", name)
                .put("city", city).put("mobile", mobile).put("gender", gender).put("fb_id", fbId)
                .put("gcm_id", "").put("child_ids", new JSONArray());
        parents.put(email.toLowerCase(), p);
        return p;
    }

    /** The parent named by "Basic email:client_key", or null. */
    private JSONObject parentByKey(Headers headers) throws JSONException {
        String[] c = credentials(headers);
        JSONObject p = c == null ? null : parents.get(c[0].toLowerCase());
        return p != null && p.getString("client_key").equals(c[1]) ? p : null;
    }

    private static JSONObject need(JSONObject parent) {
        if (parent == null)
            throw new Refused("Invalid email or client key");
        return parent;
    }

    /** The child with this id, which must belong to the parent when one is given. */
    private JSONObject child(JSONObject parent, String id) throws JSONException {
        JSONObject c = id == null ? null : children.get(id);
        if (c == null || (parent != null && !c.getString("parent_id").equals(parent.getString("user_id"))))
            throw new Refused("Child not found");
        return c;
    }

    private List<JSONObject> eligible(JSONObject c) throws JSONException {
        int age = months(c.getLong("dob"), System.currentTimeMillis());
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject q : questions.values())
            if (q.getJSONArray("age_range").getInt(0) <= age)
                out.add(q);
        return out;
    }

    private static String rating(JSONObject c, JSONObject q, JSONObject a) throws JSONException {
        if (a.getBoolean("answer"))
            return "normal";
        int age = months(c.getLong("dob"), a.getLong("date"));
        int end = q.getJSONArray("age_range").getInt(1);
        return age < end ? "precaution" : age < end + WARNING_MONTHS ? "warning" : "flag";
    }

    /** Whole months from dob to the given time. */
    private static int months(long dob, long at) {
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(dob);
        Calendar n = Calendar.getInstance();
        n.setTimeInMillis(at);
        int m = (n.get(Calendar.YEAR) - b.get(Calendar.YEAR)) * 12 + n.get(Calendar.MONTH) - b.get(Calendar.MONTH);
        if (n.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH))
            m--;
        return Math.max(m, 0);
    }

    /** "dd/MM/yyyy" (newer API), "yyyy-M-d" (older API) or epoch milliseconds; null if none fits. */
    private static Long parseDate(String s) {
        s = s.trim();
        try {
            if (s.matches("\\d{9,}"))
                return Long.parseLong(s);
            SimpleDateFormat f = new SimpleDateFormat(s.contains("/") ? "dd/MM/yyyy" : "yyyy-M-d");
            f.setLenient(false);
            return f.parse(s).getTime();
        } catch (ParseException | NumberFormatException e) {
            return null;
        }
    }

    private static JSONObject date(long ms) throws JSONException {
        return new JSONObject().put("$date", ms);
    }

    /** The blog's source page, served here, or "" when the seed gives it none. */
    private String sourceLink(JSONObject b) throws JSONException {
        return b.getString("source_link").isEmpty() ? ""
                : "http://127.0.0.1:" + server.getAddress().getPort() + "/child/" + b.getString("source_link");
    }

    private static String imagePath(JSONObject b) throws JSONException {
        return "images/" + b.getString("id") + ".png";
    }

    private static JSONObject ok(Object content) throws JSONException {
        return new JSONObject().put("status", true).put("error_status", false).put("content", content);
    }

    private static JSONObject fail(String text) throws JSONException {
        return new JSONObject().put("status", true).put("error_status", true).put("content", text);
    }

    /** The email and secret of a "Basic" Authorization header, or null. */
    private static String[] credentials(Headers headers) {
        String h = headers.getFirst("Authorization");
        if (h == null || !h.trim().regionMatches(true, 0, "Basic ", 0, 6))
            return null;
        try {
            String s = new String(Base64.getDecoder().decode(h.trim().substring(6).trim()), StandardCharsets.UTF_8);
            int i = s.indexOf(':');
            return i < 0 ? null : new String[]{s.substring(0, i), s.substring(i + 1)};
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static List<String> ids(String list) {
        List<String> out = new ArrayList<>();
        if (list != null)
            for (String id : list.split(","))
                if (!id.trim().isEmpty())
                    out.add(id.trim());
        return out;
    }

    /** Decodes "a=1&b=2" (a query or a form body). */
    static Map<String, String> params(String s) {
        Map<String, String> out = new HashMap<>();
        if (s == null)
            return out;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0)
                out.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** An 8x8 PNG of one colour. */
    private static byte[] png(int rgb) throws IOException {
        int size = 8;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0; y < size; y++)
            for (int x = 0; x < size; x++) {
                int i = y * (1 + size * 3) + 1 + x * 3;
                raw[i] = (byte) (rgb >> 16);
                raw[i + 1] = (byte) (rgb >> 8);
                raw[i + 2] = (byte) rgb;
            }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            z.write(raw);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}

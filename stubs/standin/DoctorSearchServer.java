/*
 * Stand-in for the third-party doctor search service that fragments/DoctorsListFragment calls: a
 * small working replacement on the JDK HttpServer at 127.0.0.1. GET "<base>?city=..&sort_by=..
 * &speciality=.." returns {"doctors":[...]} from doctors.json, filtered by city (case-insensitive)
 * and speciality (case-insensitive, spaces read as '-', so "General Physician" and
 * "general-physician" match), best ranking first. Each doctor's practice_profile_url is
 * "<base>practice/<id>", which answers with a small HTML page.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DoctorSearchServer {

    private static final String[] DAYS = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};

    private final HttpServer server;
    private final List<JSONObject> doctors = new ArrayList<>();

    public static DoctorSearchServer start(int port) {
        try {
            return new DoctorSearchServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private DoctorSearchServer(int port) throws IOException {
        try (InputStream in = DoctorSearchServer.class.getResourceAsStream("/standin/doctors.json")) {
            JSONArray list = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("doctors");
            for (int i = 0; i < list.length(); i++)
                doctors.add(list.getJSONObject(i));
        } catch (JSONException e) {
            throw new IOException("bad doctors.json", e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/search/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/search/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.equals("/search/")) {
                Map<String, String> q = ApiServer.params(ex.getRequestURI().getRawQuery());
                String city = q.getOrDefault("city", "").trim();
                String speciality = slug(q.getOrDefault("speciality", ""));
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject d : doctors)
                    if (d.getString("city").equalsIgnoreCase(city) && d.getString("speciality").equals(speciality))
                        found.add(d);
                found.sort((a, b) -> Integer.compare(b.optInt("ranking"), a.optInt("ranking")));
                JSONArray out = new JSONArray();
                for (JSONObject d : found)
                    out.put(doctorJson(d));
                ApiServer.send(ex, 200, "application/json; charset=utf-8",
                        new JSONObject().put("doctors", out).toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            for (JSONObject d : doctors) {
                if (path.equals("/search/practice/" + d.getString("id"))) {
                    String page = "<html><body><h1>" + d.getString("practice") + "</h1><p>" + d.getString("name")
                            + ", " + d.getString("locality") + ", " + d.getString("city") + "</p><p>Consultation fee: "
                            + d.getInt("fees") + "</p></body></html>";
                    ApiServer.send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            ApiServer.send(ex, 404, "text/plain", new byte[0]);
        } catch (JSONException e) {
            ApiServer.send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject doctorJson(JSONObject d) throws JSONException {
        JSONObject days = new JSONObject();
        String open = d.getJSONArray("days").toString();
        for (String day : DAYS)
            days.put(day, open.contains("\"" + day + "\""));
        return new JSONObject().put("doctor_name", d.getString("name")).put("consultation_fees", d.getInt("fees"))
                .put("doctor_id", d.getString("id")).put("practice_profile_url", baseUrl() + "practice/" + d.getString("id"))
                .put("practice_name", d.getString("practice")).put("experience_years", d.getInt("experience"))
                .put("reviews_count", d.getInt("reviews")).put("locality", d.getString("locality"))
                .put("recommendation", d.getInt("recommendation")).put("availibility", days);
    }

    private static String slug(String speciality) {
        return speciality.trim().toLowerCase().replaceAll("\\s+", "-");
    }
}

// Stand-in for the game's server: the backend behind every /misterpredictor/api/... request of the app (shared/api.md),
// on the JDK's HTTP server, loopback only. It keeps in memory what the app sends (users with team, country, coins and
// token; favourites; predictions; groups and their members; coins bought) and reads the rest from the seed data
// /backend/seed.json beside it (matches dated by day offsets from today). It does not score predictions: finished
// matches, their predictions' statuses and the points come from the seed, whose predictions count for every user.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public class backendStandIn {

    private HttpServer server;
    private JSONObject seed;
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Set<String> favorites = new HashSet<>();
    private final Map<String, String[]> predictions = new HashMap<>();
    private final Map<String, JSONObject> groups = new LinkedHashMap<>();

    public static backendStandIn start() {
        try {
            final backendStandIn s = new backendStandIn();
            s.seed = new JSONObject(read(backendStandIn.class.getResourceAsStream("/backend/seed.json")));
            for (JSONObject g : s.all("groups"))
                s.groups.put(g.getString("id"), g);
            s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            s.server.setExecutor(Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "backendStandIn");
                t.setDaemon(true);
                return t;
            }));
            s.server.createContext("/misterpredictor/api/", s::handle);
            // The server's dispatcher thread takes the daemon flag of the thread that starts it.
            Thread t = new Thread(s.server::start);
            t.setDaemon(true);
            t.start();
            t.join();
            return s;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        ((ExecutorService) server.getExecutor()).shutdown();
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            p.putAll(form(read(ex.getRequestBody())));
            String[] path = ex.getRequestURI().getPath().substring("/misterpredictor/api/".length()).split("/");
            JSONObject o = answer(path[0], path.length > 1 ? path[1] : "", p);
            if (o == null) status = 404;
            body = o == null ? "{\"code\":\"404\"}" : o.toString();
        } catch (Exception e) {
            status = 500;
            body = "{\"code\":\"500\",\"message\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private JSONObject answer(String name, final String arg, Map<String, String> p) throws Exception {
        final String uid = p.get("user_id");
        JSONObject user = users.get(uid);
        JSONObject o = new JSONObject();
        switch (Arrays.asList("teams", "matchs-team", "matchs-current", "matchs-date").contains(name) ? name : name + "/" + arg) {
            case "countries/all":
            case "countries/leagues":
                return o.put("countries", seed.getJSONArray("countries"));
            case "teams":
                return o.put("teams", new JSONArray(select("teams", t -> arg.equals(t.optString("league")))));
            case "users/add":
            case "users/update":
                if (user == null && arg.equals("update"))
                    return o.put("code", "02");
                if (user == null)
                    users.put(uid, user = new JSONObject().put("coins_total", seed.getInt("start_coins")));
                for (String k : new String[]{"user_id", "team_id", "isocode", "countryName", "token", "displayName", "avatar"})
                    if (p.containsKey(k))
                        user.put(k, p.get(k));
                return o.put("code", "01");
            case "users/get": {
                if (user == null)
                    return o.put("code", "02").put("message", "Usuario no registrado.");
                JSONObject team = find("teams", "team_id", user.optString("team_id"));
                JSONArray ranking = new JSONArray();
                for (JSONObject r : rankings(uid)) {
                    List<JSONObject> l = standings(uid, r.getString("id"), null);
                    int pos = 0;
                    while (!l.get(pos).getString("user_id").equals(uid))
                        pos++;
                    ranking.put(new JSONObject().put("id", r.getString("id")).put("name", r.getString("name")).put("position", String.valueOf(pos + 1)).put("points", String.valueOf(points(null))));
                }
                return o.put("code", "01").put("user", new JSONObject(user.toString()).put("team_name", team == null ? "" : team.getString("nameShow"))
                        .put("team_shield", team == null ? "" : team.getString("shield")).put("points", String.valueOf(points(null))).put("ranking", ranking));
            }
            case "favorites/get":
                return o.put("favorite", favorites.contains(uid + "/" + p.get("league_id")) ? "1" : "0");
            case "favorites/add":
                favorites.add(uid + "/" + p.get("league_id"));
                return o.put("code", "01");
            case "favorites/remove":
                favorites.remove(uid + "/" + p.get("league_id"));
                return o.put("code", "01");
            case "leagues/all": {
                Map<String, JSONArray> categories = new LinkedHashMap<>();
                for (JSONObject l : all("leagues")) {
                    if (!categories.containsKey(l.getString("category")))
                        categories.put(l.getString("category"), new JSONArray());
                    categories.get(l.getString("category")).put(l);
                }
                JSONArray complete = new JSONArray();
                for (Map.Entry<String, JSONArray> c : categories.entrySet())
                    complete.put(new JSONObject().put("label", c.getKey()).put("data", c.getValue()));
                return o.put("complete", complete);
            }
            case "matchs-team": {
                // The first match, the home screen's header, is the team's match of its league's current round.
                List<JSONObject> l = select("matches", m -> arg.equals(m.optString("dteam1")) || arg.equals(m.optString("dteam2")));
                l.sort(Comparator.comparing(m -> !find("leagues", "league_id_unique", m.optString("league")).optString("current_round").equals(m.optString("round"))));
                return o.put("matchs", matchs(l, uid));
            }
            case "matchs-current": {
                JSONObject league = find("leagues", "league_id_unique", arg);
                final String round = p.containsKey("round") && p.get("round").matches("\\d+") ? p.get("round") : league.getString("current_round");
                JSONObject playoff = league.optJSONObject("playoff");
                if (playoff != null && playoff.has(round))
                    o.put("playoff", new JSONObject().put("name", playoff.getString(round)));
                return o.put("matchs", matchs(select("matches", m -> arg.equals(m.optString("league")) && round.equals(m.optString("round"))), uid));
            }
            case "matchs-date": {
                final int day = Arrays.asList("yesterday", "today", "tomorrow").indexOf(arg) - 1;
                return o.put("matchs", matchs(select("matches", m -> day > -2 && m.optInt("day") == day), uid));
            }
            case "matchs-record/all": {
                JSONArray teams = new JSONArray(), lists = new JSONArray();
                for (final String[] ids : new String[][]{{p.get("local")}, {p.get("visitor")}, {p.get("local"), p.get("visitor")}}) {
                    List<JSONObject> l = select("matches", m -> finished(m) && Arrays.asList(m.optString("dteam1"), m.optString("dteam2")).containsAll(Arrays.asList(ids)));
                    Collections.reverse(l);
                    lists.put(matchs(l.subList(0, Math.min(5, l.size())), uid));
                    if (ids.length == 1)
                        teams.put(new JSONObject().put("name", find("teams", "team_id", ids[0]).getString("nameShow")));
                }
                return o.put("teams", teams).put("matchs", lists);
            }
            case "predictions/add": {
                JSONObject m = find("matches", "id", p.get("match_id"));
                if (user == null || m == null || !m.getString("status").equals("-1"))
                    return o.put("code", "02");
                if (user.getInt("coins_total") < seed.getInt("price"))
                    return o.put("code", "03");
                user.put("coins_total", user.getInt("coins_total") - seed.getInt("price"));
                predictions.put(uid + "/" + m.getString("id"), new String[]{p.get("local"), p.get("visitor")});
                return o.put("code", "01");
            }
            case "predictions/get": {
                final String status = p.get("status");
                List<JSONObject> l = select("matches", m -> !prediction(m, uid)[2].equals("0") && ("all".equals(status) || prediction(m, uid)[2].equals(status)));
                Collections.reverse(l);
                int size = seed.getInt("page_size"), page = Integer.parseInt(p.get("page"));
                JSONArray a = new JSONArray();
                for (JSONObject m : l.subList(Math.min(l.size(), (page - 1) * size), Math.min(l.size(), page * size))) {
                    String[] pr = prediction(m, uid);
                    a.put(new JSONObject().put("league_id", m.getString("league")).put("prediction_status", pr[2]).put("prediction_local", pr[0])
                            .put("prediction_visitor", pr[1]).put("match", match(m, null)));
                }
                return o.put("pagination", new JSONObject().put("total_values", String.valueOf(l.size())).put("current_page", String.valueOf(page))
                        .put("next_page", String.valueOf(page * size < l.size()))).put("predictions", a);
            }
            case "rounds/all":
            case "rounds/list": {
                JSONArray list = new JSONArray();
                for (JSONObject r : all("rounds")) {
                    JSONObject x = new JSONObject().put("label", r.getString("label")).put("round", r.getString("round"));
                    if (arg.equals("all")) {
                        // A round has a winner once it is over: the most points in it.
                        List<JSONObject> s = standings(null, "0", r);
                        x.put("winner", r.getInt("end") < 0 ? s.get(0) : new JSONObject().put("displayName", "null"));
                    }
                    list.put(x);
                }
                return o.put("list", list);
            }
            case "rankings/get":
                return o.put("ranking", new JSONArray(rankings(uid)));
            case "rankings/list": {
                JSONObject r = find("rounds", "round", p.get("round"));
                return o.put("round", new JSONObject().put("start", date(r.getInt("start"))).put("end", date(r.getInt("end"))))
                        .put("list", new JSONArray(standings(uid, p.get("group_id"), r)));
            }
            case "rankings/groupadd": {
                // A group's id is its join code: one more than the highest id so far.
                int id = 0;
                for (String k : groups.keySet())
                    id = Math.max(id, Integer.parseInt(k));
                JSONObject g = new JSONObject().put("id", String.valueOf(id + 1)).put("name", p.get("name")).put("description", p.get("description"))
                        .put("user_id", uid).put("members", new JSONObject().put(uid, String.valueOf(p.get("user_name"))));
                groups.put(g.getString("id"), g);
                return o.put("code", "01").put("group_id", g.getString("id"));
            }
            case "rankings/adduser": {
                JSONObject g = groups.get(p.get("group_id"));
                if (g == null)
                    return o.put("code", "02");
                g.getJSONObject("members").put(uid, String.valueOf(p.get("user_name")));
                return o.put("code", "01");
            }
            case "coins/buy":
                if (user == null)
                    return o.put("code", "02");
                user.put("coins_total", user.getInt("coins_total") + Integer.parseInt(p.get("coins")));
                return o.put("code", "01");
        }
        return null;
    }

    // The user's own prediction (confirmed), else the seed's, else none: {local, visitor, status}.
    private String[] prediction(JSONObject m, String uid) {
        String[] own = predictions.get(uid + "/" + m.optString("id"));
        if (own != null)
            return new String[]{own[0], own[1], "1"};
        return new String[]{m.optString("prediction_local", "-"), m.optString("prediction_visitor", "-"), m.optString("prediction_status", "0")};
    }

    private JSONObject match(JSONObject m, String uid) throws JSONException {
        JSONObject local = find("teams", "team_id", m.getString("dteam1")), visitor = find("teams", "team_id", m.getString("dteam2"));
        JSONObject o = new JSONObject().put("id", m.getString("id")).put("league", find("leagues", "league_id_unique", m.getString("league")).getString("name"))
                .put("league_id_unique", m.getString("league")).put("date", date(m.getInt("day")) + " " + m.getString("time"))
                .put("local", local.getString("nameShow")).put("visitor", visitor.getString("nameShow"))
                .put("local_shield", local.getString("shield")).put("visitor_shield", visitor.getString("shield"))
                .put("local_goals", m.optString("local_goals", "-")).put("visitor_goals", m.optString("visitor_goals", "-"))
                .put("status", m.getString("status")).put("dteam1", m.getString("dteam1")).put("dteam2", m.getString("dteam2"));
        if (uid == null)
            return o;
        String[] pr = prediction(m, uid);
        return o.put("prediction_local", pr[0]).put("prediction_visitor", pr[1]).put("prediction_status", pr[2]);
    }

    private JSONArray matchs(List<JSONObject> l, String uid) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject m : l)
            a.put(match(m, uid));
        return a;
    }

    private boolean finished(JSONObject m) {
        return !Arrays.asList("-1", "0", "2", "3").contains(m.optString("status"));
    }

    // Global ("0"), the user's country ("1") and the user's groups.
    private List<JSONObject> rankings(String uid) throws JSONException {
        String country = users.containsKey(uid) ? users.get(uid).optString("countryName") : "";
        List<JSONObject> l = new ArrayList<>();
        l.add(new JSONObject().put("id", "0").put("name", "Global").put("description", "Todos los jugadores"));
        l.add(new JSONObject().put("id", "1").put("name", country).put("description", "Jugadores de " + country));
        for (JSONObject g : groups.values())
            if (g.getJSONObject("members").has(uid))
                l.add(new JSONObject().put("id", g.getString("id")).put("name", g.getString("name")).put("description", g.getString("description")));
        return l;
    }

    // Players and users of a ranking by their points in a round (all rounds when round is null), best first.
    private List<JSONObject> standings(String uid, String id, JSONObject round) throws JSONException {
        final String isocode = users.containsKey(uid) ? users.get(uid).optString("isocode") : "";
        final JSONObject members = groups.containsKey(id) ? groups.get(id).getJSONObject("members") : null;
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject x : all("players")) {
            int points = 0;
            for (int i = 0; i < x.getJSONArray("points").length(); i++)
                if (round == null || round.getInt("round") == i + 1)
                    points += x.getJSONArray("points").getInt(i);
            l.add(new JSONObject().put("user_id", x.getString("user_id")).put("displayName", x.getString("displayName")).put("avatar", x.getString("avatar"))
                    .put("isocode", x.getString("isocode")).put("points_total", String.valueOf(points)));
        }
        for (JSONObject u : users.values())
            l.add(new JSONObject().put("user_id", u.optString("user_id")).put("displayName", u.optString("displayName")).put("avatar", u.optString("avatar"))
                    .put("isocode", u.optString("isocode")).put("points_total", String.valueOf(points(round))));
        List<JSONObject> s = new ArrayList<>();
        for (JSONObject e : l)
            if (id.equals("1") ? isocode.equals(e.optString("isocode")) : members == null || members.has(e.optString("user_id")))
                s.add(e);
        s.sort(Comparator.comparing(e -> -e.optInt("points_total")));
        for (int i = 0; i < s.size(); i++)
            s.get(i).put("rank", String.valueOf(i + 1));
        return s;
    }

    // A user's points in a round (all rounds when null): the seed's predictions, +3 for status "2", +1 for "3".
    private int points(JSONObject round) {
        int points = 0;
        for (JSONObject m : all("matches"))
            if (round == null || m.optInt("day") >= round.optInt("start") && m.optInt("day") <= round.optInt("end"))
                points += m.optString("prediction_status").equals("2") ? 3 : m.optString("prediction_status").equals("3") ? 1 : 0;
        return points;
    }

    private List<JSONObject> all(String key) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < seed.optJSONArray(key).length(); i++)
            l.add(seed.optJSONArray(key).optJSONObject(i));
        return l;
    }

    // Seed items that pass, matches in the order they are played.
    private List<JSONObject> select(String key, Predicate<JSONObject> f) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject x : all(key))
            if (f.test(x))
                l.add(x);
        if (key.equals("matches"))
            l.sort(Comparator.comparing(m -> String.format("%05d %s", m.optInt("day") + 10000, m.optString("time"))));
        return l;
    }

    private JSONObject find(String key, final String field, final String value) {
        List<JSONObject> l = select(key, x -> x.optString(field).equals(value));
        return l.isEmpty() ? null : l.get(0);
    }

    private static String date(int day) {
        return LocalDate.now().plusDays(day).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String s) {
        Map<String, String> p = new HashMap<>();
        if (s != null && !s.isEmpty())
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        return p;
    }
}

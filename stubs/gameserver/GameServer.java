// Stand-in for the game's own server (form POSTs to /service), keeping its data in memory; for local runs and tests.
package gameserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class GameServer {

    static class Data {
        List<Member> members = new ArrayList<>();
    }

    static class Member {
        int id;
        String euid, firstname, lastname, picurl, created;
        Stats stats;
        List<Level> levels = new ArrayList<>();
    }

    static class Stats {
        int level = 1, episode = 1, life = 1, isneo, adfree;
        String created, updated;
    }

    static class Level {
        int id, level, attempts, moves, butterfly, score, stars;
        String entered, completed, lastattempt, created, updated;
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final int LEADERS = 20;
    // The client parses "yyyy-MM-dd HH:mm:ss" (the 24-hour clock); it sends dates as Date.toString().
    private final SimpleDateFormat apiFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final SimpleDateFormat javaFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
    private final Map<Integer, Member> members = new LinkedHashMap<>();
    private int nextMember = 1;
    private int nextRow = 1001;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        GameServer gs = new GameServer();
        if (args.length > 1) {
            gs.load(args[1]);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", gs::root);
        server.createContext("/service", gs::service);
        server.start();
        System.out.println("game server listening on 127.0.0.1:" + port);
        System.out.flush();
    }

    void load(String file) throws IOException {
        try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            Data d = GSON.fromJson(r, Data.class);
            String now = now();
            for (Member m : d.members) {
                nextMember = Math.max(nextMember, m.id + 1);
            }
            for (Member m : d.members) {
                if (m.id == 0) {
                    m.id = nextMember++;
                }
                m.euid = clean(m.euid);
                m.firstname = clean(m.firstname);
                m.lastname = clean(m.lastname);
                m.picurl = clean(m.picurl);
                m.created = now;
                if (m.stats != null) {
                    m.stats.created = now;
                    m.stats.updated = now;
                }
                for (Level l : m.levels) {
                    l.id = nextRow++;
                    l.created = now;
                    l.updated = now;
                }
                members.put(m.id, m);
            }
        }
    }

    void root(HttpExchange ex) throws IOException {
        boolean ok = "GET".equals(ex.getRequestMethod()) && "/".equals(ex.getRequestURI().getPath());
        send(ex, ok ? 200 : 404, ok ? "ok" : "not found");
    }

    void service(HttpExchange ex) throws IOException {
        Object reply;
        try {
            Map<String, String> p = new HashMap<>();
            for (String pair : read(ex.getRequestBody()).split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), clean(URLDecoder.decode(pair.substring(i + 1), "UTF-8")));
                }
            }
            reply = handle(p);
        } catch (Exception e) {
            reply = error("bad request");
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, 200, GSON.toJson(reply));
    }

    Map<String, Object> handle(Map<String, String> p) {
        Member me = null;
        try {
            me = members.get(Integer.parseInt(p.get("memberid")));
        } catch (NumberFormatException e) {
            // no member: not signed in
        }
        switch (String.valueOf(p.get("myaction"))) {
            case "verifyPaidUser":
                return reply("notpaid");
            case "registerPaidUser":
            case "purchase":
                return error("not paid");
            case "register":
                return register(p);
            case "create":
                return create(p, me);
            case "classes":
                return classes(p, me);
            case "globalleaders":
                return reply(leaders(members.values(), LEADERS));
            case "friendLevelStatus":
                Set<String> ids = new HashSet<>(Arrays.asList(String.valueOf(p.get("friends")).split(",")));
                List<Member> friends = new ArrayList<>();
                for (Member m : members.values()) {
                    if (ids.contains(m.euid)) {
                        friends.add(m);
                    }
                }
                return reply(leaders(friends, friends.size()));
            default:
                return error("unknown action");
        }
    }

    Map<String, Object> register(Map<String, String> p) {
        String euid = p.get("euid");
        if (euid == null || euid.isEmpty()) {
            return error("euid missing");
        }
        Member m = null;
        for (Member x : members.values()) {
            if (euid.equals(x.euid)) {
                m = x;
            }
        }
        if (m == null) {
            m = new Member();
            m.id = nextMember++;
            m.euid = euid;
            m.created = now();
            members.put(m.id, m);
        }
        if (p.containsKey("FirstName")) {
            m.firstname = p.get("FirstName");
        }
        if (p.containsKey("LastName")) {
            m.lastname = p.get("LastName");
        }
        if (p.containsKey("pictureUrl")) {
            m.picurl = p.get("pictureUrl");
        }
        // Read by Member and MemberStats(Map); DBHelper.addMemberStatsRecord reads the lower-case "euid".
        Map<String, Object> member = map("Id", m.id, "Firstname", s(m.firstname), "Lastname", s(m.lastname),
                "Euid", m.euid, "Picurl", s(m.picurl), "euid", m.euid);
        Map<String, Object> d = map("token", UUID.randomUUID().toString().replace("-", ""),
                "member", member, "memberscore", statsRow(m));
        if (!s(m.picurl).isEmpty()) {
            d.put("picture", map("data", map("url", m.picurl)));
        }
        return reply(d);
    }

    Map<String, Object> create(Map<String, String> p, Member m) {
        if (m == null) {
            return error("unknown member");
        }
        String now = now();
        if ("MemberStats".equals(p.get("class"))) {
            if (m.stats == null) {
                m.stats = new Stats();
                m.stats.created = now;
            }
            Stats s = m.stats;
            s.level = num(p, "level", s.level);
            s.episode = num(p, "episode", s.episode);
            s.life = num(p, "life", s.life);
            s.isneo = num(p, "isneo", s.isneo);
            s.adfree = num(p, "adfree", s.adfree);
            s.updated = now;
            return reply(statsRow(m));
        }
        if ("LevelStat".equals(p.get("class"))) {
            int level = num(p, "level", 0);
            Level l = null;
            for (Level x : m.levels) {
                if (x.level == level) {
                    l = x;
                }
            }
            if (l == null) {
                l = new Level();
                l.id = nextRow++;
                l.level = level;
                l.created = now;
                m.levels.add(l);
            }
            l.attempts = num(p, "attempts", l.attempts);
            l.moves = num(p, "moves", l.moves);
            l.butterfly = num(p, "butterfly", l.butterfly);
            l.score = num(p, "score", l.score);
            l.stars = num(p, "stars", l.stars);
            l.entered = apiDate(p.get("enteredAt"), l.entered);
            l.completed = apiDate(p.get("completedAt"), l.completed);
            l.lastattempt = apiDate(p.get("lastAttemptAt"), l.lastattempt);
            l.updated = now;
            return reply(levelRow(m, l));
        }
        return error("unknown class");
    }

    Map<String, Object> classes(Map<String, String> p, Member m) {
        String cls = p.get("class");
        if (!"MemberStats".equals(cls) && !"LevelStat".equals(cls)) {
            return error("unknown class");
        }
        Date after = parse(p.get("after"));
        List<Object> rows = new ArrayList<>();
        if (m != null && cls.equals("MemberStats") && m.stats != null && since(m.stats.updated, after)) {
            rows.add(statsRow(m));
        }
        if (m != null && cls.equals("LevelStat")) {
            for (Level l : m.levels) {
                if (since(l.updated, after)) {
                    rows.add(levelRow(m, l));
                }
            }
        }
        return reply(map("class", rows));
    }

    List<Object> leaders(Collection<Member> from, int limit) {
        List<Member> sorted = new ArrayList<>(from);
        sorted.sort((a, b) -> total(b, true) - total(a, true));
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < sorted.size() && i < limit; i++) {
            Member m = sorted.get(i);
            out.add(map("rank", i + 1, "score", total(m, true), "butterfly", total(m, false), "euid", s(m.euid),
                    "firstname", s(m.firstname), "lastname", s(m.lastname), "picurl", s(m.picurl)));
        }
        return out;
    }

    int total(Member m, boolean score) {
        int t = 0;
        for (Level l : m.levels) {
            t += score ? l.score : l.butterfly;
        }
        return t;
    }

    Map<String, Object> statsRow(Member m) {
        Stats s = m.stats != null ? m.stats : new Stats();
        return map("Id", m.id, "Memberid", m.id, "Euid", s(m.euid), "Firstname", s(m.firstname),
                "Lastname", s(m.lastname), "MemberPhoto", s(m.picurl), "Level", s.level, "Episode", s.episode,
                "Life", s.life, "Isneo", s.isneo, "Adfree", s.adfree,
                "CreatedAt", s.created != null ? s.created : m.created,
                "UpdatedAt", s.updated != null ? s.updated : m.created);
    }

    Map<String, Object> levelRow(Member m, Level l) {
        return map("Id", l.id, "Memberid", m.id, "Euid", s(m.euid), "Level", l.level, "EnteredAt", s(l.entered),
                "CompletedAt", s(l.completed), "LastAttemptAt", s(l.lastattempt), "Attempts", l.attempts,
                "Moves", l.moves, "Butterfly", l.butterfly, "Score", l.score, "Stars", l.stars,
                "CreatedAt", l.created, "UpdatedAt", l.updated);
    }

    boolean since(String updated, Date after) {
        Date d = parse(updated);
        return after == null || d == null || !d.before(after);
    }

    String apiDate(String sent, String old) {
        Date d = parse(sent);
        return d == null ? old : apiFormat.format(d);
    }

    Date parse(String v) {
        if (v == null) {
            return null;
        }
        for (SimpleDateFormat f : new SimpleDateFormat[] {apiFormat, javaFormat}) {
            try {
                return f.parse(v);
            } catch (Exception e) {
                // try the next format
            }
        }
        return null;
    }

    String now() {
        return apiFormat.format(new Date());
    }

    static int num(Map<String, String> p, String key, int old) {
        return p.containsKey(key) ? Integer.parseInt(p.get(key).trim()) : old;
    }

    static String s(String v) {
        return v == null ? "" : v;
    }

    // The client strips backslashes and percent signs, so no value may need an escape or hold a '%'.
    static String clean(String v) {
        return v == null ? null : v.replaceAll("[\\\\%\"\\p{Cntrl}\\u2028\\u2029]", "");
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static Map<String, Object> reply(Object data) {
        return map("data", data);
    }

    static Map<String, Object> error(String message) {
        return map("error", message);
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }
}

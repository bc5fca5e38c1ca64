package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Local stand-in for the app's backends, which can't be had here: the service API (/service?funcs=NAME),
 * push history, search suggestions, analytics logging, the giveaway SDK's API and the commonlib config calls.
 * It serves the calls the app makes on loopback, computing each answer from catalog.json beside it and from
 * the state it keeps per uuid. Point the app at it with the system property server.origin.
 */
public class LocalServer {

    private final HttpServer server;
    private final JSONObject catalog;
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, JSONArray> threads = new HashMap<>();
    private final Map<String, String> shortUrls = new HashMap<>();
    /** Giveaway accounts by uid. */
    final Map<String, JSONObject> accounts = new HashMap<>();
    private final AtomicInteger ids = new AtomicInteger(1);
    /** Every analytics event received, newest last. */
    public final JSONArray analytics = new JSONArray();
    /** The path of every commonlib call received, newest last. */
    public final JSONArray clientCalls = new JSONArray();

    public LocalServer(int port) throws IOException, JSONException {
        catalog = new JSONObject(readCatalog());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts on a free loopback port and returns the origin to put in server.origin. */
    public String start() {
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static String readCatalog() throws IOException {
        InputStream in = LocalServer.class.getResourceAsStream("/catalog.json");
        if (in == null) {
            return new String(Files.readAllBytes(Paths.get("stubs/server/catalog.json")), StandardCharsets.UTF_8);
        }
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().startsWith("/img/")) {
            byte[] png = Images.solid(exchange.getRequestURI().getPath());
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
            return;
        }
        int code = 200;
        String body;
        try {
            Map<String, String> p = params(exchange);
            p.put("_cookie", exchange.getRequestHeaders().getFirst("Cookie"));
            synchronized (this) {
                Object answer = route(exchange.getRequestURI().getPath(), p);
                if (p.get("_setCookie") != null) {
                    exchange.getResponseHeaders().add("Set-Cookie", p.get("_setCookie"));
                }
                if (answer == null) {
                    code = 404;
                    body = "{\"error\":\"unknown call\"}";
                } else {
                    body = answer.toString().replace("@origin", "http://127.0.0.1:" + server.getAddress().getPort());
                }
            }
        } catch (Exception e) {
            code = 500;
            body = "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Query pairs, then form fields or the fields of a JSON body. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> p = new HashMap<>();
        parsePairs(exchange.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(buf);
        String body = buf.toString(StandardCharsets.UTF_8.name()).trim();
        if (body.startsWith("{")) {
            JSONObject json = new JSONObject(body);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                p.put(key, String.valueOf(json.get(key)));
            }
        } else {
            parsePairs(body, p);
        }
        return p;
    }

    private static void parsePairs(String raw, Map<String, String> p) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "utf-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "utf-8");
            p.put(key, value);
        }
    }

    private Object route(String path, Map<String, String> p) throws JSONException {
        if (path.equals("/service")) {
            String funcs = p.getOrDefault("funcs", "");
            Object result = service(funcs, p);
            return result == null ? null : new JSONObject().put(funcs, result);
        }
        if (path.startsWith("/tvapp/")) {
            analytics.put(new JSONObject(p).put("event", path.substring("/tvapp/".length())));
            return new JSONObject().put("success", true);
        }
        if (path.endsWith("/getPushHistory")) {
            return new JSONObject().put("getPushHistory", limit(catalog.getJSONArray("pushHistory"), p.get("limit")));
        }
        if (path.equals("/qsonhs.aspx")) {
            JSONArray suggests = new JSONArray();
            for (String text : suggestions(p.getOrDefault("q", ""), 3)) suggests.put(new JSONObject().put("Txt", text));
            return new JSONObject().put("AS", new JSONObject().put("Results", new JSONArray().put(new JSONObject().put("Suggests", suggests))));
        }
        if (path.contains("/client/") || path.contains("/getiaa")) {
            clientCalls.put(path);
            return CommonLibCalls.answer(catalog, path, p);
        }
        return GiveawayCalls.answer(this, catalog, path, p);
    }

    /** The per-uuid state, made on first use. */
    JSONObject user(String uuid) throws JSONException {
        JSONObject u = users.get(uuid);
        if (u == null) {
            u = new JSONObject()
                    .put("favorites", new JSONArray())
                    .put("recentPlays", new JSONArray())
                    .put("liveReminders", new JSONArray())
                    .put("interests", new JSONArray())
                    .put("pushSettings", new JSONObject().put("pushRefGroups", new JSONObject()))
                    .put("points", catalog.getJSONObject("points").getInt("start"))
                    .put("history", new JSONArray())
                    .put("onDay", 0)
                    .put("lastLoginDay", -1L)
                    .put("rewards", new JSONObject())
                    .put("accounts", new JSONObject())
                    .put("code", "INV" + (1000 + users.size()))
                    .put("inviter", 0)
                    .put("invited", false)
                    .put("likes", new JSONArray())
                    .put("giveaway", new JSONObject().put("entries", new JSONObject()).put("deliveries", new JSONObject()));
            users.put(uuid, u);
        }
        return u;
    }

    int nextId() {
        return ids.getAndIncrement();
    }

    private Object service(String funcs, Map<String, String> p) throws JSONException {
        JSONObject u = user(p.getOrDefault("uuid", ""));
        switch (funcs) {
            case "getClientSettings":
                return clientSettings(p.get("timezone"));
            case "getVector":
                if ("channel".equals(p.get("type"))) {
                    JSONObject channel = channel(p.get("ref"));
                    return new JSONObject().put("_id", p.get("vectorId")).put("items", channel == null ? new JSONArray() : new JSONArray().put(channel));
                }
                return vector("vectors", p.get("vectorId"), p);
            case "getSection":
                return vector("sections", p.get("ref"), p);
            case "getCategory":
                return vector("categories", p.get("ref"), p);
            case "getInterest":
                return vector("interests", p.get("interestId"), p);
            case "getInterestsPage":
                return interestsPage();
            case "searchVideo":
                return search(p);
            case "getChannel":
                return channel(p.get("channelId"));
            case "more":
                return more(p);
            case "getUserGeolocation":
                return new JSONObject().put("geolocation", catalog.getJSONObject("geolocation"));
            case "updateUserPushSettings":
                return updatePushSettings(u, p);
            case "updateUserMetadata":
                u.put("metadata", new JSONObject(p));
                return new JSONObject().put("success", true);
            case "updateUserLibrary":
                storeLibrary(u, p);
                return library(u);
            case "launchSync":
                storeLibrary(u, p);
                return library(u).put("geolocation", catalog.getJSONObject("geolocation"));
            case "getPointsInfo":
                return pointsInfo(u);
            case "consumePoints":
                return new JSONObject().put("result", consume(account(u, currency(p.get("type"))), p.get("type"), p.get("name")));
            case "getInvitationInfo":
                return new JSONObject().put("code", u.getString("code")).put("inviter", u.opt("inviterCode") == null ? JSONObject.NULL : u.get("inviterCode"));
            case "inviteFriend":
                return invite(u, p.getOrDefault("uuid", ""), p.get("invitationCode"), p.get("action"));
            case "rewardPoints":
                return reward(account(u, currency(p.get("action"))), p.get("action"), timeZoneOffset(p));
            case "getPointsHistory":
                return new JSONObject().put("items", account(u, currency(p.get("currency"))).getJSONArray("history"));
            case "getCampaignInfo":
                return campaignInfo(u, p.getOrDefault("campaign", ""), timeZoneOffset(p));
            case "postComment":
            case "postCommentReply":
                return postComment(u, p);
            case "getCommentThread":
            case "getCommentReplies":
                return comments(u, p);
            case "likeComment":
                return like(u, p);
            case "reportComment":
                return new JSONObject().put("success", findMessage(p.get("messageId")) != null);
            case "getSearchSuggestion": {
                JSONArray items = new JSONArray();
                for (String text : suggestions(p.getOrDefault("q", ""), 5)) items.put(new JSONObject().put("text", text));
                return new JSONObject().put("suggestItems", items);
            }
            case "getRelatedVideos":
                return related(p.get("ref"));
            case "castVote":
                return vote(p.get("eventId"), p.get("optionId"), p.getOrDefault("uuid", ""));
            case "getScoreboard":
                return new JSONObject().put("scores", scores(p.get("eventId")));
            case "getPushMessages":
                return new JSONObject().put("messages", catalog.getJSONArray("pushMessages"));
            case "shortenUrl": {
                String key = "s" + Integer.toHexString(p.getOrDefault("url", "").hashCode());
                shortUrls.put(key, p.get("url"));
                return new JSONObject().put("shortUrl", "http://127.0.0.1/" + key);
            }
            case "getExternalLinkHosts":
                return new JSONObject().put("items", catalog.getJSONArray("externalLinkHosts"));
            default:
                return null;
        }
    }

    // ---- catalog: channels, vectors, search

    private JSONObject channel(String ref) throws JSONException {
        if (ref == null) return null;
        JSONArray channels = catalog.getJSONArray("channels");
        for (int i = 0; i < channels.length(); i++) {
            JSONObject c = channels.getJSONObject(i);
            if (ref.equals(c.optString("ref")) || ref.equals(c.optString("_id"))) {
                return new JSONObject(c.toString());
            }
        }
        return null;
    }

    /** A section's "channels" names are expanded into the channel items; paging by skip/limit or pageToken. */
    private JSONObject vector(String kind, String id, Map<String, String> p) throws JSONException {
        JSONObject source = catalog.getJSONObject(kind).optJSONObject(id == null ? "" : id);
        JSONArray sections = new JSONArray();
        if (source != null) {
            JSONArray given = source.getJSONArray("items");
            for (int i = 0; i < given.length(); i++) sections.put(expand(given.getJSONObject(i)));
        }
        int skip = parseInt(p.get("pageToken"), parseInt(p.get("skip"), 0));
        int limit = parseInt(p.get("limit"), 0);
        JSONObject answer = new JSONObject().put("_id", id);
        JSONArray page = new JSONArray();
        int end = limit > 0 ? Math.min(sections.length(), skip + limit) : sections.length();
        for (int i = skip; i < end; i++) page.put(sections.get(i));
        if (end < sections.length()) answer.put("nextPageToken", String.valueOf(end));
        if (source != null && source.has("title")) answer.put("title", source.get("title"));
        return answer.put("items", page);
    }

    private JSONObject expand(JSONObject section) throws JSONException {
        JSONObject s = new JSONObject(section.toString());
        JSONArray names = (JSONArray) s.remove("channels");
        if (names != null) {
            JSONArray items = new JSONArray();
            for (int i = 0; i < names.length(); i++) {
                JSONObject c = channel(names.getString(i));
                if (c != null) items.put(c);
            }
            s.put("items", items);
        }
        return s;
    }

    private JSONObject interestsPage() throws JSONException {
        JSONArray items = new JSONArray();
        JSONArray all = catalog.getJSONArray("interestList");
        for (int i = 0; i < all.length(); i++) items.put(all.getJSONObject(i));
        return new JSONObject().put("_id", "interestsPage").put("items",
                new JSONArray().put(new JSONObject().put("type", "grid").put("title", "Interests").put("items", items)));
    }

    /** Channels and videos whose title, subtitle or description holds the query; one page of 10. */
    private JSONObject search(Map<String, String> p) throws JSONException {
        String q = p.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim();
        String category = p.get("category");
        JSONArray redirects = catalog.getJSONArray("searchRedirects");
        for (int i = 0; i < redirects.length(); i++) {
            JSONObject r = redirects.getJSONObject(i);
            if (r.getString("q").equalsIgnoreCase(q)) {
                return new JSONObject().put("_id", "search").put("items", new JSONArray()).put("redirect", r.getJSONObject("redirect"));
            }
        }
        JSONArray found = new JSONArray();
        JSONArray channels = catalog.getJSONArray("channels");
        for (int i = 0; i < channels.length(); i++) {
            JSONObject c = channels.getJSONObject(i);
            if (category != null && !category.isEmpty() && !category.equals(c.optString("category"))) continue;
            if (matches(c, q)) found.put(new JSONObject(c.toString()));
            JSONArray videos = c.optJSONArray("items");
            for (int j = 0; videos != null && j < videos.length(); j++) {
                if (matches(videos.getJSONObject(j), q)) found.put(videos.getJSONObject(j));
            }
        }
        int page = parseInt(p.get("pageToken"), parseInt(p.get("pageIndex"), 0));
        JSONArray items = new JSONArray();
        for (int i = page * 10; i < Math.min(found.length(), page * 10 + 10); i++) items.put(found.get(i));
        JSONObject answer = new JSONObject().put("_id", "search");
        if (items.length() > 0) {
            answer.put("items", new JSONArray().put(new JSONObject().put("type", "grid").put("title", p.getOrDefault("q", "")).put("items", items)));
        } else {
            answer.put("items", new JSONArray());
        }
        if (found.length() > page * 10 + 10) answer.put("nextPageToken", String.valueOf(page + 1));
        return answer;
    }

    private static boolean matches(JSONObject item, String q) {
        if (q.isEmpty()) return false;
        for (String key : new String[]{"mainTitle", "title", "subTitle", "description"}) {
            if (item.optString(key).toLowerCase(Locale.ROOT).contains(q)) return true;
        }
        return false;
    }

    private Iterable<String> suggestions(String q, int max) throws JSONException {
        java.util.List<String> out = new java.util.ArrayList<>();
        String needle = q.toLowerCase(Locale.ROOT).trim();
        JSONArray channels = catalog.getJSONArray("channels");
        for (int i = 0; i < channels.length() && out.size() < max && !needle.isEmpty(); i++) {
            String title = channels.getJSONObject(i).optString("mainTitle");
            if (title.toLowerCase(Locale.ROOT).contains(needle)) out.add(title);
        }
        return out;
    }

    /** The next page of a "more" block: the items of the named section after pageIndex pages of 6. */
    private JSONObject more(Map<String, String> p) throws JSONException {
        int pageIndex = parseInt(p.get("pageIndex"), 0);
        JSONObject section = catalog.getJSONObject("sections").optJSONObject(p.getOrDefault("ref", ""));
        JSONArray all = new JSONArray();
        if (section != null) {
            JSONArray given = section.getJSONArray("items");
            for (int i = 0; i < given.length(); i++) {
                JSONArray items = expand(given.getJSONObject(i)).optJSONArray("items");
                for (int j = 0; items != null && j < items.length(); j++) all.put(items.get(j));
            }
        }
        JSONArray page = new JSONArray();
        for (int i = pageIndex * 6; i < Math.min(all.length(), pageIndex * 6 + 6); i++) page.put(all.get(i));
        return new JSONObject().put("more", new JSONObject()
                .put("hasMoreItems", all.length() > pageIndex * 6 + 6)
                .put("pageIndex", pageIndex + 1)
                .put("items", page));
    }

    private JSONObject related(String ref) throws JSONException {
        JSONObject source = channel(ref);
        JSONArray items = new JSONArray();
        JSONArray channels = catalog.getJSONArray("channels");
        for (int i = 0; i < channels.length(); i++) {
            JSONObject c = channels.getJSONObject(i);
            if (source != null && !c.optString("ref").equals(source.optString("ref"))
                    && c.optString("category").equals(source.optString("category"))) {
                items.put(c);
            }
        }
        return new JSONObject().put("items", items);
    }

    // ---- library and push settings

    private static void storeLibrary(JSONObject u, Map<String, String> p) throws JSONException {
        for (String key : new String[]{"favorites", "recentPlays", "liveReminders", "interests"}) {
            if (p.containsKey(key)) u.put(key, new JSONArray(p.get(key)));
        }
    }

    private static JSONObject library(JSONObject u) throws JSONException {
        return new JSONObject()
                .put("favorites", u.getJSONArray("favorites"))
                .put("recentPlays", u.getJSONArray("recentPlays"))
                .put("liveReminders", u.getJSONArray("liveReminders"))
                .put("interests", u.getJSONArray("interests"));
    }

    private static JSONObject updatePushSettings(JSONObject u, Map<String, String> p) throws JSONException {
        JSONObject settings = u.getJSONObject("pushSettings");
        if (p.containsKey("enabled")) settings.put("enabled", Boolean.parseBoolean(p.get("enabled")));
        for (String key : new String[]{"pushRefGroups", "breakingNewsTopics"}) {
            if (!p.containsKey(key)) continue;
            JSONObject stored = settings.optJSONObject(key);
            if (stored == null) settings.put(key, stored = new JSONObject());
            JSONObject sent = new JSONObject(p.get(key));
            for (Iterator<String> it = sent.keys(); it.hasNext(); ) {
                String id = it.next();
                stored.put(id, sent.get(id));
            }
        }
        return new JSONObject().put("pushSettings", settings);
    }

    // ---- points

    private JSONObject pointsInfo(JSONObject u) throws JSONException {
        return new JSONObject()
                .put("points", u.getInt("points"))
                .put("rewards", new JSONObject()
                        .put("inviter", new JSONObject().put("count", u.getInt("inviter")))
                        .put("invitee", new JSONObject().put("count", u.getBoolean("invited") ? 1 : 0))
                        .put("shareLink", new JSONObject().put("count", u.getInt("inviter"))));
    }

    private JSONObject consume(JSONObject u, String type, String name) throws JSONException {
        JSONObject prices = catalog.getJSONObject("points").getJSONObject("prices");
        JSONObject result = new JSONObject().put("currency", u.optString("currency", catalog.getJSONObject("points").getString("currency")));
        if (!prices.has(type == null ? "" : type)) {
            return result.put("success", false).put("type", "InvalidItem").put("balance", u.getInt("points"))
                    .put("title", "Unknown item").put("message", "This item can't be redeemed.");
        }
        // A price is one number, or a table by item name (themes are priced one by one).
        JSONObject byName = prices.optJSONObject(type);
        if (byName != null && !byName.has(name == null ? "" : name)) {
            return result.put("success", false).put("type", "InvalidItem").put("balance", u.getInt("points"))
                    .put("title", "Unknown item").put("message", "This item can't be redeemed.");
        }
        int price = byName != null ? byName.getInt(name) : prices.getInt(type);
        if (u.getInt("points") < price) {
            return result.put("success", false).put("type", "PointNotEnough").put("balance", u.getInt("points"))
                    .put("title", "Not enough points").put("message", "You need " + price + " points.");
        }
        u.put("points", u.getInt("points") - price);
        u.getJSONArray("history").put(new JSONObject().put("at", System.currentTimeMillis() / 1000)
                .put("expenditure", new JSONObject().put("type", type).put("title", name).put("name", name)
                        .put("cost", price).put("state", "done")));
        return result.put("success", true).put("type", "GiftCardRedeemSubmissionSuccess").put("balance", u.getInt("points"))
                .put("title", "Redeemed").put("message", name + " is yours.");
    }

    private JSONObject earn(JSONObject u, String action, int amount) throws JSONException {
        u.put("points", u.getInt("points") + amount);
        u.getJSONArray("history").put(new JSONObject().put("at", System.currentTimeMillis() / 1000)
                .put("reward", new JSONObject().put("type", action).put("title", action).put("amount", amount)));
        return new JSONObject().put("currency", u.optString("currency", catalog.getJSONObject("points").getString("currency")))
                .put("balance", u.getInt("points")).put("amount", amount);
    }

    /** The user's hours from UTC: as sent, else its time zone's now. */
    private static String timeZoneOffset(Map<String, String> p) {
        return p.getOrDefault("timeZoneOffset",
                String.valueOf(TimeZone.getTimeZone(p.getOrDefault("timezone", "UTC")).getOffset(System.currentTimeMillis()) / 3600000));
    }

    private JSONObject reward(JSONObject u, String action, String timeZoneOffset) throws JSONException {
        JSONObject actions = catalog.getJSONObject("points").getJSONObject("actions");
        JSONObject result = new JSONObject();
        JSONArray rewards = new JSONArray();
        long hours = parseInt(timeZoneOffset, 0);
        long day = (System.currentTimeMillis() / 3600000L + hours) / 24;
        if (action == null || !actions.has(action)) {
            result.put("success", false).put("message", "Unknown action");
        } else if (action.toLowerCase(Locale.ROOT).contains("dailylogin") || action.toLowerCase(Locale.ROOT).contains("checkin")) {
            if (u.getLong("lastLoginDay") == day) {
                result.put("success", false).put("onDay", u.getInt("onDay")).put("message", "Already claimed today");
            } else {
                u.put("onDay", u.getLong("lastLoginDay") == day - 1 ? u.getInt("onDay") % 7 + 1 : 1);
                u.put("lastLoginDay", day);
                rewards.put(earn(u, action, actions.getInt(action) * u.getInt("onDay")));
                // Due again at the user's next midnight, in seconds.
                u.getJSONObject("rewards").put(action, new JSONObject().put("onDay", u.getInt("onDay")).put("expireTimestamp", ((day + 1) * 24 - hours) * 3600));
                result.put("success", true).put("onDay", u.getInt("onDay")).put("message", "Day " + u.getInt("onDay"));
            }
        } else {
            // Counted per day.
            JSONObject done = u.getJSONObject("rewards").optJSONObject(action);
            int count = (done != null && done.getLong("day") == day ? done.getInt("dailyWatchCount") : 0) + 1;
            u.getJSONObject("rewards").put(action, new JSONObject().put("dailyWatchCount", count).put("day", day));
            rewards.put(earn(u, action, actions.getInt(action)));
            result.put("success", true).put("dailyWatchCount", count).put("message", "+" + actions.getInt(action));
        }
        return new JSONObject().put("result", result).put("rewards", rewards);
    }

    private JSONObject invite(JSONObject u, String uuid, String code, String action) throws JSONException {
        String prefix = action == null || action.isEmpty() ? "" : action + ":";
        JSONObject inviter = null;
        for (Map.Entry<String, JSONObject> e : users.entrySet()) {
            if (!e.getKey().equals(uuid) && e.getValue().getString("code").equalsIgnoreCase(code == null ? "" : code)) {
                inviter = e.getValue();
            }
        }
        JSONObject invitation = new JSONObject();
        JSONObject reward = new JSONObject().put("rewards", new JSONArray());
        if (inviter == null) {
            invitation.put("success", false).put("type", "InvalidCode").put("message", "This code is not valid.");
            reward.put("success", false);
        } else if (u.getBoolean("invited")) {
            invitation.put("success", false).put("type", "AlreadyInvited").put("message", "You have already entered a code.");
            reward.put("success", false);
        } else {
            JSONObject actions = catalog.getJSONObject("points").getJSONObject("actions");
            u.put("invited", true).put("inviterCode", code);
            inviter.put("inviter", inviter.getInt("inviter") + 1);
            // The campaign files each side's reward under its friend's role: the inviter's is one
            // ":invitee" brought in, as the app counts them.
            boolean campaign = "gcc2025Referral".equals(action);
            earn(account(inviter, currency(action)), prefix + (campaign ? "invitee" : "inviter"), actions.optInt(prefix + "inviter", actions.getInt("inviter")));
            invitation.put("success", true).put("type", "Success").put("message", "Welcome!");
            reward.put("success", true).put("rewards", new JSONArray().put(earn(account(u, currency(action)), prefix + (campaign ? "inviter" : "invitee"),
                    actions.optInt(prefix + "invitee", actions.getInt("invitee")))));
        }
        return new JSONObject().put("invitation", invitation).put("reward", reward);
    }

    /** The catalog's settings; its reward campaign runs only in US time zones (Honolulu to New York, as the app counts them). */
    private JSONObject clientSettings(String timezone) throws JSONException {
        JSONObject settings = new JSONObject(catalog.getJSONObject("clientSettings").toString());
        int offset = TimeZone.getTimeZone(timezone == null ? "UTC" : timezone).getRawOffset();
        if (offset < TimeZone.getTimeZone("Pacific/Honolulu").getRawOffset() || offset > TimeZone.getTimeZone("America/New_York").getRawOffset()) {
            settings.getJSONObject("rewardCampaignSettings").put("enable", false);
        }
        return settings;
    }

    /** The currency an action, item or campaign is counted in: a campaign's own, else the points center's. */
    private String currency(String name) throws JSONException {
        JSONObject currencies = catalog.getJSONObject("points").getJSONObject("currencies");
        for (Iterator<String> it = currencies.keys(); it.hasNext(); ) {
            String currency = it.next();
            JSONArray names = currencies.getJSONArray(currency);
            if (currency.equals(name)) return currency;
            for (int i = 0; i < names.length(); i++) {
                if (names.getString(i).equals(name)) return currency;
            }
        }
        return catalog.getJSONObject("points").getString("currency");
    }

    /** The user's account in a currency: the user's own points, or a campaign's balance kept apart, made on first use. */
    private JSONObject account(JSONObject u, String currency) throws JSONException {
        if (currency.equals(catalog.getJSONObject("points").getString("currency"))) return u;
        JSONObject a = u.getJSONObject("accounts").optJSONObject(currency);
        if (a == null) {
            a = new JSONObject().put("currency", currency).put("points", 0).put("history", new JSONArray())
                    .put("onDay", 0).put("lastLoginDay", -1L).put("rewards", new JSONObject());
            u.getJSONObject("accounts").put(currency, a);
        }
        return a;
    }

    /** The asked campaign's settings with the user's status in it: balance, invitation code, check-in and watch state. */
    private JSONObject campaignInfo(JSONObject u, String campaign, String timeZoneOffset) throws JSONException {
        JSONObject given = catalog.getJSONObject("campaignInfo").optJSONObject(campaign);
        if (given == null) return new JSONObject();
        JSONObject a = account(u, currency(campaign));
        // A count kept per day (reward() files it with its day) is 0 on the user's next day.
        long day = (System.currentTimeMillis() / 3600000L + parseInt(timeZoneOffset, 0)) / 24;
        JSONObject rewards = new JSONObject(a.getJSONObject("rewards").toString());
        for (Iterator<String> it = rewards.keys(); it.hasNext(); ) {
            JSONObject done = rewards.getJSONObject(it.next());
            if (done.has("day") && done.getLong("day") != day) done.put("dailyWatchCount", 0);
        }
        return new JSONObject(given.toString()).put("status", new JSONObject()
                .put("currency", currency(campaign))
                .put("balance", a.getInt("points"))
                .put("invitation", new JSONObject().put("code", u.getString("code")).put("inviter", u.optString("inviterCode")))
                .put("rewards", rewards));
    }

    // ---- comments and votes

    private static String threadKey(Map<String, String> p) {
        return p.get("type") + "/" + p.get("channel") + "/" + ("video".equals(p.get("type")) ? p.get("video") : "");
    }

    private JSONObject postComment(JSONObject u, Map<String, String> p) throws JSONException {
        String uuid = p.getOrDefault("uuid", "");
        JSONArray thread = threads.computeIfAbsent(threadKey(p), k -> new JSONArray());
        JSONObject message = new JSONObject()
                .put("_id", "m" + nextId())
                .put("uuid", uuid)
                .put("content", p.getOrDefault("content", ""))
                .put("created", System.currentTimeMillis() / 1000)
                .put("likeCount", 0)
                .put("replyCount", 0);
        if (p.containsKey("replyTo")) {
            message.put("replyTo", p.get("replyTo")).put("atUuid", p.getOrDefault("atUuid", ""));
            JSONObject parent = findMessage(p.get("replyTo"));
            if (parent != null) parent.put("replyCount", parent.getInt("replyCount") + 1);
        }
        thread.put(message);
        // The comment is stored here, so nothing is kept on the device; the answer is the thread as it now stands.
        return comments(u, p);
    }

    private JSONObject comments(JSONObject u, Map<String, String> p) throws JSONException {
        JSONArray thread = threads.getOrDefault(threadKey(p), new JSONArray());
        String replyTo = p.get("replyTo");
        JSONArray messages = new JSONArray();
        for (int i = thread.length() - 1; i >= 0; i--) {
            JSONObject m = thread.getJSONObject(i);
            if (replyTo == null ? !m.has("replyTo") : replyTo.equals(m.optString("replyTo"))) messages.put(m);
        }
        return new JSONObject().put("messages", messages).put("users", users(messages)).put("likes", u.getJSONArray("likes"));
    }

    private JSONObject users(JSONArray messages) throws JSONException {
        JSONObject out = new JSONObject();
        for (int i = 0; i < messages.length(); i++) {
            String uuid = messages.getJSONObject(i).getString("uuid");
            JSONObject meta = user(uuid).optJSONObject("metadata");
            String nickname = meta == null ? "" : meta.optString("userNickname");
            out.put(uuid, new JSONObject().put("nickname", nickname.isEmpty() ? "Viewer " + uuid.substring(0, Math.min(4, uuid.length())) : nickname));
        }
        return out;
    }

    private JSONObject findMessage(String id) throws JSONException {
        for (JSONArray thread : threads.values()) {
            for (int i = 0; i < thread.length(); i++) {
                if (thread.getJSONObject(i).getString("_id").equals(id)) return thread.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject like(JSONObject u, Map<String, String> p) throws JSONException {
        JSONObject message = findMessage(p.get("messageId"));
        if (message == null) return new JSONObject().put("success", false);
        JSONArray likes = u.getJSONArray("likes");
        int at = -1;
        for (int i = 0; i < likes.length(); i++) if (likes.getString(i).equals(message.getString("_id"))) at = i;
        boolean cancel = "1".equals(p.get("cancel"));
        if (cancel && at >= 0) {
            likes.remove(at);
            message.put("likeCount", message.getInt("likeCount") - 1);
        } else if (!cancel && at < 0) {
            likes.put(message.getString("_id"));
            message.put("likeCount", message.getInt("likeCount") + 1);
        }
        return new JSONObject().put("success", true).put("likeCount", message.getInt("likeCount"));
    }

    private final Map<String, Map<String, String>> votes = new HashMap<>();

    private JSONObject vote(String eventId, String optionId, String uuid) throws JSONException {
        votes.computeIfAbsent(eventId, k -> new HashMap<>()).put(uuid, optionId);
        return new JSONObject().put("scores", scores(eventId));
    }

    private JSONArray scores(String eventId) throws JSONException {
        JSONObject event = catalog.getJSONObject("voteEvents").optJSONObject(eventId == null ? "" : eventId);
        JSONArray scores = new JSONArray();
        if (event == null) return scores;
        Map<String, String> cast = votes.getOrDefault(eventId, new HashMap<>());
        JSONArray options = event.getJSONArray("options");
        for (int i = 0; i < options.length(); i++) {
            JSONObject o = options.getJSONObject(i);
            int score = 0;
            for (String chosen : cast.values()) if (chosen.equals(o.getString("optionId"))) score++;
            scores.put(new JSONObject().put("optionId", o.getString("optionId")).put("name", o.getString("name")).put("score", score));
        }
        return scores;
    }

    // ---- helpers

    static int parseInt(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static JSONArray limit(JSONArray all, String limit) throws JSONException {
        int n = parseInt(limit, all.length());
        JSONArray out = new JSONArray();
        for (int i = 0; i < Math.min(n, all.length()); i++) out.put(all.get(i));
        return out;
    }
}

package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The giveaway SDK's API (paths under /<region>/...) for the local stand-in server: accounts keyed by the
 * session cookie, gifts from the catalog, entries, wins and shipping addresses kept per account.
 */
class GiveawayCalls {

    static Object answer(LocalServer server, JSONObject catalog, String path, Map<String, String> p) throws JSONException {
        String call = path.replaceFirst("^/[^/]+/", "");
        JSONObject giveaway = catalog.getJSONObject("giveaway");
        Map<String, JSONObject> accounts = server.accounts;
        if (call.equals("user/register_v4")) {
            String uid = String.valueOf(server.nextId());
            JSONObject account = new JSONObject()
                    .put("uid", Integer.parseInt(uid))
                    .put("username", "user" + uid)
                    .put("password", "pw" + Integer.toHexString(uid.hashCode()))
                    .put("nickname", "")
                    .put("avatar_picture", "")
                    .put("entered_times", 0)
                    .put("entries", new JSONObject())
                    .put("deliveries", new JSONObject());
            accounts.put(uid, account);
            p.put("_setCookie", "session=" + uid + "; Path=/");
            return status(account(account, giveaway), "SUCCESS").put("username", account.get("username"))
                    .put("password", account.get("password")).put("nickname", "").put("avatar_picture", "");
        }
        if (call.equals("user/login_v4")) {
            for (Map.Entry<String, JSONObject> e : accounts.entrySet()) {
                JSONObject a = e.getValue();
                if (a.getString("username").equals(p.get("username")) && a.getString("password").equals(p.get("password"))) {
                    p.put("_setCookie", "session=" + e.getKey() + "; Path=/");
                    return status(account(a, giveaway), "SUCCESS");
                }
            }
            return new JSONObject().put("status", "FAILED");
        }
        JSONObject account = accounts.get(session(p.get("_cookie")));
        if (account == null) {
            return new JSONObject().put("status", "NOT_LOGGED_IN");
        }
        switch (call) {
            case "user/set_basic_information":
                account.put("nickname", p.getOrDefault("nickname", "")).put("gender", p.get("gender")).put("age", p.get("age"));
                return status(new JSONObject(), "SUCCESS").put("nickname", account.get("nickname"))
                        .put("avatar", "").put("avatar_picture", account.get("avatar_picture"));
            case "deadline_gift/get_list": {
                JSONArray gifts = giveaway.getJSONArray("gifts");
                JSONArray list = new JSONArray();
                String type = p.getOrDefault("list_type", "");
                for (int i = LocalServer.parseInt(p.get("start"), 0); i < gifts.length(); i++) {
                    JSONObject gift = gift(accounts, account, gifts.getJSONObject(i));
                    boolean closed = gift.getLong("deadline_timestamp") * 1000 < System.currentTimeMillis();
                    if (type.equals("closed") == closed || type.isEmpty()) list.put(gift);
                }
                return status(new JSONObject(), "SUCCESS").put("gift_list", list);
            }
            case "deadline_gift/get_info": {
                JSONObject gift = findGift(giveaway, p.get("d_gift_id"));
                if (gift == null) return new JSONObject().put("status", "FAILED");
                return status(new JSONObject(), "SUCCESS")
                        .put("gift", gift(accounts, account, gift))
                        .put("pictures", new JSONArray().put(gift.getString("main_picture")))
                        .put("restriction", gift.optString("restriction"))
                        .put("description", gift.optString("description"))
                        .put("hunt_histories", new JSONArray())
                        .put("winners", new JSONArray());
            }
            case "deadline_gift/participate_v2": {
                JSONObject gift = findGift(giveaway, p.get("d_gift_id"));
                if (gift == null) return new JSONObject().put("status", "FAILED");
                if (gift.getLong("deadline_timestamp") * 1000 < System.currentTimeMillis()) {
                    return status(account(account, giveaway), "CLOSED").put("participate", 0).put("reset_timestamp", 0);
                }
                int wanted = Math.max(1, LocalServer.parseInt(p.get("enter_entry_num"), 1));
                int left = giveaway.getInt("free_entry_limit") - account.getInt("entered_times");
                // The app sends the flag as true/false.
                boolean free = "1".equals(p.get("no_consumption")) || "true".equals(p.get("no_consumption"));
                if (!free && wanted > left) {
                    return status(account(account, giveaway), "FAILED").put("participate", 0).put("reset_timestamp", 0);
                }
                if (!free) account.put("entered_times", account.getInt("entered_times") + wanted);
                JSONObject entries = account.getJSONObject("entries");
                String id = gift.getString("id");
                entries.put(id, entries.optInt(id) + wanted);
                return status(account(account, giveaway), "SUCCESS").put("participate", wanted).put("reset_timestamp", 0);
            }
            case "deadline_gift/get_entry_records": {
                JSONArray records = new JSONArray();
                JSONObject entries = account.getJSONObject("entries");
                for (java.util.Iterator<String> it = entries.keys(); it.hasNext(); ) {
                    String id = it.next();
                    JSONObject gift = findGift(giveaway, id);
                    if (gift != null) records.put(gift(accounts, account, gift).put("entry_count", entries.getInt(id)));
                }
                return status(new JSONObject(), "SUCCESS").put("records", records);
            }
            case "deadline_gift/get_lucky_histories": {
                JSONArray wins = new JSONArray();
                JSONArray gifts = giveaway.getJSONArray("gifts");
                for (int i = 0; i < gifts.length(); i++) {
                    JSONObject gift = gifts.getJSONObject(i);
                    if (isWinner(accounts, account, gift)) {
                        wins.put(new JSONObject().put("id", gift.getInt("id")).put("main_picture", gift.getString("main_picture"))
                                .put("name", gift.getString("name")).put("reply", "")
                                .put("shipping_status", account.getJSONObject("deliveries").has(gift.getString("id")) ? 1 : 0));
                    }
                }
                return status(new JSONObject(), "SUCCESS").put("lucky_histories", wins);
            }
            case "deadline_gift/get_shipping_address": {
                JSONObject address = account.getJSONObject("deliveries").optJSONObject(p.getOrDefault("d_gift_id", ""));
                return status(new JSONObject(), "SUCCESS").put("shipping_address", address == null ? new JSONObject() : address);
            }
            case "deadline_gift/update_shipping_address": {
                JSONObject address = new JSONObject();
                for (String key : new String[]{"mail", "full_name", "street_address", "street_address_2", "city", "region", "zip", "phone", "cellphone"}) {
                    address.put(key, p.getOrDefault(key, ""));
                }
                account.getJSONObject("deliveries").put(p.getOrDefault("d_gift_id", ""), address);
                return status(new JSONObject(), "SUCCESS");
            }
            case "tv_gift/earn_entry": {
                int earned = Math.max(0, LocalServer.parseInt(p.get("entry_num"), 1));
                account.put("entered_times", Math.max(0, account.getInt("entered_times") - earned));
                return status(new JSONObject(), "SUCCESS").put("entry_earned", earned)
                        .put("free_entry_limit", giveaway.getInt("free_entry_limit"))
                        .put("refilled_period", giveaway.getInt("refill_period"))
                        .put("entered_times", account.getInt("entered_times"));
            }
            case "rewarded_video/back_interstitial_log":
                return status(new JSONObject(), "SUCCESS");
            default:
                return null;
        }
    }

    private static JSONObject status(JSONObject o, String status) throws JSONException {
        return o.put("status", status);
    }

    private static JSONObject account(JSONObject a, JSONObject giveaway) throws JSONException {
        return new JSONObject()
                .put("uid", a.getInt("uid"))
                .put("entered_times", a.getInt("entered_times"))
                .put("free_entry_limit", giveaway.getInt("free_entry_limit"))
                .put("limited_entry", giveaway.getInt("free_entry_limit"))
                .put("refill_period", giveaway.getInt("refill_period"))
                .put("remain_refill_time", giveaway.getInt("refill_period"))
                .put("validation_check", "");
    }

    private static String session(String cookie) {
        if (cookie == null) return "";
        for (String part : cookie.split(";")) {
            part = part.trim();
            if (part.startsWith("session=")) return part.substring("session=".length());
        }
        return "";
    }

    private static JSONObject findGift(JSONObject giveaway, String id) throws JSONException {
        JSONArray gifts = giveaway.getJSONArray("gifts");
        for (int i = 0; i < gifts.length(); i++) {
            if (gifts.getJSONObject(i).getString("id").equals(id)) return gifts.getJSONObject(i);
        }
        return null;
    }

    /** A closed gift is won by the account that holds the most entries in it. */
    private static boolean isWinner(Map<String, JSONObject> accounts, JSONObject account, JSONObject gift) throws JSONException {
        if (gift.getLong("deadline_timestamp") * 1000 >= System.currentTimeMillis()) return false;
        String id = gift.getString("id");
        int mine = account.getJSONObject("entries").optInt(id);
        if (mine == 0) return false;
        for (JSONObject other : accounts.values()) {
            if (other.getJSONObject("entries").optInt(id) > mine) return false;
        }
        return true;
    }

    private static JSONObject gift(Map<String, JSONObject> accounts, JSONObject account, JSONObject gift) throws JSONException {
        int total = 0;
        for (JSONObject a : accounts.values()) total += a.getJSONObject("entries").optInt(gift.getString("id"));
        return new JSONObject(gift.toString())
                .put("id", Integer.parseInt(gift.getString("id")))
                .put("status", gift.getLong("deadline_timestamp") * 1000 < System.currentTimeMillis() ? 2 : 1)
                .put("entry_count", total)
                .put("is_lucky_user", isWinner(accounts, account, gift));
    }
}

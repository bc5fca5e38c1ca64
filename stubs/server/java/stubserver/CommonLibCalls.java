package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The maker's common-lib calls for the local stand-in server: the client config, the in-app ads (IAA) list
 * and one IAA by id, and the install registration.
 */
class CommonLibCalls {

    static Object answer(JSONObject catalog, String path, Map<String, String> p) throws JSONException {
        JSONObject commonlib = catalog.getJSONObject("commonlib");
        if (path.endsWith("/client/getconfig")) {
            return new JSONObject().put("success", true).put("config", commonlib.getJSONObject("config"));
        }
        if (path.endsWith("/client/register")) {
            return new JSONObject().put("success", p.containsKey("uuid") || p.containsKey("installedTime"));
        }
        JSONArray iaas = commonlib.getJSONArray("iaas");
        if (path.endsWith("/client/getiaa")) {
            return new JSONObject().put("success", iaas.length() > 0).put("iaa", iaas.length() > 0 ? iaas.getJSONObject(0) : null);
        }
        String id = path.substring(path.lastIndexOf('/') + 1);
        for (int i = 0; i < iaas.length(); i++) {
            if (iaas.getJSONObject(i).optString("id").equals(id)) {
                return new JSONObject().put("success", true).put("iaa", iaas.getJSONObject(i));
            }
        }
        return new JSONObject().put("success", false);
    }
}

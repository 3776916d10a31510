// Stand-in for the app's backend (not available here): the account side. Keeps registered users and
// devices in memory and answers userv2.php (reg, login, dev, bindvip, getinfo, uvideoshare) and
// sharevip.php (consume, customshare). New devices and the share-for-VIP rules come from catalog.json.
//
// POST requests carry form fields act=<action> and data=<URL-safe Base64 of a JSON object>.
// Return codes: 200 done, 1001 share-for-VIP limit reached, 1002 unknown user, 2001 the user already
// signs in on catalog.json's "devicelimit" other devices (reg and login from a further did).
// User keys: uid, name, icon, openId, unionId, platform, umid, vip, viptime, autopay.
// Device keys: vip, viptime (yyyy-MM-dd, "" when none), autopay (+ score, more in the config "dev").
package stubserver;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

final class Accounts {

    static final int OK = 200;
    static final int LIMIT_REACHED = 1001;
    static final int UNKNOWN_USER = 1002;
    static final int DEVICE_LIMIT = 2001;

    private static final class User {
        long uid;
        String name = "";
        String icon = "";
        String openId = "";
        String unionId = "";
        String platform = "";
        String umid = "";
        int vip;
        String viptime = "";
        int autopay;
        final Set<String> dids = new HashSet<>();
    }

    private static final class Device {
        int vip;
        String viptime;
        int autopay;
        int score;
        int more;
        int consumed;
    }

    private final Catalog catalog;
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Device> devices = new HashMap<>();
    private long nextUid;

    Accounts(Catalog catalog) throws JSONException {
        this.catalog = catalog;
        nextUid = catalog.data.getLong("firstuid");
    }

    /** userv2.php; null for an unknown action. */
    synchronized JSONObject user(Map<String, String> p) throws JSONException {
        String act = p.get("act");
        if ("getinfo".equals(act)) {
            User user = users.get(longParam(p.get("uid")));
            if (user == null) {
                return retCode(UNKNOWN_USER);
            }
            JSONObject ret = userJson(user);
            ret.put("retCode", OK);
            return ret;
        }
        JSONObject in = decodeData(p.get("data"));
        if ("reg".equals(act)) {
            User user = null;
            for (User u : users.values()) {
                if (u.openId.equals(in.optString("openId")) && u.platform.equals(in.optString("platform"))) {
                    user = u;
                }
            }
            if (user == null) {
                user = new User();
                user.uid = nextUid++;
                user.openId = in.optString("openId");
                user.unionId = in.optString("unionId");
                user.platform = in.optString("platform");
                users.put(user.uid, user);
            }
            if (!admits(user, in.optString("did"))) {
                return retCode(DEVICE_LIMIT);
            }
            user.name = in.optString("name");
            user.icon = in.optString("icon");
            user.umid = in.optString("umid");
            return retCode(OK).put("user", userJson(user));
        }
        if ("login".equals(act)) {
            User user = users.get(in.optLong("uid"));
            if (user == null) {
                return retCode(UNKNOWN_USER);
            }
            if (!admits(user, in.optString("did"))) {
                return retCode(DEVICE_LIMIT);
            }
            return retCode(OK).put("user", userJson(user));
        }
        if ("dev".equals(act)) {
            Device dev = device(in.optString("did"));
            return retCode(OK).put("dev", new JSONObject().put("vip", dev.vip).put("viptime", dev.viptime)
                    .put("autopay", dev.autopay));
        }
        if ("bindvip".equals(act)) {
            User user = users.get(in.optLong("uid"));
            if (user == null) {
                return retCode(UNKNOWN_USER);
            }
            // the device's VIP moves to the account
            Device dev = device(in.optString("did"));
            if (dev.vip > 0) {
                user.vip = dev.vip;
                user.viptime = later(user.viptime, dev.viptime);
                user.autopay = Math.max(user.autopay, dev.autopay);
                dev.vip = 0;
                dev.viptime = "";
                dev.autopay = 0;
            }
            return retCode(OK).put("user", new JSONObject().put("vip", user.vip).put("viptime", user.viptime)
                    .put("autopay", user.autopay));
        }
        if ("uvideoshare".equals(act)) {
            return retCode(OK);
        }
        return null;
    }

    /** sharevip.php; null for an unknown action. */
    synchronized JSONObject shareVip(Map<String, String> p) throws JSONException {
        String act = p.get("act");
        if ("consume".equals(act)) {
            JSONObject rules = catalog.data.getJSONObject("sharevip");
            Device dev = device(p.get("did"));
            if (dev.consumed >= rules.getInt("limit")) {
                return retCode(LIMIT_REACHED);
            }
            dev.consumed++;
            dev.score = Math.max(0, dev.score - rules.getInt("cost"));
            dev.vip = 1;
            LocalDate from = LocalDate.now();
            if (!dev.viptime.isEmpty() && LocalDate.parse(dev.viptime).isAfter(from)) {
                from = LocalDate.parse(dev.viptime);
            }
            dev.viptime = from.plusDays(rules.getInt("days")).toString();
            return retCode(OK).put("viptime", dev.viptime).put("score", dev.score);
        }
        if ("customshare".equals(act)) {
            return new JSONObject(catalog.data.getJSONObject("customshare").toString());
        }
        return null;
    }

    /** The config answer: catalog.json's config plus "dev", the state of the device named by androidid. */
    synchronized JSONObject config(Map<String, String> p) throws JSONException {
        JSONObject ret = new JSONObject(catalog.data.getJSONObject("config").toString());
        String did = p.get("androidid");
        Device dev = did != null && devices.containsKey(did) ? devices.get(did) : newDevice();
        ret.put("dev", new JSONObject().put("vip", dev.vip).put("autopay", dev.autopay).put("viptime", dev.viptime)
                .put("score", dev.score).put("more", dev.more));
        return ret;
    }

    /** Records the device for the user unless it would pass the device limit. */
    private boolean admits(User user, String did) throws JSONException {
        if (!user.dids.contains(did) && user.dids.size() >= catalog.data.getInt("devicelimit")) {
            return false;
        }
        user.dids.add(did);
        return true;
    }

    private Device device(String did) throws JSONException {
        String key = did == null ? "" : did;
        Device dev = devices.get(key);
        if (dev == null) {
            dev = newDevice();
            devices.put(key, dev);
        }
        return dev;
    }

    private Device newDevice() throws JSONException {
        JSONObject def = catalog.data.getJSONObject("device");
        Device dev = new Device();
        dev.vip = def.getInt("vip");
        dev.viptime = def.getString("viptime");
        dev.autopay = def.getInt("autopay");
        dev.score = def.getInt("score");
        dev.more = def.getInt("more");
        return dev;
    }

    private static JSONObject userJson(User user) throws JSONException {
        return new JSONObject()
                .put("uid", user.uid)
                .put("name", user.name)
                .put("icon", user.icon)
                .put("openId", user.openId)
                .put("unionId", user.unionId)
                .put("platform", user.platform)
                .put("umid", user.umid)
                .put("vip", user.vip)
                .put("viptime", user.viptime)
                .put("autopay", user.autopay);
    }

    private static JSONObject retCode(int code) throws JSONException {
        return new JSONObject().put("retCode", code);
    }

    /** The "data" form field: URL-safe Base64 of a JSON object, as DataEncoder makes it. */
    private static JSONObject decodeData(String data) throws JSONException {
        if (data == null || data.isEmpty()) {
            return new JSONObject();
        }
        return new JSONObject(new String(Base64.getUrlDecoder().decode(data.trim()), StandardCharsets.UTF_8));
    }

    private static String later(String a, String b) {
        if (a.isEmpty()) {
            return b;
        }
        if (b.isEmpty()) {
            return a;
        }
        return LocalDate.parse(a).isAfter(LocalDate.parse(b)) ? a : b;
    }

    private static long longParam(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }
}

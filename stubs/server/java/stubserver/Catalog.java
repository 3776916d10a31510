// Stand-in for the app's backend (not available here): the content side. Reads catalog.json and
// answers api.php (tabs, recommend, hot keys, paged lists, search) and the bb.php lists, paging
// and searching over that data.
//
// Item keys (api.php and bb.php alike):
//   album:    id, method, name, pic, cdnhost, tracks (track count), playcnt (sum of its tracks), artist, desc
//   track:    id, method, name, url, cdnhost, duration (s), size (bytes of the served WAV), playcnt, album (name), artist
//   category: id, method, name, pic, cdnhost, tracks (album count)
//   hot key:  id, name
// Album lists (a tab's, a category's, the recommend sections) keep only the albums whose "ages"
// hold the age of the request's grade=<sex>_<age>; an album without ages, or an age of -1, keeps all.
// Page keys: curpage (the requested page, 0-based), hsamore (1 more pages, 0 none), cdnhost, list,
// plus the parent's id, name, pic, tracks, playcnt where the list belongs to a tab/category/album.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Catalog {

    final JSONObject data;
    final String cdnhost;
    private final int pageSize;
    private final JSONObject methods;

    private final Map<Integer, JSONObject> tabs = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> categories = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> albums = new LinkedHashMap<>();
    /** track id -> track; the album and the url of each track are looked up through these */
    private final Map<Integer, JSONObject> tracks = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> albumOfTrack = new LinkedHashMap<>();
    private final Map<String, JSONObject> trackByUrl = new LinkedHashMap<>();

    private Catalog(JSONObject data) throws JSONException {
        this.data = data;
        cdnhost = data.getString("cdnhost");
        pageSize = data.getInt("pagesize");
        methods = data.getJSONObject("methods");
        JSONArray tabArr = data.getJSONArray("tabs");
        for (int i = 0; i < tabArr.length(); i++) {
            JSONObject tab = tabArr.getJSONObject(i);
            tabs.put(tab.getInt("id"), tab);
        }
        JSONArray cateArr = data.getJSONArray("categories");
        for (int i = 0; i < cateArr.length(); i++) {
            JSONObject cate = cateArr.getJSONObject(i);
            categories.put(cate.getInt("id"), cate);
            JSONArray albumArr = cate.getJSONArray("albums");
            for (int j = 0; j < albumArr.length(); j++) {
                JSONObject album = albumArr.getJSONObject(j);
                albums.put(album.getInt("id"), album);
                JSONArray trackArr = album.getJSONArray("tracks");
                for (int k = 0; k < trackArr.length(); k++) {
                    JSONObject track = trackArr.getJSONObject(k);
                    tracks.put(track.getInt("id"), track);
                    albumOfTrack.put(track.getInt("id"), album);
                    trackByUrl.put(track.getString("url"), track);
                }
            }
        }
    }

    static Catalog load() throws IOException, JSONException {
        InputStream in = Catalog.class.getResourceAsStream("/catalog.json");
        if (in == null) {
            throw new IOException("catalog.json not on the class path");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new Catalog(new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8)));
        } finally {
            in.close();
        }
    }

    /** The track served at this path under cdnhost ("audio/100101.wav"), or null. */
    JSONObject trackAt(String relPath) {
        return trackByUrl.get(relPath);
    }

    // ---- api.php ----

    /** api.php?type=... ; null for an unknown type. */
    JSONObject api(Map<String, String> p) throws JSONException {
        String type = p.get("type");
        if ("maintab".equals(type)) {
            JSONObject ret = new JSONObject();
            ret.put("hotkey", data.getJSONArray("hotkeys"));
            JSONArray list = new JSONArray();
            for (JSONObject tab : tabs.values()) {
                list.put(new JSONObject().put("id", tab.getInt("id")).put("method", tab.getInt("method"))
                        .put("name", tab.getString("name")));
            }
            ret.put("list", list);
            return ret;
        }
        if ("hotkey".equals(type)) {
            return new JSONObject().put("list", data.getJSONArray("hotkeys"));
        }
        if ("rec".equals(type)) {
            JSONObject ret = new JSONObject();
            ret.put("cdnhost", cdnhost);
            ret.put("banner", data.getJSONArray("banners"));
            JSONArray list = new JSONArray();
            for (JSONObject cate : categories.values()) {
                int recnum = cate.optInt("recnum", 0);
                if (recnum > 0) {
                    list.put(page(listing(cate.getInt("id"), age(p)), 0, recnum));
                }
            }
            ret.put("list", list);
            return ret;
        }
        if ("list".equals(type)) {
            int id = intParam(p, "id", 0);
            return page(listing(id, age(p)), intParam(p, "pg", 0), intParam(p, "ps", pageSize));
        }
        if ("search".equals(type)) {
            return search(decode(p.get("keyword")), p);
        }
        return null;
    }

    /**
     * Without restype both blocks come back (first page); restype 1 gives only albums, 4 only
     * audio, paged by pg/ps.
     */
    private JSONObject search(String keyword, Map<String, String> p) throws JSONException {
        boolean typed = p.containsKey("restype");
        int restype = intParam(p, "restype", 0);
        int pg = intParam(p, "pg", 0);
        int ps = intParam(p, "ps", pageSize);
        JSONObject ret = new JSONObject();
        ret.put("cdnhost", cdnhost);
        if (!typed || restype == 1) {
            ret.put("album", searchBlock(matchAlbums(keyword), pg, ps));
        }
        if (!typed || restype == 4) {
            ret.put("audio", searchBlock(matchTracks(keyword), pg, ps));
        }
        return ret;
    }

    private static JSONObject searchBlock(List<JSONObject> all, int pg, int ps) throws JSONException {
        return new JSONObject().put("list", new JSONArray(slice(all, pg, ps))).put("hasMore", hasMore(all, pg, ps));
    }

    // ---- bb.php ----

    /** bb.php?type=... list requests; null for a type this catalogue does not know. */
    JSONObject bb(Map<String, String> p) throws JSONException {
        String type = p.get("type");
        int page = intParam(p, "page", 0);
        int ps = intParam(p, "pagesize", pageSize);
        Listing listing;
        if ("getcate".equals(type)) {
            listing = listing(intParam(p, "cateid", 0), age(p));
        } else if ("getlist".equals(type)) {
            if ("1".equals(p.get("hotsong"))) {
                listing = hotTracks(data.getJSONObject("hot").getInt("hotsong"));
            } else if ("1".equals(p.get("hotstory"))) {
                listing = hotTracks(data.getJSONObject("hot").getInt("hotstory"));
            } else if ("1".equals(p.get("collection"))) {
                listing = new Listing();
                for (JSONObject album : albums.values()) {
                    listing.items.add(albumItem(album));
                }
                sortByPlaycnt(listing.items);
            } else {
                listing = listing(intParam(p, "listid", 0), age(p));
            }
        } else if ("getlistv2".equals(type)) {
            int pid = intParam(p, "pid", 0);
            listing = "album".equals(p.get("act")) ? listing(pid, age(p)) : categoryListing(pid);
        } else if ("getnav".equals(type)) {
            listing = categoryListing(intParam(p, "parentType", 0));
        } else if ("gethotkey".equals(type)) {
            listing = new Listing();
            JSONArray keys = data.getJSONArray("hotkeys");
            for (int i = 0; i < keys.length(); i++) {
                listing.items.add(new JSONObject().put("id", i + 1).put("name", keys.getString(i)));
            }
        } else if ("searchv2".equals(type)) {
            String keyword = decode(p.get("keyword"));
            listing = new Listing();
            listing.items.addAll(matchAlbums(keyword));
            listing.items.addAll(matchTracks(keyword));
        } else if ("getvideos".equals(type) || "getpicturelist".equals(type) || "getpicturestory".equals(type)) {
            // the catalogue holds audio only
            listing = new Listing();
        } else {
            return null;
        }
        return page(listing, page, ps);
    }

    // ---- lists ----

    /** One list before paging: the parent's fields, its items and, for a tab, its categories. */
    private static final class Listing {
        final JSONObject head = new JSONObject();
        final List<JSONObject> items = new ArrayList<>();
        JSONArray nav;
        int colnum = 0;
    }

    /**
     * The children of a tab (albums, with its categories as nav), a category (albums) or an album
     * (tracks); albums that do not suit age are left out.
     */
    private Listing listing(int id, int age) throws JSONException {
        Listing ret = new Listing();
        if (albums.containsKey(id)) {
            JSONObject album = albums.get(id);
            JSONArray trackArr = album.getJSONArray("tracks");
            for (int i = 0; i < trackArr.length(); i++) {
                ret.items.add(trackItem(trackArr.getJSONObject(i)));
            }
            JSONObject item = albumItem(album);
            ret.head.put("id", id).put("name", item.getString("name")).put("pic", item.getString("pic"))
                    .put("tracks", item.getInt("tracks")).put("playcnt", item.getLong("playcnt"));
        } else if (categories.containsKey(id)) {
            JSONObject cate = categories.get(id);
            JSONArray albumArr = cate.getJSONArray("albums");
            addAlbums(ret.items, albumArr, age);
            ret.colnum = cate.getInt("colnum");
            ret.head.put("id", id).put("name", cate.getString("name")).put("pic", cate.getString("pic"))
                    .put("tracks", ret.items.size());
        } else if (tabs.containsKey(id)) {
            JSONObject tab = tabs.get(id);
            ret.nav = new JSONArray();
            for (JSONObject cate : categoriesOf(id)) {
                ret.nav.put(categoryItem(cate));
                addAlbums(ret.items, cate.getJSONArray("albums"), age);
            }
            ret.colnum = tab.getInt("colnum");
            ret.head.put("id", id).put("name", tab.getString("name")).put("tracks", ret.items.size());
        } else {
            ret.head.put("id", id);
        }
        return ret;
    }

    private void addAlbums(List<JSONObject> into, JSONArray albumArr, int age) throws JSONException {
        for (int i = 0; i < albumArr.length(); i++) {
            JSONObject album = albumArr.getJSONObject(i);
            JSONArray ages = album.optJSONArray("ages");
            boolean suits = age < 0 || ages == null;
            for (int j = 0; !suits && j < ages.length(); j++) {
                suits = ages.getInt(j) == age;
            }
            if (suits) {
                into.add(albumItem(album));
            }
        }
    }

    /** The age part of grade=<sex>_<age>, or -1. */
    private static int age(Map<String, String> p) {
        String grade = p.get("grade");
        try {
            return Integer.parseInt(grade.substring(grade.indexOf('_') + 1));
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** The categories of a tab as the list itself. */
    private Listing categoryListing(int tabId) throws JSONException {
        Listing ret = new Listing();
        for (JSONObject cate : categoriesOf(tabId)) {
            ret.items.add(categoryItem(cate));
        }
        ret.head.put("id", tabId);
        if (tabs.containsKey(tabId)) {
            ret.head.put("name", tabs.get(tabId).getString("name"));
        }
        return ret;
    }

    /** All tracks under a tab, most played first. */
    private Listing hotTracks(int tabId) throws JSONException {
        Listing ret = new Listing();
        for (JSONObject cate : categoriesOf(tabId)) {
            JSONArray albumArr = cate.getJSONArray("albums");
            for (int i = 0; i < albumArr.length(); i++) {
                JSONArray trackArr = albumArr.getJSONObject(i).getJSONArray("tracks");
                for (int j = 0; j < trackArr.length(); j++) {
                    ret.items.add(trackItem(trackArr.getJSONObject(j)));
                }
            }
        }
        sortByPlaycnt(ret.items);
        return ret;
    }

    private List<JSONObject> categoriesOf(int tabId) throws JSONException {
        List<JSONObject> ret = new ArrayList<>();
        for (JSONObject cate : categories.values()) {
            if (cate.getInt("tab") == tabId) {
                ret.add(cate);
            }
        }
        return ret;
    }

    private JSONObject page(Listing listing, int pg, int ps) throws JSONException {
        JSONObject ret = new JSONObject(listing.head.toString());
        ret.put("cdnhost", cdnhost);
        ret.put("curpage", pg);
        ret.put("hsamore", hasMore(listing.items, pg, ps) ? 1 : 0);
        if (listing.colnum > 0) {
            ret.put("colnum", listing.colnum);
        }
        if (listing.nav != null) {
            ret.put("nav", listing.nav);
        }
        ret.put("list", new JSONArray(slice(listing.items, pg, ps)));
        return ret;
    }

    private static List<JSONObject> slice(List<JSONObject> all, int pg, int ps) {
        if (ps <= 0 || pg < 0) {
            return new ArrayList<>();
        }
        int from = Math.min(pg * ps, all.size());
        int to = Math.min(from + ps, all.size());
        return new ArrayList<>(all.subList(from, to));
    }

    private static boolean hasMore(List<JSONObject> all, int pg, int ps) {
        return ps > 0 && pg >= 0 && (pg + 1) * ps < all.size();
    }

    private static void sortByPlaycnt(List<JSONObject> items) {
        Collections.sort(items, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong("playcnt"), a.optLong("playcnt"));
            }
        });
    }

    // ---- search ----

    private List<JSONObject> matchAlbums(String keyword) throws JSONException {
        List<JSONObject> ret = new ArrayList<>();
        for (JSONObject album : albums.values()) {
            if (matches(album.getString("name"), keyword)) {
                ret.add(albumItem(album));
            }
        }
        return ret;
    }

    private List<JSONObject> matchTracks(String keyword) throws JSONException {
        List<JSONObject> ret = new ArrayList<>();
        for (JSONObject track : tracks.values()) {
            if (matches(track.getString("name"), keyword)) {
                ret.add(trackItem(track));
            }
        }
        return ret;
    }

    private static boolean matches(String name, String keyword) {
        return !keyword.isEmpty() && name.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
    }

    /** The keyword as the app's encoders send it: URL-safe Base64 of the UTF-8 bytes. */
    static String decode(String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return "";
        }
        try {
            return new String(Base64.getUrlDecoder().decode(encoded.trim()), StandardCharsets.UTF_8).trim();
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    // ---- items ----

    private JSONObject albumItem(JSONObject album) throws JSONException {
        JSONArray trackArr = album.getJSONArray("tracks");
        long playcnt = 0;
        for (int i = 0; i < trackArr.length(); i++) {
            playcnt += trackArr.getJSONObject(i).getLong("playcnt");
        }
        return new JSONObject()
                .put("id", album.getInt("id"))
                .put("method", methods.getInt("album"))
                .put("name", album.getString("name"))
                .put("pic", album.getString("pic"))
                .put("cdnhost", cdnhost)
                .put("tracks", trackArr.length())
                .put("playcnt", playcnt)
                .put("artist", album.getString("artist"))
                .put("desc", album.getString("desc"));
    }

    private JSONObject trackItem(JSONObject track) throws JSONException {
        JSONObject album = albumOfTrack.get(track.getInt("id"));
        int duration = track.getInt("duration");
        return new JSONObject()
                .put("id", track.getInt("id"))
                .put("method", methods.getInt("track"))
                .put("name", track.getString("name"))
                .put("url", track.getString("url"))
                .put("cdnhost", cdnhost)
                .put("duration", duration)
                .put("size", Media.wavLength(duration))
                .put("playcnt", track.getLong("playcnt"))
                .put("album", album.getString("name"))
                .put("artist", album.getString("artist"));
    }

    private JSONObject categoryItem(JSONObject cate) throws JSONException {
        return new JSONObject()
                .put("id", cate.getInt("id"))
                .put("method", methods.getInt("category"))
                .put("name", cate.getString("name"))
                .put("pic", cate.getString("pic"))
                .put("cdnhost", cdnhost)
                .put("tracks", cate.getJSONArray("albums").length());
    }

    static int intParam(Map<String, String> p, String key, int def) {
        try {
            return Integer.parseInt(p.get(key).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }
}

/*
 * Joins base URLs and paths without doubling or dropping the slash between them.
 */
package common.app.data.base;

import android.text.TextUtils;

public class UrlBuilder {

    /**
     * Joins a host and a path with exactly one "/" between them, e.g. "http://cdn.example/" and
     * "/a.jpg" give "http://cdn.example/a.jpg". An empty host gives the path unchanged, an empty
     * path the host.
     */
    public static String join(String host, String path) {
        if (TextUtils.isEmpty(host)) {
            return path;
        }
        if (TextUtils.isEmpty(path)) {
            return host;
        }
        boolean hostSlash = host.endsWith("/");
        boolean pathSlash = path.startsWith("/");
        if (hostSlash && pathSlash) {
            // Both sides have a slash, so the path's slash is dropped; "h/" and "/p" give "h/p".
            return host + path.substring(1);
        }
        if (!hostSlash && !pathSlash) {
            return host + "/" + path;
        }
        // Exactly one side has the slash here, so plain concatenation gives one.
        return host + path;
    }
}

/*
 * Encodes a string on a single line as URL-safe Base64 of its UTF-8 bytes.
 */
package lib.base.util.text;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class TextEncoder {

    // Search keyword for bb.php: URL-safe Base64 of the UTF-8 bytes.
    public static String encode(String src) {
        // Unlike ByteEncoder, this keeps the "=" padding; for example, "ab" gives "YWI=".
        return Base64.encodeToString(src.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }
}

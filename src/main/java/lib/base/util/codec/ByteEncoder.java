/*
 * Base64-encodes the first bytes of an array into URL-safe bytes, without line breaks or padding.
 */
package lib.base.util.codec;

import android.util.Base64;

public class ByteEncoder {

    // URL-safe Base64 without padding of the first len bytes, so the result can go into a URL as it is.
    public static byte[] encode(byte[] src, int len) {
        // Encoding starts at offset 0, so len must not exceed src.length.
        return Base64.encode(src, 0, len, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}

/*
 * Stores text with an expiry as small files under the app cache dir, with one subfolder per
 * category and one file per key, named by the key's MD5 hash. Each file holds the expiry time in
 * ms, a newline, then the value. get reads the file back and returns the value while it is fresh,
 * deleting the file otherwise. All access goes through one shared instance whose methods are
 * synchronized, so reads and writes from threads in this process do not interleave.
 */
package com.melnodex.child.story.storage.cache;

import com.melnodex.child.story.App;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Text entries per cache category ("HTTP_CACHE": response bodies by request cache key), one file
 * per key under the app cache dir, each with the time it expires.
 */
public class CacheManager {

    private static final CacheManager INSTANCE = new CacheManager();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * The stored value, or null when there is none or its ttl has passed.
     */
    public synchronized String get(String category, String cacheKey) {
        File file = fileOf(category, cacheKey);
        if (!file.exists()) {
            return null;
        }
        try {
            byte[] bytes = new byte[(int) file.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                in.readFully(bytes);
            } finally {
                in.close();
            }
            String text = new String(bytes, "UTF-8");
            // Only the first newline splits, so a value may itself contain newlines; a file
            // without a newline makes substring throw and falls into the catch below.
            int end = text.indexOf('\n');
            // Strictly before the expiry: an entry stored at time T with ttl 60 is served until
            // T+59999 ms.
            if (System.currentTimeMillis() < Long.parseLong(text.substring(0, end))) {
                return text.substring(end + 1);
            }
        } catch (Exception e) {
            // unreadable: dropped like an expired entry
        }
        // Reached for expired, unreadable or unparseable files, which are removed so the next get
        // stops at exists().
        file.delete();
        return null;
    }

    /**
     * Stores value under cacheKey for ttl seconds.
     */
    public synchronized void put(String category, String cacheKey, String value, int ttl) {
        File file = fileOf(category, cacheKey);
        file.getParentFile().mkdirs();
        // Multiplying by 1000L widens to long first; ttl 3000000 would overflow int as 3000000000.
        // A ttl of 0 or less stores an entry that is already expired.
        long expires = System.currentTimeMillis() + ttl * 1000L;
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write((expires + "\n" + value).getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // A partly written file is removed so get never reads truncated text.
            file.delete();
        }
    }

    /**
     * Removes the entry. LoadableFrg calls it under "HTTP_CACHE" for a response that held no
     * content, so that response is not served from the cache again.
     */
    public synchronized void remove(String category, String cacheKey) {
        fileOf(category, cacheKey).delete();
    }

    private static File fileOf(String category, String cacheKey) {
        String name;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(cacheKey.getBytes("UTF-8"));
            // Signum 1 keeps the number positive; leading zero digits are dropped, so names can be
            // shorter than 32 hex chars but stay distinct.
            name = new BigInteger(1, digest).toString(16);
        } catch (Exception e) {
            // MD5 and UTF-8 are always present
            throw new IllegalStateException(e);
        }
        return new File(new File(App.getContext().getCacheDir(), category), name);
    }
}

/*
 * Singleton that reads the UMENG_CHANNEL string from the application's manifest meta-data through
 * the package manager.
 */
package lib.common.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the distribution channel that the build writes into the manifest meta-data
 * "UMENG_CHANNEL".
 */
public class ChannelReader {

    /**
     * Created eagerly; it holds no state, so one shared instance serves every caller.
     */
    private static final ChannelReader INSTANCE = new ChannelReader();

    public static ChannelReader getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null when the manifest has no such meta-data.
     */
    public String readChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all.
            if (info.metaData == null) {
                return null;
            }
            // getString returns null for a missing key, and also when the value is not a string,
            // such as a channel written as a plain number.
            return info.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

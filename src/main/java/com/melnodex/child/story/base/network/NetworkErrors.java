/*
 * Keeps negative error codes for network requests, with 0 for success, and a single static slot
 * for the last stored exception. Both helpers read that slot and return an empty string when it is
 * null. The stack trace helper prints into a string and prefixes it with EXCEPTION=.
 */
package com.melnodex.child.story.base.network;

import java.io.PrintWriter;
import java.io.StringWriter;

public class NetworkErrors {
    /**
     * Shared by all callers; whatever stores an exception here replaces the earlier one.
     */
    public static Exception EXCEPTION = null;
    public static final int SUCCESS = 0;
    public static final int UNKNOWN = -1;
    public static final int CONNECT_TIMEOUT_FOR_CONN = -2;
    public static final int NOT_FOUND_404 = -3;
    public static final int CONNECT_TIMEOUT_FOR_IO_ERROR = -4;
    public static final int CANCEL = -5;
    public static final int NO_AVALIABLE_NETWORK_BEFORE_CONN = -6;
    public static final int HOST_NAME_RESOLVE_ERROR = -7;
    public static final int UNCOMPRESS_ERROR = -8;
    public static final int OPEN_CONN_ERROR = -9;
    public static final int CONNECT_ERROR = -10;

    public static String getExceptionMessage() {
        if (EXCEPTION==null){
            return "";
        }
        return EXCEPTION.toString();
    }

    public static String getExceptionStackTrace() {
        if (EXCEPTION!=null){
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            EXCEPTION.printStackTrace(printWriter);
            return "EXCEPTION="+writer.toString();
        }
        return "";
    }

}

package com.melnodex.child.story.base.http;

import com.melnodex.child.story.base.network.NetworkErrors;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * A failed request as handed to ResponseListener: a NetworkErrors code, the response when the
 * server answered (a non-2xx status or a body that did not parse), and the cause when there was one.
 */
public class HttpError extends Exception {

    private final int code;
    private final HttpResponse response;

    public HttpError(HttpResponse response, Exception cause) {
        super(cause != null ? cause.toString() : "HTTP " + response.getCode(), cause);
        this.code = codeOf(response, cause);
        this.response = response;
    }

    private static int codeOf(HttpResponse response, Exception cause) {
        if (cause instanceof UnknownHostException) {
            return NetworkErrors.HOST_NAME_RESOLVE_ERROR;
        }
        if (cause instanceof SocketTimeoutException) {
            return NetworkErrors.CONNECT_TIMEOUT_FOR_CONN;
        }
        if (cause instanceof ConnectException) {
            return NetworkErrors.CONNECT_ERROR;
        }
        if (cause instanceof MalformedURLException) {
            return NetworkErrors.OPEN_CONN_ERROR;
        }
        if (cause instanceof IOException) {
            return NetworkErrors.CONNECT_TIMEOUT_FOR_IO_ERROR;
        }
        if (cause == null && response.getCode() == 404) {
            return NetworkErrors.NOT_FOUND_404;
        }
        return NetworkErrors.UNKNOWN;
    }

    public int getCode() {
        return code;
    }

    /**
     * Null when the transfer itself failed.
     */
    public HttpResponse getResponse() {
        return response;
    }
}

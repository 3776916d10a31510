package com.melnodex.child.story.base.http;

/**
 * Status code and body text (UTF-8) of one transfer. The body is null when the server sent none.
 */
public class HttpResponse {

    private final int code;
    private final String body;

    HttpResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }

    /**
     * True for a 2xx status.
     */
    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }
}

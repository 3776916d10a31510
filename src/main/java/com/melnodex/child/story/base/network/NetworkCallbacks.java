/*
 * Groups the callback types used by network code: ResponseListener receives either a response or
 * an error, DataCallback splits empty from non-empty data, and ResultCallback reports success or
 * failure. The Empty classes do nothing, so callers can pass or extend them and override only the
 * methods they need.
 */
package com.melnodex.child.story.base.network;

import com.melnodex.child.story.base.http.HttpError;
import com.melnodex.child.story.base.http.HttpResponse;

public interface NetworkCallbacks<T> {
    public static int ERR_NETWORK = -1;

    public interface ResponseListener {
        default void onResponse(HttpResponse response) {}
        default void onResponse(HttpError error) {}
    }

    public interface DataCallback<T> {
        void onEmpty();
        void onData(T data);
    }

    public interface ResultCallback<T> {
        void onSuccess(T result);
        void onError();
    }

    public static class EmptyDataCallback<T> implements DataCallback<T> {
        @Override
        public void onEmpty() {
        }

        @Override
        public void onData(T data) {
        }
    }

    public static class EmptyResultCallback<T> implements ResultCallback<T> {
        @Override
        public void onSuccess(T result) {
        }

        @Override
        public void onError() {
        }
    }

}

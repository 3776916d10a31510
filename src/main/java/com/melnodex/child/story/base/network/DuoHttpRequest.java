package com.melnodex.child.story.base.network;

import android.os.Handler;
import android.os.Looper;

import com.melnodex.child.story.base.http.HttpError;
import com.melnodex.child.story.base.http.HttpResponse;
import com.melnodex.child.story.base.http.HttpSession;
import com.melnodex.child.story.storage.cache.CacheManager;
import com.melnodex.core.thread.DuoThreadPool;

import core.android.common.util.StringUtils;

import org.json.JSONException;

import java.io.IOException;

/**
 * Runs a request on DuoThreadPool and hands the body, parsed into A by the data object B, to the
 * callbacks on the main thread. A parsed response of a request with a cache key is kept in
 * CacheManager's "HTTP_CACHE" for the request's ttl.
 * <p>
 * With useCache, a kept copy goes to the data callback (onData) and there is no transfer; without
 * one the data callback gets onEmpty and the transfer follows. The transfer's result goes to the
 * result callback (onSuccess), a failure to ResultCallback.onError and then the listener.
 */
public class DuoHttpRequest<A, B extends DuoHttpRequest.BodyParser<A>> {

    /**
     * Parses a response body: HomeData, DetailData (JSONObject) and ListData (JSONArray).
     */
    public interface BodyParser<A> {
        A parse(String body) throws JSONException;
    }

    private static final String HTTP_CACHE = "HTTP_CACHE";

    private final B data;

    public DuoHttpRequest(B data) {
        this.data = data;
    }

    /**
     * A GET without the cached copy: asyncGet(request, null, false, result, listener).
     */
    public void asyncGet(HttpRequest request, NetworkCallbacks.ResultCallback<A> result,
            NetworkCallbacks.ResponseListener listener) {
        asyncGet(request, null, false, result, listener);
    }

    /**
     * A GET of request.toUrl(); see the class comment for the callbacks.
     */
    public void asyncGet(HttpRequest request, NetworkCallbacks.DataCallback<A> dataCallback,
            boolean useCache, NetworkCallbacks.ResultCallback<A> result,
            NetworkCallbacks.ResponseListener listener) {
        submit(request, false, dataCallback, useCache, result, listener, true, true);
    }

    /**
     * A POST to request.getUrl() of its form params (or post query), callbacks as for asyncGet.
     * onMainThread: the callbacks run on the main thread, otherwise on the transfer thread.
     * needResult: false runs no callback (ShareHelper's report passes none).
     */
    public void asyncPost(HttpRequest request, NetworkCallbacks.DataCallback<A> dataCallback,
            boolean useCache, NetworkCallbacks.ResultCallback<A> result,
            NetworkCallbacks.ResponseListener listener, boolean onMainThread, boolean needResult) {
        submit(request, true, dataCallback, useCache, result, listener, onMainThread, needResult);
    }

    /**
     * The kept copy goes to onData; without one the request is fetched (GET) and kept, its result
     * going to onData, and a failure gives onEmpty.
     */
    public void getUrlCache(final HttpRequest request,
            final NetworkCallbacks.DataCallback<A> callback) {
        DuoThreadPool.submit(DuoThreadPool.JobType.IMMEDIATELY, new Runnable() {
            @Override
            public void run() {
                A found = readCache(request);
                if (found == null) {
                    try {
                        found = fetch(request, false);
                    } catch (HttpError e) {
                        // no data: onEmpty below
                    }
                }
                final A result = found;
                deliver(true, new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onData(result);
                        } else {
                            callback.onEmpty();
                        }
                    }
                });
            }
        });
    }

    private void submit(final HttpRequest request, final boolean post,
            final NetworkCallbacks.DataCallback<A> dataCallback, final boolean useCache,
            final NetworkCallbacks.ResultCallback<A> result,
            final NetworkCallbacks.ResponseListener listener, final boolean onMainThread,
            final boolean needResult) {
        DuoThreadPool.submit(DuoThreadPool.JobType.IMMEDIATELY, new Runnable() {
            @Override
            public void run() {
                if (useCache) {
                    final A cached = readCache(request);
                    if (needResult && dataCallback != null) {
                        deliver(onMainThread, new Runnable() {
                            @Override
                            public void run() {
                                if (cached != null) {
                                    dataCallback.onData(cached);
                                } else {
                                    dataCallback.onEmpty();
                                }
                            }
                        });
                    }
                    if (cached != null) {
                        return;
                    }
                }
                try {
                    final A fresh = fetch(request, post);
                    if (needResult && result != null) {
                        deliver(onMainThread, new Runnable() {
                            @Override
                            public void run() {
                                result.onSuccess(fresh);
                            }
                        });
                    }
                } catch (final HttpError error) {
                    if (needResult) {
                        deliver(onMainThread, new Runnable() {
                            @Override
                            public void run() {
                                deliverError(result, listener, error);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * The one transfer of a request: the parsed body, kept under the cache key when there is one.
     */
    private A fetch(HttpRequest request, boolean post) throws HttpError {
        HttpResponse response;
        try {
            response = post ? HttpSession.transfer(request.getUrl(), request.getPostBody())
                    : HttpSession.transfer(request.toUrl(), null);
        } catch (IOException e) {
            throw new HttpError(null, e);
        }
        if (!response.isSuccessful() || response.getBody() == null) {
            throw new HttpError(response, null);
        }
        A parsed;
        try {
            parsed = data.parse(response.getBody());
        } catch (JSONException e) {
            throw new HttpError(response, e);
        }
        if (!StringUtils.isEmpty(request.getCacheKey())) {
            CacheManager.getInstance().put(HTTP_CACHE, request.getCacheKey(), response.getBody(),
                    request.getCacheTtl());
        }
        return parsed;
    }

    /**
     * The kept copy under the request's cache key, or null.
     */
    private A readCache(HttpRequest request) {
        if (StringUtils.isEmpty(request.getCacheKey())) {
            return null;
        }
        String body = CacheManager.getInstance().get(HTTP_CACHE, request.getCacheKey());
        if (body == null) {
            return null;
        }
        try {
            return data.parse(body);
        } catch (JSONException e) {
            return null;
        }
    }

    private static void deliverError(NetworkCallbacks.ResultCallback<?> result,
            NetworkCallbacks.ResponseListener listener, HttpError error) {
        if (result != null) {
            result.onError();
        }
        if (listener != null) {
            // Listeners override onResponse(HttpError) or onResponse(HttpResponse): both are called.
            listener.onResponse(error);
            listener.onResponse(error.getResponse());
        }
    }

    private static void deliver(boolean onMainThread, Runnable callback) {
        if (onMainThread) {
            new Handler(Looper.getMainLooper()).post(callback);
        } else {
            callback.run();
        }
    }
}

/* Stand-in for OkGo (com.lzy.okgo), not served by Maven Central: a small working replacement on OkHttp 3.12, only the members this app calls. */
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;

public abstract class Request<T, R extends Request<T, R>> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    protected final String url;
    protected final Map<String, String> params = new LinkedHashMap<>();
    private final Headers.Builder headers = new Headers.Builder();

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    protected R self() {
        return (R) this;
    }

    /** isReplace is accepted for the callers' signatures; a key always keeps its last value. */
    public R params(String key, String value, boolean... isReplace) {
        params.put(key, value);
        return self();
    }

    public R params(String key, int value, boolean... isReplace) {
        return params(key, String.valueOf(value));
    }

    public R headers(String key, String value) {
        headers.set(key, value);
        return self();
    }

    protected abstract okhttp3.Request.Builder newBuilder();

    private Call newCall() {
        return OkGo.getInstance().getOkHttpClient().newCall(newBuilder().headers(headers.build()).build());
    }

    /** Synchronous call on the calling thread; the caller owns the response. */
    public okhttp3.Response execute() throws IOException {
        return newCall().execute();
    }

    public void execute(AbsCallback<T> callback) {
        MAIN.post(() -> callback.onStart(this));
        newCall().enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, new Response<>(null, e.getMessage(), e), false);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                try (okhttp3.Response r = raw) {
                    // Every status outside 200 to 299 ends in onError here, carrying an
                    // IOException; OkGo sends only 404 and 5xx to onError and passes other codes,
                    // such as 401, on to convertResponse and onSuccess.
                    if (!r.isSuccessful()) {
                        IOException e = new IOException("HTTP " + r.code() + " " + r.message());
                        deliver(callback, new Response<>(null, r.message(), e), false);
                        return;
                    }
                    T body = callback.convertResponse(r);
                    deliver(callback, new Response<>(body, r.message(), null), true);
                } catch (Throwable t) {
                    deliver(callback, new Response<>(null, raw.message(), t), false);
                }
            }
        });
    }

    private static <T> void deliver(AbsCallback<T> callback, Response<T> response, boolean success) {
        MAIN.post(() -> {
            if (success) callback.onSuccess(response);
            else callback.onError(response);
            callback.onFinish();
        });
    }
}

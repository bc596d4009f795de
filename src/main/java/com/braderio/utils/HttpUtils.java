package com.braderio.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Plain GET requests returning the body as text.
 */
public class HttpUtils {
    /** The client all requests go through; runs and tests may point it elsewhere. */
    public static OkHttpClient client = new OkHttpClient();

    public interface CallBack {
        void onRequestComplete(String result);
    }

    /**
     * Fetches on a background thread and reports the body (null on failure) on the main thread.
     */
    public static void doGetAsyn(String url, CallBack callBack) {
        // The handler is bound to the main looper, so the callback lands on the main thread
        // whichever thread calls this.
        Handler main = new Handler(Looper.getMainLooper());
        ThreadManager.getNormalPool().execute(() -> {
            String result = doGet(url);
            // With a null callback, the request still runs and its result is dropped.
            if (callBack != null) {
                main.post(() -> callBack.onRequestComplete(result));
            }
        });
    }

    /**
     * Blocking: the body of a successful response, or null.
     */
    public static String doGet(String url) {
        // try-with-resources closes the response and frees the connection. The body is read to a
        // string before that.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.isSuccessful() && response.body() != null ? response.body().string() : null;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }
}

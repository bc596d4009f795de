/*
 * Keeps one OkHttp WebSocket for push messages while clients are bound. Binding opens the socket
 * to urlOverride or to the intent's "url" extra, and returns a binder through which clients reach
 * the service, register listeners and send requests as Gson JSON. OkHttp's callbacks arrive off
 * the main thread, so Listener reposts every event to the main looper. There, text frames go first
 * to the listeners under "string_message" and then to the status listener. prepareShutDown, also
 * run by onDestroy, closes the socket, and sends fail after it.
 */
package com.welvetro.mindor.share.websocket.socket;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * Bound service holding the push WebSocket: connects to the address in its start intent, sends
 * requests as JSON and passes text frames to the listeners registered under "string_message" and
 * to the status listener, on the main thread.
 */
public class WebSocketService extends Service {
    /**
     * When set (or the system property "mindor.ws.url" is), it replaces the intent's address, so
     * runs and tests can point the service at a local server.
     */
    public static String urlOverride = System.getProperty("mindor.ws.url");
    private static final String EXTRA_URL = "url";
    private static final String STRING_MESSAGE = "string_message";

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Listeners under any key other than "string_message" are stored but never called by this
     * class.
     */
    private final Map<String, List<MessageListener>> listeners = new HashMap<>();
    private WsStatusListener statusListener;
    private WebSocket webSocket;

    public static Intent createIntent(Context context, String url) {
        return new Intent(context, WebSocketService.class).putExtra(EXTRA_URL, url);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // urlOverride wins over the extra. Each onBind call opens a new socket and overwrites the
        // field holding the last one.
        String url = urlOverride != null ? urlOverride : intent.getStringExtra(EXTRA_URL);
        webSocket = client.newWebSocket(new Request.Builder().url(url).build(), new Listener());
        return new ServiceBinder();
    }

    /**
     * Adding the same listener twice makes it receive each message twice; nothing here removes
     * listeners.
     */
    public void registerListener(String key, MessageListener listener) {
        List<MessageListener> list = listeners.get(key);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(key, list);
        }
        list.add(listener);
    }

    public void setWebSocketStatusListener(WsStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * Returns false before binding, after shutdown, or when OkHttp refuses the frame, for example
     * while the socket is closing.
     */
    public boolean sendRequest(Object request) {
        return webSocket != null && webSocket.send(new Gson().toJson(request));
    }

    public void prepareShutDown() {
        if (webSocket != null) {
            // 1000 is the WebSocket normal-closure code.
            webSocket.close(1000, "shutdown");
            webSocket = null;
        }
    }

    @Override
    public void onDestroy() {
        prepareShutDown();
        super.onDestroy();
    }

    public class ServiceBinder extends Binder {
        public WebSocketService getService() {
            return WebSocketService.this;
        }
    }

    public interface MessageListener {
        void onMessage(String message);
    }

    private class Listener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket ws, Response response) {
            mainHandler.post(() -> {
                if (statusListener != null) statusListener.onOpen(ws, response);
            });
        }

        @Override
        public void onMessage(WebSocket ws, String text) {
            mainHandler.post(() -> {
                // Registered listeners run in registration order, before the status listener.
                List<MessageListener> list = listeners.get(STRING_MESSAGE);
                if (list != null) {
                    for (MessageListener listener : list) listener.onMessage(text);
                }
                if (statusListener != null) statusListener.onMessage(ws, text);
            });
        }

        @Override
        public void onMessage(WebSocket ws, ByteString bytes) {
            mainHandler.post(() -> {
                if (statusListener != null) statusListener.onMessage(ws, bytes);
            });
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            // Answering the peer's close with its own code and reason completes the closing
            // handshake.
            ws.close(code, reason);
            mainHandler.post(() -> {
                if (statusListener != null) statusListener.onClosing(ws, code, reason);
            });
        }

        @Override
        public void onClosed(WebSocket ws, int code, String reason) {
            mainHandler.post(() -> {
                if (statusListener != null) statusListener.onClosed(ws, code, reason);
            });
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            mainHandler.post(() -> {
                if (statusListener != null) statusListener.onFailure(ws, t, response);
            });
        }
    }
}

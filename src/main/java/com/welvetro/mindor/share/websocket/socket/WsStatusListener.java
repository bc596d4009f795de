/*
 * Receives each event of the service's WebSocket, text and binary frames included, after
 * WebSocketService has reposted it to the main thread; only one such listener is set at a time.
 */
package com.welvetro.mindor.share.websocket.socket;

import okhttp3.Response;
import okhttp3.WebSocket;
import okio.ByteString;

/**
 * Connection events of the push WebSocket, delivered on the main thread.
 */
public interface WsStatusListener {
    void onOpen(WebSocket webSocket, Response response);

    void onMessage(WebSocket webSocket, String text);

    void onMessage(WebSocket webSocket, ByteString bytes);

    void onClosing(WebSocket webSocket, int code, String reason);

    void onClosed(WebSocket webSocket, int code, String reason);

    void onFailure(WebSocket webSocket, Throwable t, Response response);
}

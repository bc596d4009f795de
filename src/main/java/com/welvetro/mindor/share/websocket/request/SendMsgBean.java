package com.welvetro.mindor.share.websocket.request;

/**
 * A message sent to the push WebSocket.
 */
public class SendMsgBean {
    /**
     * Gson writes each field under its own name and leaves out any that are null.
     */
    public String token;
    public String model;
    public String userId;
    public String shareId;
    public String uid;
}

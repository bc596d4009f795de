/* Stand-in for tcpsocketlib (com.lpoint.tcpsocketlib), not served by Maven Central: a small working replacement on java.net sockets, only the members this app calls. */
package com.lpoint.tcpsocketlib;

/** Called on the client's worker threads, not on the main thread. */
public interface TcpSocketListener {
    void onConnected();

    void onConnException(Exception e);

    void onMessage(String message);

    void onListenerException(Exception e);

    void onSendMsgSuccess(String msg);

    void onSendMsgException(Exception e);

    void onCloseException(Exception e);
}

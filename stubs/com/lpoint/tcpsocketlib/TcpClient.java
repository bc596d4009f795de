/* Stand-in for tcpsocketlib (com.lpoint.tcpsocketlib), not served by Maven Central: a small working replacement on java.net sockets, only the members this app calls. */
package com.lpoint.tcpsocketlib;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** A TCP client: a reader thread hands each chunk received to onMessage; sends go through a writer thread. */
public class TcpClient {
    private final String ip;
    private final int port;
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private TcpSocketListener listener;
    private boolean needReConn;
    private volatile boolean closed;
    private volatile Socket socket;

    public TcpClient(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public void setTcpSocketListener(TcpSocketListener listener) {
        this.listener = listener;
    }

    public void setNeedReConn(boolean needReConn) {
        this.needReConn = needReConn;
    }

    public boolean isConnected() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    public void startConn() {
        closed = false;
        new Thread(this::run, "TcpClient-" + ip).start();
    }

    private void run() {
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(ip, port), 10_000);
        } catch (IOException e) {
            listener.onConnException(e);
            return;
        }
        socket = s;
        listener.onConnected();
        byte[] buf = new byte[4096];
        try (InputStream in = s.getInputStream()) {
            for (int n; (n = in.read(buf)) != -1; ) {
                listener.onMessage(new String(buf, 0, n, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            if (!closed) listener.onListenerException(e);
        }
        if (!closed && needReConn) startConn();
    }

    public void sendMsg(String msg) {
        writer.execute(() -> {
            try {
                socket.getOutputStream().write(msg.getBytes(StandardCharsets.UTF_8));
                socket.getOutputStream().flush();
                listener.onSendMsgSuccess(msg);
            } catch (Exception e) {
                listener.onSendMsgException(e);
            }
        });
    }

    public void closeTcpSocket() {
        closed = true;
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            listener.onCloseException(e);
        }
    }
}

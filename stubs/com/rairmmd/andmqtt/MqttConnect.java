/* Stand-in for AndMqtt (com.rairmmd.andmqtt), not served by Maven Central: a small working replacement on Paho mqttv3 (MqttAsyncClient), only the members this app calls. */
package com.rairmmd.andmqtt;

import org.eclipse.paho.android.service.MqttTraceHandler;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;

/** Connection settings; the message callback and the connect result listener are given together. */
public class MqttConnect {
    String clientId;
    String server;
    int port;
    String userName;
    String password;
    int keepAlive = 60;
    boolean autoReconnect;
    boolean cleanSession = true;
    MqttTraceHandler trace;
    MqttCallbackExtended callback;
    IMqttActionListener listener;

    public MqttConnect setClientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    public MqttConnect setServer(String server) {
        this.server = server;
        return this;
    }

    public MqttConnect setPort(int port) {
        this.port = port;
        return this;
    }

    public MqttConnect setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public MqttConnect setUserPassword(String password) {
        this.password = password;
        return this;
    }

    public MqttConnect setKeepAlive(int seconds) {
        keepAlive = seconds;
        return this;
    }

    public MqttConnect setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
        return this;
    }

    public MqttConnect setCleanSession(boolean cleanSession) {
        this.cleanSession = cleanSession;
        return this;
    }

    public MqttConnect setTraceCallback(MqttTraceHandler trace) {
        this.trace = trace;
        return this;
    }

    public MqttConnect setMessageListener(MqttCallbackExtended callback, IMqttActionListener listener) {
        this.callback = callback;
        this.listener = listener;
        return this;
    }
}

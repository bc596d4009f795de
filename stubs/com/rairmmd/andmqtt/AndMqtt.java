/* Stand-in for AndMqtt (com.rairmmd.andmqtt), not served by Maven Central: a small working replacement on Paho mqttv3 (MqttAsyncClient), only the members this app calls. */
package com.rairmmd.andmqtt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;

/** One MQTT connection for the app; listeners and the message callback run on the main thread. */
public class AndMqtt {
    private static final AndMqtt INSTANCE = new AndMqtt();
    private final Handler main = new Handler(Looper.getMainLooper());
    private MqttAsyncClient client;

    public static AndMqtt getInstance() {
        return INSTANCE;
    }

    /**
     * The context is ignored because this stub opens a plain MqttAsyncClient, which needs none,
     * whereas AndMqtt builds on the Paho Android service client, which takes a context.
     */
    public AndMqtt init(Context context) {
        return this;
    }

    public boolean isConnect() {
        return client != null && client.isConnected();
    }

    public void connect(MqttConnect c) throws MqttException {
        String uri = c.server + ":" + c.port;
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(c.userName);
        if (c.password != null) options.setPassword(c.password.toCharArray());
        options.setKeepAliveInterval(c.keepAlive);
        options.setAutomaticReconnect(c.autoReconnect);
        options.setCleanSession(c.cleanSession);
        client = new MqttAsyncClient(uri, c.clientId, new MemoryPersistence());
        if (c.callback != null) client.setCallback(onMain(c.callback));
        // The trace handler gets only this one debug line, whereas the Paho Android client it
        // comes from passes its own trace output to it.
        if (c.trace != null) c.trace.traceDebug("AndMqtt", "connect " + uri);
        client.connect(options, null, onMain(c.listener));
    }

    public void subscribe(MqttSubscribe s, IMqttActionListener listener) throws MqttException {
        client.subscribe(s.topic, s.qos, null, onMain(listener));
    }

    public void publish(MqttPublish p, IMqttActionListener listener) throws MqttException {
        MqttMessage message = new MqttMessage(p.msg.getBytes(StandardCharsets.UTF_8));
        message.setQos(p.qos);
        client.publish(p.topic, message, null, onMain(listener));
    }

    private IMqttActionListener onMain(IMqttActionListener l) {
        return l == null ? null : new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken token) {
                main.post(() -> l.onSuccess(token));
            }

            @Override
            public void onFailure(IMqttToken token, Throwable e) {
                main.post(() -> l.onFailure(token, e));
            }
        };
    }

    private MqttCallbackExtended onMain(MqttCallbackExtended cb) {
        return new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                main.post(() -> cb.connectComplete(reconnect, serverURI));
            }

            @Override
            public void connectionLost(Throwable cause) {
                main.post(() -> cb.connectionLost(cause));
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                main.post(() -> {
                    try {
                        cb.messageArrived(topic, message);
                    } catch (Exception e) {
                        // Paho treats an exception thrown from messageArrived as fatal to the
                        // connection, but here the call runs later on the main thread, so Paho has
                        // already taken the message and the rethrown exception ends up on the main
                        // thread instead.
                        throw new RuntimeException(e);
                    }
                });
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                main.post(() -> cb.deliveryComplete(token));
            }
        };
    }
}

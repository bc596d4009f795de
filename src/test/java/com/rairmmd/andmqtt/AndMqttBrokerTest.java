package com.rairmmd.andmqtt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** A device message published on the local broker (127.0.0.1:1883, started by .ci/run) reaches the subscriber. */
@RunWith(RobolectricTestRunner.class)
public class AndMqttBrokerTest {
    private final List<String> got = new ArrayList<>();
    private final List<String> failures = new ArrayList<>();
    private final String topic = "/kqy001/dev" + System.nanoTime() + "/C2/";

    private final IMqttActionListener subscribeOnConnect = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken token) {
            try {
                AndMqtt.getInstance().subscribe(new MqttSubscribe().setTopic(topic).setQos(1), publishOnSubscribe);
            } catch (Exception e) {
                failures.add(e.toString());
            }
        }

        @Override
        public void onFailure(IMqttToken token, Throwable e) {
            failures.add("connect: " + e);
        }
    };

    private final IMqttActionListener publishOnSubscribe = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken token) {
            try {
                AndMqtt.getInstance().publish(new MqttPublish().setTopic(topic).setQos(1).setMsg("{\"pm25\":35}"), null);
            } catch (Exception e) {
                failures.add(e.toString());
            }
        }

        @Override
        public void onFailure(IMqttToken token, Throwable e) {
            failures.add("subscribe: " + e);
        }
    };

    @Test
    public void publishedMessageArrives() throws Exception {
        MqttCallbackExtended callback = new MqttCallbackExtended() {
            public void connectComplete(boolean reconnect, String uri) {}
            public void connectionLost(Throwable cause) {}
            public void deliveryComplete(IMqttDeliveryToken token) {}
            public void messageArrived(String t, MqttMessage m) {
                got.add(t + " " + new String(m.getPayload(), StandardCharsets.UTF_8));
            }
        };
        AndMqtt.getInstance().connect(new MqttConnect().setClientId("test" + System.nanoTime())
                .setServer(System.getProperty("mqtt.server", "tcp://127.0.0.1")).setPort(1883)
                .setMessageListener(callback, subscribeOnConnect));
        for (int i = 0; i < 100 && got.isEmpty() && failures.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of(), failures);
        assertEquals(List.of(topic + " {\"pm25\":35}"), got);
    }
}

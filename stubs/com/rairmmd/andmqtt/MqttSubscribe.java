/* Stand-in for AndMqtt (com.rairmmd.andmqtt), not served by Maven Central: a small working replacement on Paho mqttv3 (MqttAsyncClient), only the members this app calls. */
package com.rairmmd.andmqtt;

public class MqttSubscribe {
    String topic;
    int qos;

    public MqttSubscribe setTopic(String topic) {
        this.topic = topic;
        return this;
    }

    public MqttSubscribe setQos(int qos) {
        this.qos = qos;
        return this;
    }
}

/* Stand-in for AndMqtt (com.rairmmd.andmqtt), not served by Maven Central: a small working replacement on Paho mqttv3 (MqttAsyncClient), only the members this app calls. */
package com.rairmmd.andmqtt;

public class MqttPublish {
    String msg;
    int qos;
    String topic;

    public MqttPublish setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public MqttPublish setQos(int qos) {
        this.qos = qos;
        return this;
    }

    public MqttPublish setTopic(String topic) {
        this.topic = topic;
        return this;
    }
}

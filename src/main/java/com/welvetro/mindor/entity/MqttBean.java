package com.welvetro.mindor.entity;

/**
 * EventBus request to MQTTService: publish a message on a topic, or subscribe to / unsubscribe
 * from a topic.
 */
public class MqttBean {
    public String topic;
    public String message;
    public boolean register;
    /**
     * register and isUnregister are separate flags. The one-topic constructor sets only register,
     * and the three-argument one sets only isUnregister.
     */
    public boolean isUnregister;

    public MqttBean(String topic, String message) {
        this.topic = topic;
        this.message = message;
    }

    public MqttBean(String topic, boolean register) {
        this.topic = topic;
        this.register = register;
    }

    public MqttBean(String topic, String message, boolean isUnregister) {
        this.topic = topic;
        this.message = message;
        this.isUnregister = isUnregister;
    }
}

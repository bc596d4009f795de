package com.welvetro.mindor.entity;

/**
 * One point of the sleep-mode temperature curve: a time "HH:mm", a temperature (16-30) and the
 * row colour "#RRGGBB".
 */
public class AirSleepNode {
    private String time;
    /**
     * In Celsius, 16 to 30; the setter itself accepts any int, so callers keep the range.
     */
    private int temperature;
    private String color;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}

/*
 * Holds a color mode string and an id; the constructor stores modeColor as color and modeId as id.
 */
package com.welvetro.mindor.entity;

public class ChangeWall {
    public ChangeWall(String modeColor, int modeId) {
        this.color = modeColor;
        this.id = modeId;
    }

    public String color;//颜色模式
    public int id;//id
}

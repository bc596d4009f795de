/*
 * Bundles a light option's name, image resource int and control code, all set by the constructor
 * but left public and mutable.
 */
package com.welvetro.mindor.entity;

/**
 * FileDescription:控制口罩灯光的类
 */

public class HumLight {

    public String name;// 灯光名称
    public int src;// 灯光图片
    public int value;// 控制码

    public HumLight(String name, int src, int value) {
        this.name = name;
        this.src = src;
        this.value = value;
    }
}

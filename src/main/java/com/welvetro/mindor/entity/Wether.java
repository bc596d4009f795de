package com.welvetro.mindor.entity;

/**
 * Today's weather for the scene page.
 */
public class Wether {
    /**
     * All fields are strings; nothing here parses the temperature or the date.
     */
    public String city;
    public String date;
    public String week;
    public String wea;
    public String wea_img;
    public String tem;
    public String air_level;
}

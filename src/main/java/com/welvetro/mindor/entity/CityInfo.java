/*
 * Serializable holder of one city name, set by the constructor.
 */
package com.welvetro.mindor.entity;

import java.io.Serializable;

public class CityInfo implements Serializable {
    public CityInfo(String city) {
        this.city = city;
    }

    public String city;

}

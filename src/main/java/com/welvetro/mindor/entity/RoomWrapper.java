/*
 * Serializable grouping of a room name, an int state and the Device list that belongs to it.
 */
package com.welvetro.mindor.entity;

import java.io.Serializable;
import java.util.List;

public class RoomWrapper implements Serializable {
    public String room;
    public int state;
    public List<Device> list;
}

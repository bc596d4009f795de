/*
 * A serializable room entry, so it can travel in a Bundle, that pairs a room name with the check
 * flag the room dialog toggles in place.
 */
package com.example.rcui;

import java.io.Serializable;

public class RoomIcon implements Serializable {

    public String roomName;
    public boolean isCheck;

    public RoomIcon(String roomName, boolean isCheck) {
        this.roomName = roomName;
        this.isCheck = isCheck;

    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public boolean getCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}

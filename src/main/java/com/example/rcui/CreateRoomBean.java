package com.example.rcui;

/**
 * A room to create for a user.
 */
public class CreateRoomBean {
    /**
     * Both fields are sent as set; neither is checked for null here.
     */
    public String userId;
    public String room;
}

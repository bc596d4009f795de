package com.example.rcui;

/**
 * Reply to creating a room; code 200 is success.
 */
public class AddRoomBean {
    /**
     * Only the status code is mapped; the reply's other fields are ignored.
     */
    public int code;
}

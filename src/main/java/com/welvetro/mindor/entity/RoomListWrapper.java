/*
 * Room-list response: a code, a message and a list of MyRoom entries, each holding a name, an
 * owner id, sort and state values and a selection flag.
 */
package com.welvetro.mindor.entity;

import java.util.List;

public class RoomListWrapper {
    public static class MyRoom {
        public String roomName;
        public String userId;
        public Integer roomSort;
        public Integer id;
        public Integer roomState;
        /**
         * Primitive boolean, so it is false unless set; the Integer fields around it default to
         * null.
         */
        public boolean isCheck;
        public Integer isOrigin;
    }

    public Integer code;
    public String message;
    public List<MyRoom> data;
}

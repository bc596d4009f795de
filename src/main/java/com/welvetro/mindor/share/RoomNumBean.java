package com.welvetro.mindor.share;

import com.welvetro.mindor.entity.Device;

import java.util.List;

/**
 * The user's rooms with their devices; roomState 1 is on.
 */
public class RoomNumBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        public String roomName;
        /**
         * Only 1 means on; the unset default of 0 reads as not on.
         */
        public int roomState;
        public List<Device> list;
    }
}

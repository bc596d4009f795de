/*
 * Plain public-field holder pairing a tenant, user and room with a list of HotelDevice entries,
 * each with a room name, index, addresses and device and button names.
 */
package com.welvetro.mindor.business.hotel.bean;

import java.util.List;

public class HotelDeviceWrapper {
    public String tenantId;
    public String userId;
    public String room;

    public List<HotelDevice> devices;

    public static class HotelDevice{
        public String roomName;
        public int index;
        public String macAddress;
        public String unicastAddress;
        public String devName;
        public String btnName;
        public String nodeAddress;
    }
}

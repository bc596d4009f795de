/*
 * Response envelope with a code, message and success flag around a list of HotelRoom entries. Each
 * entry gives identifiers, names, tenant, template, and building, floor and door numbers.
 */
package com.welvetro.mindor.business.hotel.bean;

import java.util.List;

public class HotelRoomWrapper {

    public Integer code;
    public List<HotelRoom> data;
    public String msg;
    public Boolean success;

    public static class HotelRoom {
        public Integer buildingNum;
        public String code;
        public String hotelPositionId;
        public String hotelPositionName;
        public String hotelTemplateId;
        public String id;
        public String name;
        public Integer doorNum;
        public Integer floorNum;
        public String tenantId;
    }
}

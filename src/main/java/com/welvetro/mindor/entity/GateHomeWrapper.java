/*
 * Response for a gateway home listing: a code and a message plus a DataDTO. The DataDTO holds
 * device, gateway and online counts and a list of Device. The counts are boxed Integers, so a
 * missing count arrives as null rather than 0.
 */
package com.welvetro.mindor.entity;

import java.util.List;

public class GateHomeWrapper {


    /**
     * code : 200
     * message : 获取成功
     * data : {"deviceCount":3,"gatewayCount":1,"list":[{"productId":"FNGATE0000000002","equipmentId":"c41c579969af4e249c71158a5cd797ad","equipmentName":"fn-net01","equipmentType":"1.0.2","equipmentVersion":"1.0.2","equipmentState":0,"equipmentButName":"","equipmentButState":"0","equipmentRoom":"","productVersion":"1.0.2","userId":"","operateTime":"2019-08-23 20:07:56"}],"onlineCount":0}
     */


    public Integer code;
    public DataDTO data;
    public String message;

    public static class DataDTO {

        public Integer deviceCount;
        public Integer gatewayCount;
        public Integer onlineCount;
        public List<Device> list;

        /**
         * Per-gateway fields kept as strings, apart from a boxed equipmentState. The list field
         * above holds Device, not this type.
         */
        public static class WifiGate {

            public String productId;
            public String equipmentId;
            public String equipmentName;
            public String equipmentType;
            public String equipmentVersion;
            public Integer equipmentState;
            public String equipmentButName;
            public String equipmentButState;
            public String equipmentRoom;
            public String equipmentIndex;
            public String productVersion;
            public String userId;
            public String operateTime;

        }
    }
}

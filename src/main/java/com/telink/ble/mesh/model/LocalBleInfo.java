/*
 * Envelope of a code, a message and a nested data record carrying a device UUID, a PID and two
 * version strings.
 */
package com.telink.ble.mesh.model;

/**
 * 获取的一些本地配置数据
 * <p>
 * 比如固件版本，PID，设备UUID
 */
public class LocalBleInfo {


    public Integer code;

    public String message;

    public DataDTO data;


    public static class DataDTO {

        public String uuid;
        public String pid;
        public String serverVersion;
        public String productVersion;


    }
}

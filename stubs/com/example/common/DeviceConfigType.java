/* Stand-in for the FunSDK demo's config lists (com.example.common), not served by Maven Central: not rebuilt, only
 * the members this app calls. The configs the app asks for, split by whether they are asked per channel. */
package com.example.common;

public class DeviceConfigType {
    public static final String[] DeviceConfigCommon = {"General.General", "StorageInfo", "SystemInfo"};
    public static final String[] DeviceConfigByChannel = {"Camera.Param", "Detect.MotionDetect", "Detect.BlindDetect"};
}

/*
 * Holds one global, mutable flag for online-status handling, off by default.
 */
package com.telink.ble.mesh.model;

public abstract class AppSettings {
    public static boolean ONLINE_STATUS_ENABLE = false;


}

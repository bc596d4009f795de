package com.welvetro.mindor.entity;

import java.util.List;

/**
 * The user's Wi-Fi devices with their firmware versions.
 */
public class PlugUpdateWrapper {
    /**
     * One Device per Wi-Fi device, with its firmware version.
     */
    public List<Device> data;
}

package com.welvetro.mindor.share.websocket.token;

import android.media.MediaDrm;

import java.util.UUID;

/**
 * Device id for the push channel: the Widevine DRM device-unique id, as hex.
 */
public class DeviceIdentifier {
    private static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    /**
     * Returns "" when the device has no Widevine DRM.
     */
    public static String getWidevineID() {
        MediaDrm drm = null;
        try {
            drm = new MediaDrm(WIDEVINE_UUID);
            StringBuilder hex = new StringBuilder();
            for (byte b : drm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID)) {
                // Two lowercase hex digits per byte, negative bytes included: 10 gives "0a", -1
                // gives "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        } finally {
            // Released on both the success and the failure path; a failed constructor leaves drm
            // null.
            if (drm != null) drm.release();
        }
    }
}

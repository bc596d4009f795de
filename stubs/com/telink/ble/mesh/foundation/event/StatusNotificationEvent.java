/* Stand-in for the Telink BLE mesh SDK (a device-side radio), not served by Maven Central and not rebuilt: only the members this app calls. */
package com.telink.ble.mesh.foundation.event;

import com.telink.ble.mesh.core.message.NotificationMessage;
import com.telink.ble.mesh.foundation.Event;

/** Its type is the class name of the status message it carries. */
public class StatusNotificationEvent extends Event<String> {
    private final NotificationMessage notificationMessage;

    public StatusNotificationEvent(Object sender, NotificationMessage notificationMessage) {
        super(sender, notificationMessage.getStatusMessage().getClass().getName());
        this.notificationMessage = notificationMessage;
    }

    public NotificationMessage getNotificationMessage() {
        return notificationMessage;
    }
}

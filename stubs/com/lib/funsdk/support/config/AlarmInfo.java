/* Stand-in for the FunSDK support layer (com.lib.funsdk.support), camera SDK code not served by Maven Central: not rebuilt, only the members this app calls. */
package com.lib.funsdk.support.config;

public class AlarmInfo {
    private final String id;
    private final String event;
    private final String startTime;

    /** startTime as "yyyy-MM-dd HH:mm:ss". */
    public AlarmInfo(String id, String event, String startTime) {
        this.id = id;
        this.event = event;
        this.startTime = startTime;
    }

    public String getId() {
        return id;
    }

    public String getEvent() {
        return event;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getDate() {
        return startTime.substring(0, 10);
    }

    /** The stand-in keeps no alarm JSON; the id stands for it. */
    public String getOriginJson() {
        return id;
    }
}

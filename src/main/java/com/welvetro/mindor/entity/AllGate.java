/*
 * Response model with an int code and an AllGateData payload. The payload bundles unicasts,
 * devices, elements, note papers and one GateRooms groups entry. Both toString methods print every
 * field, and the outer one nests the payload's own toString.
 */
package com.welvetro.mindor.entity;

import java.util.List;

public class AllGate {

    /**
     * code : 200
     * data : {"devices":[],"groups":{"gateway":"F6901603BA7F4A3B8EFBDE001E21EEE0","groupes":"[{\"address\":\"49153\",\"name\":\"片区01\"},{\"address\":\"49154\",\"name\":\"片区02\"}]"}}
     */

    public int code;
    public AllGateData data;

    @Override
    public String toString() {
        return "AllGate{" +
                "code=" + code +
                ", data=" + data +
                '}';
    }

    public static class AllGateData {
        public List<UniCastAddress> unicasts;

        public List<GateWayDevice> devices;

        public List<GateElement> elements;

        public List<NotePaper> notePapers;

        @Override
        public String toString() {
            return "AllGateData{" +
                    "devices=" + devices +
                    ", unicasts=" + unicasts +
                    ", elements=" + elements +
                    ", notePapers=" + notePapers +
                    ", groups=" + groups +
                    '}';
        }

        /**
         * groups is one GateRooms object, whose groupes field stays a raw string rather than a
         * parsed list.
         */
        public GateRooms groups;
    }

}

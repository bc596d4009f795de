/*
 * Scene setup grouped under one mesh attach id. Each group device lists the addresses it
 * subscribes to. Each scene has a number, a name and content entries, each pairing an action and a
 * status with a unicast address.
 */
package com.welvetro.mindor.entity;

import java.util.List;

public class SceneConfigWrapper {

    public String meshAttachId;
    public List<SceneDevice> groups;
    public List<ScenesDTO> scenes;

    /**
     * Three address and name strings declared on one line, plus the list of subscribed addresses.
     */
    public static class SceneDevice{
        public String devName,unicastAddress,nodeAddress;
        public List<String> subscribe;
    }

    public static class ScenesDTO {
        
        public String number;
        public String name;
        
        public List<ContentDTO> content;


        /**
         * Integer fields, so action and status stay null rather than 0 when missing from the data.
         */
        public static class ContentDTO {
            
            public Integer action;
            
            public Integer status;
            
            public String unicastAddress;
        }
    }

}

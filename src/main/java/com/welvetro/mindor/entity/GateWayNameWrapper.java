/*
 * Response envelope of code, message and a list of GateWayName entries, each linking a type id and
 * group unicast to a parent, plus a boolean isCheck.
 */
package com.welvetro.mindor.entity;

import java.util.List;

public class GateWayNameWrapper {
    public Integer code;
    public String message;
    public List<GateWayName> data;

    public static class GateWayName{
        public Integer typeId;
        public String typeGroupUnicast;
        public String parentGroupUnicast;
        public Integer parentTypeId;
        public String typeName;

        public boolean isCheck;
    }

}

/*
 * Holds an envelope of an integer code, a message and a list of IrModel entries, each a flat
 * record of integer ids and string fields with no behavior.
 */
package com.welvetro.mindor.entity;

import java.util.List;

public class IrModelWrapper {

    public Integer code;
    public String message;
    public List<IrModel> data;

    public static class IrModel {

        public Integer brandId;
        public Integer codeLength;
        public Integer deviceId;
        public String head;
        //唯一辨识
        public Integer id;
        public Integer kfid;
        public String matchCode;
        public String subBrandName;
        public Integer useCount;
    }
}

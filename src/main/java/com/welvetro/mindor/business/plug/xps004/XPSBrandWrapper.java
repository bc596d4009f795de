/*
 * Carries an Integer code, a message and a list of XPSBrand entries. Each entry is a public-field
 * record of brand name, ids, match code and counts.
 */
package com.welvetro.mindor.business.plug.xps004;

import java.util.List;

public class XPSBrandWrapper {

    public Integer code;
    public String message;
    public List<XPSBrand> data;

    public static class XPSBrand {

        public String brandName;
        public Integer matchVoice;
        public Integer id;
        public Integer typeId;
        public String matchCode;
        public Integer useCount;
    }
}

/*
 * Response envelope with code, message and a list of IrBrand entries giving brand id, device id,
 * brand name and use count.
 */
package com.welvetro.mindor.entity;

import java.util.List;

public class IRBrandWrapper {
    public Integer code;
    public String message;
    public List<IrBrand> data;

    public static class IrBrand {
        public Integer id;
        public Integer deviceId;
        public String brandName;
        public Integer useCount;
    }
}

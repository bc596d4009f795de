/*
 * Response envelope for voice types: a data list plus code, message and success. DataDTO.isCheck
 * is a primitive boolean, so it is false unless set.
 */
package com.welvetro.mindor.business.plug.clk.bean;

import java.util.List;

public class ClkVoiceTypeWrapper {
    public List<DataDTO> data;
    public Integer code;
    public String message;
    public Boolean success;

    public static class DataDTO {
        public Integer id;
        public String typeName;
        public boolean isCheck;
    }
}

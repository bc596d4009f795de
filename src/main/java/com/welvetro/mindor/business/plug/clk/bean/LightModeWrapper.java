/*
 * Response envelope for light modes, where each data entry groups a list of modes under its
 * getLightType value. Each mode carries its own id, lightType, name and code.
 */
package com.welvetro.mindor.business.plug.clk.bean;

import java.util.List;

public class LightModeWrapper {
    public List<DataDTO> data;
    public Integer code;
    public String message;
    public Boolean success;

    public static class DataDTO {
        public String getLightType;
        public List<LightModeTypesDTO> lightModeTypes;

        public static class LightModeTypesDTO {
            public Integer id;
            public String lightType;
            public String modeName;
            public String modeCode;
        }
    }
}

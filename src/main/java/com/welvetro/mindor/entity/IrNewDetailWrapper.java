/*
 * Wraps a code, a message and a DataDTO whose entity, delays, timings and list members reuse
 * nested types of ClodAirBean, so this shape follows those types.
 */
package com.welvetro.mindor.entity;

import com.example.rcui.ClodAirBean;

import java.util.List;

public class IrNewDetailWrapper {

    public Integer code;
    public String message;
    public DataDTO data;

    public static class DataDTO {

        public ClodAirBean.DataBean.ModesBean.EntityBean entity;
        public ClodAirBean.DataBean.ModesBean.DelaysBean delays;
        public TimingsDTO timings;
        public List<ClodAirBean.DataBean.ModesBean.ListBean> list;

        /**
         * Pairs a hint string with a ClodAirBean timings entity rather than holding the timings
         * bean directly.
         */
        public static class TimingsDTO {

            public String hint;
            public ClodAirBean.DataBean.ModesBean.TimingsBean entity;
        }
    }
}

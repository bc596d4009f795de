/*
 * Envelope grouping log entries by date, reusing the ContentDTO entry type from PlugLogResWrapper.
 */
package com.welvetro.mindor.entity;

import java.util.List;

public class PlugLogWrapper {

    public Integer code;
    public String message;
    public List<DataDTO> data;

    public static class DataDTO {

        public String date;
        public List<PlugLogResWrapper.DataDTO.ContentDTO> list;


    }
}

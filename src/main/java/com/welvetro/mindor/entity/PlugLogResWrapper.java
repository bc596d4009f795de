/*
 * Envelope of a paged log result: pages gives page, pageSize and totalElement counts, and content
 * holds entries each with text, a create date, a visible flag and a time point.
 */
package com.welvetro.mindor.entity;

import java.util.List;

public class PlugLogResWrapper {

    public Integer code;
    public DataDTO data;
    public String message;

    public static class DataDTO {

        public PagesDTO pages;
        public List<ContentDTO> content;

        public static class PagesDTO {

            public Integer page;
            public Integer pageSize;
            public Integer totalElement;
        }

        public static class ContentDTO {

            public String content;
            public String createDate;
            public Integer visible;
            public String createTimePoint;
        }
    }
}

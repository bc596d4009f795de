package com.welvetro.mindor.entity;

import java.util.List;

/**
 * The help home: question groups and device kinds.
 */
public class HelpWrapper {
    public DataBean data;

    public static class DataBean {
        public List<HelpBean> helpGroupList;
        /**
         * The device kinds; each HelpBean instead names a question group.
         */
        public List<HelpDevice> deviceList;
    }

    public static class HelpBean {
        public int id;
        public String name;
    }
}

package com.welvetro.mindor.entity;

import java.util.List;

/**
 * The help pages of a group or a search.
 */
public class HelpListWrapper {
    public List<HelpList> data;

    public static class HelpList {
        /**
         * Integer, not int, so an id that is never set stays null rather than 0.
         */
        public Integer id;
        public String title;
        public String pageUrl;
    }
}

package com.welvetro.mindor.entity;

import java.util.List;

/**
 * The user's questions. handleStatus 0 is being handled, 1 handled; fileList is a JSON list of
 * AskFile kept as a string.
 */
public class AskListWrapper {
    public List<MyAsk> data;

    public static class MyAsk {
        public String uuid;
        public String problem;
        public int handleStatus;
        public String createTime;
        /**
         * JSON text of AskFile entries, which must be parsed before use.
         */
        public String fileList;
    }
}

package com.welvetro.mindor.entity;

import java.util.List;

/**
 * The answers to one of the user's questions.
 */
public class AskAnswerWrapper {
    /**
     * One entry per answer to the question, each with its creation time.
     */
    public List<AskAnswer> data;

    public static class AskAnswer {
        public String answer;
        public String createTime;
    }
}

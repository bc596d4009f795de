package com.welvetro.mindor.entity;

/**
 * Whether the user marked a help page as solved: data 1 is yes.
 */
public class AskReplyWrapper {
    /**
     * An Integer, so it can be null; compare it with 1 instead of unboxing, which throws on null.
     */
    public Integer data;
}

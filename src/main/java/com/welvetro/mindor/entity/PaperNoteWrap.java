/*
 * Plain record of two strings: a unicast value and its groups.
 */
package com.welvetro.mindor.entity;

public class PaperNoteWrap {
    public String unicast;
    public String groups;
}

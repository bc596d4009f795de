/*
 * Holds only a list of NotePaper entries, with no code or message fields.
 */
package com.welvetro.mindor.entity;

import java.util.List;

public class NoteWraper {
    public List<NotePaper> data;
}

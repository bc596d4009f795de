package com.welvetro.mindor.entity;

import java.util.List;

/**
 * The user's scenes.
 */
public class ModeListWrapper {
    /**
     * Every scene of the user, each with its conditions and tasks.
     */
    public List<ModeWrapper> data;
}

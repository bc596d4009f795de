package com.welvetro.mindor.entity;

/**
 * One of the user's messages (WanyeApiMessage_selectMessage); the app keeps the list without
 * reading its fields.
 */
public class Msg {
}

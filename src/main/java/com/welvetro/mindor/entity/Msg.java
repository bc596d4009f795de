package com.welvetro.mindor.entity;

import java.io.Serializable;

/**
 * A message of the user's message list (getMyMSG); no caller reads its fields yet.
 */
public class Msg implements Serializable {
}

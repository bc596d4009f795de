package com.welvetro.mindor.entity;

import java.io.Serializable;

/**
 * The reply to a head-image upload; no caller reads its fields yet.
 */
public class HeadEntity implements Serializable {
}

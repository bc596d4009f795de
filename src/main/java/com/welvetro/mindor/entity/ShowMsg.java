/*
 * Empty Serializable class that declares no fields or methods.
 */
package com.welvetro.mindor.entity;

import java.io.Serializable;

public class ShowMsg implements Serializable {
}

/*
 * Serializable class with no fields, so only its type carries meaning.
 */
package com.welvetro.mindor.entity;

import java.io.Serializable;

public class FreshMsg implements Serializable {
}

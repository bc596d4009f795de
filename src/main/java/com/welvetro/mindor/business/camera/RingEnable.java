/*
 * Declares an empty class with no fields or methods.
 */
package com.welvetro.mindor.business.camera;

public class RingEnable {
}

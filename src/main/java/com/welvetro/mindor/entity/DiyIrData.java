package com.welvetro.mindor.entity;

/**
 * The custom IR codes of a remote (WanYeApiInfrared_diyCode), passed through as received.
 */
public class DiyIrData {
}

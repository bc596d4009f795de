package com.welvetro.mindor.entity;

/**
 * Reply data of a head-portrait upload; only the envelope's code and message are read.
 */
public class HeadEntity {
}

package com.welvetro.mindor.entity;

/**
 * One home-page carousel ad (WanyeApiApp_shufflingLoad); the app keeps the list without reading
 * its fields.
 */
public class AdData {
}

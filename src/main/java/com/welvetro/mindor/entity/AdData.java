package com.welvetro.mindor.entity;

import java.io.Serializable;

/**
 * A home-screen advert from getHomeAd; no caller reads its fields yet.
 */
public class AdData implements Serializable {
}

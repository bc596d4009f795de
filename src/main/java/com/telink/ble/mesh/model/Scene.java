package com.telink.ble.mesh.model;

import java.io.Serializable;

/**
 * A mesh scene, identified by its scene number.
 */
public class Scene implements Serializable {
    /**
     * The scene number itself, not a list position or a row id.
     */
    public int id;
}

package com.welvetro.mindor.entity;

import java.io.Serializable;

/**
 * A self-learned IR code set, returned bare (not wrapped in Response) by getDiyIrCode; no caller reads its fields yet.
 */
public class DiyIrData implements Serializable {
}

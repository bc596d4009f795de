package com.welvetro.mindor.share;

/**
 * Reply to a firmware update request; the same shape as {@link EquipmentVersionBean}.
 */
public class EquipmentUpdateVersionBean extends EquipmentVersionBean {
}

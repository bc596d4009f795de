package com.welvetro.mindor.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DeviceTest {
    @Test
    public void switchRules() {
        assertEquals(1, Device.getSwtBtnCount("swt001"));
        assertEquals(1, Device.getSwtBtnCount("swt004"));
        assertEquals(2, Device.getSwtBtnCount("swt002"));
        assertEquals(3, Device.getSwtBtnCount("swt003"));
        assertEquals(4, Device.getSwtBtnCount("zwt004"));
        assertEquals(2, Device.getSwtBtnCount("SIG002"));
        assertEquals(0, Device.getSwtBtnCount("XPS004"));
        assertEquals(0, Device.getSwtBtnCount(null));
        assertTrue(Device.isSwtDevice("zwt002"));
        assertFalse(Device.isSwtDevice("SIG002"));
        assertTrue(Device.isNewSwt("zwt003"));
        assertFalse(Device.isNewSwt("zwt001"));
        assertFalse(Device.isNewSwt("swt002"));
    }

    @Test
    public void airPartnerRules() {
        assertTrue(Device.isAirPartner("XPS004"));
        assertTrue(Device.isAirPartner("BPS004"));
        assertTrue(Device.isBleAirPartner("BPS004"));
        assertFalse(Device.isBleAirPartner("XPS004"));
        assertFalse(Device.isAirPartner("XPS001"));
    }
}

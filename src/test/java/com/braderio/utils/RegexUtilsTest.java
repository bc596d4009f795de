package com.braderio.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegexUtilsTest {

    @Test
    public void mobileNumbers() {
        assertTrue(RegexUtils.isMobileNO("13812345678"));
        assertTrue(RegexUtils.isMobileNO("19912345678"));
        assertFalse(RegexUtils.isMobileNO("12812345678"));
        assertFalse(RegexUtils.isMobileNO("1381234567"));
        assertFalse(RegexUtils.isMobileNO("138123456789"));
        assertFalse(RegexUtils.isMobileNO("1381234567a"));
        assertFalse(RegexUtils.isMobileNO(null));
    }
}

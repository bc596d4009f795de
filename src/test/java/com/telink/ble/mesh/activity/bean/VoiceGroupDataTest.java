/*
 * Checks that VoiceGroupData keeps its members in the items string as a comma list: adding 15, 5
 * and 5 again gives "15,5" and a count of 2. Removing entries shrinks the list back to empty.
 */
package com.telink.ble.mesh.activity.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VoiceGroupDataTest {

    @Test
    public void itemsKeepWholeAddressesWithoutDuplicates() {
        VoiceGroupData group = new VoiceGroupData(0xC001, 1, "客厅");
        assertEquals(0, group.getItemCount());
        group.addItem(15);
        group.addItem(5);
        group.addItem(5);
        assertEquals("15,5", group.items);
        assertEquals(2, group.getItemCount());
        assertTrue(group.isContainItem(5));
        // "15" contains the digit 1 as text, so this false result shows that matching is by whole
        // entry.
        assertFalse(group.isContainItem(1));

        group.removeItem(15);
        assertEquals("5", group.items);
        assertEquals(1, group.getItemCount());
        group.removeItem(5);
        assertEquals(0, group.getItemCount());
    }
}

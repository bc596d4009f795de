package com.ixlalia.tablayout;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.ixlalia.tablayout.listener.CustomTabEntity;
import com.ixlalia.tablayout.listener.OnTabSelectListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CommonTabLayoutTest {
    @Test
    public void clickSelectsTabAndReportsIt() {
        CommonTabLayout layout = new CommonTabLayout(RuntimeEnvironment.getApplication(), null);
        ArrayList<CustomTabEntity> tabs = new ArrayList<>();
        for (String title : new String[]{"客厅", "卧室"}) {
            tabs.add(new CustomTabEntity() {
                public String getTabTitle() { return title; }
                public int getTabSelectedIcon() { return 0; }
                public int getTabUnselectedIcon() { return 0; }
            });
        }
        layout.setTabData(tabs);
        StringBuilder events = new StringBuilder();
        layout.setOnTabSelectListener(new OnTabSelectListener() {
            public void onTabSelect(int position) { events.append("select").append(position).append(' '); }
            public void onTabReselect(int position) { events.append("reselect").append(position).append(' '); }
            public void onTabLongClick(int position) { events.append("long").append(position).append(' '); }
        });
        layout.getChildAt(1).performClick();
        layout.getChildAt(1).performClick();
        layout.getChildAt(0).performLongClick();
        assertEquals("select1 reselect1 long0 ", events.toString());
        assertEquals(1, layout.getCurrentTab());
    }
}

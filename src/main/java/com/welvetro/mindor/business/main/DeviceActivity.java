/*
 * Shows one device's readings in a ViewPager with a tab indicator: an overview page followed by
 * six DataFragment pages for PM2.5, HCHO, CO2, TVOC, temperature and humidity. The Device comes
 * from a sticky EventBus event delivered when onCreate registers, and an optional sticky PushMsg
 * chooses which tab opens first. When the device arrives, the activity posts MqttBean events for
 * topics built from its product and equipment ids. StopService(false) in onCreate pairs with
 * StopService(true) in onDestroy, which also posts a further MqttBean for the D1 topic before
 * unregistering.
 */
package com.welvetro.mindor.business.main;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.kcrason.dynamicpagerindicatorlibrary.DynamicPagerIndicator;
import com.welvetro.mindor.R;
import com.welvetro.mindor.business.adapter.HomeTabAdapter;
import com.welvetro.mindor.common.UserZone;
import com.welvetro.mindor.entity.Device;
import com.welvetro.mindor.entity.MqttBean;
import com.welvetro.mindor.entity.PushMsg;
import com.welvetro.mindor.entity.StopService;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;
import com.braderio.base.components.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DeviceActivity extends BaseActivity {
    private DynamicPagerIndicator tabLayout;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    /**
     * Set only by the sticky device subscriber, while onCreate and onDestroy both dereference it.
     */
    private Device device;
    private CommonTitleBar titleBar;
    /**
     * Held until the delayed tab selection reads it, then cleared.
     */
    private PushMsg pushMsg;
    private String[] titles;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        // Registering delivers any pending sticky Device and PushMsg right away, so device must be
        // set by this call before the title bar code below uses it.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new StopService(false));
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        titleBar = findViewById(R.id.title_activity_device);
        // Shared devices (share == 1) get no right button, and for all others the right button
        // opens the wifi popup.
        if (device.getShare() == 1) {
            titleBar.getCenterTextView().setText(device.getEquipmentNote());
            titleBar.getRightImageButton().setVisibility(View.GONE);
        } else {
            titleBar.getCenterTextView().setText(device.getEquipmentNote());
            titleBar.getRightImageButton().setOnClickListener(view -> showPopWindow());
        }
        setListen();
        intiViewPager();
    }

    private void showPopWindow() {
        UserZone.INSTANCE.showWifiPop(titleBar, device, DeviceActivity.this);
    }

    private void setListen() {
        titleBar.getLeftTextView().setOnClickListener(view -> finish());
    }

    private void intiViewPager() {
        // Title index i matches fragment position i, and the int passed to each DataFragment
        // repeats that position.
        titles = new String[]{"综合", "PM2.5", "HCHO", "CO2", "TVOC", "TEMP", "RH"};
        fragments = new ArrayList<>();
        fragments.add(AllFragment.Companion.newInstance());
        fragments.add(DataFragment.Companion.newInstance(1, titles[1], "pm25_data"));
        fragments.add(DataFragment.Companion.newInstance(2, titles[2], "hcho_data"));
        fragments.add(DataFragment.Companion.newInstance(3, titles[3], "co2_data"));
        fragments.add(DataFragment.Companion.newInstance(4, titles[4], "tvoc_data"));
        fragments.add(DataFragment.Companion.newInstance(5, titles[5], "temperature"));
        fragments.add(DataFragment.Companion.newInstance(6, titles[6], "humidity_data"));
        HomeTabAdapter tabAdapter = new HomeTabAdapter(getSupportFragmentManager(), fragments, Arrays.asList(titles));
        viewPager.setAdapter(tabAdapter);
        // A limit of 8 exceeds the six neighbours any page can have, so all seven pages stay
        // created.
        viewPager.setOffscreenPageLimit(8);
        tabLayout.setViewPager(viewPager);
        // Runs 200 ms after the indicator is bound to the pager. Reading and then clearing pushMsg
        // here means a push selects a tab only once.
        tabLayout.postDelayed(() -> {
            int item = 0;
            String isCheckMsg = "";
            if (pushMsg != null) {
                isCheckMsg = pushMsg.name;
                pushMsg = null;
            }
            // Maps the push name to a page: "Pm25_Data" gives 1, the PM2.5 page. No push or an
            // unmatched name keeps page 0.
            if ("CO2_Data".equals(isCheckMsg)) {
                item = 3;
            }
            if ("Pm25_Data".equals(isCheckMsg)) {
                item = 1;
            }
            if ("Temperature".equals(isCheckMsg)) {
                item = 5;
            }
            if ("TVOC_Data".equals(isCheckMsg)) {
                item = 4;
            }
            if ("HCHO_Data".equals(isCheckMsg)) {
                item = 2;
            }
            if ("Humidity".equals(isCheckMsg)) {
                item = 6;
            }
            viewPager.setCurrentItem(item);
            tabLayout.dynamicScrollIndicator(item, 0);
        }, 200);
    }

    @Subscribe(sticky = true)
    public void device(Device device) {
        // Topics take the form /productId/equipmentId/D1/ and /productId/equipmentId/C1/, so
        // productId p and equipmentId e give /p/e/D1/ for the first.
        EventBus.getDefault().post(new MqttBean(String.format("/%s/%s/D1/", device.getProductId(), device.getEquipmentId()), true));
        EventBus.getDefault().post(new MqttBean(String.format("/%s/%s/C1/", device.getProductId(), device.getEquipmentId()), "WY+kqy=Station"));
        this.device = device;
        // titleBar is still null when this runs inside register, before findViewById, and onCreate
        // then sets the title itself.
        if (titleBar != null)
            titleBar.getCenterTextView().setText(device.getEquipmentNote());
    }


    @Subscribe(sticky = true)
    public void getPushMsg(PushMsg pushMsg) {
        // Only stored here; the delayed tab selection consumes it.
        this.pushMsg = pushMsg;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().post(new StopService(true));
        // Builds the same D1 topic as device(), so it addresses the topic posted there.
        EventBus.getDefault().post(new MqttBean(String.format("/%s/%s/D1/", device.getProductId(), device.getEquipmentId()), "", true));
        EventBus.getDefault().unregister(this);
    }


}

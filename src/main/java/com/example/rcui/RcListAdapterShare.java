/*
 * Lists remote-control devices through the shared base adapter, which receives the devices and an
 * icon map. It reads each device's product id and display name through the two hooks overridden
 * here.
 */
package com.example.rcui;

import android.content.Context;

import com.welvetro.mindor.entity.Device;
import com.welvetro.mindor.share.BaseRecyclerShareViewAdapter;

import java.util.List;
import java.util.Map;

/**
 * Remote-control devices, each with its product icon and name.
 */
public class RcListAdapterShare extends BaseRecyclerShareViewAdapter<Device> {

    public RcListAdapterShare(Context context, List<Device> devices, Map<String, Integer> icons) {
        super(context, devices, icons);
    }

    @Override
    protected String productId(Device item) {
        return item.getProductId();
    }

    @Override
    protected String name(Device item) {
        // The device's equipment note is what the list shows as its name.
        return item.getEquipmentNote();
    }
}

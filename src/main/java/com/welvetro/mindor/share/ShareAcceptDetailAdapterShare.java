/*
 * Feeds the base share adapter, with each item's product id and with the device note as its name.
 * The device list and the map from product id to icon pass straight to the base constructor.
 */
package com.welvetro.mindor.share;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Devices offered in a share, each with its product icon and name.
 */
public class ShareAcceptDetailAdapterShare extends BaseRecyclerShareViewAdapter<ScanCodeDeviceBean> {

    public ShareAcceptDetailAdapterShare(Context context, List<ScanCodeDeviceBean> devices, Map<String, Integer> icons) {
        super(context, devices, icons);
    }

    @Override
    protected String productId(ScanCodeDeviceBean item) {
        return item.getProductId();
    }

    @Override
    protected String name(ScanCodeDeviceBean item) {
        return item.getEquipmentNote();
    }
}

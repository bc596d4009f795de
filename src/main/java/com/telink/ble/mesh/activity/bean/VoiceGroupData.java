/*
 * Serializable voice group record with an address, a type and a name. Its member unicast addresses
 * are kept as one comma-joined string in items. addItem appends without duplicates, removeItem
 * rebuilds the string without the address, isContainItem matches whole tokens, and getItemCount
 * counts them. Each call splits or rebuilds the string, so items must hold only comma-separated
 * decimal addresses for the methods to agree.
 */
package com.telink.ble.mesh.activity.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VoiceGroupData implements Serializable {
    public int groupAddress;//分组地址

    public int type;//类型

    public String name;//分组名称

    public String items;//分组中的节点

    public VoiceGroupData(int groupAddress, int type, String name) {
        this.groupAddress = groupAddress;
        this.type = type;
        this.name = name;
    }

    public VoiceGroupData() {

    }

    /**
     * With items "10,12", adding 14 gives "10,12,14". Adding 12 again does nothing, and null items
     * become "14".
     */
    public void addItem(int unicastAddress) {
        if (isContainItem(unicastAddress))
            return;
        if (TextUtils.isEmpty(items)) {
            items = unicastAddress + "";
        } else {
            items = items + "," + unicastAddress;
        }
    }

    /**
     * A single address without a comma counts as 1, so "10" gives 1 and "10,12,14" gives 3.
     */
    public int getItemCount() {
        if (TextUtils.isEmpty(items)) {
            return 0;
        } else {
            if (!items.contains(","))
                return 1;
            return items.split(",").length;
        }
    }

    /**
     * "10,12,14" without 12 becomes "10,14". Removing the only member leaves "", which
     * getItemCount then counts as 0.
     */
    public void removeItem(int unicastAddress) {
        if (TextUtils.isEmpty(items)) {
            return;
        }
        String[] itemList = items.split(",");
        List<String> tmp = new ArrayList<>();
        for (String item : itemList) {
            if (!TextUtils.equals(item, unicastAddress + "")) {
                tmp.add(item);
            }
        }
        if (tmp.size() == 1) {
            items = tmp.get(0);
        } else {
            String data = "";
            for (String string : tmp) {
                data = data.isEmpty() ? string : data + "," + string;
            }
            items = data;
        }
    }

    /**
     * Compares whole tokens as strings, so 1 does not match "10".
     */
    public boolean isContainItem(int unicastAddress) {
        if (TextUtils.isEmpty(items)) {
            return false;
        }
        String[] itemList = items.split(",");
        for (int i = 0; i < itemList.length; i++) {
            if ((unicastAddress + "").equals(itemList[i])) {
                return true;
            }
        }
        return false;
    }


}

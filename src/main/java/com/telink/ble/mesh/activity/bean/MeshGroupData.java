/*
 * Serializable group record for the mesh, where members are kept as one comma-joined string of
 * unicast addresses in items. addItem, removeItem, isContainItem and getItemCount each split or
 * rebuild that string, so a caller never holds a list of its own. A product id is taken from the
 * first six characters of macAddress with colons and spaces removed; getName falls back to it when
 * name is empty, and isSui tests it against a fixed set. onOff set to -1 marks the group offline,
 * and getIconBle maps a room index to a drawable.
 */
package com.telink.ble.mesh.activity.bean;

import android.text.TextUtils;

import com.welvetro.mindor.R;
import com.welvetro.mindor.entity.GateWayDevice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MeshGroupData implements Serializable {
    public int groupAddress;//分组地址

    public String name;// 为空时按macAddress得到名字

    public String btnName;//按钮名字

    public String macAddress;//虚拟设备的mac

    public String nodes;//分组下节点的列表

    public String items;//分组下归属的列表

    public int parentAddress;

    public int type;//设备类型

    public int subTypeAddress;//当前的房间类型

    public String subTypeName;//当前的房间名称

    public int subRoomAddress;//所属房间

    public String roomName;//所属房间名称

    /**
     * Zero-based; getBtnName shows it plus one.
     */
    public int index;

    public boolean isCheck;//用于选取使用

    public int onOff = -1;//分组开关状态；-1，表示离线
    public int roomAddress;//自定义房间地址
    public int childCount;//自定义房间设备个数


    public MeshGroupData() {

    }

    public MeshGroupData(String macAddress, int parentAddress, int type) {
        this.macAddress = macAddress;
        this.parentAddress = parentAddress;
        this.type = type;
        this.roomName = "客厅";//默认客厅
    }

    /**
     * Duplicates are ignored. For example, with items "3,5", adding 7 gives "3,5,7", and adding 5
     * again leaves it as is. With null or empty items, adding 7 gives "7".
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
     * "3" counts 1 and "3,5,7" counts 3. split drops trailing empty pieces, so "3,5," still counts
     * 2.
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
     * All tokens equal to the address are removed and the rest are joined again in order. For
     * example, "3,5,7" without 5 becomes "3,7". Removing the only member leaves an empty string,
     * not null, and an absent address leaves the members unchanged.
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
     * Tokens are compared whole, so 5 does not match "15" or "51".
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

    /**
     * Built from index alone and ignores the btnName field; index 0 gives "按钮1".
     */
    public String getBtnName() {
        return "按钮" + (index + 1);
    }

    public String getName() {
        if (!TextUtils.isEmpty(name)) {
            return name;
        } else {
            return GateWayDevice.getNameByPid(getProductId());
        }
    }

    /**
     * True only for these six product ids.
     */
    public boolean isSui() {
        switch (getProductId()) {
            case "A6C131":
            case "A6C132":
            case "A6C133":
            case "A7C130":
            case "A7C131":
            case "A7C132":
                return true;
            default:
                return false;

        }
    }

    /**
     * "A6:C1:31:00:11:22" gives "A6C131". After stripping, the address needs at least six
     * characters, or substring throws StringIndexOutOfBoundsException. A null or empty address
     * gives "000000".
     */
    public String getProductId() {
        if (!TextUtils.isEmpty(macAddress)) {
            return macAddress.replace(":", "").replace(" ", "").substring(0, 6);
        } else {
            return "000000";
        }
    }

    @Override
    public String toString() {
        return "MeshGroupData{" +
                "groupAddress=" + groupAddress +
                ", name='" + name + '\'' +
                ", btnName='" + btnName + '\'' +
                ", macAddress='" + macAddress + '\'' +
                ", nodes='" + nodes + '\'' +
                ", items='" + items + '\'' +
                ", parentAddress=" + parentAddress +
                ", type=" + type +
                ", subTypeAddress=" + subTypeAddress +
                ", subTypeName='" + subTypeName + '\'' +
                ", subRoomAddress=" + subRoomAddress +
                ", roomName='" + roomName + '\'' +
                ", index=" + index +
                ", isCheck=" + isCheck +
                ", onOff=" + onOff +
                ", roomAddress=" + roomAddress +
                ", childCount=" + childCount +
                '}';
    }

    /**
     * Indexes 0 to 6 each get their own room drawable. Index 7 and any other value, including
     * negatives, fall to the default, which drops into case 7.
     */
    public int getIconBle(int position) {
        int res;
        switch (position) {
            case 0:
                res = R.drawable.selector_gate_keting;
                break;
            case 1:
                res = R.drawable.selector_gate_chufang;
                break;
            case 2:
                res = R.drawable.selector_gate_zhuwo;
                break;
            case 3:
                res = R.drawable.selector_gate_ciwo;
                break;
            case 4:
                res = R.drawable.selector_gate_yangtai;
                break;
            case 5:
                res = R.drawable.selector_gate_weishengjian;
                break;
            case 6:
                res = R.drawable.selector_gate_zoulan;
                break;

            default:
            case 7:
                res = R.drawable.selector_gate_qita;
                break;


        }

        return res;
    }

    /**
     * Only -1 counts as offline; any other value, including 0, is online.
     */
    public boolean isOffline() {
        return onOff == -1;
    }
}

/*
 * Models one device hosted on a gateway and turns its product id (pid) into per-type facts:
 * circuit count, display name, default room list, a Sui flag and on/off icon resources. Instance
 * methods delegate to static lookups keyed on pid, so pid drives most behaviour, while a stored
 * name overrides only the display name. Equality and hashing depend on mac alone. reverseUnitCast
 * swaps the two halves of a unicast string. getTestDevice chains two asynchronous OkGo posts: the
 * first obtains a unicast address, and the second sends a JSON device description built from it.
 */
package com.welvetro.mindor.entity;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.welvetro.mindor.R;

import java.io.Serializable;
import java.util.Objects;

public class GateWayDevice implements Serializable {

    /**
     * Maps a pid to its circuit count through fall-through case groups: SWT003_Z gives 3,
     * LIGHT_SUI gives 6, and CURTAIN or any unlisted pid falls to the default 1. A switch on a
     * String calls hashCode first, so a null pid throws NullPointerException; unlike getNameByPid,
     * there is no empty check.
     */
    public static int getElementCount(String pid) {
        switch (pid) {
            case SWT003_Z:
            case SWT003_N:
            case SIG003:
            case CURTAIN_3_SUI:
            case ReCtrl3:
                return 3;

            case SWT002_Z:
            case SWT002_N:
            case SIG002:
            case ReCtrl2:
                return 2;

            case CURTAIN_5_SUI:
            case BPQ001:
                return 5;

            case LIGHT_SUI:
                return 6;

            case SWT004_Z:
            case SWT004_ZZ:
            case SWT004_N:
                return 4;

            default:
                return 1;
        }
    }

    /**
     * Always recomputed from pid; the elementCount and elements fields are neither read nor
     * updated here, so they can disagree with this result.
     */
    public int getElementCount() {
        return getElementCount(pid);
    }

    public String name;

    /**
     * Resolution order: a non-empty stored name wins, then an empty or null pid yields the
     * unknown-device label, otherwise the pid lookup supplies the name.
     */
    public String getName() {
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        if (TextUtils.isEmpty(pid)) {
            return "未知设备";
        }
        return getNameByPid(pid);
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so the switch below never sees null. Unlisted
     * pids return the same unknown-device label as empty ones, and CURTAIN and CURTAIN_Z share one
     * label.
     */
    public static String getNameByPid(String pid) {
        if (TextUtils.isEmpty(pid)) {
            return "未知设备";
        }

        switch (pid) {
            case SWT001_N:
                return "零火线一开";

            case SWT002_N:
                return "零火线二开";

            case SWT003_N:
                return "零火线三开";

            case SWT004_N:
                return "零火线四开";

            case SWT004_ZZ:
                return "中曼零火线四开";

            case SWT001_Z:
                return "中曼零火线一开";

            case SWT002_Z:
                return "中曼零火线二开";

            case SWT003_Z:
                return "中曼零火线三开";

            case SWT004_Z:
                return "中曼零火线入户四开";

            case SIG001:
                return "单火线开关1";

            case SIG002:
                return "单火线开关2";

            case SIG003:
                return "单火线开关3";

            case DOOR_RING:
                return "门铃";

            case ReCtrl1:
                return "单开随意贴(遥控器)";

            case ReCtrl2:
                return "双开随意贴(遥控器)";

            case ReCtrl3:
                return "三开随意贴(遥控器)";

            case TDQ:
                return "通断器";

            case CARD_POWER:
                return "插卡取电";

            case CURTAIN:
            case CURTAIN_Z:
                return "蓝牙电动窗帘";

            case CURTAIN_3_SUI:
                return "窗帘3开随意贴";

            case CURTAIN_5_SUI:
                return "窗帘5开随意贴";

            case LIGHT_SUI:
                return "灯光随意贴";

            case BPQ001:
                return "新风机变频器";

            case BODY_SCENE:
                return "人体传感器(1路)";

            case DOOR_SCENE:
                return "门磁传感器(1路)";

            case VOICE_CONTROLLER:
                return "离线语音控制器";

            default:
                return "未知设备";
        }
    }

    /**
     * Returns one comma-separated entry per slot, all the same default room; SWT003_N yields three
     * entries and SWT004_ZZ four. The entry count is fixed by this switch, not taken from
     * getElementCount, and null, empty or unlisted pids get a single entry.
     */
    public static String getRoomByPid(String pid) {
        if (TextUtils.isEmpty(pid)) {
            return "客厅";
        }
        switch (pid) {
            case SWT002_N:
            case SWT002_Z:
            case SIG002:
            case CURTAIN_5_SUI:
                return "客厅,客厅";

            case SWT003_N:
            case SWT003_Z:
            case SIG003:
                return "客厅,客厅,客厅";

            case SWT004_N:
            case SWT004_Z:
            case SWT004_ZZ:
                return "客厅,客厅,客厅,客厅";

        }
        return "客厅";
    }

    /**
     * Key for every static lookup in this class; getElementCount() and isSui() switch on it
     * directly, so they need it to be non-null.
     */
    public String pid;

    /**
     * Product codes used as case labels in the switches below. Each value must stay distinct,
     * since two labels with equal constant values in one switch fail to compile.
     */
    public static final String SWT001_N = "ACC131";  //零火线单开
    public static final String SWT002_N = "ACC132";  //零火线双开
    public static final String SWT003_N = "ACC133";  //零火线三开
    public static final String SWT004_N = "ACC134";  //零火线四开


    /**
     * Grouped with SWT004_N and SWT004_Z wherever four-circuit switches are handled: a count of 4,
     * four room entries and the shared four-way icon.
     */
    public static final String SWT004_ZZ = "B1C135"; //零火线四开2
    public static final String SWT001_Z = "B1C131"; // 中曼 零火线单开
    public static final String SWT002_Z = "B1C132";//  中曼 零火线二开
    public static final String SWT003_Z = "B1C133"; //中曼 零火线三开
    public static final String SWT004_Z = "B1C134"; //中曼 零火线4开


    public static final String SIG001 = "A5C131"; //单火线单开
    public static final String SIG002 = "A5C132"; //单火线双开
    public static final String SIG003 = "A5C133"; //单火线三开

    public static final String DOOR_RING = "AAC131";// 门铃


    public static final String ReCtrl1 = "A7C131";// 单开遥控器
    public static final String ReCtrl2 = "A7C132";// 双开遥控器
    public static final String ReCtrl3 = "A7C130";// 三开遥控器

    public static final String TDQ = "A4C138"; // 通断器
    public static final String CARD_POWER = "AFC131"; // 插卡取电

    /**
     * CURTAIN and CURTAIN_Z are handled identically in the name and icon lookups, and both fall to
     * the default count of 1.
     */
    public static final String CURTAIN = "AEC131";// 电动窗帘
    public static final String CURTAIN_Z = "AEC132";// 电动窗帘 中曼电动窗帘
    public static final String CURTAIN_3_SUI = "A6C131";// 窗帘3开随意贴
    public static final String CURTAIN_5_SUI = "A6C132";// 窗帘5开随意贴
    public static final String LIGHT_SUI = "A6C133";// 灯光随意贴

    public static final String BPQ001 = "B2C131";// 新风变频器
    public static final String BODY_SCENE = "A8C131";//人体感应器
    public static final String DOOR_SCENE = "A9C131";//门磁感应器

    public static final String VOICE_CONTROLLER = "ADC131";//离线语音控制器


    //承载设备的网关id
    public String gateway;
    //mac地址
    public String mac;
    //单播地址
    public String unicast;
    //路数
    public String elements;
    //当前设备路数
    public int elementCount;
    //设备id
    public String id;
    public String room;

    public String appkey;


    public String roomAddress;//设备所属区域地址

    //网络密钥
    public String netkey;
    //ivIndex
    public String ivIndex;
    //设备离线/在线状态，0未入网，1在线 2离线
    public int isOnline;
    //设备离线/在线/升级状态 0未入网 1通电设备 3升级状态
    public int state;
    //设备连接方式 rsv 1为gprs 其他为普通
    public int rsv;
    //存在网关中的蓝牙网状网设备的uuid
    public String uuid;
    //设备各个回路的开和关状态
    public String isOn;
    /**
     * Separate from pid; none of the lookups in this class read productId.
     */
    public String productId;
    //回路所在分组地址。每个回路的分组地址之间有空格的分割。使用的时候需要使用split函数分割出来
    public String groupIds;
    //回路所在分组的数量
    public int groupsCount;


    /**
     * Identity rests on mac only, so two objects with the same mac but a different pid, id or
     * gateway are equal; TextUtils.equals also treats two null macs as equal. The getClass
     * comparison keeps subclasses from matching.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null && getClass() == o.getClass()) {
            GateWayDevice device = (GateWayDevice) o;
            return TextUtils.equals(mac, device.mac);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes mac alone to stay consistent with equals; changing mac on an object already
        // stored in a hash-based collection leaves it in the wrong bucket.
        return Objects.hash(mac);
    }

    /**
     * True for the three Sui products and the three ReCtrl remotes, false for anything else. There
     * is no null guard, so a null pid throws NullPointerException.
     */
    public boolean isSui() {
        switch (pid) {
            case CURTAIN_5_SUI:
            case CURTAIN_3_SUI:
            case LIGHT_SUI:
            case ReCtrl1:
            case ReCtrl2:
            case ReCtrl3:
                return true;
        }
        return false;
    }

    /**
     * Calls equals on the constant rather than on pid, so a null pid returns false instead of
     * throwing; only TDQ returns true.
     */
    public static boolean hasSuiSet(String pid) {
        if (TDQ.equals(pid)) {
            return true;
        }
        return false;
    }

    private String butNames;//双击名字格式为a&&b，a为usb子项，b为rc的运行代码

    public String getButNames() {
        return butNames;
    }

    public void setButNames(String butNames) {
        this.butNames = butNames;
    }

    @Override
    public String toString() {
        // Lists most public fields plus butNames; appkey, netkey, ivIndex and productId are not
        // included.
        return "GateWayDevice{" +
                "id='" + id + '\'' +
                ", uuid='" + uuid + '\'' +
                ", name='" + name + '\'' +
                ", rsv=" + rsv +
                ", gateway='" + gateway + '\'' +
                ", mac='" + mac + '\'' +
                ", unicast='" + unicast + '\'' +
                ", elements='" + elements + '\'' +
                ", elementCount=" + elementCount +
                ", groupIds='" + groupIds + '\'' +
                ", isOnline=" + isOnline +
                ", state=" + state +
                ", pid='" + pid + '\'' +
                ", isOn='" + isOn + '\'' +
                ", groupsCount=" + groupsCount +
                ", roomAddress='" + roomAddress + '\'' +
                ", room='" + room + '\'' +
                ", butNames='" + butNames + '\'' +
                '}';
    }

    /**
     * Swaps the two-character halves around the separator: characters 3-4 come first, then a
     * space, then characters 0-1, so "02 01" becomes "01 02". Character 2 is dropped whatever it
     * is, and input shorter than five characters throws IndexOutOfBoundsException.
     */
    public static String reverseUnitCast(String oldUnicast) {
        return new StringBuffer()
                .append(oldUnicast, 3, 5)
                .append(" ")
                .append(oldUnicast, 0, 2)
                .toString();
    }

    /**
     * Returns nothing to the caller; all work happens in OkGo callbacks after this method returns.
     * The first request sends flag 1, the fixed unicast "02 01" and the gateway, and its success
     * handler issues the second request.
     */
    public static void getTestDevice(String pid, String gateway) {
        String name = getNameByPid(pid);
        // Derived by reversing pid, so a pid "AB12" gives "21BA"; this value is spliced into both
        // the uuid and mac strings of the JSON below.
        String mac = new StringBuffer(pid).reverse().toString();
        OkGo.<String>post("https://prod.vendor.example/api/hub/gw/createUnicastAddress")
                .params("flag", 1)
                .params("unicast", "02 01")
                .params("gateway", gateway)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            // Any exception here, such as an unparseable body or a null data
                            // object, is caught below and ends the handler before the second
                            // request is sent.
                            GateRes unRes = new Gson().fromJson(response.body(), GateRes.class);
                            String unicast = unRes.data.unicast;
                            // Built by string concatenation: unicast comes from the first response
                            // and elementCount from getElementCount(pid), while isOnline and state
                            // are fixed at 1 and groupIds at null.
                            String data = "{\n" +
                                    "                \"uuid\": \"" + mac + "06 17 EA 96 39 B3 DD D7  " + mac + " \",\n" +
                                    "                \"name\": \"" + name + "\",\n" +
                                    "                \"rsv\": 0,\n" +
                                    "                \"gateway\": \"" + gateway + "\",\n" +
                                    "                \"mac\": \"F7 44 80 " + mac + "\",\n" +
                                    "                \"unicast\": \"" + unicast + "\",\n" +
                                    "                \"elementCount\": " + getElementCount(pid) + ",\n" +
                                    "                \"groupIds\": null,\n" +
                                    "                \"isOnline\": 1,\n" +
                                    "                \"state\": 1,\n" +
                                    "                \"pid\": \"" + pid + "\"\n" +
                                    "            }";
                            // Sends the whole JSON text as a single form parameter named data.
                            OkGo.<String>post("https://prod.vendor.example/api/hub/gw/createGatewayDevice")
                                    .params("data", data)
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onSuccess(Response<String> response) {
                                        }
                                    });
                        } catch (Exception e) {
                        }
                    }
                });
    }


    /**
     * Every listed pid gets the same drawable as in getOffIcon, so the on and off icons differ
     * only for an empty pid (gate_suiyi1 here) and for unlisted pids (ble_tdq_on here).
     */
    public static int getOnIcon(String pid) {
        if (TextUtils.isEmpty(pid)) {
            return R.drawable.gate_suiyi1;
        }
        switch (pid) {
            case SIG003:
                return R.drawable.gate_sig003;

            case SIG002:
                return R.drawable.gate_sig002;

            case SIG001:
                return R.drawable.gate_sig001;

            case DOOR_SCENE:
                return R.drawable.gate_door_scene;

            case BODY_SCENE:
                return R.drawable.body_scene_bg;

            case VOICE_CONTROLLER:
                return R.drawable.gate_voice_controller;

            case CURTAIN_5_SUI:
                return R.drawable.sui_curtain_5;

            case CURTAIN_3_SUI:
                return R.drawable.sui_curtain_3;

            case LIGHT_SUI:
                return R.drawable.sui_curtain_6;

            case ReCtrl1:
                return R.drawable.gate_suiyi1;

            case ReCtrl2:
                return R.drawable.gate_suiyi2;

            case ReCtrl3:
                return R.drawable.gate_suiyi3;

            case SWT001_N:
            case SWT001_Z:
                return R.drawable.mindor_dev_swt001_n;

            case SWT002_N:
            case SWT002_Z:
                return R.drawable.mindor_dev_swt002_n;

            case SWT003_N:
            case SWT003_Z:
                return R.drawable.mindor_dev_swt003_n;

            case SWT004_N:
            case SWT004_Z:
            case SWT004_ZZ:
                return R.drawable.mindor_dev_swt004_n;

            case CURTAIN:
            case CURTAIN_Z:
                return R.drawable.mindor_wct0001;

            case CARD_POWER:
                return R.drawable.mindor_card_power;
        }
        return R.drawable.ble_tdq_on;
    }

    /**
     * Mirrors getOnIcon case by case; empty and unlisted pids both return ble_tdq_off.
     */
    public static int getOffIcon(String pid) {
        if (TextUtils.isEmpty(pid)) {
            return R.drawable.ble_tdq_off;
        }
        switch (pid) {
            case SIG003:
                return R.drawable.gate_sig003;

            case SIG002:
                return R.drawable.gate_sig002;

            case SIG001:
                return R.drawable.gate_sig001;

            case DOOR_SCENE:
                return R.drawable.gate_door_scene;

            case BODY_SCENE:
                return R.drawable.body_scene_bg;

            case VOICE_CONTROLLER:
                return R.drawable.gate_voice_controller;

            case CURTAIN_5_SUI:
                return R.drawable.sui_curtain_5;

            case CURTAIN_3_SUI:
                return R.drawable.sui_curtain_3;

            case LIGHT_SUI:
                return R.drawable.sui_curtain_6;

            case ReCtrl1:
                return R.drawable.gate_suiyi1;

            case ReCtrl2:
                return R.drawable.gate_suiyi2;

            case ReCtrl3:
                return R.drawable.gate_suiyi3;

            case SWT001_N:
            case SWT001_Z:
                return R.drawable.mindor_dev_swt001_n;

            case SWT002_N:
            case SWT002_Z:
                return R.drawable.mindor_dev_swt002_n;

            case SWT003_N:
            case SWT003_Z:
                return R.drawable.mindor_dev_swt003_n;

            case SWT004_N:
            case SWT004_Z:
            case SWT004_ZZ:
                return R.drawable.mindor_dev_swt004_n;

            case CURTAIN:
            case CURTAIN_Z:
                return R.drawable.mindor_wct0001;

            case CARD_POWER:
                return R.drawable.mindor_card_power;

        }
        return R.drawable.ble_tdq_off;
    }

    /**
     * The empty check here returns tdq_on, so the static method's gate_suiyi1 branch is never
     * reached through this getter.
     */
    public int getOnIcon() {
        if (TextUtils.isEmpty(pid)) {
            return R.drawable.tdq_on;
        }
        return getOnIcon(pid);
    }

    /**
     * Returns ble_tdq_off for an empty pid, the same value the static method would give.
     */
    public int getOffIcon() {
        if (TextUtils.isEmpty(pid)) {
            return R.drawable.ble_tdq_off;
        }
        return getOffIcon(pid);
    }

}

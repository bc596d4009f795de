/*
 * Carries one device record and answers product-id questions for the screens: kind, online state,
 * button count, display name and share icon. The prefix and pattern helpers lower-case the id
 * through lower, so a null id becomes "" and matches none of them. getNameById and
 * getShareIconById both build on getSwtBtnCount, and isMultiBtn does too.
 */
package com.welvetro.mindor.entity;

import android.text.TextUtils;

import com.welvetro.mindor.R;

import java.io.Serializable;
import java.util.Locale;

/**
 * A device of the user's home list. isOn is "1"/"0", or one comma-separated flag per button on
 * multi-button switches ("1,0"); equipmentState "2" means online.
 */
public class Device implements Serializable {
    public Integer id;
    public String userId;
    public String productId;
    public String equipmentId;
    public String equipmentNote;
    public String equipmentRoom;
    public String equipmentState;
    public String equipmentType;
    public String equipmentLabel;
    public String specificEquipmentLabel;
    public String butNames;
    public String isOn;
    public int irOn;
    public int share;
    public int state;
    public Integer workStatus;
    public Integer airPartnerId;
    public Integer bindingIr;
    public Integer ligthStatus;
    public String gateOnline;
    public String gateway;
    public String pid;
    public String unicast;
    public String nodeUnicast;
    public String name;
    public String room;
    public String role;
    public Integer typeId;
    public String typeName;
    public String deviceName;
    public String equipmentName;
    /** Channel of a multi-button switch shown as its own tile, from 1. */
    public int bit;
    public String warnValue;
    public String blackout;
    public String powerValue;
    public boolean isCheck;

    public Device() {
    }

    public Device(String productId, String equipmentId) {
        this.productId = productId;
        this.equipmentId = equipmentId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getEquipmentId() {
        return equipmentId;
    }

    public void setEquipmentId(String equipmentId) {
        this.equipmentId = equipmentId;
    }

    public String getEquipmentNote() {
        return equipmentNote;
    }

    public void setEquipmentNote(String equipmentNote) {
        this.equipmentNote = equipmentNote;
    }

    public void setEquipmentRoom(String equipmentRoom) {
        this.equipmentRoom = equipmentRoom;
    }

    public void setButNames(String butNames) {
        this.butNames = butNames;
    }

    public String getIsOn() {
        return isOn;
    }

    public int getShare() {
        return share;
    }

    public boolean isOnline() {
        // Compares against the literal, so a null equipmentState reads as offline; any value other
        // than "2" is offline too.
        return "2".equals(equipmentState);
    }

    public boolean isWifiDevice() {
        // Anything that is not "BLE" in any letter case counts as Wi-Fi, including a null type.
        return !"BLE".equalsIgnoreCase(equipmentType);
    }

    public boolean isMultiBtn() {
        // True only for two or more buttons: swt002/003, sig002/003 and zwt002 to zwt004. A null
        // id gives 0 and so false.
        return getSwtBtnCount(productId) > 1;
    }

    /** Plugs (XPS001, HPS002, BPS004...) keep the operation log shown by LogHisActivity. */
    public boolean hasOperateLog() {
        // matches tests the whole lower-cased id against one letter, "ps" and a digit. So "xps004"
        // and "bps004" pass, "swt001" fails, and a null id becomes "" and fails.
        return lower(productId).matches("[a-z]ps\\d.*");
    }

    private static String lower(String productId) {
        // Locale.ROOT keeps the lower-casing the same whatever the device language is; every
        // prefix test below relies on this helper.
        return productId == null ? "" : productId.toLowerCase(Locale.ROOT);
    }

    /** Wi-Fi wall switches: zero-live-wire "swt" and the newer "zwt" models. */
    public static boolean isSwtDevice(String productId) {
        String p = lower(productId);
        return p.startsWith("swt") || p.startsWith("zwt");
    }

    /** Models that take the "WY+4.n" button commands instead of "WY+3.n". */
    public static boolean isNewSwt(String productId) {
        String p = lower(productId);
        // zwt002, zwt003 and zwt004 qualify; zwt001 and every swt id do not.
        return p.startsWith("zwt") && !p.startsWith("zwt001");
    }

    /** Buttons of a switch (swt, zwt, single-live-wire SIG); 0 for other products. */
    public static int getSwtBtnCount(String productId) {
        String p = lower(productId);
        // These are prefix tests, so anything after the six-character model code is ignored.
        // Upper-case ids work because lower runs first.
        if (p.startsWith("swt001") || p.startsWith("swt004") || p.startsWith("sig001") || p.startsWith("sig004")) {
            return 1;
        }
        if (p.startsWith("swt002") || p.startsWith("sig002")) {
            return 2;
        }
        if (p.startsWith("swt003") || p.startsWith("sig003")) {
            return 3;
        }
        if (p.matches("zwt00[1-4].*")) {
            // The sixth character is the button digit: "zwt003" gives '3' - '0' = 3. The pattern
            // limits that digit to 1-4.
            return p.charAt(5) - '0';
        }
        return 0;
    }

    /** The BLE air-conditioner partner, switched over HTTP and reporting power. */
    public static boolean isBleAirPartner(String productId) {
        return TextUtils.equals(productId, "BPS004");
    }

    /** Air-conditioner partners, opened in XPS004PlugActivity. */
    public static boolean isAirPartner(String productId) {
        return TextUtils.equals(productId, "XPS004") || isBleAirPartner(productId);
    }

    public static String getNameById(String productId) {
        // Ids that are not swt/zwt are swapped for null, which lower turns into "". The count is
        // then 0, so the default branch picks the air-partner or plug name.
        switch (getSwtBtnCount(isSwtDevice(productId) ? productId : null)) {
            case 1:
                return "零火线单开开关";
            case 2:
                return "零火线双开开关";
            case 3:
                return "零火线三开开关";
            case 4:
                return "零火线四开开关";
            default:
                return isAirPartner(productId) ? "空调伴侣" : "智能插座";
        }
    }

    public static int getShareIconById(String productId) {
        // Counts 3 and 4 both fall to default and share the three-button icon. A count of 0,
        // reached for every id that is not swt/zwt, gives the plug icon.
        switch (getSwtBtnCount(isSwtDevice(productId) ? productId : null)) {
            case 1:
                return R.drawable.mindor_dev_swt001;
            case 2:
                return R.drawable.mindor_dev_swt002;
            case 0:
                return R.drawable.mindor_dev_plug;
            default:
                return R.drawable.mindor_dev_swt003;
        }
    }
}

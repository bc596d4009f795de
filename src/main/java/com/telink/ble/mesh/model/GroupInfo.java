/*
 * Serializable model of one switchable group, holding a name, a mesh address and a selected flag,
 * each with a getter and setter. Its helper methods turn a zero-based switch position into a
 * drawable selector, a key label or a room label, and turn a boolean into a status text. These
 * helpers read only their arguments, never the instance's fields.
 */
package com.telink.ble.mesh.model;

import com.welvetro.mindor.R;

import java.io.Serializable;

/**
 * 分组   用于通断电   分组标题为 按键一  按键二 按键三
 * 是否选中状态  selected    地址address    名称name
 */
public class GroupInfo implements Serializable  {
    /**
     * 名称name   选中状态
     */
    public String name;
    /**
     * New groups start unselected.
     */
    public boolean selected = false;
    /**
     * 地址address
     */
    public int address;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAddress() {
        return address;
    }

    public void setAddress(int address) {
        this.address = address;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public  int getIconBle( int kaiguanPosition) {
        // Positions outside 0 to 6 keep this fallback selector; position 7 therefore gets it too.
        int sourceId = R.drawable.selector_gate_qita;

        if (kaiguanPosition == 0) {
            sourceId = R.drawable.selector_gate_keting;
        }
        else  if (kaiguanPosition == 1) {
            sourceId = R.drawable.selector_gate_chufang;
        }
        else  if (kaiguanPosition == 2) {
            sourceId = R.drawable.selector_gate_zhuwo;
        }
        else  if (kaiguanPosition == 3) {
            sourceId = R.drawable.selector_gate_ciwo;
        }
        else  if (kaiguanPosition == 4) {
            sourceId = R.drawable.selector_gate_yangtai;
        }
        else  if (kaiguanPosition == 5) {
            sourceId = R.drawable.selector_gate_weishengjian;
        }
        else  if (kaiguanPosition == 6) {
            sourceId = R.drawable.selector_gate_zoulan;
        }

        return sourceId;
    }


    public String getNameBle(int kaiguanPosition) {


        // Only positions 0 to 2 have a key label; any other position, such as 3, yields an empty
        // string.
        return  kaiguanPosition==0?"按键一":kaiguanPosition==1?"按键二":kaiguanPosition==2?"按键三":"";
    }
    public String getRoomNameBle(int kaiguanPosition) {


        // Positions 0 to 7 each map to a room label; any other value, such as -1 or 8, falls back
        // to the same label as position 3.
        return  kaiguanPosition==0?"客厅":kaiguanPosition==1?"厨房":kaiguanPosition==2?"主卧":kaiguanPosition==3?"客房":kaiguanPosition==4?"阳台":kaiguanPosition==5?"浴室":kaiguanPosition==6?"走廊":kaiguanPosition==7?"其它":"客房";
    }

    public String getStringText(boolean selected) {
        // The parameter shadows the selected field, so callers must pass the state they want
        // shown.
        return selected ? "已开启" : "已关闭";
    }
}

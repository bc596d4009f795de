/*
 * Holds one infrared remote record: its owner, gateway product and equipment ids, name, room,
 * operate code, type, brand and creation time, plus two fields that the comments mark as
 * client-only. isDiy uses the type field to tell user-defined remotes apart, and toString prints
 * most fields.
 */
package com.welvetro.mindor.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class IrDevice implements Serializable {


    //数据库的主键自增id
    public int id;

    //用户id
    public String userId;

    //红外钥匙网关pid
    public String productId;

    //红外钥匙网关的equipmentId
    public String equipmentId;

    //遥控名称 例如 ：空调
    public String rcName;

    //遥控所在的房间 例如：bedroom,表示卧室
    public String rcRoom;

    //遥控器的运行代码，例如 ：502,表示空调的运行代码
    public String rcOperateCode;

    //遥控器的类型，例如：7，表示空调
    public Integer rcType;
    public Integer brandId;//品牌型号id

    public Integer kfid;

    //创建的时间
    public String createTime;

    //自定义按键组的编号分组
    public String btnGroup;

    public Integer deviceType;

    public String operateCode;

    // 当为true时，表示选中的钥匙。此值不需要存入到服务器
    public boolean isCheck;

    //新建钥匙前的确认的界面显示的序号，属于一个总循环到总循环的序号。 此值不需要存入到服务器
    public int nowIndex;


    /**
     * 判断红外遥控是否是自定义的
     */
    public boolean isDiy(){
        // TextUtils.equals is null-safe, so a null type returns false, and any value other than
        // the exact lowercase "defined" also returns false.
        if (TextUtils.equals(type, "defined")) {
            return true;
        }

        return false;
    }
    /**
     * Read only by isDiy in this class, which compares it with "defined".
     */
    public String type;

    @Override
    public String toString() {
        // The type, deviceType and operateCode fields are not part of this string.
        return "IrDevice{" +
                "id=" + id +
                ", userId='" + userId + '\'' +
                ", productId='" + productId + '\'' +
                ", equipmentId='" + equipmentId + '\'' +
                ", rcName='" + rcName + '\'' +
                ", rcRoom='" + rcRoom + '\'' +
                ", rcOperateCode='" + rcOperateCode + '\'' +
                ", rcType=" + rcType +
                ", brandId=" + brandId +
                ", kfid=" + kfid +
                ", createTime='" + createTime + '\'' +
                ", btnGroup='" + btnGroup + '\'' +
                ", isCheck=" + isCheck +
                ", nowIndex=" + nowIndex +
                '}';
    }
}

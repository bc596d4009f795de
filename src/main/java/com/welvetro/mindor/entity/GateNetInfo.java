/*
 * Progress record for gateway network setup. step takes one of the three STEP constants, 1 to 3,
 * and sits next to an equipment id, a tip and a recMsg string.
 */
package com.welvetro.mindor.entity;

public class GateNetInfo {

    public static final int STEP_GET_INFO = 1;//先获取网关信息
    public static final int STEP_SET_GATE_INFO = 2;//根据情况进行配置信息
    public static final int STEP_SET_APP_KEY = 3;//设置appkey

    public String equipmentId;
    public int step;
    public String tip;
    public String recMsg;

}

/*
 * Wraps a single list of strings named data, with no other fields or logic.
 */
package com.welvetro.mindor.entity;

import java.util.List;

/**
 * FileDescription:蓝牙网状网的数据只要两种，一种是全局数据，一种是设备数据。此类是用来解析透传时，返回的全局数据。
 */
public class GateWayRes {

    public List<String> data;
}

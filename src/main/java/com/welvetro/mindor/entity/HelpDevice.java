/*
 * Plain data holder pairing product and equipment ids and names with an integer groupId.
 */
package com.welvetro.mindor.entity;

/**
 * FileDescription:帮助页面实体类
 */

public class HelpDevice {
    public String productId;

    public String equipmentName;

    public String equipmentId;

    public String productName;

    public int groupId;
}

/*
 * Data holder for a type id, equipment and product ids, and three integer values.
 */
package com.welvetro.mindor.entity;

public class AddBrandInfo {
    public String TypeID;
    public String equipmentId;
    public String productId;

    public int co_data;
    public int power_refer;
    public int ptime;


}

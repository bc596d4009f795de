/*
 * Flat record of user, product, name, room, code, equipment and button group strings, plus an
 * integer deviceType.
 */
package com.welvetro.mindor.entity;

public class OldDiyWrapper {

    public String userId;
    public String productId;
    public String rcName;
    public Integer deviceType;//1是红外0是非红外
    public String rcRoom;
    public String operateCode;
    public String equipmentId;
    public String btnGroup;


}

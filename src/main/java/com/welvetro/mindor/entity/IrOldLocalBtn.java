/*
 * Plain record of three strings: a button code, a button name and an operate code.
 */
package com.welvetro.mindor.entity;

public class IrOldLocalBtn {
    public String buttonCode;
    public String buttonName;
    public String operateCode;

}

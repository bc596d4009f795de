/*
 * Holds air-conditioner settings and joins them into a dash-separated string. getRequest2 matches
 * getRequest except that it inverts the on flag: 1 becomes 0, and any other value becomes 1.
 */
package com.welvetro.mindor.entity;

public class AcSend {

    public int isOn = 0;//开关
    public int mode = 1;//模式
    public int tem = 26;//温度
    public int speed = 1;//风速
    public int dir = 1;//风向
    public int keyCode = 0;

    public String getRequest() {
        // With the defaults the string is 0-1-10-1-1-0, because tem 26 minus 16 gives 10.
        return isOn + "-" + (mode % 5) + "-" + (tem - 16) + "-" +
                (speed % 4) + "-" + (dir % 4) + "-" + keyCode;
    }

    public String getRequest2() {
        return (isOn == 1 ? 0 : 1) + "-" + (mode % 5) + "-" + (tem - 16) + "-" +
                (speed % 4) + "-" + (dir % 4) + "-" + keyCode;
    }
}

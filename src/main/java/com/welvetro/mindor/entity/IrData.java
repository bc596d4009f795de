/*
 * Holds a remote's climate settings as the text labels shown in the sample above, plus the raw
 * irdata string, and converts those labels into integer codes for mode, fan speed, direction and
 * power state. Each converter calls equals on the literal, so null fields do not throw, and any
 * unrecognised or missing label maps to 0, the same code as the first label.
 */
package com.welvetro.mindor.entity;

//{"data":
// "{\"conoff\":\"开\",
// \"cmode\":\"制热\",
// \"ctemp\":26,
// \"cwind\":\"自动\",
// \"cwinddir\":\"自动\",
// \"cwinfdir\":\"风向2\",
// \"irdata\":\"5DBC400000024020\"}",
// "msg":"操作成功",
// "status":0}
public class IrData {

    //开关状态
    private String conoff;
    //模式
    private String cmode;
    //温度
    private int ctemp;
    //风速
    private String cwind;
    //风向
    private String cwinddir;
    //irdata
    private String irdata;

    /**
     * Has a getter but no setter in this class; getDir reads it.
     */
    private String cwinfdir;

    /**
     * Codes run 0-4 in the order of the checks, so the sample's "制热" gives 4, and a null or
     * unknown mode also gives 0.
     */
    public int getMode() {
        if ("自动".equals(cmode))
            return 0;
        else if ("制冷".equals(cmode))
            return 1;
        else if ("除湿".equals(cmode))
            return 2;
        else if ("送风".equals(cmode))
            return 3;
        else if ("制热".equals(cmode))
            return 4;
        return 0;
    }

    /**
     * Returns 0 only when conoff is exactly "开" and 1 for every other value, null included; the
     * sample gives 0.
     */
    public int getIsOn() {
        return !"开".equals(conoff) ? 1 : 0;
    }

    public int getTem() {
        return ctemp;
    }

    /**
     * Maps the four wind labels to 0-3 in check order; an unknown or null label gives 0.
     */
    public int getSpeed() {
        if ("自动".equals(cwind))
            return 0;
        else if ("低风".equals(cwind))
            return 1;
        else if ("中风".equals(cwind))
            return 2;
        else if ("高风".equals(cwind))
            return 3;
        return 0;
    }

    /**
     * Reads cwinfdir, not cwinddir; five labels map to 0-4, so the sample's "风向2" gives 2.
     */
    public int getDir() {
        if ("自动".equals(cwinfdir))
            return 0;
        else if ("风向1".equals(cwinfdir))
            return 1;
        else if ("风向2".equals(cwinfdir))
            return 2;
        else if ("风向3".equals(cwinfdir))
            return 3;
        else if ("风向4".equals(cwinfdir))
            return 4;
        return 0;
    }

    public String getConoff() {
        return conoff;
    }

    public void setConoff(String conoff) {
        this.conoff = conoff;
    }

    public String getCmode() {
        return cmode;
    }

    public void setCmode(String cmode) {
        this.cmode = cmode;
    }

    public int getCtemp() {
        return ctemp;
    }

    public void setCtemp(int ctemp) {
        this.ctemp = ctemp;
    }

    public String getCwind() {
        return cwind;
    }

    public void setCwind(String cwind) {
        this.cwind = cwind;
    }

    public String getCwinddir() {
        return cwinddir;
    }

    public void setCwinddir(String cwinddir) {
        this.cwinddir = cwinddir;
    }

    public String getIrdata() {
        return irdata;
    }

    public void setIrdata(String irdata) {
        this.irdata = irdata;
    }

    public String getCwinfdir() {
        return cwinfdir;
    }
}

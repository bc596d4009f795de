/*
 * Holds a command type and parameter and serialises them on demand into a fixed six-byte frame
 * ending in a checksum byte.
 */
package com.welvetro.mindor.entity;

import java.io.Serializable;

/**
 * FileDescription:模组Command类
 */

public class HumCmd implements Serializable {
    private int cmdType;
    private int param;

    public byte[] getRealCMD(){
        //按照协议拼成每个字节的命令，最后一个字节为前面各字节之和
        byte[] realCmd = new byte[6];
        realCmd[0] = (byte) 0xE5;
        realCmd[1] = (byte) 6;
        realCmd[2] = (byte) 1;
        realCmd[3] = (byte) cmdType;
        realCmd[4] = (byte) param;
        int sum = 0;
        // Bytes 3 and 4 keep only the low 8 bits of cmdType and param. The loop also adds
        // realCmd[5], still 0 at this point, so the sum covers bytes 0-4 and the cast keeps its
        // low byte: cmdType 1 and param 2 give 0xE5+6+1+1+2 = 0xEF, and signed bytes yield the
        // same low byte.
        for (int i = 0;i<6;i++){
            sum += realCmd[i];
        }
        realCmd[5] = (byte) sum;
        return realCmd;
    }

    public int getCmdType() {
        return cmdType;
    }

    public void setCmdType(int cmdType) {
        this.cmdType = cmdType;
    }

    public HumCmd(int cmdType, int param) {
        this.cmdType = cmdType;
        this.param = param;
    }

    public int getParam() {
        return param;
    }

    public void setParam(int param) {
        this.param = param;
    }
}

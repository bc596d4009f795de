/* Stand-in for the FunSDK support layer (com.lib.funsdk.support), camera SDK code not served by Maven Central: not rebuilt, only the members this app calls. */
package com.lib.funsdk.support.config;

public class GeneralGeneral extends BaseConfig {
    public enum OverWriteType { OverWrite, StopRecord }

    private OverWriteType overWrite = OverWriteType.OverWrite;

    public OverWriteType getOverWrite() {
        return overWrite;
    }

    public void setOverWrite(OverWriteType overWrite) {
        this.overWrite = overWrite;
    }

    @Override
    public String getConfigName() {
        return "General.General";
    }
}

/* Stand-in for the FunSDK support layer (com.lib.funsdk.support), camera SDK code not served by Maven Central: not rebuilt, only the members this app calls. */
package com.lib.funsdk.support.config;

public class DetectLoss extends BaseConfig {
    public boolean Enable;

    @Override
    public String getConfigName() {
        return "Detect.LossDetect.[0]";
    }
}

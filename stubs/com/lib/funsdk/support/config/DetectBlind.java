/* Stand-in for the FunSDK support layer (com.lib.funsdk.support), camera SDK code not served by Maven Central: not rebuilt, only the members this app calls. */
package com.lib.funsdk.support.config;

public class DetectBlind extends BaseConfig {
    public boolean Enable;
    public EventHandler event = new EventHandler();

    @Override
    public String getConfigName() {
        return "Detect.BlindDetect";
    }
}

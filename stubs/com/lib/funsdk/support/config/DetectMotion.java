/* Stand-in for the FunSDK support layer (com.lib.funsdk.support), camera SDK code not served by Maven Central: not rebuilt, only the members this app calls. */
package com.lib.funsdk.support.config;

public class DetectMotion extends BaseConfig {
    public boolean Enable;
    public int Level;
    public EventHandler event = new EventHandler();

    @Override
    public String getConfigName() {
        return "Detect.MotionDetect";
    }
}

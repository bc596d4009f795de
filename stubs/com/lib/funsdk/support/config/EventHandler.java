/* Stand-in for the FunSDK support layer (com.lib.funsdk.support), camera SDK code not served by Maven Central: not rebuilt, only the members this app calls. */
package com.lib.funsdk.support.config;

/** What an alarm config does when it fires. */
public class EventHandler {
    public boolean RecordEnable;
    public int RecordMask;
    public boolean SnapEnable;
    public int SnapShotMask;
    public boolean MessageEnable;
    public boolean VoiceEnable;
}

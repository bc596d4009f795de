/* Stand-in for the FunSDK support layer (com.lib.funsdk.support), camera SDK code not served by Maven Central: not rebuilt, only the members this app calls. */
package com.lib.funsdk.support.config;

/** A device config or command, kept and answered by name. */
public abstract class BaseConfig {
    public abstract String getConfigName();
}

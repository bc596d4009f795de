/* Stand-in for the FunSDK support layer (com.lib.funsdk.support), camera SDK code not served by Maven Central: not rebuilt, only the members this app calls. */
package com.lib.funsdk.support.config;

public class ModifyPassword extends BaseConfig {
    public String PassWord;
    public String NewPassWord;

    @Override
    public String getConfigName() {
        return "ModifyPassword";
    }
}

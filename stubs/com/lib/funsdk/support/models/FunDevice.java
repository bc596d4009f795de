/* Stand-in for the FunSDK support layer (com.lib.funsdk.support), camera SDK code not served by Maven Central: not rebuilt, only the members this app calls. */
package com.lib.funsdk.support.models;

import com.lib.funsdk.support.config.BaseConfig;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** A camera. Its public fields are also the columns the app's Room DAO keeps (table funDevice). */
public class FunDevice implements Serializable {
    public static class Channel implements Serializable {
        public int nChnCount;
    }

    public String devSn;
    public String devMac;
    public String devName;
    public String devIp;
    public String loginName;
    public String loginPsw;
    public int tcpPort;
    public int CurrChannel;
    public boolean isRemote;
    public int devStatusValue;
    public FunDevStatus devStatus = FunDevStatus.STATUS_UNKNOWN;
    public FunDevType devType;
    public Channel channel;
    private boolean hasLogin;
    private final transient Map<String, BaseConfig> configMap = new HashMap<>();

    /** Equal for two objects of the same camera, however they were made. */
    public int getId() {
        return devSn == null ? 0 : devSn.hashCode();
    }

    public String getDevSn() {
        return devSn;
    }

    public String getSerialNo() {
        return devSn;
    }

    /** 0: reached over P2P, the only way the stand-in knows. */
    public int getNetConnectType() {
        return 0;
    }

    public boolean hasLogin() {
        return hasLogin;
    }

    public void setHasLogin(boolean hasLogin) {
        this.hasLogin = hasLogin;
    }

    public Map<String, BaseConfig> getConfigMap() {
        return configMap;
    }

    public BaseConfig getConfig(String name) {
        return configMap.get(name);
    }

    public void invalidConfig(String name) {
        configMap.remove(name);
    }
}

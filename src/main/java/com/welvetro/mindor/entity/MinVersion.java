/*
 * Serializable version record whose accessors rename fields: getDowAddress returns
 * versionPackageUrl, and the intro getter and setter read and write versionDesc.
 */
package com.welvetro.mindor.entity;

import java.io.Serializable;

public class MinVersion implements Serializable {
    /**
     * Parses the stored string, so "42" gives 42; a null or non-numeric versionCode throws
     * NumberFormatException.
     */
    public int getVersionCode() {
        return Integer.parseInt(versionCode);
    }

    public String getDowAddress() {
        return versionPackageUrl;

    }

    private int appVersionId;

    private String versionCode;
    private String versionPackageUrl;
    private String versionDesc;

    public String getAppVersionIntro() {
        return versionDesc;
    }

    public void setAppVersionIntro(String appVersionIntro) {
        this.versionDesc = appVersionIntro;
    }




    public String getAppVersionName() {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    private String appVersionName;



}

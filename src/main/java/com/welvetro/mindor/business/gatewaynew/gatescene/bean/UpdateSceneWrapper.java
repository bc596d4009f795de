/*
 * Fields for a scene update; deviceList is carried as one String, not a list.
 */
package com.welvetro.mindor.business.gatewaynew.gatescene.bean;

public class UpdateSceneWrapper {

    public Integer status;
    public Integer modelId;
    public String gatewayId;
    public String productId;
    public String deviceList;
}

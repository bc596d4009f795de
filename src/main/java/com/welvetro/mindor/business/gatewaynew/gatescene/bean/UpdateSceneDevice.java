/*
 * Holds a single unicast string and nothing else.
 */
package com.welvetro.mindor.business.gatewaynew.gatescene.bean;

public class UpdateSceneDevice {

    public String unicast;

}

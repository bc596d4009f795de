/*
 * Identifies an entry by gateway, pid and mac. equals and hashCode both use all three fields
 * through Objects, so null fields compare equal to null. Equal beans also hash alike, as HashSet
 * and HashMap keys require.
 */
package com.welvetro.mindor.entity;

import java.util.Objects;

public class GateNetWorkBean  {

    public String gateway;
    public String pid;
    public String mac;


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GateNetWorkBean that = (GateNetWorkBean) o;
        return Objects.equals(gateway, that.gateway) &&
                Objects.equals(pid, that.pid) && Objects.equals(mac, that.mac);
    }

    @Override
    public int hashCode() {
        return Objects.hash(gateway, pid, mac);
    }

}

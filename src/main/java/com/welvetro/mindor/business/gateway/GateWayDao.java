/*
 * Declares storage for GateWayDevice and UniCastAddress records. Both are looked up by a gateway
 * string, and a single device can also be found by MAC. Reads return either Flowables or direct
 * values, and both record types can be inserted singly or as a list.
 */
package com.welvetro.mindor.business.gateway;

import com.welvetro.mindor.entity.GateWayDevice;
import com.welvetro.mindor.entity.UniCastAddress;

import io.reactivex.Flowable;

import java.util.List;

public interface GateWayDao {

    Long insert(GateWayDevice gateWayDevice);

    Long insert(UniCastAddress address);

    void insertAll(List<GateWayDevice> gateWayDevices);

    void insertAddress(List<UniCastAddress> uniCastAddresses);

    int delete(GateWayDevice gateWayDevice);

    int deleteAll(String gateway);

    Flowable<List<GateWayDevice>> getAll(String gateway);

    List<GateWayDevice> getAllGateWay(String gateway);

    Flowable<UniCastAddress> getFirstUnitCast(String gateway);

    List<UniCastAddress> getAllUnitCast(String gateway);

    GateWayDevice findBy(String mac);
}

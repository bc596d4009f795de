package com.telink.ble.mesh.model;

import com.telink.ble.mesh.activity.bean.MeshGroupData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A provisioned mesh node: its primary unicast address, element count, device key, the groups
 * it subscribes to, and the last known on/off state.
 */
public class NodeInfo implements Serializable {
    public int meshAddress;

    public String macAddress;

    /**
     * Elements take consecutive addresses from meshAddress, one per button or channel.
     */
    public int elementCnt = 1;

    /**
     * MeshInfo passes this key on, keyed by this node's meshAddress.
     */
    public byte[] deviceKey;

    /**
     * Group addresses this node is subscribed to.
     */
    public List<Integer> subList = new ArrayList<>();

    /**
     * The app's group records for this node's buttons, carried with an imported configuration.
     */
    public List<MeshGroupData> meshGroup = new ArrayList<>();

    /**
     * -1 offline or unknown, 0 off, 1 on.
     */
    private int onOff = -1;

    public int lum;

    public int temp;

    public int getOnOff() {
        return onOff;
    }

    public void setOnOff(int onOff) {
        this.onOff = onOff;
    }

    public boolean isOffline() {
        // Offline and unknown are the same state here.
        return onOff == -1;
    }

    /**
     * True when address is one of this node's element addresses.
     */
    public boolean hasAddress(int address) {
        // Example: meshAddress 10 with elementCnt 3 covers 10, 11 and 12.
        return address >= meshAddress && address < meshAddress + elementCnt;
    }

    /**
     * Sui (stick-anywhere) switches are told apart by the product id at the head of the mac.
     */
    public boolean isSuiDevice() {
        // Builds a throwaway MeshGroupData of type 1 only to reuse its sui check on the mac.
        return new MeshGroupData(macAddress, meshAddress, 1).isSui();
    }
}

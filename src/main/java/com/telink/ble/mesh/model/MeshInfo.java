package com.telink.ble.mesh.model;

import android.content.Context;
import android.util.Log;

import com.telink.ble.mesh.foundation.MeshConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's mesh network: keys, IV index, this provisioner's own address, the provisioned
 * nodes and the groups. Saved as one serialized file in the app's files dir.
 */
public class MeshInfo implements Serializable {
    private static final String FILE_NAME = "mesh.info";
    /**
     * 0xC000 is the first group address in Bluetooth mesh, so the eight default groups take 0xC000
     * to 0xC007.
     */
    private static final int GROUP_ADDRESS_START = 0xC000;
    /**
     * One default group per name, in this order; each name's position sets its group address.
     */
    private static final String[] GROUP_NAMES = {"客厅", "厨房", "主卧", "客房", "阳台", "浴室", "走廊", "其它"};

    public byte[] networkKey;
    public int netKeyIndex;
    public byte[] appKey;
    private int defaultAppKeyIndex;
    public int ivIndex;
    /**
     * Copied into the configuration as is; this class never advances it.
     */
    public int sequenceNumber;

    /**
     * This provisioner's unicast address; nodes are given addresses after it.
     */
    public int localAddress = 1;

    public List<NodeInfo> nodes = new ArrayList<>();

    public List<GroupInfo> groups = new ArrayList<>();

    public static MeshInfo createNewMesh(Context context) {
        MeshInfo mesh = new MeshInfo();
        // Every new mesh gets freshly drawn 128-bit network and app keys.
        SecureRandom random = new SecureRandom();
        mesh.networkKey = new byte[16];
        mesh.appKey = new byte[16];
        random.nextBytes(mesh.networkKey);
        random.nextBytes(mesh.appKey);
        for (int i = 0; i < GROUP_NAMES.length; i++) {
            GroupInfo group = new GroupInfo();
            group.name = GROUP_NAMES[i];
            group.address = GROUP_ADDRESS_START + i;
            mesh.groups.add(group);
        }
        return mesh;
    }

    /**
     * A new mesh for a hotel room: its IV index is the room number, which identifies the room's
     * exported configuration.
     */
    public static MeshInfo createHotelNewMesh(Context context, int roomNumber) {
        MeshInfo mesh = createNewMesh(context);
        // Replaces the 0 that createNewMesh leaves in ivIndex.
        mesh.ivIndex = roomNumber;
        return mesh;
    }

    /**
     * The saved mesh, or null when none was saved or it cannot be read.
     */
    public static MeshInfo load(Context context) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (!file.exists()) return null;
        // A read or class error returns null, the same as a missing file, so callers cannot tell
        // the two apart.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (MeshInfo) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    public int getDefaultAppKeyIndex() {
        return defaultAppKeyIndex;
    }

    /**
     * The node owning this element address, or null.
     */
    public NodeInfo getDeviceByMeshAddress(int meshAddress) {
        for (NodeInfo node : nodes) {
            // Matches any element address of a node, not only its primary one.
            if (node.hasAddress(meshAddress)) return node;
        }
        return null;
    }

    public boolean removeDeviceByMeshAddress(int meshAddress) {
        NodeInfo node = getDeviceByMeshAddress(meshAddress);
        if (node == null) return false;
        // Only the in-memory list changes; the file is unchanged until saveOrUpdate runs.
        nodes.remove(node);
        return true;
    }

    /**
     * The first unicast address after this provisioner and every node's elements, so a new node
     * of elementCount elements never overlaps one already in the mesh; -1 when the unicast range
     * (up to 0x7FFF) is full.
     */
    public int getNextUnicastAddress(int elementCount) {
        // Example: localAddress 1 and one node at 2 with 3 elements give next = 5, so a 2-element
        // node gets 5 and 6.
        int next = localAddress + 1;
        for (NodeInfo node : nodes) {
            next = Math.max(next, node.meshAddress + node.elementCnt);
        }
        // 0x7FFF is the top of the unicast range, and the new node's last element must not pass
        // it.
        return next + elementCount - 1 <= 0x7FFF ? next : -1;
    }

    public int getOnlineCountInAll() {
        int count = 0;
        for (NodeInfo node : nodes) {
            // A node counts as online when its on/off state is anything but -1.
            if (!node.isOffline()) count++;
        }
        return count;
    }

    public MeshConfiguration convertToConfiguration() {
        MeshConfiguration configuration = new MeshConfiguration();
        configuration.netKeyIndex = netKeyIndex;
        configuration.networkKey = networkKey;
        // Only the default app key is passed on, under defaultAppKeyIndex.
        configuration.appKeyMap.put(defaultAppKeyIndex, appKey);
        configuration.ivIndex = ivIndex;
        configuration.sequenceNumber = sequenceNumber;
        configuration.localAddress = localAddress;
        for (NodeInfo node : nodes) {
            // Keyed by primary address; if two nodes share a meshAddress, only the later one's key
            // is kept.
            configuration.deviceKeyMap.put(node.meshAddress, node.deviceKey);
        }
        return configuration;
    }

    public void saveOrUpdate(Context context) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), FILE_NAME)))) {
            // Overwrites the whole file each time; a failed write is only logged, and the caller
            // is not told.
            out.writeObject(this);
        } catch (IOException e) {
            Log.e("MeshInfo", "mesh info not saved", e);
        }
    }

    /**
     * Forgets every node, so the saved mesh keeps only its keys and groups.
     */
    public void deleteAll(Context context) {
        // Saves at once, so the file loses its nodes too.
        nodes.clear();
        saveOrUpdate(context);
    }
}

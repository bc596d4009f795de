/*
 * Robolectric tests of MeshInfo covering unicast address allocation, saving, loading and JSON
 * export and import. A third test covers how status notifications dispatched through MeshService
 * reach the nodes held in the app's mesh info. The node helper builds a NodeInfo from an address,
 * an element count and a MAC.
 */
package com.telink.ble.mesh.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telink.ble.mesh.core.message.NotificationMessage;
import com.telink.ble.mesh.core.message.generic.OnOffStatusMessage;
import com.telink.ble.mesh.foundation.Event;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.event.StatusNotificationEvent;
import com.telink.ble.mesh.model.json.MeshStorageService;
import com.welvetro.mindor.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeshInfoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static NodeInfo node(int address, int elements, String mac) {
        NodeInfo node = new NodeInfo();
        node.meshAddress = address;
        node.elementCnt = elements;
        node.macAddress = mac;
        return node;
    }

    @Test // provisioning stops once no unicast address is left (BleGateWayHomeTest sees the addresses given before that)
    public void nextUnicastAddressIsNoneOnceTheRangeIsFull() {
        MeshInfo mesh = MeshInfo.createNewMesh(context);
        mesh.nodes.add(node(0x7FFE, 1, "A4:C1:38:00:00:03"));
        // The one-element node at 0x7FFE leaves 0x7FFF as the next free address, but two elements
        // would need 0x7FFF and 0x8000, and 0x8000 is past the unicast range, so the result is -1.
        assertEquals(-1, mesh.getNextUnicastAddress(2));
    }

    @Test
    public void newMeshHasRoomGroupsAndSurvivesSaveAndExport() {
        // 0x1A is the value the imported mesh must carry as ivIndex further down; a new mesh of
        // this kind starts with eight groups, the first at 0xC000.
        MeshInfo mesh = MeshInfo.createHotelNewMesh(context, 0x1A);
        assertEquals(8, mesh.groups.size());
        assertEquals(0xC000, mesh.groups.get(0).address);
        NodeInfo node = node(2, 1, "A4:C1:38:00:00:01");
        // The subscription to 0xC001 must come back from load after saveOrUpdate.
        node.subList.add(0xC001);
        mesh.nodes.add(node);
        mesh.saveOrUpdate(context);
        MeshInfo saved = MeshInfo.load(context);
        assertEquals(Integer.valueOf(0xC001), saved.getDeviceByMeshAddress(2).subList.get(0));

        File file = MeshStorageService.getInstance().exportMeshToJson(context.getCacheDir(), "m.json", mesh);
        MeshInfo local = MeshInfo.createNewMesh(context);
        // Address 2 is also the exported node's address; the import is expected to report
        // localAddress 3 instead, with one node.
        local.localAddress = 2;
        MeshInfo imported = MeshStorageService.getInstance().importExternal(
                com.telink.ble.mesh.util.FileSystem.readString(file), local);
        assertEquals(0x1A, imported.ivIndex);
        assertEquals(3, imported.localAddress);
        assertEquals(1, imported.nodes.size());

        // Deleting through the loaded copy clears the stored mesh, so a fresh load has no nodes.
        saved.deleteAll(context);
        assertTrue(MeshInfo.load(context).nodes.isEmpty());
    }

    @Test
    public void statusReportsReachTheOwningNodeAndADisconnectTakesAllOffline() {
        App app = App.getInstance();
        app.initSdk();
        MeshService.getInstance().init(context, app);
        // With two elements the relay covers addresses 3 and 4, and the plug at 5 covers only 5.
        NodeInfo relay = node(3, 2, "A5:C1:32:00:00:02");
        NodeInfo plug = node(5, 1, "A4:C1:38:00:00:03");
        app.getMeshInfo().nodes.add(relay);
        app.getMeshInfo().nodes.add(plug);
        List<String> changes = new ArrayList<>();
        app.addEventListener(App.EVENT_NODE_STATUS_CHANGED, e -> changes.add(e.getType()));

        // Source 4 is the relay's second element, so its OnOff status sets the relay to 1, and the
        // plug stays offline.
        MeshService.getInstance().dispatchEvent(new StatusNotificationEvent(null, new NotificationMessage(4, new OnOffStatusMessage(1))));
        assertEquals(1, relay.getOnOff());
        assertTrue(plug.isOffline());
        // Source 9 belongs to no node's element range, so no second change event fires and the
        // plug is untouched.
        MeshService.getInstance().dispatchEvent(new StatusNotificationEvent(null, new NotificationMessage(9, new OnOffStatusMessage(1))));
        assertEquals(1, changes.size());
        assertTrue(plug.isOffline());

        // A disconnect puts every node offline, including the relay that had just reported.
        MeshService.getInstance().dispatchEvent(new Event<>(null, "com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED"));
        assertTrue(relay.isOffline());
    }
}

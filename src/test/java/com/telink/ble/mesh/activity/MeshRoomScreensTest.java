/*
 * Robolectric tests drive the room list and room setting screens against a mesh service and
 * database that setUp fills, then check the mesh messages the screens send and the rows they write
 * back. setUp starts the SDK and mesh service, adds light nodes to the app's mesh info, builds a
 * matching MeshGroupData row for each light and room, and swaps the dao's contents for those rows
 * on a background thread through bg. Each test reads the newest sent message of one type through
 * last, then polls the database with Ui.waitFor until the screen's write shows up.
 */
package com.telink.ble.mesh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.telink.ble.mesh.activity.MeshDeviceScreensTest.bg;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telink.ble.mesh.activity.bean.MeshGroupData;
import com.telink.ble.mesh.core.message.MeshMessage;
import com.telink.ble.mesh.core.message.config.ModelSubscriptionSetMessage;
import com.telink.ble.mesh.core.message.generic.OnOffSetMessage;
import com.telink.ble.mesh.dao.MeshDao;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.model.NodeInfo;
import com.welvetro.mindor.App;
import com.welvetro.mindor.R;
import com.welvetro.mindor.Ui;
import com.welvetro.mindor.business.ir.AppDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The mesh demo's room screens over a mesh of two lights (2, 3) and two rooms: the living room holding both, an empty bedroom. */
@RunWith(RobolectricTestRunner.class)
public class MeshRoomScreensTest {
    private final App app = App.getInstance();
    private final MeshDao dao = AppDatabase.getInstance().meshDao();
    /**
     * Every row built by row() is collected here so setUp can insert them all in one call;
     * rows.get(0) is the light at address 2.
     */
    private final List<MeshGroupData> rows = new ArrayList<>();

    /**
     * items holds member addresses as a comma list such as "2,3", or null for a room with no
     * members.
     */
    private MeshGroupData row(String mac, int parent, int type, int group, String name, String items) {
        MeshGroupData row = new MeshGroupData(mac, parent, type);
        row.groupAddress = group;
        row.name = name;
        row.items = items;
        rows.add(row);
        return row;
    }

    @Before
    public void setUp() {
        app.initSdk();
        MeshService.getInstance().init(app, app);
        MeshService.getInstance().setupMeshNetwork(app.getMeshInfo().convertToConfiguration());
        // Each pass adds a one-element node that starts off, with a MAC ending in its address, and
        // a type-2 row whose parent and group address both equal that node address.
        for (int address = 2; address <= 3; address++) {
            NodeInfo node = new NodeInfo();
            node.meshAddress = address;
            node.elementCnt = 1;
            node.macAddress = "AC:C1:31:00:00:0" + address;
            node.setOnOff(0);
            app.getMeshInfo().nodes.add(node);
            row(node.macAddress, address, 2, address, "灯" + address, null);
        }
        row("room1", 0, 0, 0xC001, "客厅", "2,3");
        row("room2", 0, 0, 0xC002, "卧室", null);
        // deleteAll runs first so rows left by an earlier test cannot add to the two rooms the
        // tests count.
        bg(() -> { dao.deleteAll(); dao.insertAll(rows); return null; });
    }

    /**
     * Scans from newest to oldest, so a message sent earlier in setUp or in the same test never
     * hides the one the tap just sent; it returns null if no message of that type was sent, which
     * makes the caller's next line throw.
     */
    private static <T extends MeshMessage> T last(Class<T> type) {
        List<MeshMessage> sent = MeshService.getInstance().getSentMessages();
        for (int i = sent.size() - 1; i >= 0; i--) if (type.isInstance(sent.get(i))) return type.cast(sent.get(i));
        return null;
    }

    @Test
    public void roomListSwitchesAWholeRoomByItsGroup() throws Exception {
        BleRoomAllActivity all = Robolectric.buildActivity(BleRoomAllActivity.class).setup().get();
        RecyclerView list = all.findViewById(R.id.rv_group);
        Ui.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The first room's count text comes from its two addresses in items "2,3".
        assertEquals("2个设备", ((TextView) Ui.row(list, 0).findViewById(R.id.tv_count)).getText().toString());
        // The switch should send a single OnOff set to the room's group 0xC001 with onOff 1, mark
        // node 3 on locally, and save isCheck on the room row.
        Ui.row(list, 0).findViewById(R.id.tv_switch).performClick();
        OnOffSetMessage on = last(OnOffSetMessage.class);
        assertEquals(0xC001, on.getDestinationAddress());
        assertEquals(1, on.onOff);
        assertEquals(1, app.getMeshInfo().getDeviceByMeshAddress(3).getOnOff());
        // isCheck is written off the main thread, so it is polled rather than read at once.
        Ui.waitFor(() -> bg(() -> dao.findBy(0xC001).isCheck));
    }

    @Test
    public void roomSettingPutsTheDeviceIntoTheTappedRoom() throws Exception {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        // Starting from a bare activity lets Ui.next pick up the started intent and build the
        // setting screen for node 2 with its row.
        RoomSettingActivity.start(list, 2, rows.get(0));
        RoomSettingActivity setting = Ui.next(list, RoomSettingActivity.class);
        RecyclerView rooms = setting.findViewById(R.id.rv_group);
        Ui.waitFor(() -> rooms.getAdapter().getItemCount() == 2);
        // Row 1 is the bedroom, so the tap should subscribe node 2 to group 0xC002 through a
        // message addressed to the node itself.
        Ui.row(rooms, 1).performClick();
        ModelSubscriptionSetMessage bound = last(ModelSubscriptionSetMessage.class);
        assertEquals(2, bound.getDestinationAddress());
        assertEquals(0xC002, bound.groupAddress);
        Ui.waitFor(() -> bg(() -> dao.findBy(0xC002).isContainItem(2)));
        // The living room still lists node 2, so joining the bedroom adds a membership without
        // dropping the old one.
        assertTrue(bg(() -> dao.findBy(0xC001).isContainItem(2)));
    }
}

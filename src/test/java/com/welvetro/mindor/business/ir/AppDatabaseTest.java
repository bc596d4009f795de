package com.welvetro.mindor.business.ir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.blankj.utilcode.util.Utils;
import com.welvetro.mindor.business.gateway.GateRoomDao;
import com.welvetro.mindor.business.gateway.GateWayDao;
import com.welvetro.mindor.entity.GateRoom;
import com.welvetro.mindor.entity.GateWayDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import io.reactivex.subscribers.TestSubscriber;

/** The gateway screens' storage (GateViewModel): devices and rooms in the app's Room database. */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {
    /** Room refuses queries on the main thread, which is the test's thread under Robolectric. */
    private static <T> T bg(Callable<T> c) throws Exception {
        return Executors.newSingleThreadExecutor().submit(c).get(5, TimeUnit.SECONDS);
    }

    private static GateWayDevice device(String id, String mac, String gateway) {
        GateWayDevice d = new GateWayDevice();
        d.id = id;
        d.mac = mac;
        d.gateway = gateway;
        d.pid = "SIG002";
        return d;
    }

    private static GateRoom room(String name, String gateway, int isOn) {
        GateRoom r = new GateRoom();
        r.name = name;
        r.gateway = gateway;
        r.isOn = isOn;
        return r;
    }

    @Test
    public void gatewayDevicesAndRoomsAreStoredQueriedAndObserved() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        GateWayDao devices = AppDatabase.getInstance().gateWayDao();
        GateRoomDao rooms = AppDatabase.getInstance().gateRoomDao();

        bg(() -> { devices.insert(device("1", "AA", "g1")); devices.insert(device("2", "BB", "g2")); return null; });
        assertEquals("SIG002", bg(() -> devices.findBy("AA")).pid);
        assertEquals(1, bg(() -> devices.getAllGateWay("g1")).size());

        TestSubscriber<List<GateWayDevice>> seen = devices.getAll("g1").test();
        seen.awaitCount(1);
        bg(() -> devices.insert(device("3", "CC", "g1")));
        seen.awaitCount(2);
        assertEquals(2, seen.values().get(1).size());
        assertEquals("3", seen.values().get(1).get(0).id);
        seen.dispose();

        bg(() -> { rooms.insert(room("客厅", "g1", 0)); rooms.insert(room("主卧", "g1", 1)); return null; });
        assertEquals("主卧", bg(() -> rooms.findBy("g1")).name);
        TestSubscriber<List<GateRoom>> roomLists = rooms.getAll("g1").test();
        roomLists.awaitCount(1);
        assertEquals(2, roomLists.values().get(0).size());
        assertEquals(2, (int) bg(() -> rooms.deleteAll("g1")));
        roomLists.awaitCount(2);
        assertEquals(0, roomLists.values().get(1).size());
        assertNull(bg(() -> rooms.findBy("g1")));
    }
}

package com.welvetro.mindor.business.ir;

import static org.junit.Assert.assertEquals;

import com.blankj.utilcode.util.Utils;
import com.welvetro.mindor.business.gateway.GateRoomDao;
import com.welvetro.mindor.entity.GateRoom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import io.reactivex.subscribers.TestSubscriber;

/** The gateway screens' storage (GateViewModel): rooms in the app's Room database. */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {
    /** Room refuses queries on the main thread, which is the test's thread under Robolectric. */
    private static <T> T bg(Callable<T> c) throws Exception {
        // Waits at most 5 s, so a stuck query fails with a TimeoutException instead of hanging the
        // run.
        return Executors.newSingleThreadExecutor().submit(c).get(5, TimeUnit.SECONDS);
    }

    private static GateRoom room(String name, String gateway, int isOn) {
        GateRoom r = new GateRoom();
        r.name = name;
        r.gateway = gateway;
        r.isOn = isOn;
        return r;
    }

    @Test // GateViewModel.deleteAll, when a gateway is deleted from the device list: its rooms go, and the screens observing them are told
    public void aDeletedGatewaysRoomsLeaveTheDatabaseAndItsObservers() throws Exception {
        // AppDatabase.getInstance() takes no context, so the application is handed to Utils before
        // it is called.
        Utils.init(RuntimeEnvironment.getApplication());
        GateRoomDao rooms = AppDatabase.getInstance().gateRoomDao();
        bg(() -> { rooms.insert(room("客厅", "g1", 0)); rooms.insert(room("主卧", "g1", 1)); return null; });
        // The Flowable gives the current rows first, then a new list after each change to them.
        TestSubscriber<List<GateRoom>> roomLists = rooms.getAll("g1").test();
        roomLists.awaitCount(1);
        assertEquals(2, roomLists.values().get(0).size());
        // deleteAll answers with the number of rows removed: both of g1's rooms.
        assertEquals(2, (int) bg(() -> rooms.deleteAll("g1")));
        // The second emission is the list after the delete.
        roomLists.awaitCount(2);
        assertEquals(0, roomLists.values().get(1).size());
    }
}

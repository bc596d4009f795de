package androidx.room;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.disposables.Disposable;

@RunWith(RobolectricTestRunner.class)
public class RxRoomTest {
    /** A one-table database written by hand, as Room's annotation processor is not run here. */
    public abstract static class Db extends RoomDatabase {
    }

    private static long count(RoomDatabase db) {
        try (Cursor c = db.query("SELECT COUNT(*) FROM t", null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    private static void insert(RoomDatabase db) {
        db.runInTransaction(() -> db.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO t VALUES (1)"));
    }

    private static void awaitSize(List<Long> seen, int size) throws InterruptedException {
        for (int i = 0; i < 300 && seen.size() < size; i++) Thread.sleep(10);
    }

    @Test
    public void emitsAtSubscriptionAndAfterEachChangeUntilCancelled() throws Exception {
        Db db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), Db.class).allowMainThreadQueries().build();
        List<Long> seen = new CopyOnWriteArrayList<>();
        Disposable d = RxRoom.createFlowable(db, false, new String[]{"t"}, () -> count(db)).subscribe(seen::add);
        awaitSize(seen, 1);
        insert(db);
        awaitSize(seen, 2);
        assertEquals(Arrays.asList(0L, 1L), seen);

        d.dispose();
        Thread.sleep(100);
        insert(db);
        Thread.sleep(300);
        assertEquals(2, seen.size());
    }
}

class RxRoomTest_Db_Impl extends RxRoomTest.Db {
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(new SupportSQLiteOpenHelper.Callback(1) {
                    @Override
                    public void onCreate(SupportSQLiteDatabase db) {
                        db.execSQL("CREATE TABLE t (v INTEGER)");
                    }

                    @Override
                    public void onOpen(SupportSQLiteDatabase db) {
                        mDatabase = db;
                        internalInitInvalidationTracker(db);
                    }

                    @Override
                    public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                }).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, "t");
    }

    @Override
    public void clearAllTables() {
    }
}

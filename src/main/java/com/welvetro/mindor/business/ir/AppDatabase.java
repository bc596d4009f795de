/*
 * Holds one lazily built Room database file, irdata.db, which exposes DAOs for mesh, IR, gateway,
 * gateway room and camera data to every caller of getInstance.
 */
package com.welvetro.mindor.business.ir;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.blankj.utilcode.util.Utils;
import com.welvetro.mindor.business.gateway.GateRoomDao;
import com.welvetro.mindor.business.gateway.GateWayDao;
import com.telink.ble.mesh.dao.MeshDao;
import com.welvetro.mindor.business.camera.CameraDao;

public abstract class AppDatabase extends RoomDatabase {
    private static final Object sObject = new Object();

    public abstract MeshDao meshDao();
    public abstract IrDao irDao();
    public abstract GateWayDao gateWayDao();
    public abstract GateRoomDao gateRoomDao();
    public abstract CameraDao cameraDao();

    private static AppDatabase sDatabase;

    public static AppDatabase getInstance() {
        // The outer null check skips locking once the database exists; the inner one stops two
        // threads that both saw null from building it twice.
        if (sDatabase == null) {
            synchronized (sObject) {
                if (sDatabase == null) {
                    // Uses the application context; a schema version change with no migration
                    // drops and recreates the tables, erasing stored rows.
                    sDatabase = Room
                            .databaseBuilder(Utils.getApp(), AppDatabase.class, "irdata.db")
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return sDatabase;
    }
}

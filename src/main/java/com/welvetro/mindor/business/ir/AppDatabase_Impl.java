/*
 * Supplies Room with the open helper, invalidation tracker and DAO instances for AppDatabase. On a
 * new file the helper's delegate creates the seven tables and writes the master-table identity; on
 * open it hands the database to the base class and then to the registered callbacks. TABLES is the
 * single list used by dropAllTables, the tracker and clearAllTables, so a new table has to go
 * there as well as into createAllTables. DAOs are built lazily, at most one of each per database
 * instance.
 */
package com.welvetro.mindor.business.ir;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.telink.ble.mesh.dao.MeshDao;
import com.telink.ble.mesh.dao.MeshDao_Impl;
import com.welvetro.mindor.business.camera.CameraDao;
import com.welvetro.mindor.business.camera.CameraDao_Impl;
import com.welvetro.mindor.business.gateway.GateRoomDao;
import com.welvetro.mindor.business.gateway.GateRoomDao_Impl;
import com.welvetro.mindor.business.gateway.GateWayDao;
import com.welvetro.mindor.business.gateway.GateWayDao_Impl;

import java.util.HashMap;
import java.util.Set;

/**
 * Room database implementation: schema version 1, the tables of the mesh, IR, gateway, gateway
 * room and camera DAOs. Schema validation is not done; a version change drops and recreates all.
 */
@SuppressWarnings("unchecked")
public final class AppDatabase_Impl extends AppDatabase {
  private static final String[] TABLES = {"meshGroup", "voiceGroup", "irtable", "gateDevice", "unicastTable", "gate_room_db", "funDevice"};

  /**
   * Volatile, so a DAO published inside the synchronized block is seen fully built by threads that
   * read it without locking.
   */
  private volatile MeshDao _meshDao;

  private volatile IrDao _irDao;

  private volatile GateWayDao _gateWayDao;

  private volatile GateRoomDao _gateRoomDao;

  private volatile CameraDao _cameraDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is built for schema version 1. The two strings after it are the identity that
    // RoomOpenHelper compares with the master table on open, and an alternative value it also
    // accepts.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // groupAddress is the primary key, so the mesh DAO's REPLACE inserts overwrite any group
        // with the same address; `index` is quoted because it is an SQL keyword.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `meshGroup` (`groupAddress` INTEGER NOT NULL, `name` TEXT, `btnName` TEXT, `macAddress` TEXT, `nodes` TEXT, `items` TEXT, `parentAddress` INTEGER NOT NULL, `type` INTEGER NOT NULL, `subTypeAddress` INTEGER NOT NULL, `subTypeName` TEXT, `subRoomAddress` INTEGER NOT NULL, `roomName` TEXT, `index` INTEGER NOT NULL, `isCheck` INTEGER NOT NULL, `onOff` INTEGER NOT NULL, PRIMARY KEY(`groupAddress`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `voiceGroup` (`groupAddress` INTEGER NOT NULL, `items` TEXT, `type` INTEGER NOT NULL, `name` TEXT, PRIMARY KEY(`groupAddress`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `irtable` (`id` TEXT NOT NULL, `name` TEXT, `irCode` TEXT, `kfid` TEXT, `equipmentId` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `gateDevice` (`id` TEXT, `uuid` TEXT, `name` TEXT, `rsv` INTEGER NOT NULL, `gateway` TEXT, `mac` TEXT, `unicast` TEXT, `elements` TEXT, `elementCount` INTEGER NOT NULL, `groupIds` TEXT, `isOnline` INTEGER NOT NULL, `state` INTEGER NOT NULL, `pid` TEXT, `isOn` TEXT, PRIMARY KEY(`id`))");
        // The key is the pair (unicast, gateway), so the same unicast under two gateways makes two
        // rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `unicastTable` (`unicast` TEXT NOT NULL, `ivIndex` TEXT, `gateway` TEXT NOT NULL, `isOn` INTEGER NOT NULL, PRIMARY KEY(`unicast`, `gateway`))");
        // The only AUTOINCREMENT id; inserting with a null id lets SQLite assign the next one.
        // `switch` is quoted as an SQL keyword.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `gate_room_db` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT, `type` INTEGER NOT NULL, `switch` INTEGER NOT NULL, `user_id` TEXT, `myAddress` TEXT, `address` TEXT, `unicast` TEXT, `nodes` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `funDevice` (`devSn` TEXT NOT NULL, `devMac` TEXT, `devName` TEXT, `devIp` TEXT, `loginName` TEXT, `loginPsw` TEXT, `tcpPort` INTEGER NOT NULL, `CurrChannel` INTEGER NOT NULL, `isRemote` INTEGER NOT NULL, `devStatusValue` INTEGER NOT NULL, `mHasLogin` INTEGER NOT NULL, PRIMARY KEY(`devSn`))");
        _db.execSQL(RoomMasterTable.CREATE_QUERY);
        // This has to be the same identity string given to RoomOpenHelper, or the next open of
        // this file fails the identity check.
        _db.execSQL(RoomMasterTable.createInsertQuery("b3c1e0a57f2d4e6c9a8b7d6e5f4a3c21"));
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        for (String _table : TABLES) {
          _db.execSQL("DROP TABLE IF EXISTS `" + _table + "`");
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database and the invalidation tracker are set up before the user callbacks run, so
        // queries made from a callback already go through a ready tracker.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes FTS sync triggers before a migration; the tracker's shadow-table map is empty,
        // so the empty onPostMigrate has none to restore.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b3c1e0a57f2d4e6c9a8b7d6e5f4a3c21", "9d8c7b6a5f4e3d2c1b0a99887766554f");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Tracks exactly the tables in TABLES; a Flowable over a table missing from it would not
    // re-emit after writes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, TABLES);
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the database allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All deletes run in one transaction, so a failure partway leaves every table as it was.
      super.beginTransaction();
      for (String _table : TABLES) {
        _db.execSQL("DELETE FROM `" + _table + "`");
      }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Once the transaction has ended, the full WAL checkpoint moves logged pages into the main
      // file and VACUUM then shrinks that file. VACUUM is skipped while an outer transaction is
      // still open, because SQLite refuses it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public MeshDao meshDao() {
    if (_meshDao == null) {
      // Double-checked locking on the database object means only one MeshDao_Impl is built even
      // when several threads ask at once; the other DAO getters follow the same pattern.
      synchronized (this) {
        if (_meshDao == null) {
          _meshDao = new MeshDao_Impl(this);
        }
      }
    }
    return _meshDao;
  }

  @Override
  public IrDao irDao() {
    if (_irDao == null) {
      synchronized (this) {
        if (_irDao == null) {
          _irDao = new IrDao_Impl(this);
        }
      }
    }
    return _irDao;
  }

  @Override
  public GateWayDao gateWayDao() {
    if (_gateWayDao == null) {
      synchronized (this) {
        if (_gateWayDao == null) {
          _gateWayDao = new GateWayDao_Impl(this);
        }
      }
    }
    return _gateWayDao;
  }

  @Override
  public GateRoomDao gateRoomDao() {
    if (_gateRoomDao == null) {
      synchronized (this) {
        if (_gateRoomDao == null) {
          _gateRoomDao = new GateRoomDao_Impl(this);
        }
      }
    }
    return _gateRoomDao;
  }

  @Override
  public CameraDao cameraDao() {
    if (_cameraDao == null) {
      synchronized (this) {
        if (_cameraDao == null) {
          _cameraDao = new CameraDao_Impl(this);
        }
      }
    }
    return _cameraDao;
  }
}

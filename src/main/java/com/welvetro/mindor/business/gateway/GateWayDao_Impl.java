/*
 * Stores and reads gateway device rows and unicast address rows in two SQLite tables, gateDevice
 * and unicastTable, through Room. The constructor builds reusable insert, delete-by-mac and
 * delete-by-gateway statements once. Each write method runs its statement inside a transaction
 * that commits only if setTransactionSuccessful is reached before endTransaction. Each read binds
 * one string argument, runs a SELECT and copies every cursor row column by column into a new
 * entity object. getAll and getFirstUnitCast return Flowables that re-run their query when their
 * table changes; the other reads return one blocking snapshot.
 */
package com.welvetro.mindor.business.gateway;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.welvetro.mindor.entity.GateWayDevice;
import com.welvetro.mindor.entity.UniCastAddress;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every method shares the one RoomDatabase held below, which supplies the connection, the
 * transactions and the table-change tracking that the Flowable queries depend on.
 */
@SuppressWarnings("unchecked")
public final class GateWayDao_Impl implements GateWayDao {
  /**
   * Database that owns the connection; it is also the source of the invalidation events that make
   * the Flowables re-query.
   */
  private final RoomDatabase __db;

  /**
   * Reusable INSERT OR REPLACE statement for gateDevice, used by both the single insert and
   * insertAll.
   */
  private final EntityInsertionAdapter<GateWayDevice> __insertionAdapterOfGateWayDevice;

  /**
   * Reusable INSERT OR REPLACE statement for unicastTable, used by both the single insert and
   * insertAddress.
   */
  private final EntityInsertionAdapter<UniCastAddress> __insertionAdapterOfUniCastAddress;

  /**
   * Reusable delete statement keyed only on the mac column of gateDevice.
   */
  private final EntityDeletionOrUpdateAdapter<GateWayDevice> __deletionAdapterOfGateWayDevice;

  /**
   * Reusable statement that deletes every gateDevice row with a given gateway value; it is
   * acquired and released around each deleteAll call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Only the SQL text and the binding rules are fixed here; each adapter compiles its statement
   * when it is first used, not in this constructor.
   */
  public GateWayDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGateWayDevice = new EntityInsertionAdapter<GateWayDevice>(__db) {
      @Override
      public String createQuery() {
        // Column order here must match the bind indexes 1 to 14 in bind below. OR REPLACE means a
        // row that clashes on a unique or primary key is replaced instead of making the insert
        // fail.
        return "INSERT OR REPLACE INTO `gateDevice` (`id`,`uuid`,`name`,`rsv`,`gateway`,`mac`,`unicast`,`elements`,`elementCount`,`groupIds`,`isOnline`,`state`,`pid`,`isOn`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GateWayDevice value) {
        // Null strings go through bindNull because bindString on these statements does not accept
        // a null value.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        if (value.uuid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.uuid);
        }
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        // rsv is a primitive int, so it can never be null and is widened to long for binding.
        stmt.bindLong(4, value.rsv);
        if (value.gateway == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.gateway);
        }
        if (value.mac == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.mac);
        }
        if (value.unicast == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.unicast);
        }
        if (value.elements == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.elements);
        }
        // elementCount, isOnline and state are primitive ints like rsv, so they need no null
        // branch.
        stmt.bindLong(9, value.elementCount);
        if (value.groupIds == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.groupIds);
        }
        stmt.bindLong(11, value.isOnline);
        stmt.bindLong(12, value.state);
        if (value.pid == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.pid);
        }
        // In this entity isOn is a String and may be NULL, unlike the int isOn of UniCastAddress.
        if (value.isOn == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.isOn);
        }
      }
    };
    this.__insertionAdapterOfUniCastAddress = new EntityInsertionAdapter<UniCastAddress>(__db) {
      @Override
      public String createQuery() {
        // Four placeholders, bound in the order unicast, ivIndex, gateway, isOn by the method
        // below.
        return "INSERT OR REPLACE INTO `unicastTable` (`unicast`,`ivIndex`,`gateway`,`isOn`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UniCastAddress value) {
        if (value.unicast == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.unicast);
        }
        if (value.ivIndex == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.ivIndex);
        }
        if (value.gateway == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.gateway);
        }
        // isOn here is a primitive int, so a UniCastAddress row always stores a number in this
        // column.
        stmt.bindLong(4, value.isOn);
      }
    };
    this.__deletionAdapterOfGateWayDevice = new EntityDeletionOrUpdateAdapter<GateWayDevice>(__db) {
      @Override
      public String createQuery() {
        // Only mac is used to match the row; every other field of the passed object is ignored. A
        // null mac binds NULL, and because mac = NULL is never true in SQL, that call deletes
        // nothing.
        return "DELETE FROM `gateDevice` WHERE `mac` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GateWayDevice value) {
        if (value.mac == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.mac);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite compares table names without regard to case, so gatedevice refers to the same
        // gateDevice table. A NULL gateway argument matches no rows.
        final String _query = "DELETE FROM gatedevice WHERE gateway =?  ";
        return _query;
      }
    };
  }

  /**
   * Writes one device and returns the SQLite rowid of the row it stored, boxed as a Long.
   */
  @Override
  public Long insert(final GateWayDevice gateWayDevice) {
    Long _result = null;
    // Fails fast if this blocking call is made from inside a suspending Room transaction, where it
    // could block that transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _resultValue = __insertionAdapterOfGateWayDevice.insertAndReturnId(gateWayDevice);
      _result = _resultValue;
      // Marks the transaction for commit. If the insert throws first, endTransaction in the
      // finally block rolls it back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Long insert(final UniCastAddress address) {
    Long _result = null;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _resultValue = __insertionAdapterOfUniCastAddress.insertAndReturnId(address);
      _result = _resultValue;
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * All rows are written in one transaction, so if any row fails, none of the batch is committed.
   */
  @Override
  public void insertAll(final List<GateWayDevice> gateWayDevices) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfGateWayDevice.insert(gateWayDevices);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same single-transaction batch rule as insertAll, applied to unicastTable.
   */
  @Override
  public void insertAddress(final List<UniCastAddress> uniCastAddresses) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUniCastAddress.insert(uniCastAddresses);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows removed. That is 0 when no row has the passed mac, and at most the
   * number of rows sharing that mac.
   */
  @Override
  public int delete(final GateWayDevice gateWayDevice) {
    // The count accumulates into _total, and handle reports how many rows this delete removed.
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfGateWayDevice.handle(gateWayDevice);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes every device of one gateway and returns how many rows were deleted. For example, three
   * rows with gateway "A" give 3, and a null argument gives 0.
   */
  @Override
  public int deleteAll(final String gateway) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement, so it has to be returned through release
    // when the call ends.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    int _argIndex = 1;
    if (gateway == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, gateway);
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the count of rows changed by the DELETE.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released only after the transaction ends, so the shared statement is not reused by another
      // call while this one is still running.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Emits the device list for one gateway, then emits it again after every change Room reports on
   * gateDevice, even if that gateway's rows did not change.
   */
  @Override
  public Flowable<List<GateWayDevice>> getAll(final String gateway) {
    // Rows are ordered by id, highest first. The comparison follows the stored type of the id
    // column.
    final String _sql = "SELECT * FROM `gateDevice` WHERE gateway =? order by id desc";
    // The 1 reserves one argument slot for the single ? in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (gateway == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, gateway);
    }
    // The string array names the tables to observe. Each invalidation of gateDevice calls this
    // Callable again and emits a freshly built list.
    return RxRoom.createFlowable(__db, false, new String[]{"gateDevice"}, new Callable<List<GateWayDevice>>() {
      @Override
      public List<GateWayDevice> call() throws Exception {
        // Every emission opens a new cursor with the same bound statement, so the argument bound
        // above applies to every re-query.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up once per query, not once per row. getColumnIndexOrThrow
          // throws if the table no longer has a column with that name.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfRsv = CursorUtil.getColumnIndexOrThrow(_cursor, "rsv");
          final int _cursorIndexOfGateway = CursorUtil.getColumnIndexOrThrow(_cursor, "gateway");
          final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
          final int _cursorIndexOfUnicast = CursorUtil.getColumnIndexOrThrow(_cursor, "unicast");
          final int _cursorIndexOfElements = CursorUtil.getColumnIndexOrThrow(_cursor, "elements");
          final int _cursorIndexOfElementCount = CursorUtil.getColumnIndexOrThrow(_cursor, "elementCount");
          final int _cursorIndexOfGroupIds = CursorUtil.getColumnIndexOrThrow(_cursor, "groupIds");
          final int _cursorIndexOfIsOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "isOnline");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
          final int _cursorIndexOfIsOn = CursorUtil.getColumnIndexOrThrow(_cursor, "isOn");
          // The list is presized to the row count, so it does not grow while rows are added.
          final List<GateWayDevice> _result = new ArrayList<GateWayDevice>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final GateWayDevice _item;
            _item = new GateWayDevice();
            if (_cursor.isNull(_cursorIndexOfId)) {
              _item.id = null;
            } else {
              _item.id = _cursor.getString(_cursorIndexOfId);
            }
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _item.uuid = null;
            } else {
              _item.uuid = _cursor.getString(_cursorIndexOfUuid);
            }
            if (_cursor.isNull(_cursorIndexOfName)) {
              _item.name = null;
            } else {
              _item.name = _cursor.getString(_cursorIndexOfName);
            }
            // rsv is read with getInt and never checked for NULL, because the entity field is a
            // primitive.
            _item.rsv = _cursor.getInt(_cursorIndexOfRsv);
            if (_cursor.isNull(_cursorIndexOfGateway)) {
              _item.gateway = null;
            } else {
              _item.gateway = _cursor.getString(_cursorIndexOfGateway);
            }
            if (_cursor.isNull(_cursorIndexOfMac)) {
              _item.mac = null;
            } else {
              _item.mac = _cursor.getString(_cursorIndexOfMac);
            }
            if (_cursor.isNull(_cursorIndexOfUnicast)) {
              _item.unicast = null;
            } else {
              _item.unicast = _cursor.getString(_cursorIndexOfUnicast);
            }
            if (_cursor.isNull(_cursorIndexOfElements)) {
              _item.elements = null;
            } else {
              _item.elements = _cursor.getString(_cursorIndexOfElements);
            }
            _item.elementCount = _cursor.getInt(_cursorIndexOfElementCount);
            if (_cursor.isNull(_cursorIndexOfGroupIds)) {
              _item.groupIds = null;
            } else {
              _item.groupIds = _cursor.getString(_cursorIndexOfGroupIds);
            }
            _item.isOnline = _cursor.getInt(_cursorIndexOfIsOnline);
            _item.state = _cursor.getInt(_cursorIndexOfState);
            if (_cursor.isNull(_cursorIndexOfPid)) {
              _item.pid = null;
            } else {
              _item.pid = _cursor.getString(_cursorIndexOfPid);
            }
            if (_cursor.isNull(_cursorIndexOfIsOn)) {
              _item.isOn = null;
            } else {
              _item.isOn = _cursor.getString(_cursorIndexOfIsOn);
            }
            // Each row becomes its own new GateWayDevice, so no object is shared between list
            // entries or between emissions.
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed on every path, including when mapping throws, so it does not hold
          // its window.
          _cursor.close();
        }
      }

      // The bound statement stays alive for the whole life of the Flowable because every re-query
      // uses it. It goes back to Room's pool only when this Callable is garbage-collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Blocking, one-shot version of getAll without ordering, so rows come back in whatever order
   * SQLite returns them.
   */
  @Override
  public List<GateWayDevice> getAllGateWay(final String gateway) {
    final String _sql = "SELECT * FROM `gateDevice` WHERE gateway =? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (gateway == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, gateway);
    }
    // Runs the same suspending-transaction check as the write methods before querying.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfRsv = CursorUtil.getColumnIndexOrThrow(_cursor, "rsv");
      final int _cursorIndexOfGateway = CursorUtil.getColumnIndexOrThrow(_cursor, "gateway");
      final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
      final int _cursorIndexOfUnicast = CursorUtil.getColumnIndexOrThrow(_cursor, "unicast");
      final int _cursorIndexOfElements = CursorUtil.getColumnIndexOrThrow(_cursor, "elements");
      final int _cursorIndexOfElementCount = CursorUtil.getColumnIndexOrThrow(_cursor, "elementCount");
      final int _cursorIndexOfGroupIds = CursorUtil.getColumnIndexOrThrow(_cursor, "groupIds");
      final int _cursorIndexOfIsOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "isOnline");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final int _cursorIndexOfIsOn = CursorUtil.getColumnIndexOrThrow(_cursor, "isOn");
      final List<GateWayDevice> _result = new ArrayList<GateWayDevice>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GateWayDevice _item;
        _item = new GateWayDevice();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getString(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _item.uuid = null;
        } else {
          _item.uuid = _cursor.getString(_cursorIndexOfUuid);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        _item.rsv = _cursor.getInt(_cursorIndexOfRsv);
        if (_cursor.isNull(_cursorIndexOfGateway)) {
          _item.gateway = null;
        } else {
          _item.gateway = _cursor.getString(_cursorIndexOfGateway);
        }
        if (_cursor.isNull(_cursorIndexOfMac)) {
          _item.mac = null;
        } else {
          _item.mac = _cursor.getString(_cursorIndexOfMac);
        }
        if (_cursor.isNull(_cursorIndexOfUnicast)) {
          _item.unicast = null;
        } else {
          _item.unicast = _cursor.getString(_cursorIndexOfUnicast);
        }
        if (_cursor.isNull(_cursorIndexOfElements)) {
          _item.elements = null;
        } else {
          _item.elements = _cursor.getString(_cursorIndexOfElements);
        }
        _item.elementCount = _cursor.getInt(_cursorIndexOfElementCount);
        if (_cursor.isNull(_cursorIndexOfGroupIds)) {
          _item.groupIds = null;
        } else {
          _item.groupIds = _cursor.getString(_cursorIndexOfGroupIds);
        }
        _item.isOnline = _cursor.getInt(_cursorIndexOfIsOnline);
        _item.state = _cursor.getInt(_cursorIndexOfState);
        if (_cursor.isNull(_cursorIndexOfPid)) {
          _item.pid = null;
        } else {
          _item.pid = _cursor.getString(_cursorIndexOfPid);
        }
        if (_cursor.isNull(_cursorIndexOfIsOn)) {
          _item.isOn = null;
        } else {
          _item.isOn = _cursor.getString(_cursorIndexOfIsOn);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Unlike the Flowable queries, this statement is released right after the single read
      // because it is never reused.
      _statement.release();
    }
  }

  /**
   * Emits the first unicastTable row of a gateway whose unicast equals either of the two literal
   * spellings in the query, and re-queries after every change to unicastTable.
   */
  @Override
  public Flowable<UniCastAddress> getFirstUnitCast(final String gateway) {
    // LIMIT 1 returns at most one row. When both spellings exist for the same gateway, which one
    // comes back is not fixed by this SQL.
    final String _sql = "SELECT * FROM `unicastTable` WHERE gateway =? and (unicast='0100' or unicast='01 00') limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (gateway == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, gateway);
    }
    // Each invalidation of unicastTable calls this Callable again with the same bound gateway.
    return RxRoom.createFlowable(__db, false, new String[]{"unicastTable"}, new Callable<UniCastAddress>() {
      @Override
      public UniCastAddress call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUnicast = CursorUtil.getColumnIndexOrThrow(_cursor, "unicast");
          final int _cursorIndexOfIvIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "ivIndex");
          final int _cursorIndexOfGateway = CursorUtil.getColumnIndexOrThrow(_cursor, "gateway");
          final int _cursorIndexOfIsOn = CursorUtil.getColumnIndexOrThrow(_cursor, "isOn");
          final UniCastAddress _result;
          // moveToFirst is false for an empty result, and that leads to the null branch below.
          if(_cursor.moveToFirst()) {
            _result = new UniCastAddress();
            if (_cursor.isNull(_cursorIndexOfUnicast)) {
              _result.unicast = null;
            } else {
              _result.unicast = _cursor.getString(_cursorIndexOfUnicast);
            }
            if (_cursor.isNull(_cursorIndexOfIvIndex)) {
              _result.ivIndex = null;
            } else {
              _result.ivIndex = _cursor.getString(_cursorIndexOfIvIndex);
            }
            if (_cursor.isNull(_cursorIndexOfGateway)) {
              _result.gateway = null;
            } else {
              _result.gateway = _cursor.getString(_cursorIndexOfGateway);
            }
            _result.isOn = _cursor.getInt(_cursorIndexOfIsOn);
          } else {
            // No matching row gives null here; RxRoom then has no value to emit for that run of
            // the query.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is released only when this Callable is garbage-collected, for the same
        // reason as in getAll.
        _statement.release();
      }
    });
  }

  /**
   * Returns every unicast row of one gateway, read once. The list is empty when none match or when
   * gateway is null.
   */
  @Override
  public List<UniCastAddress> getAllUnitCast(final String gateway) {
    final String _sql = "SELECT * FROM `unicastTable` WHERE gateway =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (gateway == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, gateway);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUnicast = CursorUtil.getColumnIndexOrThrow(_cursor, "unicast");
      final int _cursorIndexOfIvIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "ivIndex");
      final int _cursorIndexOfGateway = CursorUtil.getColumnIndexOrThrow(_cursor, "gateway");
      final int _cursorIndexOfIsOn = CursorUtil.getColumnIndexOrThrow(_cursor, "isOn");
      final List<UniCastAddress> _result = new ArrayList<UniCastAddress>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UniCastAddress _item;
        _item = new UniCastAddress();
        if (_cursor.isNull(_cursorIndexOfUnicast)) {
          _item.unicast = null;
        } else {
          _item.unicast = _cursor.getString(_cursorIndexOfUnicast);
        }
        if (_cursor.isNull(_cursorIndexOfIvIndex)) {
          _item.ivIndex = null;
        } else {
          _item.ivIndex = _cursor.getString(_cursorIndexOfIvIndex);
        }
        if (_cursor.isNull(_cursorIndexOfGateway)) {
          _item.gateway = null;
        } else {
          _item.gateway = _cursor.getString(_cursorIndexOfGateway);
        }
        // isOn is a primitive int here, so no NULL check is made before reading it.
        _item.isOn = _cursor.getInt(_cursorIndexOfIsOn);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one device by mac and returns null when none exists. A null mac never matches,
   * because mac = NULL is never true in SQL.
   */
  @Override
  public GateWayDevice findBy(final String mac) {
    final String _sql = "SELECT * FROM gateDevice WHERE mac = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (mac == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mac);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfRsv = CursorUtil.getColumnIndexOrThrow(_cursor, "rsv");
      final int _cursorIndexOfGateway = CursorUtil.getColumnIndexOrThrow(_cursor, "gateway");
      final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
      final int _cursorIndexOfUnicast = CursorUtil.getColumnIndexOrThrow(_cursor, "unicast");
      final int _cursorIndexOfElements = CursorUtil.getColumnIndexOrThrow(_cursor, "elements");
      final int _cursorIndexOfElementCount = CursorUtil.getColumnIndexOrThrow(_cursor, "elementCount");
      final int _cursorIndexOfGroupIds = CursorUtil.getColumnIndexOrThrow(_cursor, "groupIds");
      final int _cursorIndexOfIsOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "isOnline");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final int _cursorIndexOfIsOn = CursorUtil.getColumnIndexOrThrow(_cursor, "isOn");
      final GateWayDevice _result;
      // Only the first row is mapped; any further rows with the same mac are ignored.
      if(_cursor.moveToFirst()) {
        _result = new GateWayDevice();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getString(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _result.uuid = null;
        } else {
          _result.uuid = _cursor.getString(_cursorIndexOfUuid);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
        _result.rsv = _cursor.getInt(_cursorIndexOfRsv);
        if (_cursor.isNull(_cursorIndexOfGateway)) {
          _result.gateway = null;
        } else {
          _result.gateway = _cursor.getString(_cursorIndexOfGateway);
        }
        if (_cursor.isNull(_cursorIndexOfMac)) {
          _result.mac = null;
        } else {
          _result.mac = _cursor.getString(_cursorIndexOfMac);
        }
        if (_cursor.isNull(_cursorIndexOfUnicast)) {
          _result.unicast = null;
        } else {
          _result.unicast = _cursor.getString(_cursorIndexOfUnicast);
        }
        if (_cursor.isNull(_cursorIndexOfElements)) {
          _result.elements = null;
        } else {
          _result.elements = _cursor.getString(_cursorIndexOfElements);
        }
        _result.elementCount = _cursor.getInt(_cursorIndexOfElementCount);
        if (_cursor.isNull(_cursorIndexOfGroupIds)) {
          _result.groupIds = null;
        } else {
          _result.groupIds = _cursor.getString(_cursorIndexOfGroupIds);
        }
        _result.isOnline = _cursor.getInt(_cursorIndexOfIsOnline);
        _result.state = _cursor.getInt(_cursorIndexOfState);
        if (_cursor.isNull(_cursorIndexOfPid)) {
          _result.pid = null;
        } else {
          _result.pid = _cursor.getString(_cursorIndexOfPid);
        }
        if (_cursor.isNull(_cursorIndexOfIsOn)) {
          _result.isOn = null;
        } else {
          _result.isOn = _cursor.getString(_cursorIndexOfIsOn);
        }
      } else {
        // An empty result gives null rather than an exception, so callers must check the return
        // value.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list because every stored field is a plain String or int, so no type
   * converter is needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

/*
 * Stores GateRoom rows for one user key and reads them back, either once or as Flowables that
 * re-query when the table changes. The constructor builds three reusable statements on the shared
 * RoomDatabase: a nine-column insert, a delete by id and a delete of every row for a user. Each
 * write method runs inside its own transaction. Every SELECT hands its bound query to readRows,
 * which maps each cursor row to a GateRoom. findBy and getAllSwitch share switchQuery, so both see
 * the same first switched-on row.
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
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.welvetro.mindor.entity.GateRoom;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO implementation over `gate_room_db`, where GateRoom.gateway is stored as `user_id` and
 * GateRoom.isOn as `switch`.
 */
@SuppressWarnings("unchecked")
public final class GateRoomDao_Impl implements GateRoomDao {
  /**
   * Every query, write and transaction goes through this database; the three statement holders
   * below are built on it once, in the constructor.
   */
  private final RoomDatabase __db;

  /**
   * Writes all nine columns with INSERT OR REPLACE, so a row that clashes with an existing key
   * replaces it instead of failing.
   */
  private final EntityInsertionAdapter<GateRoom> __insertionAdapterOfGateRoom;

  private final EntityDeletionOrUpdateAdapter<GateRoom> __deletionAdapterOfGateRoom;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public GateRoomDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGateRoom = new EntityInsertionAdapter<GateRoom>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `gate_room_db` (`id`,`name`,`type`,`switch`,`user_id`,`myAddress`,`address`,`unicast`,`nodes`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GateRoom value) {
        // A null boxed id is bound as SQL NULL. The positions 1 to 9 must keep the order of the
        // column list in createQuery.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        bindString(stmt, 2, value.name);
        stmt.bindLong(3, value.type);
        // isOn goes into `switch`; switchQuery matches only rows where it is exactly 1.
        stmt.bindLong(4, value.isOn);
        bindString(stmt, 5, value.gateway);
        bindString(stmt, 6, value.myAddress);
        bindString(stmt, 7, value.address);
        bindString(stmt, 8, value.unicast);
        bindString(stmt, 9, value.nodes);
      }
    };
    this.__deletionAdapterOfGateRoom = new EntityDeletionOrUpdateAdapter<GateRoom>(__db) {
      @Override
      public String createQuery() {
        // Matches on `id` alone; every other field of the passed entity is ignored.
        return "DELETE FROM `gate_room_db` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GateRoom value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A null userId binds NULL, and `user_id=NULL` is never true in SQL, so such a call
        // deletes nothing.
        return "DELETE FROM gate_room_db WHERE user_id=?";
      }
    };
  }

  /**
   * Sends null to bindNull so nullable String fields and query arguments are stored or compared as
   * SQL NULL.
   */
  private static void bindString(SupportSQLiteProgram stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public Long insert(final GateRoom gateRoom) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfGateRoom.insertAndReturnId(gateRoom);
      // Marking success before endTransaction commits the write; an exception skips this line, so
      // the endTransaction in finally rolls it back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<GateRoom> gateRooms) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction, so a failure on any item rolls back the batch.
      __insertionAdapterOfGateRoom.insert(gateRooms);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public GateRoom findBy(final String userId) {
    // switchQuery ends in LIMIT 1, so readRows yields zero or one row, and an empty result becomes
    // null.
    final RoomSQLiteQuery _statement = switchQuery(userId);
    __db.assertNotSuspendingTransaction();
    List<GateRoom> _rows = readRows(_statement);
    _statement.release();
    return _rows.isEmpty() ? null : _rows.get(0);
  }

  @Override
  public int deleteAll(final String userId) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken from its pool, bound before the transaction starts, and handed
    // back in finally whether or not the delete succeeds; the result is the number of rows
    // removed.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    bindString(_stmt, 1, userId);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Like every Room Flowable, this one emits nothing while no row matches.
   */
  @Override
  public Flowable<GateRoom> getAllSwitch(final String userId) {
    // The query is bound once here. RxRoom re-runs it each time gate_room_db is invalidated, so
    // every write to the table triggers a fresh read for this user.
    final RoomSQLiteQuery _statement = switchQuery(userId);
    return RxRoom.createFlowable(__db, false, new String[]{"gate_room_db"}, () -> {
      List<GateRoom> _rows = readRows(_statement);
      return _rows.isEmpty() ? null : _rows.get(0);
    });
  }

  @Override
  public Flowable<List<GateRoom>> getAll(final String userId) {
    // Uses the same re-query on invalidation as getAllSwitch, but an empty match emits an empty
    // list instead of nothing.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM gate_room_db WHERE user_id=?", 1);
    bindString(_statement, 1, userId);
    return RxRoom.createFlowable(__db, false, new String[]{"gate_room_db"}, () -> readRows(_statement));
  }

  @Override
  public int delete(final GateRoom gateRoom) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows the id-based delete removed, which is 0 when no row has
      // that id.
      int _total = __deletionAdapterOfGateRoom.handle(gateRoom);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Shared by findBy and getAllSwitch; userId is bound as the only argument.
   */
  private static RoomSQLiteQuery switchQuery(String userId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM gate_room_db WHERE user_id=? AND switch=1 LIMIT 1", 1);
    bindString(_statement, 1, userId);
    return _statement;
  }

  private List<GateRoom> readRows(RoomSQLiteQuery statement) {
    // Column indexes are looked up by name once, before the loop. getColumnIndexOrThrow fails at
    // once if a column is missing from the result.
    final Cursor _cursor = DBUtil.query(__db, statement, false, null);
    try {
      final int _id = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _name = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _type = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _switch = CursorUtil.getColumnIndexOrThrow(_cursor, "switch");
      final int _userId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _myAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "myAddress");
      final int _address = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _unicast = CursorUtil.getColumnIndexOrThrow(_cursor, "unicast");
      final int _nodes = CursorUtil.getColumnIndexOrThrow(_cursor, "nodes");
      final List<GateRoom> _result = new ArrayList<GateRoom>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GateRoom _item = new GateRoom();
        // id goes through isNull because it is a boxed Long; the other columns are read directly.
        _item.id = _cursor.isNull(_id) ? null : _cursor.getLong(_id);
        _item.name = _cursor.getString(_name);
        _item.type = _cursor.getInt(_type);
        _item.isOn = _cursor.getInt(_switch);
        // user_id is read back into gateway, which mirrors how insert writes it.
        _item.gateway = _cursor.getString(_userId);
        _item.myAddress = _cursor.getString(_myAddress);
        _item.address = _cursor.getString(_address);
        _item.unicast = _cursor.getString(_unicast);
        _item.nodes = _cursor.getString(_nodes);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closed in finally, so the cursor is freed even when mapping throws.
      _cursor.close();
    }
  }
}

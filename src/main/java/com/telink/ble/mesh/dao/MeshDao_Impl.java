/*
 * Implements MeshDao on top of a RoomDatabase, storing MeshGroupData rows in the `meshGroup` table
 * and VoiceGroupData rows in the `voiceGroup` table. The constructor builds the insert, delete and
 * shared statements once, and every write method runs one of them inside a begin /
 * setTransactionSuccessful / end sequence, so a thrown exception rolls the write back. Read
 * methods map each cursor row into a fresh bean, column by column. The synchronous reads close the
 * cursor and release the query before returning. The Flowable reads keep their bound query and
 * rerun it each time Room reports that `meshGroup` changed, so writes made through this class
 * reach their subscribers. The database and the prepared adapters are the only state, and all
 * methods share them.
 */
package com.telink.ble.mesh.dao;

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

import com.telink.ble.mesh.activity.bean.MeshGroupData;
import com.telink.ble.mesh.activity.bean.VoiceGroupData;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Final implementation of the DAO contract. All queries name their tables and columns directly, so
 * a schema change has to be mirrored in the SQL strings, the bind indices and the cursor column
 * names below.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MeshDao_Impl implements MeshDao {
  // Database used by every method, both for the transaction calls and for the invalidation
  // tracking that drives the Flowable queries.
  private final RoomDatabase __db;

  // Writes a whole MeshGroupData row with INSERT OR REPLACE. A row that conflicts with an existing
  // one, for example on a unique key, replaces that row instead of making the insert fail.
  private final EntityInsertionAdapter<MeshGroupData> __insertionAdapterOfMeshGroupData;

  // Same upsert behaviour as the meshGroup adapter, but for the four-column `voiceGroup` table.
  private final EntityInsertionAdapter<VoiceGroupData> __insertionAdapterOfVoiceGroupData;

  // Deletes a meshGroup row by matching only its groupAddress, so the other fields of the passed
  // bean play no part in choosing the row.
  private final EntityDeletionOrUpdateAdapter<MeshGroupData> __deletionAdapterOfMeshGroupData;

  // Reusable statement that deletes by macAddress. It must be acquired before use and released
  // afterwards, as deleteSui does.
  private final SharedSQLiteStatement __preparedStmtOfDeleteSui;

  // Reusable statement that clears the whole meshGroup table.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Builds each adapter and statement once for this database. Their SQL is compiled when first
  // used and then reused by every later call.
  public MeshDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMeshGroupData = new EntityInsertionAdapter<MeshGroupData>(__db) {
      @Override
      public String createQuery() {
        // The 15 placeholders follow this column list in order, and bind below must fill them with
        // the same numbering. Adding a column means changing the list, the VALUES count and the
        // bind indices together.
        return "INSERT OR REPLACE INTO `meshGroup` (`groupAddress`,`name`,`btnName`,`macAddress`,`nodes`,`items`,`parentAddress`,`type`,`subTypeAddress`,`subTypeName`,`subRoomAddress`,`roomName`,`index`,`isCheck`,`onOff`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MeshGroupData value) {
        // Primitive int fields are bound directly. Each String field is checked first because
        // binding a Java null as a string is rejected, so a null field is written as SQL NULL
        // instead.
        stmt.bindLong(1, value.groupAddress);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.btnName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.btnName);
        }
        if (value.macAddress == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.macAddress);
        }
        if (value.nodes == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.nodes);
        }
        if (value.items == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.items);
        }
        stmt.bindLong(7, value.parentAddress);
        stmt.bindLong(8, value.type);
        stmt.bindLong(9, value.subTypeAddress);
        if (value.subTypeName == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.subTypeName);
        }
        stmt.bindLong(11, value.subRoomAddress);
        if (value.roomName == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.roomName);
        }
        // SQLite has no boolean type, so isCheck is stored as 1 for true and 0 for false. The read
        // paths turn any non-zero value back into true.
        stmt.bindLong(13, value.index);
        final int _tmp;
        _tmp = value.isCheck ? 1 : 0;
        stmt.bindLong(14, _tmp);
        stmt.bindLong(15, value.onOff);
      }
    };
    this.__insertionAdapterOfVoiceGroupData = new EntityInsertionAdapter<VoiceGroupData>(__db) {
      @Override
      public String createQuery() {
        // Placeholder order is groupAddress, items, type, name, and the bind method below uses the
        // same indices 1 to 4.
        return "INSERT OR REPLACE INTO `voiceGroup` (`groupAddress`,`items`,`type`,`name`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VoiceGroupData value) {
        // items and name may be null and are then stored as SQL NULL. groupAddress and type are
        // ints and always have a value.
        stmt.bindLong(1, value.groupAddress);
        if (value.items == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.items);
        }
        stmt.bindLong(3, value.type);
        if (value.name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.name);
        }
      }
    };
    this.__deletionAdapterOfMeshGroupData = new EntityDeletionOrUpdateAdapter<MeshGroupData>(__db) {
      @Override
      public String createQuery() {
        // Only the groupAddress placeholder is bound. If no row has that address, the delete
        // changes nothing and raises no error.
        return "DELETE FROM `meshGroup` WHERE `groupAddress` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MeshGroupData value) {
        stmt.bindLong(1, value.groupAddress);
      }
    };
    this.__preparedStmtOfDeleteSui = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every meshGroup row with this macAddress, whatever its type or groupAddress. A
        // null argument binds SQL NULL, and `= NULL` is never true in SQL, so a null macAddress
        // deletes no rows.
        final String _query = "DELETE  FROM meshGroup WHERE macAddress = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so every meshGroup row is removed. The voiceGroup table is not
        // touched.
        final String _query = "DELETE FROM meshGroup";
        return _query;
      }
    };
  }

  @Override
  public Long insert(final MeshGroupData meshGroupData) {
    // Fails fast if called from inside a suspending transaction. The insert then runs in its own
    // transaction, and endTransaction in finally commits only when setTransactionSuccessful was
    // reached.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId yields the rowid of the written row. For a replaced row this is the
      // rowid of the new row.
      long _result = __insertionAdapterOfMeshGroupData.insertAndReturnId(meshGroupData);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<MeshGroupData> meshGroupData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is written in one transaction, so either every element is stored or, if one
      // bind or insert throws, none are. An empty list commits an empty transaction.
      __insertionAdapterOfMeshGroupData.insert(meshGroupData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAllVoice(final List<VoiceGroupData> voiceGroupData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same all-or-nothing batch behaviour as insertAll, applied to the voiceGroup table through
      // the voice adapter.
      __insertionAdapterOfVoiceGroupData.insert(voiceGroupData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The method returns the rowid of the row written to `voiceGroup`.
  @Override
  public Long insertVoice(final VoiceGroupData voiceGroupData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The primitive rowid is autoboxed into the Long return value.
      long _result = __insertionAdapterOfVoiceGroupData.insertAndReturnId(voiceGroupData);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final MeshGroupData meshGroupData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle executes the keyed delete for the one bean. The affected-row count it produces is
      // discarded here, so callers cannot tell whether a row matched.
      __deletionAdapterOfMeshGroupData.handle(meshGroupData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteSui(final String macAddress) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before binding and is released in finally only after
    // endTransaction. Skipping the release would leave it held, and the next caller would have to
    // compile a new statement.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSui.acquire();
    int _argIndex = 1;
    // The argument is bound before the transaction starts. A null macAddress binds NULL, which
    // matches no row, as the statement comment explains.
    if (macAddress == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, macAddress);
    }
    __db.beginTransaction();
    try {
      // Returns how many rows were deleted. For example, three rows with the same macAddress give
      // 3, and an unknown address gives 0.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSui.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The deleted-row count is ignored, so an already empty table completes silently.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Flowable<List<MeshGroupData>> getGroupByType(final int type) {
    // The type value is the single bound parameter. It is bound once, when the Flowable is
    // created, and stays fixed for every later emission.
    final String _sql = "SELECT * FROM `meshGroup` WHERE type= ?";
    // The second argument is the number of bind slots, here 1. It must match the `?` count in the
    // SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, type);
    // Observes the `meshGroup` table only. Each time that table is invalidated, for example by
    // insert, delete or deleteAll, the callable runs again and emits a new list. The false flag
    // means the query is not wrapped in a transaction.
    return RxRoom.createFlowable(__db, false, new String[]{"meshGroup"}, new Callable<List<MeshGroupData>>() {
      @Override
      public List<MeshGroupData> call() throws Exception {
        // Runs on whatever thread Room schedules for the Flowable, not on the caller's thread. No
        // assertNotSuspendingTransaction check is made here.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name on every run, and the lookup throws if a column
          // is missing. This keeps the mapping independent of the table's physical column order.
          final int _cursorIndexOfGroupAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "groupAddress");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfBtnName = CursorUtil.getColumnIndexOrThrow(_cursor, "btnName");
          final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "macAddress");
          final int _cursorIndexOfNodes = CursorUtil.getColumnIndexOrThrow(_cursor, "nodes");
          final int _cursorIndexOfItems = CursorUtil.getColumnIndexOrThrow(_cursor, "items");
          final int _cursorIndexOfParentAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "parentAddress");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfSubTypeAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "subTypeAddress");
          final int _cursorIndexOfSubTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "subTypeName");
          final int _cursorIndexOfSubRoomAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "subRoomAddress");
          final int _cursorIndexOfRoomName = CursorUtil.getColumnIndexOrThrow(_cursor, "roomName");
          final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
          final int _cursorIndexOfIsCheck = CursorUtil.getColumnIndexOrThrow(_cursor, "isCheck");
          final int _cursorIndexOfOnOff = CursorUtil.getColumnIndexOrThrow(_cursor, "onOff");
          // The list is pre-sized to the cursor's row count. When no rows match the type, an empty
          // list is emitted, not null.
          final List<MeshGroupData> _result = new ArrayList<MeshGroupData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MeshGroupData _item;
            _item = new MeshGroupData();
            // Ints are read with getInt, which mirrors the bindLong calls in the insert adapter.
            // Each nullable String column is tested with isNull so that SQL NULL becomes a Java
            // null field.
            _item.groupAddress = _cursor.getInt(_cursorIndexOfGroupAddress);
            if (_cursor.isNull(_cursorIndexOfName)) {
              _item.name = null;
            } else {
              _item.name = _cursor.getString(_cursorIndexOfName);
            }
            if (_cursor.isNull(_cursorIndexOfBtnName)) {
              _item.btnName = null;
            } else {
              _item.btnName = _cursor.getString(_cursorIndexOfBtnName);
            }
            if (_cursor.isNull(_cursorIndexOfMacAddress)) {
              _item.macAddress = null;
            } else {
              _item.macAddress = _cursor.getString(_cursorIndexOfMacAddress);
            }
            if (_cursor.isNull(_cursorIndexOfNodes)) {
              _item.nodes = null;
            } else {
              _item.nodes = _cursor.getString(_cursorIndexOfNodes);
            }
            if (_cursor.isNull(_cursorIndexOfItems)) {
              _item.items = null;
            } else {
              _item.items = _cursor.getString(_cursorIndexOfItems);
            }
            _item.parentAddress = _cursor.getInt(_cursorIndexOfParentAddress);
            _item.type = _cursor.getInt(_cursorIndexOfType);
            _item.subTypeAddress = _cursor.getInt(_cursorIndexOfSubTypeAddress);
            if (_cursor.isNull(_cursorIndexOfSubTypeName)) {
              _item.subTypeName = null;
            } else {
              _item.subTypeName = _cursor.getString(_cursorIndexOfSubTypeName);
            }
            _item.subRoomAddress = _cursor.getInt(_cursorIndexOfSubRoomAddress);
            if (_cursor.isNull(_cursorIndexOfRoomName)) {
              _item.roomName = null;
            } else {
              _item.roomName = _cursor.getString(_cursorIndexOfRoomName);
            }
            _item.index = _cursor.getInt(_cursorIndexOfIndex);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsCheck);
            // Decodes the stored integer into a boolean. For example, 1 gives true, 0 gives false,
            // and any other non-zero value also gives true.
            _item.isCheck = _tmp != 0;
            _item.onOff = _cursor.getInt(_cursorIndexOfOnOff);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run. The statement must stay usable because later
          // invalidations rerun this same callable.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The bound query is returned to Room's pool only when this callable is finalized by the
        // garbage collector, not when a subscriber cancels.
        _statement.release();
      }
    });
  }

  @Override
  public List<MeshGroupData> getRooms() {
    // The type filter is a literal in the SQL, so the query is acquired with zero bind slots.
    final String _sql = "SELECT * FROM `meshGroup` WHERE type=0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Runs synchronously on the calling thread and throws if a suspending transaction is active.
    __db.assertNotSuspendingTransaction();
    // The false flag leaves the cursor unwrapped, and the null cancellation signal means the query
    // cannot be cancelled midway.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfGroupAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "groupAddress");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfBtnName = CursorUtil.getColumnIndexOrThrow(_cursor, "btnName");
      final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "macAddress");
      final int _cursorIndexOfNodes = CursorUtil.getColumnIndexOrThrow(_cursor, "nodes");
      final int _cursorIndexOfItems = CursorUtil.getColumnIndexOrThrow(_cursor, "items");
      final int _cursorIndexOfParentAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "parentAddress");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSubTypeAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "subTypeAddress");
      final int _cursorIndexOfSubTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "subTypeName");
      final int _cursorIndexOfSubRoomAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "subRoomAddress");
      final int _cursorIndexOfRoomName = CursorUtil.getColumnIndexOrThrow(_cursor, "roomName");
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
      final int _cursorIndexOfIsCheck = CursorUtil.getColumnIndexOrThrow(_cursor, "isCheck");
      final int _cursorIndexOfOnOff = CursorUtil.getColumnIndexOrThrow(_cursor, "onOff");
      // One MeshGroupData is built per row with type 0. If no such rows exist, an empty list is
      // returned.
      final List<MeshGroupData> _result = new ArrayList<MeshGroupData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MeshGroupData _item;
        _item = new MeshGroupData();
        _item.groupAddress = _cursor.getInt(_cursorIndexOfGroupAddress);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfBtnName)) {
          _item.btnName = null;
        } else {
          _item.btnName = _cursor.getString(_cursorIndexOfBtnName);
        }
        if (_cursor.isNull(_cursorIndexOfMacAddress)) {
          _item.macAddress = null;
        } else {
          _item.macAddress = _cursor.getString(_cursorIndexOfMacAddress);
        }
        if (_cursor.isNull(_cursorIndexOfNodes)) {
          _item.nodes = null;
        } else {
          _item.nodes = _cursor.getString(_cursorIndexOfNodes);
        }
        if (_cursor.isNull(_cursorIndexOfItems)) {
          _item.items = null;
        } else {
          _item.items = _cursor.getString(_cursorIndexOfItems);
        }
        _item.parentAddress = _cursor.getInt(_cursorIndexOfParentAddress);
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _item.subTypeAddress = _cursor.getInt(_cursorIndexOfSubTypeAddress);
        if (_cursor.isNull(_cursorIndexOfSubTypeName)) {
          _item.subTypeName = null;
        } else {
          _item.subTypeName = _cursor.getString(_cursorIndexOfSubTypeName);
        }
        _item.subRoomAddress = _cursor.getInt(_cursorIndexOfSubRoomAddress);
        if (_cursor.isNull(_cursorIndexOfRoomName)) {
          _item.roomName = null;
        } else {
          _item.roomName = _cursor.getString(_cursorIndexOfRoomName);
        }
        _item.index = _cursor.getInt(_cursorIndexOfIndex);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsCheck);
        _item.isCheck = _tmp != 0;
        _item.onOff = _cursor.getInt(_cursorIndexOfOnOff);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed first and then the query is released, in finally, so both happen even
      // when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MeshGroupData> getSuiList() {
    // Same mapping as getRooms, but filtered on type=1 instead of type=0.
    final String _sql = "SELECT * FROM `meshGroup` WHERE type=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfGroupAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "groupAddress");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfBtnName = CursorUtil.getColumnIndexOrThrow(_cursor, "btnName");
      final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "macAddress");
      final int _cursorIndexOfNodes = CursorUtil.getColumnIndexOrThrow(_cursor, "nodes");
      final int _cursorIndexOfItems = CursorUtil.getColumnIndexOrThrow(_cursor, "items");
      final int _cursorIndexOfParentAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "parentAddress");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSubTypeAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "subTypeAddress");
      final int _cursorIndexOfSubTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "subTypeName");
      final int _cursorIndexOfSubRoomAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "subRoomAddress");
      final int _cursorIndexOfRoomName = CursorUtil.getColumnIndexOrThrow(_cursor, "roomName");
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
      final int _cursorIndexOfIsCheck = CursorUtil.getColumnIndexOrThrow(_cursor, "isCheck");
      final int _cursorIndexOfOnOff = CursorUtil.getColumnIndexOrThrow(_cursor, "onOff");
      final List<MeshGroupData> _result = new ArrayList<MeshGroupData>(_cursor.getCount());
      // Each matching row becomes a new MeshGroupData, and its type field will always read 1
      // because of the filter.
      while(_cursor.moveToNext()) {
        final MeshGroupData _item;
        _item = new MeshGroupData();
        _item.groupAddress = _cursor.getInt(_cursorIndexOfGroupAddress);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfBtnName)) {
          _item.btnName = null;
        } else {
          _item.btnName = _cursor.getString(_cursorIndexOfBtnName);
        }
        if (_cursor.isNull(_cursorIndexOfMacAddress)) {
          _item.macAddress = null;
        } else {
          _item.macAddress = _cursor.getString(_cursorIndexOfMacAddress);
        }
        if (_cursor.isNull(_cursorIndexOfNodes)) {
          _item.nodes = null;
        } else {
          _item.nodes = _cursor.getString(_cursorIndexOfNodes);
        }
        if (_cursor.isNull(_cursorIndexOfItems)) {
          _item.items = null;
        } else {
          _item.items = _cursor.getString(_cursorIndexOfItems);
        }
        _item.parentAddress = _cursor.getInt(_cursorIndexOfParentAddress);
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _item.subTypeAddress = _cursor.getInt(_cursorIndexOfSubTypeAddress);
        if (_cursor.isNull(_cursorIndexOfSubTypeName)) {
          _item.subTypeName = null;
        } else {
          _item.subTypeName = _cursor.getString(_cursorIndexOfSubTypeName);
        }
        _item.subRoomAddress = _cursor.getInt(_cursorIndexOfSubRoomAddress);
        if (_cursor.isNull(_cursorIndexOfRoomName)) {
          _item.roomName = null;
        } else {
          _item.roomName = _cursor.getString(_cursorIndexOfRoomName);
        }
        _item.index = _cursor.getInt(_cursorIndexOfIndex);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsCheck);
        _item.isCheck = _tmp != 0;
        _item.onOff = _cursor.getInt(_cursorIndexOfOnOff);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MeshGroupData> getAllDevices() {
    // Reads every meshGroup row, of any type, once on the calling thread. Unlike getAll, later
    // table changes are not reported.
    final String _sql = "SELECT * FROM `meshGroup`";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfGroupAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "groupAddress");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfBtnName = CursorUtil.getColumnIndexOrThrow(_cursor, "btnName");
      final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "macAddress");
      final int _cursorIndexOfNodes = CursorUtil.getColumnIndexOrThrow(_cursor, "nodes");
      final int _cursorIndexOfItems = CursorUtil.getColumnIndexOrThrow(_cursor, "items");
      final int _cursorIndexOfParentAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "parentAddress");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSubTypeAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "subTypeAddress");
      final int _cursorIndexOfSubTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "subTypeName");
      final int _cursorIndexOfSubRoomAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "subRoomAddress");
      final int _cursorIndexOfRoomName = CursorUtil.getColumnIndexOrThrow(_cursor, "roomName");
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
      final int _cursorIndexOfIsCheck = CursorUtil.getColumnIndexOrThrow(_cursor, "isCheck");
      final int _cursorIndexOfOnOff = CursorUtil.getColumnIndexOrThrow(_cursor, "onOff");
      // The list holds one bean per stored row. Its order is whatever order SQLite returns, since
      // the query has no ORDER BY.
      final List<MeshGroupData> _result = new ArrayList<MeshGroupData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MeshGroupData _item;
        _item = new MeshGroupData();
        _item.groupAddress = _cursor.getInt(_cursorIndexOfGroupAddress);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfBtnName)) {
          _item.btnName = null;
        } else {
          _item.btnName = _cursor.getString(_cursorIndexOfBtnName);
        }
        if (_cursor.isNull(_cursorIndexOfMacAddress)) {
          _item.macAddress = null;
        } else {
          _item.macAddress = _cursor.getString(_cursorIndexOfMacAddress);
        }
        if (_cursor.isNull(_cursorIndexOfNodes)) {
          _item.nodes = null;
        } else {
          _item.nodes = _cursor.getString(_cursorIndexOfNodes);
        }
        if (_cursor.isNull(_cursorIndexOfItems)) {
          _item.items = null;
        } else {
          _item.items = _cursor.getString(_cursorIndexOfItems);
        }
        _item.parentAddress = _cursor.getInt(_cursorIndexOfParentAddress);
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _item.subTypeAddress = _cursor.getInt(_cursorIndexOfSubTypeAddress);
        if (_cursor.isNull(_cursorIndexOfSubTypeName)) {
          _item.subTypeName = null;
        } else {
          _item.subTypeName = _cursor.getString(_cursorIndexOfSubTypeName);
        }
        _item.subRoomAddress = _cursor.getInt(_cursorIndexOfSubRoomAddress);
        if (_cursor.isNull(_cursorIndexOfRoomName)) {
          _item.roomName = null;
        } else {
          _item.roomName = _cursor.getString(_cursorIndexOfRoomName);
        }
        _item.index = _cursor.getInt(_cursorIndexOfIndex);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsCheck);
        _item.isCheck = _tmp != 0;
        _item.onOff = _cursor.getInt(_cursorIndexOfOnOff);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Flowable<List<MeshGroupData>> getAll() {
    // Same SQL as getAllDevices, but wrapped in a Flowable that re-emits the full table after
    // every change to `meshGroup`.
    final String _sql = "SELECT * FROM `meshGroup`";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // There are no parameters to bind, so the same zero-argument query is reused for every
    // emission.
    return RxRoom.createFlowable(__db, false, new String[]{"meshGroup"}, new Callable<List<MeshGroupData>>() {
      @Override
      public List<MeshGroupData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfGroupAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "groupAddress");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfBtnName = CursorUtil.getColumnIndexOrThrow(_cursor, "btnName");
          final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "macAddress");
          final int _cursorIndexOfNodes = CursorUtil.getColumnIndexOrThrow(_cursor, "nodes");
          final int _cursorIndexOfItems = CursorUtil.getColumnIndexOrThrow(_cursor, "items");
          final int _cursorIndexOfParentAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "parentAddress");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfSubTypeAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "subTypeAddress");
          final int _cursorIndexOfSubTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "subTypeName");
          final int _cursorIndexOfSubRoomAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "subRoomAddress");
          final int _cursorIndexOfRoomName = CursorUtil.getColumnIndexOrThrow(_cursor, "roomName");
          final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
          final int _cursorIndexOfIsCheck = CursorUtil.getColumnIndexOrThrow(_cursor, "isCheck");
          final int _cursorIndexOfOnOff = CursorUtil.getColumnIndexOrThrow(_cursor, "onOff");
          final List<MeshGroupData> _result = new ArrayList<MeshGroupData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MeshGroupData _item;
            _item = new MeshGroupData();
            _item.groupAddress = _cursor.getInt(_cursorIndexOfGroupAddress);
            if (_cursor.isNull(_cursorIndexOfName)) {
              _item.name = null;
            } else {
              _item.name = _cursor.getString(_cursorIndexOfName);
            }
            if (_cursor.isNull(_cursorIndexOfBtnName)) {
              _item.btnName = null;
            } else {
              _item.btnName = _cursor.getString(_cursorIndexOfBtnName);
            }
            if (_cursor.isNull(_cursorIndexOfMacAddress)) {
              _item.macAddress = null;
            } else {
              _item.macAddress = _cursor.getString(_cursorIndexOfMacAddress);
            }
            if (_cursor.isNull(_cursorIndexOfNodes)) {
              _item.nodes = null;
            } else {
              _item.nodes = _cursor.getString(_cursorIndexOfNodes);
            }
            if (_cursor.isNull(_cursorIndexOfItems)) {
              _item.items = null;
            } else {
              _item.items = _cursor.getString(_cursorIndexOfItems);
            }
            _item.parentAddress = _cursor.getInt(_cursorIndexOfParentAddress);
            _item.type = _cursor.getInt(_cursorIndexOfType);
            _item.subTypeAddress = _cursor.getInt(_cursorIndexOfSubTypeAddress);
            if (_cursor.isNull(_cursorIndexOfSubTypeName)) {
              _item.subTypeName = null;
            } else {
              _item.subTypeName = _cursor.getString(_cursorIndexOfSubTypeName);
            }
            _item.subRoomAddress = _cursor.getInt(_cursorIndexOfSubRoomAddress);
            if (_cursor.isNull(_cursorIndexOfRoomName)) {
              _item.roomName = null;
            } else {
              _item.roomName = _cursor.getString(_cursorIndexOfRoomName);
            }
            _item.index = _cursor.getInt(_cursorIndexOfIndex);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsCheck);
            _item.isCheck = _tmp != 0;
            _item.onOff = _cursor.getInt(_cursorIndexOfOnOff);
            _result.add(_item);
          }
          return _result;
        } finally {
          // As in the other Flowable reads, only the cursor is closed per emission. The query's
          // release happens in finalize below.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public MeshGroupData findBy(final int groupAddress) {
    // Looks up a single row by groupAddress on the calling thread, with the address bound as
    // parameter 1.
    final String _sql = "SELECT * FROM meshGroup WHERE groupAddress = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, groupAddress);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfGroupAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "groupAddress");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfBtnName = CursorUtil.getColumnIndexOrThrow(_cursor, "btnName");
      final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "macAddress");
      final int _cursorIndexOfNodes = CursorUtil.getColumnIndexOrThrow(_cursor, "nodes");
      final int _cursorIndexOfItems = CursorUtil.getColumnIndexOrThrow(_cursor, "items");
      final int _cursorIndexOfParentAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "parentAddress");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSubTypeAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "subTypeAddress");
      final int _cursorIndexOfSubTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "subTypeName");
      final int _cursorIndexOfSubRoomAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "subRoomAddress");
      final int _cursorIndexOfRoomName = CursorUtil.getColumnIndexOrThrow(_cursor, "roomName");
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
      final int _cursorIndexOfIsCheck = CursorUtil.getColumnIndexOrThrow(_cursor, "isCheck");
      final int _cursorIndexOfOnOff = CursorUtil.getColumnIndexOrThrow(_cursor, "onOff");
      final MeshGroupData _result;
      // Only the first returned row is mapped. Any further rows with the same groupAddress would
      // be ignored.
      if(_cursor.moveToFirst()) {
        _result = new MeshGroupData();
        _result.groupAddress = _cursor.getInt(_cursorIndexOfGroupAddress);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfBtnName)) {
          _result.btnName = null;
        } else {
          _result.btnName = _cursor.getString(_cursorIndexOfBtnName);
        }
        if (_cursor.isNull(_cursorIndexOfMacAddress)) {
          _result.macAddress = null;
        } else {
          _result.macAddress = _cursor.getString(_cursorIndexOfMacAddress);
        }
        if (_cursor.isNull(_cursorIndexOfNodes)) {
          _result.nodes = null;
        } else {
          _result.nodes = _cursor.getString(_cursorIndexOfNodes);
        }
        if (_cursor.isNull(_cursorIndexOfItems)) {
          _result.items = null;
        } else {
          _result.items = _cursor.getString(_cursorIndexOfItems);
        }
        _result.parentAddress = _cursor.getInt(_cursorIndexOfParentAddress);
        _result.type = _cursor.getInt(_cursorIndexOfType);
        _result.subTypeAddress = _cursor.getInt(_cursorIndexOfSubTypeAddress);
        if (_cursor.isNull(_cursorIndexOfSubTypeName)) {
          _result.subTypeName = null;
        } else {
          _result.subTypeName = _cursor.getString(_cursorIndexOfSubTypeName);
        }
        _result.subRoomAddress = _cursor.getInt(_cursorIndexOfSubRoomAddress);
        if (_cursor.isNull(_cursorIndexOfRoomName)) {
          _result.roomName = null;
        } else {
          _result.roomName = _cursor.getString(_cursorIndexOfRoomName);
        }
        _result.index = _cursor.getInt(_cursorIndexOfIndex);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsCheck);
        _result.isCheck = _tmp != 0;
        _result.onOff = _cursor.getInt(_cursorIndexOfOnOff);
      } else {
        // When no row matches, null is returned instead of throwing. For example, findBy(5) with
        // no row whose groupAddress is 5 yields null, so callers must null-check the result.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and the query are both released, whether the result was found, null, or an
      // exception was thrown.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Flowable<List<MeshGroupData>> getSui(final int parentAddress) {
    // Selects the rows whose parentAddress equals the argument, as a Flowable. The parent address
    // is bound once and reused on every re-query.
    final String _sql = "SELECT * FROM meshGroup WHERE parentAddress = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, parentAddress);
    // Only changes to `meshGroup` trigger a new emission. Writes to `voiceGroup` never cause this
    // Flowable to re-emit.
    return RxRoom.createFlowable(__db, false, new String[]{"meshGroup"}, new Callable<List<MeshGroupData>>() {
      @Override
      public List<MeshGroupData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfGroupAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "groupAddress");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfBtnName = CursorUtil.getColumnIndexOrThrow(_cursor, "btnName");
          final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "macAddress");
          final int _cursorIndexOfNodes = CursorUtil.getColumnIndexOrThrow(_cursor, "nodes");
          final int _cursorIndexOfItems = CursorUtil.getColumnIndexOrThrow(_cursor, "items");
          final int _cursorIndexOfParentAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "parentAddress");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfSubTypeAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "subTypeAddress");
          final int _cursorIndexOfSubTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "subTypeName");
          final int _cursorIndexOfSubRoomAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "subRoomAddress");
          final int _cursorIndexOfRoomName = CursorUtil.getColumnIndexOrThrow(_cursor, "roomName");
          final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
          final int _cursorIndexOfIsCheck = CursorUtil.getColumnIndexOrThrow(_cursor, "isCheck");
          final int _cursorIndexOfOnOff = CursorUtil.getColumnIndexOrThrow(_cursor, "onOff");
          final List<MeshGroupData> _result = new ArrayList<MeshGroupData>(_cursor.getCount());
          // Each child row is mapped the same way as in getGroupByType. If no rows have this
          // parent, an empty list is emitted.
          while(_cursor.moveToNext()) {
            final MeshGroupData _item;
            _item = new MeshGroupData();
            _item.groupAddress = _cursor.getInt(_cursorIndexOfGroupAddress);
            if (_cursor.isNull(_cursorIndexOfName)) {
              _item.name = null;
            } else {
              _item.name = _cursor.getString(_cursorIndexOfName);
            }
            if (_cursor.isNull(_cursorIndexOfBtnName)) {
              _item.btnName = null;
            } else {
              _item.btnName = _cursor.getString(_cursorIndexOfBtnName);
            }
            if (_cursor.isNull(_cursorIndexOfMacAddress)) {
              _item.macAddress = null;
            } else {
              _item.macAddress = _cursor.getString(_cursorIndexOfMacAddress);
            }
            if (_cursor.isNull(_cursorIndexOfNodes)) {
              _item.nodes = null;
            } else {
              _item.nodes = _cursor.getString(_cursorIndexOfNodes);
            }
            if (_cursor.isNull(_cursorIndexOfItems)) {
              _item.items = null;
            } else {
              _item.items = _cursor.getString(_cursorIndexOfItems);
            }
            _item.parentAddress = _cursor.getInt(_cursorIndexOfParentAddress);
            _item.type = _cursor.getInt(_cursorIndexOfType);
            _item.subTypeAddress = _cursor.getInt(_cursorIndexOfSubTypeAddress);
            if (_cursor.isNull(_cursorIndexOfSubTypeName)) {
              _item.subTypeName = null;
            } else {
              _item.subTypeName = _cursor.getString(_cursorIndexOfSubTypeName);
            }
            _item.subRoomAddress = _cursor.getInt(_cursorIndexOfSubRoomAddress);
            if (_cursor.isNull(_cursorIndexOfRoomName)) {
              _item.roomName = null;
            } else {
              _item.roomName = _cursor.getString(_cursorIndexOfRoomName);
            }
            _item.index = _cursor.getInt(_cursorIndexOfIndex);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsCheck);
            _item.isCheck = _tmp != 0;
            _item.onOff = _cursor.getInt(_cursorIndexOfOnOff);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the bound query back to Room once this callable is finalized. Until then, the
        // query stays reserved by this Flowable.
        _statement.release();
      }
    });
  }

  @Override
  public List<VoiceGroupData> getVoiceTypeList() {
    // Reads voiceGroup rows with type 0, synchronously and with no bind parameters.
    final String _sql = "SELECT * FROM `voiceGroup` WHERE type=0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // voiceGroup has four columns, so only these four indices are resolved. Each index throws if
      // its column is missing.
      final int _cursorIndexOfGroupAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "groupAddress");
      final int _cursorIndexOfItems = CursorUtil.getColumnIndexOrThrow(_cursor, "items");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final List<VoiceGroupData> _result = new ArrayList<VoiceGroupData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VoiceGroupData _item;
        _item = new VoiceGroupData();
        _item.groupAddress = _cursor.getInt(_cursorIndexOfGroupAddress);
        // items and name may be SQL NULL and are then left as null, which matches how insertVoice
        // and insertAllVoice store null fields.
        if (_cursor.isNull(_cursorIndexOfItems)) {
          _item.items = null;
        } else {
          _item.items = _cursor.getString(_cursorIndexOfItems);
        }
        _item.type = _cursor.getInt(_cursorIndexOfType);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        _result.add(_item);
      }
      // Returns an empty list, never null, when no voiceGroup rows have type 0.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<VoiceGroupData> getAllVoiceRoom() {
    // Same as getVoiceTypeList but filtered on type=1. The two methods differ only in this
    // literal.
    final String _sql = "SELECT * FROM `voiceGroup` WHERE type=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfGroupAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "groupAddress");
      final int _cursorIndexOfItems = CursorUtil.getColumnIndexOrThrow(_cursor, "items");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final List<VoiceGroupData> _result = new ArrayList<VoiceGroupData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VoiceGroupData _item;
        _item = new VoiceGroupData();
        _item.groupAddress = _cursor.getInt(_cursorIndexOfGroupAddress);
        if (_cursor.isNull(_cursorIndexOfItems)) {
          _item.items = null;
        } else {
          _item.items = _cursor.getString(_cursorIndexOfItems);
        }
        _item.type = _cursor.getInt(_cursorIndexOfType);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        // Every row that passes the filter is added in cursor order. The query has no ORDER BY, so
        // that order is not guaranteed.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because every column used here maps directly to int, boolean or String,
  // so no type converter is needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

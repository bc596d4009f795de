/*
 * Stores FunDevice objects in the funDevice SQLite table through Room and reads them back. The
 * constructor builds two statement adapters on the shared RoomDatabase. One does insert-or-replace
 * of all eleven columns, and the other deletes by devSn. insert, insertAll and delete each run
 * their adapter inside a transaction that commits only when the adapter call returns normally.
 * getAll returns a Flowable that re-runs its query whenever Room reports a change to funDevice,
 * while findBy queries once on the calling thread. Both readers copy each row into a new FunDevice
 * column by column, with booleans kept as 0/1 integers.
 */
package com.welvetro.mindor.business.camera;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lib.funsdk.support.models.FunDevice;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class CameraDao_Impl implements CameraDao {
  /**
   * Shared by both adapters and every method, so all writes and reads go through the same Room
   * transaction and invalidation machinery.
   */
  private final RoomDatabase db;

  /**
   * Its statement is INSERT OR REPLACE, so a row that clashes on a unique or primary key is
   * removed and replaced rather than raising a constraint error.
   */
  private final EntityInsertionAdapter<FunDevice> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<FunDevice> deletionAdapter;

  public CameraDao_Impl(RoomDatabase db) {
    this.db = db;
    this.insertionAdapter = new EntityInsertionAdapter<FunDevice>(db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `funDevice` (`devSn`,`devMac`,`devName`,`devIp`,`loginName`,`loginPsw`,`tcpPort`,`CurrChannel`,`isRemote`,`devStatusValue`,`mHasLogin`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FunDevice value) {
        if (value.devSn == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.devSn);
        }
        if (value.devMac == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.devMac);
        }
        if (value.devName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.devName);
        }
        if (value.devIp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.devIp);
        }
        if (value.loginName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.loginName);
        }
        if (value.loginPsw == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.loginPsw);
        }
        stmt.bindLong(7, value.tcpPort);
        stmt.bindLong(8, value.CurrChannel);
        final int _tmp;
        _tmp = value.isRemote ? 1 : 0;
        stmt.bindLong(9, _tmp);
        stmt.bindLong(10, value.devStatusValue);
        final int _tmp_1;
        // The mHasLogin column is filled through hasLogin() rather than a field, and the readers
        // restore it through setHasLogin.
        _tmp_1 = value.hasLogin() ? 1 : 0;
        stmt.bindLong(11, _tmp_1);
      }
    };
    // Deletion matches on devSn alone. If devSn is null, the bound NULL makes "devSn = ?" never
    // true in SQL, so no row is removed and the count is 0.
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<FunDevice>(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `funDevice` WHERE `devSn` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FunDevice value) {
        if (value.devSn == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.devSn);
        }
      }
    };
  }

  @Override
  public Long insert(final FunDevice device) {
    // Room's guard run before each blocking call in this class, raising an error if the call is
    // made while the database is held by a suspending transaction.
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      final Long _result = insertionAdapter.insertAndReturnId(device);
      // Marked successful only after the adapter returns; if it throws, endTransaction in the
      // finally block rolls the write back.
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<FunDevice> devices) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // The whole list is written in one transaction, so either every device is stored or, on an
      // exception, none are; an empty list commits an empty transaction.
      insertionAdapter.insert(devices);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public int delete(final FunDevice device) {
    db.assertNotSuspendingTransaction();
    int _total = 0;
    db.beginTransaction();
    try {
      // handle returns the number of rows the DELETE removed, 0 when no devSn matched, and _total
      // passes that count on to the caller.
      _total += deletionAdapter.handle(device);
      db.setTransactionSuccessful();
      return _total;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public Flowable<List<FunDevice>> getAll() {
    final String _sql = "SELECT * FROM `funDevice`";
    // The statement is acquired once and reused every time the Flowable re-runs the query, so it
    // is released in finalize rather than after each run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table name tells RxRoom which invalidations trigger a new emission; false means the
    // query is not wrapped in a transaction.
    return RxRoom.createFlowable(db, false, new String[]{"funDevice"}, new Callable<List<FunDevice>>() {
      @Override
      public List<FunDevice> call() throws Exception {
        // false asks for no cursor copy and null gives no cancellation signal.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run so the row loop can read by index;
          // a missing column throws before any row is read.
          final int _cursorIndexOfDevSn = CursorUtil.getColumnIndexOrThrow(_cursor, "devSn");
          final int _cursorIndexOfDevMac = CursorUtil.getColumnIndexOrThrow(_cursor, "devMac");
          final int _cursorIndexOfDevName = CursorUtil.getColumnIndexOrThrow(_cursor, "devName");
          final int _cursorIndexOfDevIp = CursorUtil.getColumnIndexOrThrow(_cursor, "devIp");
          final int _cursorIndexOfLoginName = CursorUtil.getColumnIndexOrThrow(_cursor, "loginName");
          final int _cursorIndexOfLoginPsw = CursorUtil.getColumnIndexOrThrow(_cursor, "loginPsw");
          final int _cursorIndexOfTcpPort = CursorUtil.getColumnIndexOrThrow(_cursor, "tcpPort");
          final int _cursorIndexOfCurrChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "CurrChannel");
          final int _cursorIndexOfIsRemote = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemote");
          final int _cursorIndexOfDevStatusValue = CursorUtil.getColumnIndexOrThrow(_cursor, "devStatusValue");
          final int _cursorIndexOfMHasLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "mHasLogin");
          // Sized to the row count; an empty table yields an empty list, never null.
          final List<FunDevice> _result = new ArrayList<FunDevice>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FunDevice _item;
            _item = new FunDevice();
            if (_cursor.isNull(_cursorIndexOfDevSn)) {
              _item.devSn = null;
            } else {
              _item.devSn = _cursor.getString(_cursorIndexOfDevSn);
            }
            if (_cursor.isNull(_cursorIndexOfDevMac)) {
              _item.devMac = null;
            } else {
              _item.devMac = _cursor.getString(_cursorIndexOfDevMac);
            }
            if (_cursor.isNull(_cursorIndexOfDevName)) {
              _item.devName = null;
            } else {
              _item.devName = _cursor.getString(_cursorIndexOfDevName);
            }
            if (_cursor.isNull(_cursorIndexOfDevIp)) {
              _item.devIp = null;
            } else {
              _item.devIp = _cursor.getString(_cursorIndexOfDevIp);
            }
            if (_cursor.isNull(_cursorIndexOfLoginName)) {
              _item.loginName = null;
            } else {
              _item.loginName = _cursor.getString(_cursorIndexOfLoginName);
            }
            if (_cursor.isNull(_cursorIndexOfLoginPsw)) {
              _item.loginPsw = null;
            } else {
              _item.loginPsw = _cursor.getString(_cursorIndexOfLoginPsw);
            }
            _item.tcpPort = _cursor.getInt(_cursorIndexOfTcpPort);
            _item.CurrChannel = _cursor.getInt(_cursorIndexOfCurrChannel);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsRemote);
            // Any nonzero stored value reads as true, e.g. 2 gives true and 0 gives false.
            _item.isRemote = _tmp != 0;
            _item.devStatusValue = _cursor.getInt(_cursorIndexOfDevStatusValue);
            final boolean _tmpMHasLogin;
            _tmpMHasLogin = _cursor.getInt(_cursorIndexOfMHasLogin) != 0;
            _item.setHasLogin(_tmpMHasLogin);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed on every run, including when mapping throws, so each emission leaves no open
          // cursor.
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
  public FunDevice findBy(final String devSn) {
    final String _sql = "SELECT * FROM funDevice WHERE devSn = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (devSn == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, devSn);
    }
    db.assertNotSuspendingTransaction();
    // Runs synchronously on the caller's thread and blocks until the cursor is filled.
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfDevSn = CursorUtil.getColumnIndexOrThrow(_cursor, "devSn");
      final int _cursorIndexOfDevMac = CursorUtil.getColumnIndexOrThrow(_cursor, "devMac");
      final int _cursorIndexOfDevName = CursorUtil.getColumnIndexOrThrow(_cursor, "devName");
      final int _cursorIndexOfDevIp = CursorUtil.getColumnIndexOrThrow(_cursor, "devIp");
      final int _cursorIndexOfLoginName = CursorUtil.getColumnIndexOrThrow(_cursor, "loginName");
      final int _cursorIndexOfLoginPsw = CursorUtil.getColumnIndexOrThrow(_cursor, "loginPsw");
      final int _cursorIndexOfTcpPort = CursorUtil.getColumnIndexOrThrow(_cursor, "tcpPort");
      final int _cursorIndexOfCurrChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "CurrChannel");
      final int _cursorIndexOfIsRemote = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemote");
      final int _cursorIndexOfDevStatusValue = CursorUtil.getColumnIndexOrThrow(_cursor, "devStatusValue");
      final int _cursorIndexOfMHasLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "mHasLogin");
      final FunDevice _result;
      // Only the first row is read; if several rows share a devSn, the rest are ignored.
      if(_cursor.moveToFirst()) {
        _result = new FunDevice();
        if (_cursor.isNull(_cursorIndexOfDevSn)) {
          _result.devSn = null;
        } else {
          _result.devSn = _cursor.getString(_cursorIndexOfDevSn);
        }
        if (_cursor.isNull(_cursorIndexOfDevMac)) {
          _result.devMac = null;
        } else {
          _result.devMac = _cursor.getString(_cursorIndexOfDevMac);
        }
        if (_cursor.isNull(_cursorIndexOfDevName)) {
          _result.devName = null;
        } else {
          _result.devName = _cursor.getString(_cursorIndexOfDevName);
        }
        if (_cursor.isNull(_cursorIndexOfDevIp)) {
          _result.devIp = null;
        } else {
          _result.devIp = _cursor.getString(_cursorIndexOfDevIp);
        }
        if (_cursor.isNull(_cursorIndexOfLoginName)) {
          _result.loginName = null;
        } else {
          _result.loginName = _cursor.getString(_cursorIndexOfLoginName);
        }
        if (_cursor.isNull(_cursorIndexOfLoginPsw)) {
          _result.loginPsw = null;
        } else {
          _result.loginPsw = _cursor.getString(_cursorIndexOfLoginPsw);
        }
        _result.tcpPort = _cursor.getInt(_cursorIndexOfTcpPort);
        _result.CurrChannel = _cursor.getInt(_cursorIndexOfCurrChannel);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsRemote);
        _result.isRemote = _tmp != 0;
        _result.devStatusValue = _cursor.getInt(_cursorIndexOfDevStatusValue);
        final boolean _tmpMHasLogin;
        _tmpMHasLogin = _cursor.getInt(_cursorIndexOfMHasLogin) != 0;
        _result.setHasLogin(_tmpMHasLogin);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Unlike getAll, this statement serves a single query, so it is released right after the
      // cursor is closed.
      _statement.release();
    }
  }

  /**
   * Empty because every column maps directly to a String, int or boolean, so no type converters
   * are required.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

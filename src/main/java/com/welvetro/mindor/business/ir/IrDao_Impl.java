/*
 * Implements IrDao on a RoomDatabase, storing LocalIrData rows in the irtable table as five string
 * columns. Writes go through two adapters built once in the constructor: an insertion adapter
 * whose SQL replaces conflicting rows and a deletion adapter that matches on id. Each write opens
 * a transaction, marks it successful only after the adapter returns, and ends it in finally, so an
 * exception rolls the write back. Reads map cursor columns to fields by name; getAll wraps its
 * query in a Flowable that reruns when irtable changes, while findBy runs once and returns the
 * first match or null.
 */
package com.welvetro.mindor.business.ir;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.welvetro.mindor.entity.LocalIrData;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class IrDao_Impl implements IrDao {
    // Database passed in by the caller; every adapter, transaction and query below runs against
    // it.
    private final RoomDatabase __db;

    // Built once and reused for every insert; binds all five columns in the order named in its
    // SQL.
    private final EntityInsertionAdapter<LocalIrData> __insertionAdapterOfLocalIrData;

    private final EntityDeletionOrUpdateAdapter<LocalIrData> __deletionAdapterOfLocalIrData;

    public IrDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfLocalIrData = new EntityInsertionAdapter<LocalIrData>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE means a new row that clashes with an existing key removes the
                // old row instead of failing.
                return "INSERT OR REPLACE INTO `irtable` (`id`,`name`,`irCode`,`kfid`,`equipmentId`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LocalIrData value) {
                // Null fields bind SQL NULL; placeholder numbers 1 to 5 must stay in step with the
                // column list in createQuery.
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }
                if (value.name == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.name);
                }
                if (value.irCode == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.irCode);
                }
                if (value.kfid == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.kfid);
                }
                if (value.equipmentId == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.equipmentId);
                }
            }
        };
        // Deletes by id alone, so the other fields of the passed object are ignored.
        this.__deletionAdapterOfLocalIrData = new EntityDeletionOrUpdateAdapter<LocalIrData>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `irtable` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LocalIrData value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }
            }
        };
    }

    @Override
    public Long insert(final LocalIrData irData) {
        // Room's check that this blocking call is not made inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Returns the SQLite rowid of the inserted or replacing row.
            Long _result = __insertionAdapterOfLocalIrData.insertAndReturnId(irData);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertAll(final List<LocalIrData> irData) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // All items share one transaction, so a failure partway through leaves none of them
            // stored.
            __insertionAdapterOfLocalIrData.insert(irData);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int delete(final LocalIrData irData) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            int _total = 0;
            // handle returns the number of rows removed, so the result is 0 when no row has this
            // id.
            _total += __deletionAdapterOfLocalIrData.handle(irData);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public Flowable<List<LocalIrData>> getAll(final String deviceId) {
        // Filters on the kfid column; a null argument binds NULL, and since kfid = NULL is never
        // true in SQL, the stream then emits only empty lists.
        final String _sql = "SELECT * FROM `irtable` WHERE kfid=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (deviceId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, deviceId);
        }
        // Naming irtable makes RxRoom rerun the Callable and emit a fresh list each time that
        // table is invalidated; false means the read is not wrapped in a transaction.
        return RxRoom.createFlowable(__db, false, new String[]{"irtable"}, new Callable<List<LocalIrData>>() {
            @Override
            public List<LocalIrData> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Column positions are looked up by name, so SELECT * works whatever the
                    // column order; a missing column throws.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfIrCode = CursorUtil.getColumnIndexOrThrow(_cursor, "irCode");
                    final int _cursorIndexOfKfid = CursorUtil.getColumnIndexOrThrow(_cursor, "kfid");
                    final int _cursorIndexOfEquipmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "equipmentId");
                    // Presized to the row count; with no matching rows the result is an empty
                    // list, never null.
                    final List<LocalIrData> _result = new ArrayList<LocalIrData>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final LocalIrData _item;
                        _item = new LocalIrData();
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _item.id = null;
                        } else {
                            _item.id = _cursor.getString(_cursorIndexOfId);
                        }
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _item.name = null;
                        } else {
                            _item.name = _cursor.getString(_cursorIndexOfName);
                        }
                        if (_cursor.isNull(_cursorIndexOfIrCode)) {
                            _item.irCode = null;
                        } else {
                            _item.irCode = _cursor.getString(_cursorIndexOfIrCode);
                        }
                        if (_cursor.isNull(_cursorIndexOfKfid)) {
                            _item.kfid = null;
                        } else {
                            _item.kfid = _cursor.getString(_cursorIndexOfKfid);
                        }
                        if (_cursor.isNull(_cursorIndexOfEquipmentId)) {
                            _item.equipmentId = null;
                        } else {
                            _item.equipmentId = _cursor.getString(_cursorIndexOfEquipmentId);
                        }
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed here, leaving the bound statement intact so the
                    // same query can run again on each emission.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The statement is released only when this Callable is garbage-collected, since
                // every re-emission reuses it.
                _statement.release();
            }
        });
    }

    @Override
    public LocalIrData findBy(final String irId) {
        // A null irId matches nothing in SQL, so the method then returns null.
        final String _sql = "SELECT * FROM irtable WHERE id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (irId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, irId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfIrCode = CursorUtil.getColumnIndexOrThrow(_cursor, "irCode");
            final int _cursorIndexOfKfid = CursorUtil.getColumnIndexOrThrow(_cursor, "kfid");
            final int _cursorIndexOfEquipmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "equipmentId");
            final LocalIrData _result;
            // Only the first row is read; if no row matches the result is null, so callers must
            // handle null.
            if (_cursor.moveToFirst()) {
                _result = new LocalIrData();
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _result.id = null;
                } else {
                    _result.id = _cursor.getString(_cursorIndexOfId);
                }
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _result.name = null;
                } else {
                    _result.name = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfIrCode)) {
                    _result.irCode = null;
                } else {
                    _result.irCode = _cursor.getString(_cursorIndexOfIrCode);
                }
                if (_cursor.isNull(_cursorIndexOfKfid)) {
                    _result.kfid = null;
                } else {
                    _result.kfid = _cursor.getString(_cursorIndexOfKfid);
                }
                if (_cursor.isNull(_cursorIndexOfEquipmentId)) {
                    _result.equipmentId = null;
                } else {
                    _result.equipmentId = _cursor.getString(_cursorIndexOfEquipmentId);
                }
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            // Unlike getAll, the statement serves one query and is released as soon as the cursor
            // is closed.
            _statement.release();
        }
    }

    // No type converters are needed because every column maps to a String field.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}

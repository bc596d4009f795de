/*
 * Room data access for gate_room_db rows scoped by user_id. Inserts replace any conflicting row,
 * reads come as one-shot calls or Flowable streams, and deletes report affected row counts.
 */
package com.welvetro.mindor.business.gateway;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.welvetro.mindor.entity.GateRoom;

import io.reactivex.Flowable;

import java.util.List;

@Dao
public interface GateRoomDao {
    /**
     * Returns the row id of the inserted or replacing row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Long insert(GateRoom gateRoom);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<GateRoom> gateRooms);

    /**
     * Returns one row with switch=1 for the user, or null when there is none; without ORDER BY,
     * which row is picked among several is not fixed.
     */
    @Query("SELECT * FROM gate_room_db WHERE user_id=:userId AND switch=1 LIMIT 1")
    GateRoom findBy(String userId);

    /**
     * Returns how many of the user's rows were removed, 0 when there were none.
     */
    @Query("DELETE FROM gate_room_db WHERE user_id=:userId")
    int deleteAll(String userId);

    /**
     * Same query as findBy, but Room re-runs it and emits again whenever the table changes.
     */
    @Query("SELECT * FROM gate_room_db WHERE user_id=:userId AND switch=1 LIMIT 1")
    Flowable<GateRoom> getAllSwitch(String userId);

    @Query("SELECT * FROM gate_room_db WHERE user_id=:userId")
    Flowable<List<GateRoom>> getAll(String userId);

    @Delete
    int delete(GateRoom gateRoom);
}

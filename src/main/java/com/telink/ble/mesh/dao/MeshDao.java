/*
 * Room DAO over the meshGroup and voiceGroup tables: REPLACE inserts, deletes, blocking list
 * queries, and Flowable queries that Room re-emits whenever meshGroup is written.
 */
package com.telink.ble.mesh.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.telink.ble.mesh.activity.bean.MeshGroupData;
import com.telink.ble.mesh.activity.bean.VoiceGroupData;

import io.reactivex.Flowable;

import java.util.List;

/**
 * Group records of the BLE gateway (type 0 rooms, 1 sui switches, 2 devices) and voice groups.
 */
@Dao
public interface MeshDao {
    /**
     * REPLACE overwrites any row with the same groupAddress, the table's primary key; the returned
     * Long is the id of the written row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Long insert(MeshGroupData meshGroupData);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<MeshGroupData> meshGroupData);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAllVoice(List<VoiceGroupData> voiceGroupData);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Long insertVoice(VoiceGroupData voiceGroupData);

    @Delete
    void delete(MeshGroupData meshGroupData);

    /**
     * Returns how many rows carried that MAC address, 0 when none matched.
     */
    @Query("DELETE  FROM meshGroup WHERE macAddress = :macAddress")
    int deleteSui(String macAddress);

    @Query("DELETE FROM meshGroup")
    void deleteAll();

    /**
     * Emits the current list on subscribe and again after every write to meshGroup, until the
     * subscription is disposed.
     */
    @Query("SELECT * FROM `meshGroup` WHERE type= :type")
    Flowable<List<MeshGroupData>> getGroupByType(int type);

    @Query("SELECT * FROM `meshGroup` WHERE type=0")
    List<MeshGroupData> getRooms();

    @Query("SELECT * FROM `meshGroup` WHERE type=1")
    List<MeshGroupData> getSuiList();

    /**
     * Same query as getAll but read once and blocking; like the other List-returning queries it
     * has to run off the main thread unless the database allows main-thread queries.
     */
    @Query("SELECT * FROM `meshGroup`")
    List<MeshGroupData> getAllDevices();

    @Query("SELECT * FROM `meshGroup`")
    Flowable<List<MeshGroupData>> getAll();

    /**
     * Returns null when no row has that groupAddress.
     */
    @Query("SELECT * FROM meshGroup WHERE groupAddress = :groupAddress")
    MeshGroupData findBy(int groupAddress);

    @Query("SELECT * FROM meshGroup WHERE parentAddress = :parentAddress")
    Flowable<List<MeshGroupData>> getSui(int parentAddress);

    @Query("SELECT * FROM `voiceGroup` WHERE type=0")
    List<VoiceGroupData> getVoiceTypeList();

    @Query("SELECT * FROM `voiceGroup` WHERE type=1")
    List<VoiceGroupData> getAllVoiceRoom();
}

/*
 * Declares single and bulk insert, delete, a lookup by id, and a Flowable query of LocalIrData
 * rows.
 */
package com.welvetro.mindor.business.ir;

import com.welvetro.mindor.entity.LocalIrData;

import io.reactivex.Flowable;

import java.util.List;

public interface IrDao {

    Long insert(LocalIrData irData);

    void insertAll(List<LocalIrData> irData);

    int delete(LocalIrData irData);

    Flowable<List<LocalIrData>> getAll(String deviceId);

    LocalIrData findBy(String irId);
}

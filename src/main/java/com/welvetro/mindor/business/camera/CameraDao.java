package com.welvetro.mindor.business.camera;

import com.lib.funsdk.support.models.FunDevice;

import io.reactivex.Flowable;

import java.util.List;

public interface CameraDao {

    Long insert(FunDevice device);

    void insertAll(List<FunDevice> devices);

    int delete(FunDevice device);

    Flowable<List<FunDevice>> getAll();

    /**
     * The serial number is the funDevice primary key, so at most one camera matches.
     */
    FunDevice findBy(String devSn);
}

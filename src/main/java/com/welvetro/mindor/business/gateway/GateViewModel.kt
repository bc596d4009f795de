/*
 * Keeps the gateway screens' data: the gateway devices, the first unicast address, the room list
 * and one room returned by the DAO's getAllSwitch query, each in its own LiveData that screens
 * observe. The load methods run a DAO query on the io scheduler and set the matching LiveData on
 * the main thread. The write methods either run the DAO call on the caller's thread (the Sync
 * variants, insertAddress) or start a new thread and return at once, with no completion signal.
 * addIrDevice passes a repository call through a PublishSubject.
 */
package com.welvetro.mindor.business.gateway

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.welvetro.mindor.business.ir.AppDatabase
import com.welvetro.mindor.business.main.DeviceRepo
import com.welvetro.mindor.common.sub
import com.welvetro.mindor.entity.GateRoom
import com.welvetro.mindor.entity.GateWayDevice
import com.welvetro.mindor.entity.UniCastAddress
import com.welvetro.mindor.entity.UserInfo
import com.braderio.base.network.Response

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

class GateViewModel : ViewModel() {
    fun addIrDevice(
        productId: String,
        equipmentId: String,
        nick: String,
        device_id: String,
        brand_id: String,
        kfid: String,
        bn: String,
        keylist: java.util.ArrayList<String>? = null,
        keyvalue: java.util.ArrayList<String>? = null
    ): Observable<Response<UserInfo>> {
        // A PublishSubject does not replay, so only observers subscribed when the result is pushed
        // receive it.
        val observable = PublishSubject.create<Response<UserInfo>>()
        sub(repo.addIrDevice(productId, equipmentId, nick, device_id, brand_id, kfid, bn, keylist, keyvalue), Consumer {
            // A response with code 200 goes out as a value. Any other code becomes an error
            // carrying the response's Message, so callers only see successes in onNext.
            if (it.code == 200) {
                observable.onNext(it)
            } else {
                observable.onError(Throwable(it.Message))
            }
        }, Consumer {
            observable.onError(it)
        })
        return observable
    }

    /**
     * These are vars. After setGateWays replaces the object, observers attached to the old
     * LiveData from getGateWays no longer get loadGateWays results.
     */
    private var gateWayDevices = MutableLiveData<List<GateWayDevice>>()
    private var gateWayFirstUnicast = MutableLiveData<UniCastAddress>()
    private var gateRooms = MutableLiveData<List<GateRoom>>()
    private var allRoom = MutableLiveData<GateRoom>()

    fun getRoom():MutableLiveData<GateRoom>{
        return allRoom
    }
    fun getRooms():MutableLiveData<List<GateRoom>>{
        return gateRooms
    }
    /**
     * Both DAOs come from the AppDatabase singleton once, when the ViewModel is built, and are
     * shared by every method below.
     */
    private val gateWayDao = AppDatabase.getInstance().gateWayDao()
    private val roomDao = AppDatabase.getInstance().gateRoomDao()
    private val repo = DeviceRepo()
    fun getGateWays(): MutableLiveData<List<GateWayDevice>> {
        return gateWayDevices
    }

    fun setGateWays(gateWayDevices: MutableLiveData<List<GateWayDevice>>) {
        this.gateWayDevices = gateWayDevices
    }

    fun getFirtUniCastAddress(): MutableLiveData<UniCastAddress> {
        return gateWayFirstUnicast
    }

    fun loadGateWays(gateway: String) {
        gateWayDao.getAll(gateway)
            .subscribeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // Setting value directly is allowed here because observeOn moved the result to
                    // the main thread.
                    gateWayDevices.value = it
                },
                {
                    // load errors are ignored
                })
    }

    /**
     * Blocking: queries on whatever thread calls it, so the caller chooses the thread.
     */
    fun getAllGateWay(gateway: String): List<GateWayDevice> =
        gateWayDao.getAllGateWay(gateway)

    fun loadAllUnicast(gateway: String): List<UniCastAddress> = gateWayDao.getAllUnitCast(gateway)

    fun loadFirstUnicast(gateway: String) {
        gateWayDao.getFirstUnitCast(gateway)
            .subscribeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // Only the first unicast row the DAO returns is published. Errors are only
                    // printed.
                    gateWayFirstUnicast.value = it
                    println("loadFirstUnicast success$it")
                },
                {
                    println("loadFirstUnicast error$it")
                })
    }

    /**
     * Runs on the caller's thread and returns after the delete, unlike deleteAll, which returns
     * before any deletion happens.
     */
    fun deleteAllSync(gateway: String?) {

        gateWayDao.deleteAll(gateway)

    }fun insertAllSync(gateWayDevices: List<GateWayDevice>) {

        gateWayDao.insertAll(gateWayDevices)

    }


    /**
     * The two deletes run on separate threads, so the gateway rows and room rows may be removed in
     * either order, and the method returns before either finishes.
     */
    fun deleteAll(gateway: String?) {
        Thread {
            gateWayDao.deleteAll(gateway)
        }.start()


        Thread {
            roomDao.deleteAll(gateway)
        }.start()
    }

    fun deleteGateWayDevice(gateWayDevice: GateWayDevice) {

        Thread {
            gateWayDao.delete(gateWayDevice)
        }.start()
    }

    fun insert(gateWayDevice: GateWayDevice) {
        Thread {
            gateWayDao.insert(gateWayDevice)
        }.start()
    }

    fun insert(uniCastAddress: UniCastAddress) {
        Thread {
            gateWayDao.insert(uniCastAddress)
        }.start()
    }

    fun insertAll(gateWayDevices: List<GateWayDevice>) {
        Thread {
            gateWayDao.insertAll(gateWayDevices)
        }.start()
    }

    /**
     * Unlike insert(UniCastAddress), this runs on the caller's thread.
     */
    fun insertAddress(addresses: List<UniCastAddress>) {
        gateWayDao.insertAddress(addresses)
    }

    fun getAllSwitch(gateway:String) {
        println("load gate getAllSwitch")

        // The result is one GateRoom, published through allRoom (getRoom), not through the room
        // list.
        roomDao.getAllSwitch(gateway)
            .subscribeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    allRoom.value = it
                },
                {
                    // load errors are ignored
                })
    }

    fun loadRooms(gateway:String) {

        println("load gate "+gateway)
        roomDao.getAll(gateway)
            .subscribeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // Observers of getRooms receive the whole list each time, replacing the
                    // previous one.
                    gateRooms.value = it
                },
                {
                    // load errors are ignored
                })


    }

    /**
     * A write started here is not waited for, so a loadRooms called right after may not see it
     * yet.
     */
    fun insertRooms(rooms: List<GateRoom>) {
        Thread {
            roomDao.insertAll(rooms)
        }.start()
    }
    fun insertRoom(room: GateRoom) {
        Thread {
            roomDao.insert(room)
        }.start()
    }

}

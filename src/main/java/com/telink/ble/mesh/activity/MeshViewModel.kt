/*
 * Keeps the mesh group records held by a database DAO in step with the screens: lists of rooms,
 * "sui" groups, BLE devices and all devices are read through RxJava on an IO scheduler and
 * published to LiveData on the main thread. Writes run off the main thread, in GlobalScope IO
 * coroutines or plain threads, so callers get no completion signal except deleteResult. When a
 * device is removed, its address is stripped from every sui and room group, its own records are
 * dropped, and it is removed from MeshService and the app's mesh info. checkAll, updateCheck and
 * updateName change the list already in allDevice, so they do nothing until loadAllDevices has
 * delivered a list.
 */
package com.telink.ble.mesh.activity

import android.text.TextUtils
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.welvetro.mindor.App
import com.welvetro.mindor.business.ir.AppDatabase
import com.telink.ble.mesh.activity.bean.MeshGroupData
import com.telink.ble.mesh.dao.MeshDao
import com.telink.ble.mesh.foundation.MeshService
import com.telink.ble.mesh.model.NodeInfo

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MeshViewModel : ViewModel() {
    private val TAG = "MeshViewModel"
    /**
     * Each list LiveData is replaced as a whole whenever its load method succeeds; observers never
     * get partial updates.
     */
    val rooms = MutableLiveData<List<MeshGroupData>>()
    val meshSui = MutableLiveData<List<MeshGroupData>>()
    val suiDetail = MutableLiveData<List<MeshGroupData>>()
    val allDevice = MutableLiveData<List<MeshGroupData>>()
    val bleDevices = MutableLiveData<List<MeshGroupData>>()
    /**
     * Fetched once from the database singleton and shared by every coroutine and thread this class
     * starts.
     */
    private val meshDao: MeshDao = AppDatabase.getInstance().meshDao()
    /**
     * Only ever set to true, after either delete overload finishes its IO work, whether that work
     * succeeded or not.
     */
    val deleteResult = MutableLiveData<Boolean>()
    fun loadMeshRoom() {
        Log.d(TAG, "loadMeshRoom: ")
        // Type 0 records are rooms, the same type initRooms assigns to the default rooms it
        // creates.
        meshDao.getGroupByType(0)
            .subscribeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Log.d(TAG, "loadMeshRoom: ${it.size}")
                // Setting value directly is allowed here because observeOn has moved delivery to
                // the main thread.
                rooms.value = it
            }, {
                // On error the failure is only logged and rooms keeps its previous value; the
                // other load methods do not even log.
                Log.d(TAG, "loadMeshRoom: $it")
            })
    }
    fun loadAllDevices() {
        meshDao.getAll()
            .subscribeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                allDevice.value = it
            }, {
            })
    }
    fun loadBleDevices() {
        meshDao.getGroupByType(2)
            .subscribeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                       bleDevices.value = it
            }, {
            })
    }
    fun loadSuiByAddressList(parentAddress:Int) {
        // Loads the records whose parent is parentAddress into suiDetail, replacing any earlier
        // detail list.
        meshDao.getSui(parentAddress)
            .subscribeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                   suiDetail.value = it
            }, {
            })
    }
    fun loadSuiList() {
        meshDao.getGroupByType(1)
            .subscribeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                    meshSui.value = it
            }, {

            })
    }
    /**
     * Removes a device everywhere it is referenced, then raises deleteResult; the whole sequence
     * runs in a background coroutine.
     */
    fun delete(node: NodeInfo) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val suiList = meshDao.suiList
                val rooms = meshDao.getRooms()
                val groups = arrayListOf<MeshGroupData>()
                groups.addAll(suiList)
                groups.addAll(rooms)
                // A device may belong to several sui groups and rooms, so every group is checked
                // and edited in memory before anything is saved.
                groups.forEach {
                    if(it.isContainItem(node.meshAddress)){
                        it.removeItem(node.meshAddress)
                        Log.d(TAG, "删除设备群组: ${node.meshAddress}")
                    }
                }
                // Groups whose MAC matches the device's own are taken out of the list so they are
                // not written back by insertAll below.
                val iterator= groups.iterator()
                while(iterator.hasNext()){
                    val data=iterator.next()
                    if (TextUtils.equals(node.macAddress, data.macAddress)) {
                        iterator.remove()
                    }
                }
                // Saves the edited groups; the device's own sui records are then deleted by MAC in
                // the next step.
                meshDao.insertAll(groups)
             val deleteSui=   meshDao.deleteSui(node.macAddress)
                MeshService.getInstance().removeDevice(node.meshAddress);
                val removeDeviceByMeshAddress = App.getInstance().meshInfo!!.removeDeviceByMeshAddress(node.meshAddress)
                Log.d(TAG, "删除设备:$removeDeviceByMeshAddress $deleteSui")
            } catch (e: Exception) {
                Log.d(TAG, "删除设备失败: $e")
            }
            // Runs after the try/catch, so observers receive true even when a step above threw an
            // exception.
            withContext(Dispatchers.Main) {
                deleteResult.value = true
            }
        }
    }
    /**
     * 删除
     *
     * @param node
     */
    fun delete(node: MeshGroupData) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val suiList = meshDao.suiList
                val rooms = meshDao.getRooms()
                val groups = arrayListOf<MeshGroupData>()
                groups.addAll(suiList)
                groups.addAll(rooms)
                groups.forEach {
                    // The group's groupAddress is the member address stripped from the other
                    // groups.
                    if(it.isContainItem(node.groupAddress)){
                        it.removeItem(node.groupAddress)
                        Log.d(TAG, "删除设备群组: ${node.groupAddress}")
                    }
                }
                val iterator= groups.iterator()
                while(iterator.hasNext()){
                    val data=iterator.next()
                    if (TextUtils.equals(node.macAddress, data.macAddress)) {
                        iterator.remove()
                    }
                }
                meshDao.insertAll(groups)
                val deleteSui=   meshDao.deleteSui(node.macAddress)
                // The mesh removal uses parentAddress, while the group cleanup above uses
                // groupAddress.
                MeshService.getInstance().removeDevice(node.parentAddress);
                val removeDeviceByMeshAddress = App.getInstance().meshInfo!!.removeDeviceByMeshAddress(node.parentAddress)
                Log.d(TAG, "删除设备:$removeDeviceByMeshAddress $deleteSui")
            } catch (e: Exception) {
                Log.d(TAG, "删除设备失败: $e")
            }
            withContext(Dispatchers.Main) {
                deleteResult.value = true
            }
        }
    }
    fun insert(data: MeshGroupData) {
        Thread {
            meshDao.insert(data)
        }.start()
    }
    /**
     * Runs the same cleanup as delete for each node in turn, then saves every node's meshGroup
     * entries together at the end. No deleteResult signal is sent.
     */
    fun insertAllConfig(nodes: List<NodeInfo>) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val suiList = meshDao.suiList
                val rooms = meshDao.getRooms()
                val groups = arrayListOf<MeshGroupData>()
                val nodeGroups = arrayListOf<MeshGroupData>()
                groups.addAll(suiList)
                groups.addAll(rooms)
                nodes.forEach {
                    groups.forEach { mesh ->
                        if(mesh.isContainItem(it.meshAddress)){
                           mesh.removeItem(it.meshAddress)
                            Log.d(TAG, "删除设备群组: ${it.meshAddress}")
                        }
                    }
                    // groups is shared across the loop, so records removed for one node are
                    // already gone when the next node is processed.
                    val iterator= groups.iterator()
                    while(iterator.hasNext()){
                        val data=iterator.next()
                        if (TextUtils.equals(it.macAddress, data.macAddress)) {
                            iterator.remove()
                        }
                    }
                    // Called once per node with the groups list as it stands at that point, so
                    // edits made for earlier nodes are saved again.
                    meshDao.insertAll(groups)
                    meshDao.deleteSui(it.macAddress)
                    // Collected rather than inserted right away, so they are saved only after all
                    // nodes are cleaned; an exception skips this final save.
                    nodeGroups.addAll(it.meshGroup)
                }
                Log.d(TAG, "设备insertAll${nodeGroups.size} ")
                meshDao.insertAll(nodeGroups)
            } catch (e: Exception) {
                Log.d(TAG, "删除设备失败: $e")
            }
        }
        Thread {

        }.start()
    }

    fun insertAll(groups: List<MeshGroupData>) {
        Thread {
            meshDao.insertAll(groups)
        }.start()
    }

    /**
     * 设置所有有效设备被勾选
     *
     * @param isCheck
     */
    fun checkAll(isCheck: Boolean) {
        // Groups with an itemCount of zero keep their current isCheck. For example, with counts 3,
        // 0 and 5, only the first and third are changed. The list is saved but not republished.
        GlobalScope.launch(Dispatchers.IO) {
            val devices = allDevice.value
            devices?.let {
                devices.forEach {
                    if(it.itemCount!=0){
                        it.isCheck=isCheck
                    }
                }
                meshDao.insertAll(devices)
            }
        }
    }

    fun updateCheck(groupAddress:Int, isCheck: Boolean) {
        Log.d(TAG, "updateCheck: $groupAddress ${groupAddress}")
        GlobalScope.launch(Dispatchers.IO) {
            val devices = allDevice.value
            devices?.let {
                devices.forEach {
                    Log.d(TAG, "updateCheck:mesh ${it.groupAddress}")
                    // Only the first record whose groupAddress matches is updated and saved;
                    // return@launch ends the coroutine right after.
                    if (it.groupAddress == groupAddress) {
                        Log.d(TAG, "updateCheck: $groupAddress $isCheck")
                        it.isCheck = isCheck
                        meshDao.insert(it)
                        return@launch
                    }
                }
            }
        }
    }

    fun updateName(macAddress: String?, name: String?) {
        GlobalScope.launch(Dispatchers.IO) {
            val devices = allDevice.value
            devices?.let {
                devices.forEach {
                    // Every record with this MAC is renamed and saved, unlike updateCheck, which
                    // stops at the first match.
                    if (it.macAddress == macAddress) {
                        it.name=name
                        Log.d(TAG, "$macAddress" + "updateName: $it")
                        meshDao.insert(it)
                    }
                }
                withContext(Dispatchers.Main) {
                    // Republishes the same list so observers redraw with the new name.
                    allDevice.value = devices
                }
            }
        }
    }

    fun initRooms() {
        GlobalScope.launch(Dispatchers.IO) {
            val rooms = meshDao.getRooms()
            // Default rooms are seeded only when no room exists, so calling this again does not
            // create duplicates.
            if (rooms.size == 0) {
                // Creates eight rooms with group addresses 0xC000 to 0xC007 (exclusive end
                // 0xC008). Offsets 0 to 6 get the named rooms, and offset 7 gets the fallback
                // name.
                for (index in 0x0000C000 until 0x0000C008) {
                    val meshGroupData = MeshGroupData()
                    meshGroupData.type = 0
                    meshGroupData.name = getRoomNameBle(index-0x0000C000)
                    meshGroupData.groupAddress = index
                    rooms.add(meshGroupData)
                }
                meshDao.insertAll(rooms)
                Log.d(TAG, "initRooms:$rooms")
            } else {
                Log.d(TAG, "initRooms:${rooms.size} ")
            }
        }
    }
    fun deleteAll() {
        GlobalScope.launch(Dispatchers.IO) {
            // Clears the table through meshDao.deleteAll; the LiveData lists are left as they are
            // until the next load.
            meshDao.deleteAll()
        }
    }

    /**
     * Position is the zero-based offset from 0xC000; any value above 6 gets the last name.
     */
    private fun getRoomNameBle(position: Int): String {
        return when (position) {
            0 -> "客厅"
            1 -> "厨房"
            2 -> "主卧"
            3 -> "客房"
            4 -> "阳台"
            5 -> "浴室"
            6 -> "走廊"
            else -> "其它"
        }
    }
}

/*
 * Connects over BLE to the device whose advertised name equals the equipmentId of a Device
 * received as a sticky EventBus event, then takes temperature readings from it and stores them.
 * onViewCreated registers for the event, requests location and Bluetooth permissions, scans once
 * they are granted, and loads the stored history. Each query button writes a command to the first
 * connected device. A successful write triggers a read on the same service and characteristic, and
 * a reply that parses is shown on screen and sent through addTemp, which then reloads the history.
 * loadTempHis, addTemp and the rename dialog dereference device with !!, so they expect the event
 * to have arrived first.
 */
package com.welvetro.mindor.business.temp

import android.bluetooth.BluetoothGatt
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProviders

import com.blankj.utilcode.util.ToastUtils
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.callback.BleReadCallback
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.welvetro.mindor.R
import com.welvetro.mindor.business.main.HomeViewModel
import com.welvetro.mindor.business.widget.TipEditDialog
import com.welvetro.mindor.common.autoDispose
import com.welvetro.mindor.common.sub
import com.welvetro.mindor.entity.Device
import com.braderio.base.components.BaseFragment

import kotlinx.android.synthetic.main.fragment_test_temp.*

import me.leefeng.promptlibrary.PromptDialog

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class TestTempFragment : BaseFragment() {
    /**
     * Set only by the sticky subscriber device(); stays null until that event has been delivered.
     */
    private var device: Device? = null
    private lateinit var tempViewModel: TempViewModel
    private lateinit var viewModel: HomeViewModel
    /**
     * Shared loading, success and error dialog for scan, write and read; created in onViewCreated
     * and dismissed in onDestroy.
     */
    lateinit var dialog: PromptDialog
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_test_temp, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tempViewModel = ViewModelProviders.of(this).get(TempViewModel::class.java)
        viewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        dialog = PromptDialog(activity)
        // Registering delivers any pending sticky Device here, during this call, so device is set
        // before loadTempHis dereferences it at the end of this method.
        EventBus.getDefault().register(this)
        ll_edit.setOnClickListener {
            changeName()
        }
        ll_his.setOnClickListener {
            openActivity(TempHisActivity::class.java)
        }
        // The thing button passes tag "1" and the person button passes "0"; queryTem maps "0" to
        // the human command and any other tag to the object command.
        tv_query_thing.setOnClickListener {
            queryTem("1")
        }
        tv_query_person.setOnClickListener {
            queryTem("0")
        }
        // Scanning starts only from onGranted, so no scan runs while permissions are still pending
        // or after they are denied.
        XXPermissions.with(this)
            .permission(
                Permission.ACCESS_FINE_LOCATION,
                Permission.BLUETOOTH_SCAN,
                Permission.BLUETOOTH_CONNECT
            ).request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                    //蓝牙权限
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // On API 31 and above, a missing BLUETOOTH_SCAN grant shows a toast and
                        // closes the host activity instead of scanning.
                        if (!XXPermissions.isGranted(
                                context!!,
                                Permission.BLUETOOTH_SCAN
                            )
                        ) {
                            ToastUtils.showLong("缺少附近设备权限无法正常扫描蓝牙设备")
                            activity?.finish()
                            return
                        }
                    }
                    scanDevice()

                }

                // Both branches show the same toast, and no scan follows.
                override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                    if (doNotAskAgain) {
                        ToastUtils.showShort("获取部分权限成功，但部分权限未正常授予")
                    } else {
                        ToastUtils.showShort("获取部分权限成功，但部分权限未正常授予")
                    }
                }
            })
        // Runs right after the permission request is sent, without waiting for the result, because
        // the history load does not use Bluetooth.
        loadTempHis()
    }


    private fun queryTem(tag:String){
        // Returns early when no device is connected yet, for example while the scan started in
        // onViewCreated is still running.
        if(BleManager.getInstance().allConnectedDevice == null || BleManager.getInstance().allConnectedDevice.size==0){
            ToastUtils.showLong(getString(R.string.ble_disconnect))
            return
        }
        // Example: tag "0" gives "WY+MTM=human"; "1", or any other value, gives "WY+MTM=object".
        val command = if(tag=="0") "WY+MTM=human" else "WY+MTM=object"
        dialog.showLoading(getString(R.string.connecting))
        println("ble write queryTem"+BleManager.getInstance().allConnectedDevice[0].name)
        // Always writes to index 0 of the connected list; with more than one connected device, the
        // one that receives the command depends on that list's order.
        BleManager.getInstance()
            .write(
                BleManager.getInstance().allConnectedDevice[0],
                "000000ff-0000-1000-8000-00805f9b34fb",
                "0000ff01-0000-1000-8000-00805f9b34fb",
                command.toByteArray(), object : BleWriteCallback() {
                override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray?) {
                    println("ble write success current"+current +"total"+total+String(justWrite!!))
                    // The reply is read from the same characteristic only after the write reports
                    // success, and tag is passed on so the stored reading keeps its measurement
                    // type.
                    readFromBle(BleManager.getInstance().allConnectedDevice[0],tag)
                }
                override fun onWriteFailure(exception: BleException?) {
                    // Skips the dialog when the view lookup yields null, which covers callbacks
                    // that arrive after the layout is gone; the same guard appears in every later
                    // callback.
                    if(tv_query_person==null){
                        return
                    }
                    dialog.showError(getString(R.string.config_failed))
                }
            })
    }

    private fun scanDevice() {
        dialog.showLoading(getString(R.string.connecting))
        BleManager.getInstance().scan(object : BleScanCallback() {
            // Connection starts only once the scan has finished. Each scanned device whose name
            // matches equipmentId is connected to, so a list holding two matches gives two connect
            // calls.
            override fun onScanFinished(scanResultList: List<BleDevice>?) {
                var found = false
                scanResultList?.forEach {
                    // Uses !!, so this throws if the sticky Device has not been delivered by the
                    // time the scan finishes.
                    if (device!!.equipmentId == it.name) {
                        found = true
                        BleManager.getInstance().connect(it,object :BleGattCallback(){
                            override fun onStartConnect() {
                            }
                            override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {
                                if(tv_query_person==null){
                                    return
                                }
                                dialog.showError(getString(R.string.ble_disconnect))
                            }
                            override fun onConnectSuccess(
                                bleDevice: BleDevice?,
                                gatt: BluetoothGatt?,
                                status: Int
                            ) {
                                if(tv_query_person==null){
                                    return
                                }
                                dialog.showSuccess(getString(R.string.wifi_connect_success))
                            }

                            override fun onDisConnected(
                                isActiveDisConnected: Boolean,
                                device: BleDevice?,
                                gatt: BluetoothGatt?,
                                status: Int
                            ) {
                                if(tv_query_person==null){
                                    return
                                }
                                dialog.showError(getString(R.string.ble_disconnect))
                            }
                        })
                    }
                }
                // found stays false when the scan list is null, is empty, or has no matching name.
                if (!found) {
                    // Same view-lookup guard as in the other callbacks, placed before showing
                    // no_ble.
                    if(tv_query_person==null){
                        return
                    }
                    dialog.showError(getString(R.string.no_ble))
                }
            }
            override fun onScanStarted(success: Boolean) {
            }
            override fun onScanning(bleDevice: BleDevice?) {
            }
        })

    }
    /**
     * Reads once per successful write; the reply format is checked in onReadSuccess.
     */
    private fun readFromBle(bleDevice:BleDevice,type:String){
        BleManager.getInstance().read(
            bleDevice,
            "000000ff-0000-1000-8000-00805f9b34fb",
            "0000ff01-0000-1000-8000-00805f9b34fb",
            object : BleReadCallback() {
                override fun onReadSuccess(data: ByteArray?) {
                    if(tv_query_person==null){
                        return
                    }
                    try {
                        val reply = String(data!!)
                        println("ble write readFromBle"+reply)
                        // Example: reply "WY+MTM=36.5" splits into ["WY+MTM", "36.5"], so "36.5"
                        // is shown and stored. A reply that contains "WY+MTM" but no "=" throws
                        // IndexOutOfBounds on [1], and the catch below shows test_failed.
                        if(reply.contains("WY+MTM")){
                            tv_temp_now.text = reply.split("=")[1]
                            // Only segment [1] is taken, so in "WY+MTM=1=2" the "2" is dropped.
                            addTemp(reply.split("=")[1],type)
                            dialog.showSuccess(getString(R.string.testok))
                        }else{
                            dialog.showError(getString(R.string.test_failed))
                        }

                    } catch (e: Exception) {
                        dialog.showError(getString(R.string.test_failed))
                    }
                }
                override fun onReadFailure(exception: BleException?) {
                    if(tv_query_person==null){
                        return
                    }
                    dialog.showError(getString(R.string.test_failed))
                }
            })
    }


    /**
     * Requests the history for this equipmentId with a null second argument. On success the last
     * element of data is shown with a ℃ suffix; an empty list leaves the text as it was, and
     * errors are ignored.
     */
    private fun loadTempHis() {
        sub(
            autoDispose(
                tempViewModel.loadTempHis(device!!.equipmentId, null),
                this
            ), {
                it?.apply {
                    if (data.isNotEmpty()) {
                        tv_temp_his.text = data.last().temp + "℃"
                    }
                }

            }, {
            })
    }

    private fun addTemp(temp: String,type:String) {
        sub(
            autoDispose(
                viewModel.addTemp(device!!.equipmentId, temp,type),
                this
            ), {
                // On success the value is written to tv_temp_now again, after readFromBle already
                // set it, and the history reloads so tv_temp_his shows the newest entry.
                dismissLoadingDialog()
                tv_temp_now.text = temp
                loadTempHis()
            },
            {
                // Only the error path checks the view here; the success path uses the views
                // without that check.
                if (tv_query_person != null) {
                    dialog.showError(getString(R.string.test_failed))
                }
            }
        )
    }
    /**
     * 修改名称
     */
    private fun changeName() {
        val dialog = TipEditDialog.newInstance().setTitle(getString(R.string.name_thermometer))
            .setHint(getString(R.string.four_less)).setListen {
                // The name must be non-empty and at most four characters: "abcd" is accepted and
                // "abcde" is rejected with the four_less toast.
                if (TextUtils.isEmpty(it)) {
                    ToastUtils.showLong(getString(R.string.name_not_empty))
                    return@setListen
                }
                if (it.length > 4) {
                    ToastUtils.showLong(getString(R.string.four_less))
                    return@setListen
                }
                // Rename goes through addDevice, passing the existing productId, equipmentId and
                // labels with the new name; only the response Message is shown, and errors are
                // ignored.
                sub(autoDispose(
                    viewModel.addDevice(device!!.productId, device!!.equipmentId, it, device?.specificEquipmentLabel,device?.equipmentLabel, null,"30","15","0"),
                    this), {
                    ToastUtils.showLong(it.Message)
                }, {})
            }
        dialog.show(childFragmentManager, "")
    }

    /**
     * Sticky, so a Device posted before this fragment registers is still delivered on
     * registration; any later post replaces device.
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
        println("plugdevice" + device)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in onViewCreated, so a recreated view registers again
        // without being registered twice.
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The catch also absorbs UninitializedPropertyAccessException when onViewCreated never ran
        // and the lateinit dialog was never assigned.
        try {
            dialog.dismissImmediately()
            // Scan cancel and disconnect of every device run only while Bluetooth is enabled;
            // otherwise connections are left as they are.
            if (BleManager.getInstance().isBlueEnable()) {
                BleManager.getInstance().cancelScan()
                BleManager.getInstance().disconnectAllDevice()
            }
        } catch (e: Exception) {
        }
    }
    companion object {
        fun newInstance(): TestTempFragment {
            return TestTempFragment()
        }
    }
}

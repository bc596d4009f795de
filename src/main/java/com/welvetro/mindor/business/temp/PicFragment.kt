/*
 * Shows a thermometer page that asks a connected BLE device for a temperature, shows the reply,
 * saves it through HomeViewModel and shows the latest stored reading from TempViewModel. The
 * Device it works on arrives as a sticky EventBus event, so registration in onViewCreated must
 * come before loadTempHis, and onDestroyView undoes that registration. A test tap writes a query
 * to the first connected device. On write success it reads the same characteristic back, takes the
 * value after '=', saves it and then reloads history. The same tap also starts a camera capture,
 * and the camera is closed when the view is destroyed.
 */
package com.welvetro.mindor.business.temp

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.blankj.utilcode.util.ToastUtils
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleReadCallback
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.welvetro.mindor.R
import com.welvetro.mindor.business.main.HomeViewModel
import com.welvetro.mindor.business.widget.CameraSurfaceView
import com.welvetro.mindor.business.widget.TipEditDialog
import com.welvetro.mindor.common.autoDispose
import com.welvetro.mindor.common.sub
import com.welvetro.mindor.entity.Device
import com.braderio.base.components.BaseFragment

import me.leefeng.promptlibrary.PromptDialog

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PicFragment : BaseFragment() {
    private lateinit var dialog: PromptDialog

    private lateinit var viewModel: TempViewModel

    private lateinit var homeviewModel: HomeViewModel

    /**
     * Set only by the sticky device subscriber; loadTempHis, addTemp and changeName read its ids
     * and labels from here.
     */
    private var device: Device? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_pic, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProviders.of(this).get(TempViewModel::class.java)
        homeviewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        dialog = PromptDialog(activity)

        // Registering delivers any sticky Device already posted, so device is set before
        // loadTempHis runs at the end of this method.
        EventBus.getDefault().register(this)
        view.findViewById<LinearLayout>(R.id.ll_edit).setOnClickListener {
            changeName()
        }

        view.findViewById<LinearLayout>(R.id.ll_his).setOnClickListener {
            openActivity(TempHisActivity::class.java)
        }

        // Type "0" selects the human payload in queryTem; the capture starts at once and does not
        // wait for the BLE round trip.
        view.findViewById<LinearLayout>(R.id.ll_test).setOnClickListener {
            queryTem("0")

            takePic()
        }

        loadTempHis()
    }

    private fun takePic() {
        requireView().findViewById<CameraSurfaceView>(R.id.cameraSurfaceView).capture()
    }

    private fun queryTem(type: String) {
        // Both null and empty are rejected because the code below always indexes element 0 of this
        // list.
        if (BleManager.getInstance().allConnectedDevice == null || BleManager.getInstance().allConnectedDevice.size == 0) {
            ToastUtils.showLong(getString(R.string.ble_disconnect))
            return
        }

        // Any type other than "0" sends the object payload.
        var data:ByteArray? = null
        if (type == "0") {
            data = "WY+MTM=human".toByteArray()
        } else {
            data = "WY+MTM=object".toByteArray()
        }

        dialog.showLoading(getString(R.string.connecting))
        System.out.println("ble write queryTem"+BleManager.getInstance().allConnectedDevice[0].name)
        // Writes only to the first connected device; readFromBle uses the same service and
        // characteristic to read the answer back, so the two pairs must stay identical.
        BleManager.getInstance().write(
            BleManager.getInstance().allConnectedDevice[0],
            "000000ff-0000-1000-8000-00805f9b34fb",
            "0000ff01-0000-1000-8000-00805f9b34fb",
            data,
            object : BleWriteCallback() {
                override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray?) {
                    // The callback can arrive after the view is gone, so a missing tv_temp_now
                    // ends the flow before any view is touched.
                    if (view?.findViewById<TextView>(R.id.tv_temp_now) == null) return
                    System.out.println("ble write success current"+current+ "total"+total+String(justWrite!!))
                    readFromBle(BleManager.getInstance().allConnectedDevice[0],type)
                }

                override fun onWriteFailure(exception: BleException?) {
                    dialog.showError(getString(R.string.config_failed))
                }
            }
        )
    }


    /**
     * Finishes the query started by queryTem; type is passed through unchanged so addTemp stores
     * the reading under the same type that chose the payload.
     */
    private fun readFromBle(bleDevice: BleDevice, type: String) {
        BleManager.getInstance().read(
            bleDevice,
            "000000ff-0000-1000-8000-00805f9b34fb",
            "0000ff01-0000-1000-8000-00805f9b34fb",
            object : BleReadCallback() {
                override fun onReadSuccess(data: ByteArray?) {
                    if (view?.findViewById<TextView>(R.id.tv_temp_now) == null) return
                    try {
                        val value = String(data!!)

                        System.out.println("ble write readFromBle"+value)
                        // the reading follows the '=' in the reply
                        if (value.contains("WY+MTM")) {
                            // For a reply such as "WY+MTM=36.5", split gives ["WY+MTM", "36.5"]
                            // and index 1 is shown; a reply that holds the marker but no '='
                            // throws and lands in the catch below.
                            requireView().findViewById<TextView>(R.id.tv_temp_now).text = value.split("=")[1]

                            addTemp(value.split("=")[1], type)

                            // Replaces the loading prompt shown in queryTem; the save in addTemp
                            // finishes later.
                            dialog.showSuccess(getString(R.string.testok))
                        } else {
                            dialog.showError(getString(R.string.test_failed))
                        }
                    } catch (e: Exception) {
                        dialog.showError(getString(R.string.test_failed))
                    }

                }

                override fun onReadFailure(exception: BleException?) {
                    dialog.showError(getString(R.string.test_failed))
                }
            })
    }


    private fun loadTempHis() {
        // Only the last entry of the returned list is shown, with ℃ appended; a null result or an
        // empty list leaves tv_temp_his as it was, and errors are ignored.
        viewModel.loadTempHis(device!!.equipmentId, null)
            .autoDispose(this)
            .sub({
                if (it != null) {
                    if (!it.data.isNullOrEmpty()) {
                        requireView().findViewById<TextView>(R.id.tv_temp_his).text =
                            "" + it.data!!.last().temp + "℃"
                    }
                }

            }, {
            })
    }

    private fun addTemp(temp: String, type: String) {
        homeviewModel.addTemp(device!!.equipmentId, temp, type)
            .autoDispose(this)
            .sub({
                dismissLoadingDialog()

                // Rewrites the text readFromBle already set, now only after the save has
                // succeeded.
                requireView().findViewById<TextView>(R.id.tv_temp_now).text = "" + temp

                // Reloading lets tv_temp_his show the newly saved reading, as the last history
                // entry.
                loadTempHis()
            }, {
                // A failed save shows the test-failed prompt even though the reading is already on
                // screen.
                dialog.showError(getString(R.string.test_failed))
            })
    }

    private fun changeName() {
        val dialog = TipEditDialog.newInstance()
        dialog.setTitle(getString(R.string.name_thermometer)).setHint(getString(R.string.four_less))
            .setListen {
                // Empty names and names over four characters stop the save; for example "ABCDE"
                // (5) is rejected and "ABCD" is accepted.
                if (TextUtils.isEmpty(it)) {
                    ToastUtils.showLong(getString(R.string.name_not_empty))
                    return@setListen
                }

                if (it.length > 4) {
                    ToastUtils.showLong(getString(R.string.four_less))
                    return@setListen
                }

                // Saves the new name by resending the device's current ids and labels with it; on
                // success the returned Message is shown as a toast, and failures show nothing.
                homeviewModel.addDevice(
                    device!!.productId,
                    device!!.equipmentId,
                    it,
                    device?.specificEquipmentLabel,
                    device?.equipmentLabel,
                    null,
                    "30", "15", "0"
                )
                    .autoDispose(this)
                    .sub({
                        ToastUtils.showLong(it.Message)
                    }, {
                    })
            }.show(childFragmentManager, "")
    }

    companion object {
        fun newInstance() = PicFragment()
    }

    /**
     * With sticky = true, EventBus hands over the latest posted Device at registration as well as
     * any later one, each replacing the field.
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device

        System.out.println("plugdevice" + device)
    }

    override fun onDestroyView() {
        view?.findViewById<CameraSurfaceView>(R.id.cameraSurfaceView)?.closeCamera()
        // Pairs with the register call in onViewCreated, so each new view registers exactly once.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The camera was closed with the view. dialog may be uninitialised if the view was never
        // created; that is swallowed here.
        try {
            dialog.dismissImmediately()
        } catch (e: Exception) {

        }
    }
}

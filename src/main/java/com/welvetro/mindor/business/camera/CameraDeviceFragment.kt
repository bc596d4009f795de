/*
 * Shows the user's cameras in a three-column grid fed by CameraViewModel's cameras LiveData. Each
 * emission replaces the contents of the list the adapter shares, hands the devices to FunSupport
 * and asks for their statuses, which come back through onDeviceStatusChanged and update entries
 * matched by serial. The list is reloaded on every resume. A tap resets the device's stored
 * credentials and posts the device as a sticky EventBus event before opening CameraDetailActivity.
 * A long press asks for confirmation, then deletes the camera on the server and in the view model.
 */
package com.welvetro.mindor.business.camera

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lib.FunSDK
import com.lib.funsdk.support.FunDevicePassword
import com.lib.funsdk.support.FunSupport
import com.lib.funsdk.support.OnFunDeviceListener
import com.lib.funsdk.support.models.FunDevice
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.CameraDeviceAdapter
import com.welvetro.mindor.business.main.HomeViewModel
import com.welvetro.mindor.common.autoDispose
import com.welvetro.mindor.common.sub
import com.welvetro.mindor.entity.UserInfo
import com.mylhyl.circledialog.CircleDialog
import com.braderio.base.components.BaseFragment
import com.zrq.divider.Divider

import org.greenrobot.eventbus.EventBus

class CameraDeviceFragment : BaseFragment(), OnFunDeviceListener {

    companion object {
        fun newInstance() = CameraDeviceFragment()
    }

    private lateinit var adapter: CameraDeviceAdapter
    private lateinit var viewModel: CameraViewModel
    private lateinit var homeViewModel: HomeViewModel
    /**
     * The adapter is built on this exact instance, so it must be changed in place with clear and
     * addAll, never reassigned.
     */
    private val cameras = mutableListOf<FunDevice>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_device, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(CameraViewModel::class.java)
        // Scoped to this fragment through of(this), so this is a separate HomeViewModel instance
        // from any one scoped to the hosting activity.
        homeViewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        initRv()
        viewModel.cameras.observe(this, Observer {
            it?.let {
                cameras.clear()
                cameras.addAll(it)
                adapter.notifyDataSetChanged()
            }
            // These run on every emission, including a null one, in which case the previous list
            // is resent.
            FunSupport.getInstance().addAllCamera(cameras)
            FunSupport.getInstance().requestAllDeviceStatus()
        })
        // Registered on every view creation and removed again in onDestroyView.
        FunSupport.getInstance().registerOnFunDeviceListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Reloading here refreshes the grid when returning from the detail screen.
        viewModel.loadCameras()
    }

    override fun onDestroyView() {
        FunSupport.getInstance().removeOnFunDeviceListener(this)
        super.onDestroyView()
    }

    private fun initRv() {
        requireView().findViewById<RecyclerView>(R.id.rv_home_device).layoutManager = GridLayoutManager(context, 3)
        adapter = CameraDeviceAdapter(cameras)
        requireView().findViewById<RecyclerView>(R.id.rv_home_device).adapter = adapter
        // A transparent 20 by 20 divider serves purely as spacing between grid cells.
        requireView().findViewById<RecyclerView>(R.id.rv_home_device).addItemDecoration(Divider.builder()
            .color(Color.TRANSPARENT).width(20).height(20).build())
        adapter.setOnItemClickListener { parent, position ->
            val item = cameras[position]
            println("点击的摄像头" + cameras[position].toString())
            // An empty login name defaults to "admin"; the password is then cleared in the device
            // object, the saved password store and the SDK's local password, so the device is
            // opened with an empty password.
            if (TextUtils.isEmpty(item.loginName)) {
                item.loginName = "admin"
            }
            item.loginPsw = ""
            FunDevicePassword.getInstance().saveDevicePassword(item.getDevSn(), "")
            // 本地密码
            FunSDK.DevSetLocalPwd(item.getDevSn(),"admin","")
            // Posted as sticky so CameraDetailActivity can still receive the device after it is
            // created; it stays until removed.
            EventBus.getDefault().postSticky(item)
            openActivity(CameraDetailActivity::class.java)
        }
        adapter.setOnItemLongClickListener { parent, position ->
            val item = cameras[position]
            CircleDialog.Builder()
                .setTitle(getString(R.string.delete_device))
                .setText(getString(R.string.delete_device))
                .setTextColor(Color.BLACK)
                .setPositive(getString(R.string.confirm)) {
                    // The server delete is tied to the fragment's lifecycle by autoDispose; on
                    // success an empty UserInfo event is posted.
                    homeViewModel.deleteDevice("camera",item.devSn, null).autoDispose(this).sub({
                        println( "delete success")
                        EventBus.getDefault().post(UserInfo())
                    },{
                        println( "delete failed" + it.message)
                    })
                    // Local removal happens immediately after starting the server call, without
                    // waiting for its result, so it also happens when the server delete fails.
                    viewModel.deleteCamera(item);
                }
                .setNegative(getString(R.string.label_cancel)) {
                }
                .show(childFragmentManager)
        }
    }

    // 摄像头添加成功
    override fun onDeviceAddedSuccess() {
        println("device onDeviceAddedSuccess")
    }

    // 摄像头列表刷新
    override fun onDeviceListChanged() {
        println("device onDeviceListChanged")
    }

    // 摄像头状态变化
    override fun onDeviceStatusChanged(funDevice: FunDevice?) {
        println("wendevice " + funDevice);
        // Entries are matched by serial, and the grid is redrawn even if no entry matched.
        for (value in cameras) {
            if (value.devSn == funDevice?.devSn) {
                value.devStatus = funDevice?.devStatus
            }
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * This and the remaining listener callbacks only log.
     */
    override fun onDeviceRemovedFailed(errCode: Int?) {
        println("device onDeviceRemovedFailed" + errCode)
    }

    override fun onAPDeviceListChanged() {
        println("device onAPDeviceListChanged")
    }

    override fun onDeviceAddedFailed(errCode: Int?) {
        println("device onDeviceAddedFailed")
    }

    override fun onDeviceRemovedSuccess() {
        println("device onDeviceRemovedSuccess")
    }

    override fun onLanDeviceListChanged() {
        println("device onLanDeviceListChanged")
    }

}

/*
 * Lists the mesh devices that belong to one group passed in as an argument, and lets the user
 * switch each device, or the whole group, on or off. Each device list from the view model is
 * filtered through the group's isContainItem check into a shared list. The adapter reads that list
 * directly, so a refresh only needs notifyDataSetChanged. Every switch action flips an isCheck
 * flag, sends an on/off mesh message to the matching group address, and hands the changed item to
 * the view model's insert. The group must be supplied through newInstance before the view is
 * created.
 */
package com.telink.ble.mesh.activity

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.welvetro.mindor.App
import com.welvetro.mindor.R
import com.telink.ble.mesh.activity.adapter.BleSuiQueryAdapter
import com.telink.ble.mesh.activity.bean.MeshGroupData
import com.telink.ble.mesh.core.message.generic.OnOffSetMessage
import com.telink.ble.mesh.foundation.MeshService
import com.telink.ble.mesh.model.AppSettings
import com.braderio.base.components.BaseFragment
import kotlinx.android.synthetic.main.fragment_sui_query.*

class BleSuiDeviceFragment : BaseFragment() {
    private val TAG = "wenTest"
    private lateinit var viewModel: MeshViewModel
    private lateinit var homeSuiQueryAdapter: BleSuiQueryAdapter

    // The adapter holds this list by reference, so it is cleared and refilled in place rather than
    // replaced.
    private val list: MutableList<MeshGroupData> = ArrayList()
    private var groupData: MeshGroupData? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewModel = ViewModelProviders.of(this).get(MeshViewModel::class.java)
        return inflater.inflate(R.layout.fragment_sui_query, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reads the "group" argument stored by newInstance; the cast fails if the fragment was
        // created without it.
        groupData = requireArguments().getSerializable("group") as MeshGroupData
        Log.d(TAG, "onViewCreated: bit$groupData")

        initAdapter()
        // The group switch starts from the group's stored isCheck. Selected means the group is on,
        // and the label shows what the next tap will do.
        groupData?.let {
            tvSwitch.isSelected = it.isCheck
            tvSwitch.text = if (tvSwitch.isSelected) "全关" else "全开"
        }

        viewModel.bleDevices.observe(this,object : Observer<List<MeshGroupData>> {
            override fun onChanged(it: List<MeshGroupData>?) {
                // The list is rebuilt on every emission. For example, if five devices arrive and
                // the group contains the addresses of two, the list ends up with just those two.
                list.clear()
                if (groupData != null) {
                    it?.forEach { data ->
                        if (groupData!!.isContainItem(data.groupAddress)) {
                            list.add(data)
                        }
                    }
                }
                // An empty result hides the device list and the group switch and shows the
                // placeholder layout instead.
                if (list.isEmpty()) {
                    ll_no_device_gate.visibility=View.VISIBLE
                    rvDevice.visibility=View.GONE
                    tvSwitch.visibility=View.GONE
                } else {
                    ll_no_device_gate.visibility=View.GONE
                    rvDevice.visibility=View.VISIBLE
                    tvSwitch.visibility=View.VISIBLE
                    homeSuiQueryAdapter.notifyDataSetChanged()
                }
            }
        })
        // The load is requested only after the observer above is attached.
        viewModel.loadBleDevices()
    }

    private fun initAdapter() {
        val layoutManager = LinearLayoutManager(context)
        rvDevice.layoutManager = layoutManager
        homeSuiQueryAdapter = BleSuiQueryAdapter(list)
        // A tap on an item toggles only that item. Its flag is flipped first, and the new value
        // then picks the payload: 1 when on, 0 when off.
        homeSuiQueryAdapter.setOnItemClickListener { _, position ->
            val meshGroupData = list[position]
            meshGroupData.isCheck = !meshGroupData.isCheck
            val address: Int = meshGroupData.groupAddress
            // The last two arguments follow AppSettings.ONLINE_STATUS_ENABLE. When it is true they
            // are false and 0; when it is false they are true and 1.
            val simple: OnOffSetMessage = OnOffSetMessage.getSimple(
                address, App.getInstance().meshInfo!!.defaultAppKeyIndex,
                if (meshGroupData.isCheck) 1 else 0,
                !AppSettings.ONLINE_STATUS_ENABLE,
                if (AppSettings.ONLINE_STATUS_ENABLE) 0 else 1
            )
            MeshService.getInstance().sendMeshMessage(simple)
            viewModel.insert(meshGroupData)
        }
        rvDevice.adapter = homeSuiQueryAdapter
        tvSwitch.setOnClickListener {
            // The button's selection is toggled first. That selection then decides the payload and
            // is copied into the group's isCheck before the message is sent and the group is
            // passed to insert.
            tvSwitch.isSelected = !tvSwitch.isSelected
            tvSwitch.text = if (tvSwitch.isSelected) "全关" else "全开"
            groupData?.let {
                val address: Int = it.groupAddress
                val simple: OnOffSetMessage = OnOffSetMessage.getSimple(
                    address,
                    App.getInstance().meshInfo!!.defaultAppKeyIndex,
                    if (tvSwitch.isSelected) 1 else 0,
                    !AppSettings.ONLINE_STATUS_ENABLE,
                    if (AppSettings.ONLINE_STATUS_ENABLE) 0 else 1
                )
                it.isCheck = tvSwitch.isSelected
                MeshService.getInstance().sendMeshMessage(simple)
                viewModel.insert(it)
            }
        }
    }

    companion object {
        /**
         * Stores the group under the "group" key that onViewCreated reads back.
         */
        fun newInstance(groupData: MeshGroupData): BleSuiDeviceFragment {
            val fragment = BleSuiDeviceFragment()
            val bundle = Bundle()
            bundle.putSerializable("group", groupData)
            fragment.arguments = bundle
            return fragment
        }
    }

}

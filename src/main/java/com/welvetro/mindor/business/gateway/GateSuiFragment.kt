/*
 * Shows the elements of one of three gateway queries in a list, chosen by the "bit" argument that
 * newInstance stores. Sticky EventBus subscribers keep the latest SuiQuery1, SuiQuery2, SuiQuery3,
 * Device and GateWayDevice. Registration happens in onCreateView, so on the main thread sticky
 * events arrive before onViewCreated reads these fields. onViewCreated fills the list shared with
 * the adapter, sets the all-switch from the element's isOn, toggles the empty-state layout and
 * posts an MqttBean topic built from the device. Tapping the switch flips isOn and passes it to
 * UserZone.
 */
package com.welvetro.mindor.business.gateway

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.HomeSuiQueryAdapter
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.GateElement
import com.welvetro.mindor.entity.GateWayDevice
import com.welvetro.mindor.entity.MqttBean
import com.welvetro.mindor.entity.SuiQuery1
import com.welvetro.mindor.entity.SuiQuery2
import com.welvetro.mindor.entity.SuiQuery3
import com.braderio.base.components.BaseFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GateSuiFragment : BaseFragment() {

    private val TAG = "TestWall1"
    private var gateElement: GateElement?=null
    private var gateWayDevice: GateWayDevice?=null

    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place and then
     * followed by notifyDataSetChanged; replacing the list would leave the adapter showing the old
     * data.
     */
    private val list = mutableListOf<GateElement>()
    private var query1: SuiQuery1?=null
    private var query2: SuiQuery2? = null
    private var query3: SuiQuery3? = null
    private lateinit var homeSuiQueryAdapter: HomeSuiQueryAdapter
    /**
     * Selects which query is shown. A value other than 1, 2 or 3 fills nothing, so the empty-state
     * layout appears.
     */
    private var bit = 1
    private var device: Device?=null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The guard avoids registering twice when the view is recreated on the same fragment
        // instance, because unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        return inflater.inflate(R.layout.fragment_sui_query, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Falls back to 1 if the key is missing; requireArguments throws if there is no bundle at
        // all, and newInstance always supplies one.
        bit = requireArguments().getInt("bit",1)
        Log.d(TAG, "onViewCreated: bit${bit}")
        // Must run before the branches below, which call notifyDataSetChanged on the lateinit
        // adapter.
        initAdapter()
        if(bit==1){
            query1?.let {
                Log.d(TAG, "onViewCreated:SuiQuery1 bit${bit}")
                gateElement = it.gateElement
                list.clear()
                list.addAll(it.elements)
                homeSuiQueryAdapter.notifyDataSetChanged()
                // isOn equal to 1 marks the switch selected with the "全关" label; any other value
                // leaves it unselected with "全开".
                gateElement?.let { element ->
                    requireView().findViewById<TextView>(R.id.tvSwitch).isSelected = element.isOn == 1
                    requireView().findViewById<TextView>(R.id.tvSwitch).text = if (element.isOn == 1) "全关" else "全开"
                }
            }

        }else if(bit == 2){
            query2?.let {
                Log.d(TAG, "onViewCreated:SuiQuery1 bit${bit}")
                gateElement = it.gateElement
                list.clear()
                list.addAll(it.elements)
                homeSuiQueryAdapter.notifyDataSetChanged()
                gateElement?.let { element ->
                    requireView().findViewById<TextView>(R.id.tvSwitch).isSelected = element.isOn == 1
                    requireView().findViewById<TextView>(R.id.tvSwitch).text = if (element.isOn == 1) "全关" else "全开"
                }
            }
        }else if(bit == 3){
            query3?.let {
                Log.d(TAG, "onViewCreated:SuiQuery1 bit${bit}")
                gateElement = it.gateElement
                list.clear()
                list.addAll(it.elements)
                homeSuiQueryAdapter.notifyDataSetChanged()
                gateElement?.let { element ->
                    requireView().findViewById<TextView>(R.id.tvSwitch).isSelected = element.isOn == 1
                    requireView().findViewById<TextView>(R.id.tvSwitch).text = if (element.isOn == 1) "全关" else "全开"
                }
            }
        }
        // The list is empty when the chosen query never arrived or had no elements.
        if (list.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.ll_no_device_gate).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rvDevice).visibility =View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_no_device_gate).visibility =View.GONE
            requireView().findViewById<RecyclerView>(R.id.rvDevice).visibility =View.VISIBLE
        }
        // With productId "P" and equipmentId "E" the posted topic is "/P/E/D1/". Nothing is posted
        // until a Device sticky event has arrived.
        device?.let {
            EventBus.getDefault().post(
                MqttBean(
                    String.format("/%s/%s/D1/", it.productId, it.equipmentId), true
                )
            )
        }
    }
    private fun initAdapter() {
        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvDevice).layoutManager = layoutManager
        homeSuiQueryAdapter = HomeSuiQueryAdapter(list)
        // Item clicks are ignored
        homeSuiQueryAdapter.setOnItemClickListener { _, _ -> }
        requireView().findViewById<RecyclerView>(R.id.rvDevice).adapter = homeSuiQueryAdapter
        requireView().findViewById<TextView>(R.id.tvSwitch).setOnClickListener {
            // The new state is derived from the view's current selection, not from gateElement,
            // and the label follows it.
            requireView().findViewById<TextView>(R.id.tvSwitch).isSelected = !requireView().findViewById<TextView>(R.id.tvSwitch).isSelected
            requireView().findViewById<TextView>(R.id.tvSwitch).text = if (requireView().findViewById<TextView>(R.id.tvSwitch).isSelected) "全关" else "全开"
            // Without a gateElement only the view changes and nothing is sent to UserZone.
            gateElement?.let { element ->
                element.isOn = if (requireView().findViewById<TextView>(R.id.tvSwitch).isSelected) 1 else 0
                // productId and gateway are passed as nullable values when Device or GateWayDevice
                // has not arrived.
                UserZone.updateGatewayDevicePasterBtnState(element.isOn, device?.productId, gateWayDevice?.gateway, element.nodeUnicast, element.unicast)
            }
        }
    }

    /**
     * Sticky delivery hands over a query posted before this fragment registered. A later post of
     * the same type replaces the stored one but does not refresh the list.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun getWall(wallRes: SuiQuery1) {
        this.query1 = wallRes
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun getWall(wallRes: SuiQuery2) {
        this.query2 = wallRes
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun getWall(wallRes: SuiQuery3) {
        this.query3 = wallRes
    }

    /**
     * Uses the default thread mode, so it runs on whichever thread posts the Device.
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
    }

    @Subscribe(sticky = true)
    fun device(device: GateWayDevice) {
        this.gateWayDevice = device
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreateView. Because unregistering waits until
        // onDestroy, fields can still be updated while the view is gone.
        EventBus.getDefault().unregister(this)
    }

    companion object {
        fun newInstance( bit: Int) =
            GateSuiFragment().apply {
                arguments = Bundle().apply {
                    putInt("bit", bit)
                }
            }
    }
}

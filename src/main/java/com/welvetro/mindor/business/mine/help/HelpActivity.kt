/*
 * Shows two three-column grids of help entries, one of question groups and one of the user's
 * devices, both filled from a single request keyed by the user id. onCreate wires the title-bar
 * button, pull-to-refresh and the grids, then loads. loadData clears and refills the two shared
 * lists, and freshView hides whichever section is empty, ends the refresh animation and redraws
 * both grids. Tapping a cell in either grid opens HelpListActivity with a title and a group id.
 */
package com.welvetro.mindor.business.mine.help

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.HelpDeviceAdapter
import com.welvetro.mindor.business.adapter.HelpQuestionAdapter
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.HelpDevice
import com.welvetro.mindor.entity.HelpWrapper
import com.braderio.base.components.TitleBarActivity
import kotlinx.android.synthetic.main.activity_help.*

class HelpActivity:TitleBarActivity() {
    // Handed to the question adapter once in initRv, then cleared and refilled in place rather
    // than replaced; clicks index it by grid position.
    private val helps = mutableListOf<HelpWrapper.HelpBean>()
    // Same lifecycle as helps, for the device grid.
    private val devices = mutableListOf<HelpDevice>()
    private lateinit var helpQuestionAdapter: HelpQuestionAdapter
    private lateinit var helpDeviceAdapter:HelpDeviceAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help);
        title = "帮助与反馈"
        titleBar.rightImageButton.setOnClickListener {
            openActivity(MyAskActivity::class.java)
        }
        smFresh.setOnRefreshListener {
            loadData()
        }
        smFresh.setEnableLoadMore(false)
        // initRv has to run before loadData because freshView touches both lateinit adapters.
        initRv()
        loadData()
    }

    private fun loadData() {
        OkGo.get<String>("https://api.service.example/api/help/getHelpGroupList")
            .params("userId", UserZone.getUserId(this))
            .execute(object :StringCallback(){
                override fun onSuccess(response: Response<String>?) {
                    try {
                        // Both lists are emptied before parsing, so a body that fails to parse
                        // leaves both sections hidden.
                        helps.clear()
                        devices.clear()
                        val bean = Gson().fromJson<HelpWrapper>(response?.body(), HelpWrapper::class.java)
                        helps.addAll(bean.data!!.helpGroupList!!)
                        // If helpGroupList is present but deviceList is null, helps is already
                        // filled when the !! throws, so the catch shows the question grid and
                        // hides the device grid.
                        devices.addAll(bean.data!!.deviceList!!)
                        freshView()
                    } catch (e:Exception) {
                        freshView()
                    }
                }

                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    // On a network error the lists are not cleared, so the last successful load
                    // stays on screen; freshView is still called so the refresh spinner stops.
                    freshView()
                }
            })
    }

    private fun freshView() {
        if (devices.size==0) {
            tvMine.visibility = View.GONE
            rvDevice.visibility = View.GONE
        } else {
            tvMine.visibility = View.VISIBLE
            rvDevice.visibility = View.VISIBLE
        }

        if (helps.size==0) {
            tvQue.visibility = View.GONE
            rvHelp.visibility = View.GONE
        } else {
            tvQue.visibility = View.VISIBLE
            rvHelp.visibility = View.VISIBLE
        }
        // Reached from the success, parse-failure and error paths of loadData alike.
        smFresh.finishRefresh()
        helpQuestionAdapter.notifyDataSetChanged()
        helpDeviceAdapter.notifyDataSetChanged()

    }

    private fun initRv() {
        helpQuestionAdapter = HelpQuestionAdapter(helps)
        rvHelp.layoutManager = GridLayoutManager(this,3)
        rvHelp.adapter = helpQuestionAdapter
        rvHelp.isNestedScrollingEnabled = false
        rvHelp.setHasFixedSize(true)
        helpQuestionAdapter.setOnItemClickListener { view, position ->
            val bean = helps[position]
            val intent = Intent(this,HelpListActivity::class.java)
            intent.putExtra("title", bean.name)
            intent.putExtra("groupId", bean.id)
            startActivity(intent)
        }

        helpDeviceAdapter = HelpDeviceAdapter(devices)
        rvDevice.layoutManager = GridLayoutManager(this,3)
        rvDevice.adapter = helpDeviceAdapter
        rvDevice.isNestedScrollingEnabled = false
        rvDevice.setHasFixedSize(true)
        helpDeviceAdapter.setOnItemClickListener { view, position ->
            val bean = devices[position]
            val intent = Intent(this,HelpListActivity::class.java)
            // Device cells pass the device's own groupId, so a device opens the same list screen a
            // question group does.
            intent.putExtra("title", bean.equipmentName)
            intent.putExtra("groupId", bean.groupId)
            startActivity(intent)
        }



    }


}

/*
 * Lets the user pick one of their infrared remotes and an on or off action for it, then returns
 * the result as a ModeTask to whichever screen started this activity. onCreate wires a
 * RecyclerView adapter to the shared devices list and starts loadDevice. loadDevice fetches the
 * user's remote list in the background and appends it to devices. freshView then shows either the
 * list or the rlNoDevice panel. Tapping a row opens a single-choice action dialog, and picking an
 * action builds the task, sets it as the result and finishes.
 */
package com.welvetro.mindor.business.mode

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.ModeIrChooseAdapter
import com.welvetro.mindor.business.widget.SelectOldCommonDialog
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.CommonCheck
import com.welvetro.mindor.entity.ModeIrDeviceWrapper
import com.welvetro.mindor.entity.ModeTask
import com.braderio.base.components.TitleBarActivity

class AddModeIrActivity :TitleBarActivity(){
    /**
     * Built over the same devices list that loadDevice fills, so rows appear only after the list
     * grows and notifyDataSetChanged runs.
     */
    private lateinit var modeDeviceChooseAdapter : ModeIrChooseAdapter
    /**
     * Only ever appended to, never cleared; loadDevice runs once per onCreate, so the list holds
     * one response's data.
     */
    private val devices: MutableList<ModeIrDeviceWrapper.ModeIrDevice> = mutableListOf()
    /**
     * Stays null until an action is picked in the dialog.
     */
    var modeTask: ModeTask? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_mode_ir_device)
        setTitle("智能遥控")
        // Must exist before loadDevice runs, since freshView calls notifyDataSetChanged on this
        // lateinit field.
        modeDeviceChooseAdapter = ModeIrChooseAdapter(devices);
        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(this);
        findViewById<RecyclerView>(R.id.rvList).adapter = modeDeviceChooseAdapter
        // position indexes devices directly, which assumes the adapter shows the rows in list
        // order.
        modeDeviceChooseAdapter.setOnItemClickListener { _, position ->
            val item = devices[position]
            // Offer the on / off actions for the chosen remote
            val cmds : MutableList<CommonCheck> = mutableListOf()
            val cmd1 = CommonCheck()
            cmd1.name = "执行遥控开启"
            cmd1.check = false
            // value becomes the task's execute string: "1" for the first entry, "0" for the
            // second.
            cmd1.value = "1"
            val cmd2 = CommonCheck()
            cmd2.name = "执行遥控关闭"
            cmd2.check = false
            cmd2.value = "0"
            cmds.add(cmd1)
            cmds.add(cmd2)
            SelectOldCommonDialog.newInstance()
                .setTitle("设置任务动作")
                .setNeedBnt(false)
                .setMultiMode(false)
                .setSourceData(cmds)
                .setListen {
                    // it is the list of selected indexes; in single mode its first entry is the
                    // choice. For example, picking the second row gives [1], so execute becomes
                    // "0".
                    val act = cmds[it[0]]
                    modeTask = ModeTask()
                    // The cast holds because both entries' values were set to strings above.
                    modeTask?.execute = act.value as String
                    // Numeric ids are sent as text, so an id of 12 becomes "12".
                    modeTask?.equipmentId = item.id.toString()
                    modeTask?.productId = item.typeId.toString()
                    modeTask?.equipmentName = item.rcName
                    modeTask?.type = "remote"
                    // Hand the built task back to the caller
                    val intent = Intent()
                    // ModeTask must be Serializable to go in the intent; the caller reads it back
                    // under the key "task".
                    intent.putExtra("task", modeTask)
                    // The result is set only on this path, so leaving the screen any other way
                    // returns no task.
                    setResult(RESULT_OK, intent)
                    finish()
                }
                .show(supportFragmentManager, "")
        }
        loadDevice()
    }

    /**
     * Sends a GET with the stored userId and parses the body into a ModeIrDeviceWrapper whose data
     * is appended to devices.
     */
    private fun loadDevice(){
        val userId = UserZone.getUserId(this)
        OkGo.get<String>("https://api.example/api/mode/getRcList")
            .params("userId",userId)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    try {
                        // A null body or malformed JSON throws inside this try. The catch still
                        // calls freshView, so the screen ends with the list or the empty panel.
                        val modeDevice = Gson().fromJson(response?.body(), ModeIrDeviceWrapper::class.java)
                        devices.addAll(modeDevice.data)
                        freshView()
                    }catch (e : Exception){
                        freshView()
                    }
                }
                // On a network failure devices stays empty, so freshView shows the empty panel.
                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    freshView()
                }
            })
    }

    /**
     * Chooses between the list and rlNoDevice by item count; only the list branch refreshes the
     * adapter.
     */
    private fun freshView(){
        if (devices.size > 0){
            findViewById<RecyclerView>(R.id.rvList).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rlNoDevice).visibility = View.GONE
            modeDeviceChooseAdapter.notifyDataSetChanged()
        }else{
            findViewById<RecyclerView>(R.id.rvList).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rlNoDevice).visibility = View.VISIBLE
        }
    }


}

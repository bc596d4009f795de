/*
 * Edits an existing mode received as a sticky EventBus ModeWrapper, covering its icon, name,
 * trigger conditions and tasks, then saves or deletes it through HTTP calls. The wrapper's
 * conditions and tasks JSON strings are parsed into two mutable lists that the two RecyclerView
 * adapters display directly. Every edit therefore changes a list, or an element in place, and then
 * calls freshView to refresh both adapters and show either each list or its empty-state add row.
 * New items come from chooser dialogs, either added inline or returned from child activities
 * through onActivityResult, and time conditions are edited in place with a time picker plus a
 * weekday dialog. Saving validates both lists and posts a newly built wrapper with the same id.
 */
package com.welvetro.mindor.business.mode

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.contrarywind.view.WheelView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.ModeCondAdapter
import com.welvetro.mindor.business.adapter.ModeTaskAdapter
import com.welvetro.mindor.business.widget.SelectOldCommonDialog
import com.welvetro.mindor.common.modeIcons
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.CommonCheck
import com.welvetro.mindor.entity.ModeCond
import com.welvetro.mindor.entity.ModeIcon
import com.welvetro.mindor.entity.ModeTask
import com.welvetro.mindor.entity.ModeWrapper
import com.welvetro.mindor.share.SelectWeekTimeDialog
import com.mylhyl.circledialog.CircleDialog
import com.utils.StringTool
import com.braderio.base.components.TitleBarActivity
import com.braderio.utils.DateUtil

import kotlinx.android.synthetic.main.activity_edit_mode_new.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import java.lang.reflect.Type
import java.util.Calendar

class ModeEditNewActivity : TitleBarActivity() {

    private lateinit var modeCondAdapter: ModeCondAdapter
    lateinit var modeTaskAdapter: ModeTaskAdapter
    private lateinit var modeWrapper: ModeWrapper
    private var pvTime: TimePickerView? = null
    /**
     * Index into modeIcons for the icon shown, not the stored icon value: initView subtracts 1
     * from the stored value and saveAll adds 1 back.
     */
    var modeIcon = 1
    /**
     * The condition whose time is being changed; the picker's submit writes type, week and
     * startTime straight into this object, which is also an element of conditions.
     */
    private var currentEditCond: ModeCond? = null
    private var hasOnceCond = false

    /**
     * Backing lists handed to the adapters by reference in initRv; code mutates these and then
     * calls freshView instead of giving the adapters new lists.
     */
    private val conditions = mutableListOf<ModeCond>()
    private val tasks = mutableListOf<ModeTask>()
    /**
     * Weekday entries filled once by initRv and handed to the weekday dialog, whose listener
     * updates their check marks.
     */
    private val dateList: MutableList<ModeIcon> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering first matters: as a sticky subscriber, getMode receives the last posted
        // ModeWrapper during this call, and initView at the end of onCreate reads modeWrapper; if
        // none was posted, the lateinit access throws.
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_edit_mode_new)
        title = "修改模式"
        // The adapters must exist before initView, because initView ends in freshView, which
        // notifies both of them.
        initRv()
        llModeIcon.setOnClickListener {
            ModeIconCheckDialog.newInstance()
                .setListen {
                    // The dialog result is used directly as the modeIcons index, without the
                    // minus-one applied to stored values.
                    modeIcon = it
                    ivMode.setImageResource(modeIcons[it])
                }
                .show(supportFragmentManager, "")
        }

        llAddCondition.setOnClickListener {
            showCondPop()
        }
        ivAddCond.setOnClickListener {
            showCondPop()
        }

        llAddTask.setOnClickListener {
            showTaskPop()
        }
        ivAddTask.setOnClickListener {
            showTaskPop()
        }
        titleBar.rightTextView.text = "保存"
        titleBar.rightTextView.visibility = View.VISIBLE
        titleBar.rightTextView.setOnClickListener {
            saveAll()
        }
        btnDelete.setOnClickListener {
            CircleDialog.Builder()
                .setTitle("提示")
                .setText("是否删除该模式")
                .setTextColor(Color.BLACK)
                .setWidth(.75f)
                .setPositive(
                    getString(R.string.confirm)
                ) {
                    // Deletion runs only from the positive button; the negative button does
                    // nothing.
                    deleteMode()
                }
                .setNegative(
                    getString(R.string.label_cancel)
                ) { }
                .show(supportFragmentManager)
        }

        initView()
    }

    private fun initView() {
        // Stored icon numbers are one above the modeIcons index: a stored 3 becomes index 2, while
        // a stored 1 or lower would give 0 or less and is raised to 1.
        modeIcon = modeWrapper.icon.toInt() - 1
        if (modeIcon < 1) {
            modeIcon = 1
        }
        ivMode.setImageResource(modeIcons[modeIcon])
        etName.setText(modeWrapper.name)
        val type: Type = object : TypeToken<List<ModeCond>>() {}.type
        val gson = Gson()
        // The wrapper holds conditions and tasks as JSON array strings; they are parsed into
        // entity lists and appended to the adapter-backed lists.
        val modeConds: List<ModeCond> = gson.fromJson(modeWrapper.conditions, type)
        conditions.addAll(modeConds)
        val typeTask: Type = object : TypeToken<List<ModeTask>>() {}.type
        val gsonTask = Gson()
        val modeTasks: List<ModeTask> = gsonTask.fromJson(modeWrapper.tasks, typeTask)
        tasks.addAll(modeTasks)

        freshView()

    }

    /**
     * Sends the wrapper id as a request parameter; finish runs only from onSuccess, so if the call
     * fails the screen stays open with no message.
     */
    private fun deleteMode() {
        OkGo.delete<String>("https://prod.smarthome.example/api/mode/deleteDeviceModel")
            .params("id", modeWrapper.id.toInt())
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String?>?) {
                    finish()
                }
            })

    }

    /**
     * Checks run in this order: name, conditions, tasks, then the once rule. Each check shows a
     * toast and returns at the first failure.
     */
    private fun saveAll() {
        val name = etName.text.toString()
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShort("请输入模式名称")
            return
        }
        if (conditions.size == 0) {
            ToastUtils.showShort("请添加模式条件")
            return
        }
        if (tasks.size == 0) {
            ToastUtils.showShort("请添加模式任务")
            return
        }
        var onceConds = mutableListOf<ModeCond>()
        for (modeCond in conditions) {
            if (modeCond.type == "once") {
                onceConds.add(modeCond)
            }
        }
        // A manual once condition must be the only condition: once plus a timing condition gives
        // size 2 and is rejected, a lone once passes, and several timing conditions pass.
        if (onceConds.isNotEmpty() && conditions.size > 1) {
            ToastUtils.showShort("定时设置和一键执行只能二选一")
            return
        }

        // A new wrapper is built instead of changing modeWrapper. It copies id and state,
        // re-serialises both lists as JSON strings and converts the icon back by adding 1, so
        // index 2 is saved as 3.
        val wrapperTemp = ModeWrapper()
        wrapperTemp.id = modeWrapper.id
        wrapperTemp.icon = modeIcon + 1
        wrapperTemp.conditions = Gson().toJson(conditions)
        wrapperTemp.tasks = Gson().toJson(tasks)
        wrapperTemp.state = modeWrapper.state
        wrapperTemp.userId = UserZone.getUserId(this)
        wrapperTemp.name = name

        // The screen closes only on a successful response.
        OkGo.post<String>("https://prod.smarthome.example/api/mode/operateDeviceModel")
            .upJson(Gson().toJson(wrapperTemp))
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String?>?) {
                    finish()
                }
            })

    }

    /**
     * Choice 0 opens the device activity and any other choice opens the IR activity. Both use
     * request code 10086, so onActivityResult treats them alike and reads the serializable task
     * extra.
     */
    private fun showTaskPop() {
        ModeTaskDialog.newInstance()
            .setListen {
                if (it == 0) {
                    startActivityForResult(
                        Intent(this, AddModeDeviceActivity::class.java),
                        10086
                    )
                } else {
                    startActivityForResult(
                        Intent(this, AddModeIrActivity::class.java),
                        10086
                    )
                }
            }
            .show(supportFragmentManager, "")
    }

    private fun initRv() {

        modeCondAdapter = ModeCondAdapter(conditions)
        rvCond.layoutManager = LinearLayoutManager(this)
        rvCond.adapter = modeCondAdapter
        // remove(it) takes the first element equal to the tapped item out of the shared list, then
        // freshView refreshes the views.
        modeCondAdapter.setDeleteListen {
            conditions.remove(it)
            freshView()
        }
        // The tapped condition is recorded in currentEditCond before the picker is built, since
        // the picker's callbacks read that field.
        modeCondAdapter.setChangeCondListen {
            currentEditCond = it
            initTimePicker()
        }

        modeTaskAdapter = ModeTaskAdapter(tasks)
        rvTask.layoutManager = LinearLayoutManager(this)
        rvTask.adapter = modeTaskAdapter
        modeTaskAdapter.setDelete {
            tasks.remove(it)
            freshView()
        }
        // Only the type string decides which picker opens: device tasks pick a device and anything
        // else picks an IR remote. The chosen entry's ids and name overwrite the task in place.
        modeTaskAdapter.setDeviceListen { task ->
            if (task.type == "device") {
                AddModeDeviceDialog.newInstance().setListen { device ->
                    task.equipmentId = device.equipmentId
                    task.productId = device.productId
                    task.equipmentName = device.deviceName
                    modeTaskAdapter.notifyDataSetChanged()
                }.show(supportFragmentManager, "")
                task.equipmentName
            } else {
                AddModeIrDeviceDialog.newInstance().setListen { device ->
                    task.equipmentId = device.id.toString()
                    task.productId = device.typeId.toString()
                    task.equipmentName = device.rcName
                    modeTaskAdapter.notifyDataSetChanged()
                }.show(supportFragmentManager, "")
            }

        }
        modeTaskAdapter.setDeviceTaskListen {
            var typeStr = "设备"
            if (it.type == "device") {
                typeStr = "设备"
            } else {
                typeStr = "遥控"
            }

            // Two options with values "1" for on and "0" for off; the one matching the task's
            // current execute value starts checked.
            var sourceDate = mutableListOf<CommonCheck>()
            val openTask = CommonCheck()
            openTask.name = "执行" + typeStr + "开启"
            openTask.check = it.execute == "1"
            openTask.value = "1"
            val closeTask = CommonCheck()
            closeTask.name = "执行" + typeStr + "关闭"
            closeTask.check = it.execute == "0"
            closeTask.value = "0"
            sourceDate.add(openTask)
            sourceDate.add(closeTask)
            // Single-choice mode without a confirm button. The listener takes the first selected
            // index from result, so picking the second row sets execute to "0", and the task list
            // is refreshed.
            SelectOldCommonDialog.newInstance()
                .setTitle("修改任务动作")
                .setNeedBnt(false)
                .setMultiMode(false)
                .setSourceData(
                    sourceDate
                )
                .setListen { result ->
                    it.execute = sourceDate[result[0]].value as String
                    modeTaskAdapter.notifyDataSetChanged()
                }
                .show(supportFragmentManager, "")
        }

        // Each entry uses the same localized day name for its first two values and starts
        // unchecked; the day number is what the weekday dialog's listener matches against
        // weekDays.
        dateList.add(
            ModeIcon(
                Utils.getApp().getString(R.string.monday),
                Utils.getApp().getString(R.string.monday),
                false,
                1
            )
        )
        dateList.add(
            ModeIcon(
                Utils.getApp().getString(R.string.tuesday),
                Utils.getApp().getString(R.string.tuesday),
                false,
                2
            )
        )
        dateList.add(
            ModeIcon(
                Utils.getApp().getString(R.string.wednesday),
                Utils.getApp().getString(R.string.wednesday),
                false,
                3
            )
        )
        dateList.add(
            ModeIcon(
                Utils.getApp().getString(R.string.thursday),
                Utils.getApp().getString(R.string.thursday),
                false,
                4
            )
        )
        dateList.add(
            ModeIcon(
                Utils.getApp().getString(R.string.friday),
                Utils.getApp().getString(R.string.friday),
                false,
                5
            )
        )
        dateList.add(
            ModeIcon(
                Utils.getApp().getString(R.string.saturday),
                Utils.getApp().getString(R.string.saturday),
                false,
                6
            )
        )
        dateList.add(
            ModeIcon(
                Utils.getApp().getString(R.string.sunday),
                Utils.getApp().getString(R.string.sunday),
                false,
                7
            )
        )
    }

    private fun showCondPop() {

        // The current conditions are passed to the chooser. Choice 0 adds a manual once condition
        // directly; any other choice opens the time activity under request code 10087, whose
        // result arrives in onActivityResult.
        ModeCondDialog.newInstance().setCondition(conditions)
            .setListen {
                if (it == 0) {
                    val condition = ModeCond()
                    condition.type = "once"
                    condition.desc = "手动点击卡片"
                    conditions.add(condition)
                    freshView()
                } else {
                    startActivityForResult(
                        Intent(this, ModeTimeCheckActivity::class.java),
                        10087
                    )
                }
            }.show(supportFragmentManager, "")
    }


    /**
     * Builds a new hour-and-minute picker each time for currentEditCond. Cancelling changes
     * nothing; the condition is written only when submit fires the select callback.
     */
    private fun initTimePicker() {
        val selectedDate = Calendar.getInstance()
        var week = ""
        var startTime = ""
        // The stored week is kept unless weekdays are chosen in this picker session; "0" if none is stored.
        var weekStr = currentEditCond?.week ?: "0"
        // All weekday marks are cleared first, so the weekday dialog opens with no day ticked even
        // if the condition already has a stored week.
        dateList.forEach {
            it.isCheck = false
        }
        // The label falls back to the fixed no-repeat text whenever StringTool throws, including
        // when currentEditCond is null and the non-null assertion fails.
        try {
            week = StringTool.getWeekStr(currentEditCond!!.week)
        } catch (e: Exception) {
            week = "不重复"
        }

        pvTime = TimePickerBuilder(
            this
        ) { date, _ ->
            val tip = DateUtil.covert(date.time, "HH:mm")
            // A chosen 00:00 is refused with a toast and nothing is written, so midnight cannot be
            // set from this picker.
            if (TextUtils.equals(tip, "00:00")) {
                ToastUtils.showShort("请选择时间")
                return@TimePickerBuilder
            }
            startTime = tip
            // The element of conditions is edited in place, and its type becomes timing even if it
            // was once before.
            currentEditCond?.type = "timing"
            currentEditCond?.week = weekStr
            currentEditCond?.startTime = startTime
            freshView()
            Log.e("TAG", "时间选择器:$tip")
        }
            .setLayoutRes(R.layout.pickerview_mindor_time_mode_task) { v ->
                val btnCancel = v.findViewById<Button>(R.id.btnCancel)
                val btnSubmit = v.findViewById<Button>(R.id.btnSubmit)
                val tvTask = v.findViewById<TextView>(R.id.tvTask)
                val llTask = v.findViewById<LinearLayout>(R.id.llTask)
                tvTask.text = week
                btnCancel.setOnClickListener { pvTime?.dismiss() }
                btnSubmit.setOnClickListener {
                    // returnData runs the select callback above before the dialog is dismissed.
                    pvTime?.returnData()
                    pvTime?.dismiss()
                }
                llTask.setOnClickListener {
                    val selectWeekTimeDialog = SelectWeekTimeDialog.newInstance()
                    // The dialog receives dateList itself, not a copy made here.
                    selectWeekTimeDialog.sourceData = dateList
                    // Check marks are set from weekDays, the new selection.
                    selectWeekTimeDialog.setListen { _, weekDays, days ->
                        for (index in days.indices) {
                            days[index].isCheck = weekDays.contains(
                                days[index].day.toString()
                            )
                        }
                        Log.e("TAG", days.toString())
                        // weekStr and week are shared by this listener and the submit callback, so
                        // a weekday choice made before submit is the one that gets written.
                        weekStr = weekDays
                        week = StringTool.getWeekStr(weekDays)
                        tvTask.text = week
                    }
                    selectWeekTimeDialog.show(supportFragmentManager, "")
                }
            }
            .setType(booleanArrayOf(false, false, false, true, true, false)) //分别对应年月日时分秒
            .setLabel("", "月", "日", "时", "分", "秒")
            .isCenterLabel(false)
            .setTitleColor(Color.parseColor("#333333"))
            .setSubmitColor(Color.parseColor("#FF3B30"))
            .setCancelColor(Color.parseColor("#777777"))
            .setTitleBgColor(Color.TRANSPARENT) //标题背景颜色
            .setTextColorCenter(Color.parseColor("#0091FF"))
            .setBgColor(Color.TRANSPARENT)
            .setSubCalSize(16)
            .setContentTextSize(20)
            .setLabelTextSize(2)
            .setTitleSize(20)
            .setSubmitText("确定")
            .setCancelText("取消")
            .setDate(selectedDate)
            .setDividerColor(Color.parseColor("#C8C8C8"))
            .setDividerType(WheelView.DividerType.FILL)
            .isCyclic(false)
            .setLineSpacingMultiplier(2.5f)
            .setTextXOffset(0, 0, 0, 0, 0, 0)
            .setDecorView(null)
            .build()
        pvTime?.show()
    }


    private fun freshView() {
        // hasOnceCond is recomputed from scratch on each refresh and is true when any condition
        // has type once.
        hasOnceCond = false
        modeCondAdapter.notifyDataSetChanged()
        modeTaskAdapter.notifyDataSetChanged()

        // Each section shows its list when it is non-empty and its add row when it is empty, never
        // both at once.
        if (tasks.size == 0) {
            rvTask.visibility = View.GONE
            llAddTask.visibility = View.VISIBLE
        } else {
            rvTask.visibility = View.VISIBLE
            llAddTask.visibility = View.GONE
        }
        if (conditions.size == 0) {
            rvCond.visibility = View.GONE
            llAddCondition.visibility = View.VISIBLE
        } else {
            for (modeCond in conditions) {
                if (modeCond.type == "once") {
                    hasOnceCond = true
                }
            }
            rvCond.visibility = View.VISIBLE
            llAddCondition.visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK with non-null data adds anything, and the extra is cast straight to the
        // entity type.
        if (requestCode == 10086 && resultCode == RESULT_OK) {
            data?.let {
                tasks.add(it.getSerializableExtra("task") as ModeTask)
                freshView()
            }
        } else if (requestCode == 10087 && resultCode == RESULT_OK) {
            data?.let {
                conditions.add(it.getSerializableExtra("cond") as ModeCond)
                freshView()
            }
        }
    }

    /**
     * Sticky delivery lets this method receive a ModeWrapper posted before the activity
     * registered; it only stores the reference.
     */
    @Subscribe(sticky = true)
    fun getMode(modeWrapper: ModeWrapper) {
        this.modeWrapper = modeWrapper
    }


    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here stops later ModeWrapper posts from reaching the destroyed activity.
        EventBus.getDefault().unregister(this)
    }
}

/*
 * Builds a new mode from a name, an icon, a list of trigger conditions and a list of device tasks,
 * then posts it to the server as JSON. Conditions come from a chooser dialog: a one-tap entry is
 * added on the spot, and a timed entry is returned by another activity. Tasks come back from
 * device-picking activities. Both lists feed recycler adapters, and freshView must run after every
 * change so that the rows and their empty-state placeholders stay in step. A timed condition is
 * edited in place through a time picker, which also opens a weekday dialog.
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
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.contrarywind.view.WheelView
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.ModeCondAdapter
import com.welvetro.mindor.business.adapter.ModeTaskAdapter
import com.welvetro.mindor.business.widget.SelectOldCommonDialog
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.common.getModeIcons
import com.welvetro.mindor.entity.CommonCheck
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.ModeCond
import com.welvetro.mindor.entity.ModeIcon
import com.welvetro.mindor.entity.ModeIrDeviceWrapper
import com.welvetro.mindor.entity.ModeTask
import com.welvetro.mindor.entity.ModeWrapper
import com.welvetro.mindor.share.SelectWeekTimeDialog
import com.utils.StringTool
import com.braderio.base.components.TitleBarActivity
import com.braderio.utils.DateUtil
import kotlinx.android.synthetic.main.activity_add_mode_new.*
import java.util.ArrayList
import java.util.Calendar

/**
 * All draft state lives in memory. Nothing is stored until the confirm request succeeds.
 */
class AddModeNewActivity : TitleBarActivity() {

    /**
     * Adapter over tasks. Its row callbacks change the ModeTask objects in place and then notify
     * it.
     */
    lateinit var modeTaskAdapter: ModeTaskAdapter
    private lateinit var modeCondAdapter: ModeCondAdapter

    /**
     * Index into getModeIcons() for the preview image. saveAll sends it plus one, so index 0 goes
     * out as 1.
     */
    var modeIcon = 1

    /**
     * Draft conditions shown by modeCondAdapter. saveAll serializes them to a JSON string.
     */
    private var conditions: MutableList<ModeCond> = ArrayList()
    private var tasks: MutableList<ModeTask> = ArrayList()

    /**
     * freshView recomputes this as whether any condition has type "once".
     */
    private var hasOnceCond = false
    /**
     * Condition whose row asked to be changed. initTimePicker reads its week and writes the
     * confirmed time back into it.
     */
    private var currentEditCond: ModeCond? = null
    /**
     * Seven weekday entries, from Monday as day 1 to Sunday as day 7. They are filled once in
     * initRv and reused by the week dialog of every picker session.
     */
    private val dateList: ArrayList<ModeIcon> = ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_mode_new)

        setTitle("添加模式")

        initRv()

        // The dialog hands back an icon index, which both updates the preview and becomes
        // modeIcon.
        llModeIcon.setOnClickListener {
            ModeIconCheckDialog.newInstance().setListen{
                modeIcon = it
                ivMode.setImageResource(getModeIcons()[it])
            }.show(supportFragmentManager,"")
        }

        // The placeholder row and the plus icon open the same condition chooser, and the same
        // holds for the two task controls below.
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

        tvConfirm.setOnClickListener {
            saveAll()
        }

        // Cancelling simply closes the screen, because the draft has not been stored anywhere.
        tvCancel.setOnClickListener {
            finish()
        }
    }

    private fun saveAll(){
        val name = etName.text.toString()
        // The checks run in order and stop at the first failure with a toast. The request is sent
        // only for a named mode with at least one condition and one task.
        if(TextUtils.isEmpty(name)){
            ToastUtils.showShort("请输入模式名称")
            return
        }
        if(conditions.size == 0){
            ToastUtils.showShort("请添加模式条件")
            return
        }
        if(tasks.size == 0){
            ToastUtils.showShort("请添加模式任务")
            return
        }

        // A one-tap condition must stand alone. A list of [once] passes and [timing, timing]
        // passes, but [once, timing] has size 2 and is rejected.
        val list = conditions.filter {
            it.type == "once"
        }
        if(list.isNotEmpty() && conditions.size > 1){
            ToastUtils.showShort("定时设置和一键执行只能二选一")
            return
        }

        // Conditions and tasks are serialized to JSON strings and stored as fields, so the request
        // body carries them as strings nested inside the outer JSON object.
        val mode = ModeWrapper()
        mode.icon = modeIcon+1
        mode.conditions = Gson().toJson(conditions)
        mode.tasks = Gson().toJson(tasks)
        mode.state = 1
        mode.userId = UserZone.getUserId(this)
        mode.name = name


        // Only onSuccess is handled. The activity closes after a successful response; on failure
        // it stays open with the draft intact and shows no message.
        OkGo.post<String>("https://prod.example/api/mode/operateDeviceModel")
            .upJson(Gson().toJson(mode)).execute(object:StringCallback(){
                override fun onSuccess(response: Response<String>?) {
                    finish()
                }
            })
    }

    private fun showTaskPop() {
        // Choice 0 from the dialog picks a Wi-Fi device task, and any other value picks an
        // infrared one. Both use request code 10086, so onActivityResult handles them alike.
        ModeTaskDialog.newInstance().setListen {
            if (it == 0) {
                //添加wifi设备
                val intent = Intent(this, AddModeDeviceActivity::class.java)
                startActivityForResult(intent, 10086)
            } else {
                //添加红外设备
                val intent = Intent(this, AddModeIrActivity::class.java)
                startActivityForResult(intent, 10086)
            }
        }.show(supportFragmentManager, "")
    }

    private fun initRv() {
        // Each delete callback removes the item from its list and then calls freshView, so the
        // rows and the placeholders follow.
        modeCondAdapter = ModeCondAdapter(conditions)
        rvCond.layoutManager = LinearLayoutManager(this)
        rvCond.adapter = this.modeCondAdapter
        modeCondAdapter.setDeleteListen {
            conditions.remove(it)
            freshView()
        }

        // A condition change is stored in currentEditCond before the picker is built. The picker
        // needs it to preload the week and to know where to write the result.
        modeCondAdapter.setChangeCondListen {
            currentEditCond = it
            initTimePicker()
        }

        modeTaskAdapter = ModeTaskAdapter(tasks)
        rvTask.layoutManager = LinearLayoutManager(this)
        rvTask.adapter = this.modeTaskAdapter
        modeTaskAdapter.setDelete {
            tasks.remove(it)
            freshView()
        }

        // The picker shown depends on the task type. "device" tasks get a Device; all others get
        // an infrared device, whose numeric id and typeId are stored as strings. The task is
        // changed in place, so a notify is enough.
        modeTaskAdapter.setDeviceListen { task ->
            if (task.type == "device") {
                AddModeDeviceDialog.newInstance().setListen { device: Device ->
                    task.equipmentId = device.equipmentId
                    task.productId = device.productId
                    task.equipmentName = device.deviceName
                    modeTaskAdapter.notifyDataSetChanged()
                }.show(supportFragmentManager, "")
            } else {
                AddModeIrDeviceDialog.newInstance().setListen { device: ModeIrDeviceWrapper.ModeIrDevice ->
                    task.equipmentId = device.id.toString()
                    task.productId = device.typeId.toString()
                    task.equipmentName = device.rcName
                    modeTaskAdapter.notifyDataSetChanged()
                }.show(supportFragmentManager, "")
            }
        }

        modeTaskAdapter.setDeviceTaskListen { task ->
            val name = if (task.type == "device") {
                "设备"
            } else {
                "遥控"
            }
            // There are two choices, with value "1" for on and "0" for off. The one matching
            // task.execute starts checked.
            val list = ArrayList<CommonCheck>()

            list.add(CommonCheck().apply {
                this.name = "执行${name}开启"
                this.check = task.execute == "1"
                this.value = "1"
            })

            list.add(CommonCheck().apply {
                this.name = "执行${name}关闭"
                this.check = task.execute == "0"
                this.value = "0"
            })

            // The dialog runs in single-choice mode with no confirm button. The listener receives
            // the selected indices, so it[0] picks the entry from list, and that entry's value
            // becomes task.execute.
            SelectOldCommonDialog.newInstance().setTitle("修改任务动作").setNeedBnt(false).setMultiMode(false)
                .setSourceData(list).setListen {
                   val value =  list[it[0]].value as String
                    task.execute = value
                    modeTaskAdapter.notifyDataSetChanged()
                }.show(supportFragmentManager,"")
        }


        // The week dialog's callback matches these day numbers, 1 to 7, against the days string it
        // returns.
        dateList.add(ModeIcon(Utils.getApp().getString(R.string.monday),Utils.getApp().getString(R.string.monday), false , 1))
        dateList.add(ModeIcon(Utils.getApp().getString(R.string.tuesday),Utils.getApp().getString(R.string.tuesday), false , 2))
        dateList.add(ModeIcon(Utils.getApp().getString(R.string.wednesday),Utils.getApp().getString(R.string.wednesday), false , 3))
        dateList.add(ModeIcon(Utils.getApp().getString(R.string.thursday),Utils.getApp().getString(R.string.thursday), false, 4))
        dateList.add(ModeIcon(Utils.getApp().getString(R.string.friday),Utils.getApp().getString(R.string.friday), false, 5))
        dateList.add(ModeIcon(Utils.getApp().getString(R.string.saturday),Utils.getApp().getString(R.string.saturday), false, 6))
        dateList.add(ModeIcon(Utils.getApp().getString(R.string.sunday),Utils.getApp().getString(R.string.sunday), false, 7))

    }

    private fun showCondPop() {
        // The dialog receives the current conditions. Choice 0 adds a one-tap condition at once.
        // Any other choice opens the timing screen, and the new condition arrives in
        // onActivityResult under request code 10087.
        ModeCondDialog.newInstance().setCondition(conditions).setListen {
            if (it == 0) {
                val modeCond = ModeCond()
                modeCond.type = "once"
                modeCond.desc = "一键执行"
                conditions.add(modeCond)
                freshView()
            } else {
                val intent = Intent(this, ModeTimeCheckActivity::class.java)
                startActivityForResult(intent, 10087)
            }
        }.show(supportFragmentManager, "")

    }

    /**
     * initTimePicker rebuilds this on every edit. The custom layout's buttons reach the picker
     * through this field.
     */
    private var pvTime: TimePickerView? = null

    /**
     * 条件定时
     */
    private fun initTimePicker() {
        // The wheels start at the current time of day.
        val selectedDate = Calendar.getInstance() //系统当前时间


        // Clears check marks left by an earlier session, so the week dialog opens with nothing
        // selected.
        dateList.forEach {
            it.isCheck = false
        }

        //设置自定义布局，并在OnTimeSelectListener回调方法 监听当前选中的时间
        var  weekLabel:String = "不重复"
        var  weekDays:String = "0"
        var startTime = ""

        // If no condition is being edited, or reading its week throws, the exception is swallowed
        // and the defaults remain: "0" and the no-repeat label. A null week also yields "0".
        try {
            val week = currentEditCond!!.week
            weekLabel = StringTool.getWeekStr(week)
            weekDays = week ?: "0"
        } catch (e: Exception) {
        }
        val listener = OnTimeSelectListener { date, _ ->
            val timeStr = DateUtil.covert(date.time,"HH:mm")
            // Only hours and minutes are shown, so 00:00 is refused as an unset choice. The picker
            // still closes, because the confirm button dismisses right after returnData.
            if (TextUtils.equals(timeStr, "00:00")) {
                ToastUtils.showShort("请选择时间")
                return@OnTimeSelectListener
            } else {
                startTime = timeStr
                // Confirming an edit always turns the condition into "timing" and overwrites its
                // week. The week keeps the condition's existing days unless the week dialog was
                // used in this picker session.
                currentEditCond?.type = "timing"
                currentEditCond?.week = weekDays
                currentEditCond?.startTime = startTime
                freshView()
            }

            Log.e("TAG", "时间选择器:$timeStr")
        }

        // The picker is rebuilt on every edit, so the local weekLabel and weekDays state starts
        // fresh each time.
        pvTime = TimePickerBuilder(
            this,
            listener
        )
            .setLayoutRes(com.welvetro.mindor.R.layout.pickerview_mindor_time_mode_task, CustomListener { v: View ->
                val ivCancel = v.findViewById<Button>(R.id.btnCancel)
                val tvSure = v.findViewById<Button>(R.id.btnSubmit)

                val tvTask = v.findViewById<TextView>(R.id.tvTask)
                val llTask = v.findViewById<LinearLayout>(R.id.llTask)

                tvTask.text = weekLabel
                //自定义布局中的控件初始化及事件处理
                ivCancel.setOnClickListener { view: View? ->
                    pvTime?.dismiss()
                }
                // returnData delivers the wheel's current time to listener before the dismiss.
                tvSure.setOnClickListener {
                    pvTime?.returnData()
                    pvTime?.dismiss()
                }

                // The week dialog works on dateList. Its callback resets each entry's check mark
                // from the returned days and updates the weekDays and weekLabel captured by this
                // picker session. A later confirm in the same session then saves that week.
                llTask.setOnClickListener {
                    val dialog = SelectWeekTimeDialog.newInstance()
                    dialog.setSourceData(dateList)
                    dialog.setListen { weekStr, days, data ->
                        for (index in 0 until data.size) {
                            // The check marks are set from the new selection.
                            data[index].isCheck = days.contains(data[index].day.toString())
                        }

                        Log.e("TAG",data.toString())
                        weekDays = days
                        weekLabel = StringTool.getWeekStr(weekDays)
                        tvTask.text =  weekLabel


                    }

                    dialog.show(supportFragmentManager,"")
                }
            })
            .setType(booleanArrayOf(false, false, false, true, true, false))
            .setLabel("", "月", "日", "时", "分", "秒")
            .isCenterLabel(false)
            .setTitleColor(Color.parseColor("#333333"))
            .setSubmitColor(Color.parseColor("#FF3B30"))
            .setCancelColor(Color.parseColor("#777777"))
            .setTitleBgColor(Color.TRANSPARENT)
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

    /**
     * Notifies both adapters and swaps each recycler with its add placeholder. An empty list shows
     * the placeholder, and a non-empty list shows the rows. hasOnceCond is cleared first and set
     * again while scanning the conditions.
     */
    private fun freshView(){
        hasOnceCond = false
        modeCondAdapter.notifyDataSetChanged()
        modeTaskAdapter.notifyDataSetChanged()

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
            for(value in conditions){
                if(value.type == "once"){
                    hasOnceCond = true
                }
            }
            rvCond.visibility = View.VISIBLE
            llAddCondition.visibility = View.GONE
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Both request codes require RESULT_OK and non-null data. The "task" and "cond" extras are
        // cast to non-nullable types, so a result with data must carry the matching extra.
        if (requestCode == 10086 && resultCode == RESULT_OK) {
            if (data != null) {
                val modeTask = data.getSerializableExtra("task") as ModeTask
                tasks.add(modeTask)
                freshView()
            }
        } else if (requestCode == 10087 && resultCode == RESULT_OK) {
            if (data != null) {
                val modeCond = data.getSerializableExtra("cond") as ModeCond
                conditions.add(modeCond)
                freshView()
            }
        }

    }
}

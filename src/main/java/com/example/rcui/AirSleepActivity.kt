/*
 * Edits the air-conditioner sleep schedule for one remote control. onCreate wires the tap targets,
 * getSleepData loads the saved schedule and freshView renders it, and savaItem posts the edited
 * values back. Mode, fan speed and swing are chosen in SelectCommonDialog lists, the time window
 * returns from AirSleepTimeActivity through onActivityResult, and each node's temperature is
 * chosen in an options wheel. The temperature nodes exist twice: as the items list shared with the
 * adapter and as the JSON text temperatureTimeItems. freshView rebuilds items from that text, so
 * every change to items must also be written back to it.
 */
package com.example.rcui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.AirSleepNodeAdapter
import com.welvetro.mindor.business.widget.SelectCommonDialog
import com.welvetro.mindor.business.widget.TipDialog
import com.welvetro.mindor.entity.AirSleepNode
import com.welvetro.mindor.entity.AirSleepWrapper
import com.welvetro.mindor.entity.CommonCheck
import com.welvetro.mindor.entity.Repeat
import com.utils.MyUtils
import com.braderio.base.components.TitleBarActivity
import org.apache.commons.lang3.StringEscapeUtils
import org.apache.commons.lang3.StringUtils

class AirSleepActivity :TitleBarActivity()  {
    private var remoteControlId = 0
    /**
     * Comes from the launching intent. It is used only for the overlap check in savaItem and is
     * passed on to AirSleepTimeActivity.
     */
    private var mTimingsBean: ClodAirBean.DataBean.ModesBean.TimingsBean? = null
    private var mDelaysBean: ClodAirBean.DataBean.ModesBean.DelaysBean? =null
    /**
     * 1 selects tvSwitch and shows the schedule section in freshView; any other value hides it.
     * Tapping rlSwitch flips it between 0 and 1.
     */
    private var state = 0
    /**
     * getFanSpeed expects 1 to 3; any other value, including the starting 0, is shown as the first
     * label.
     */
    var windSpeed = 0
    /**
     * getFanDir shows 1 and 2 as swing directions; any other value, such as 0, is shown as off.
     */
    var windDirection = 0
    private val TAG ="AirSleepActivity"

    private val getSleepData =
        "https://api.example/api/irc/time/getAirSleepModeDataToRemoteControlId"
    private val UPDATE_URL =
        "https://api.example/api/irc/time/createAndUpdateAirSleepModeOperate"
    private var startTime = "23:00"//空调睡眠模式 开始时间(HH:mm)
    private var endTime = "08:00"//空调睡眠模式 结束时间(HH:mm)
    private var week = "0"//周几重复  1-7 代表星期 0 代表无需重复
    private var delayTime = 5//结束时间后的延迟分钟数
    /**
     * When it is 2 and delayTime is above 0, getTempItems adds one extra node after the end time.
     */
    private var delayOperate = 2
    var mode = 1//1：制冷 4：制热
    /**
     * JSON text of the node list. When it is empty, freshView calls getTempItems to generate
     * default nodes instead of parsing it.
     */
    private var temperatureTimeItems = ""
    /**
     * The adapter holds this same instance, so it is refilled in place with clear and addAll
     * rather than reassigned.
     */
    private var items: MutableList<AirSleepNode> = mutableListOf()
    private var adapter: AirSleepNodeAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_air_sleep)
        setTitle("安睡模式")
        titleBar.rightTextView.text ="保存"
        titleBar.rightTextView.setOnClickListener{savaItem()}
        remoteControlId= intent.getIntExtra("remoteControlId",0)
        mTimingsBean=intent.getSerializableExtra("timings") as ClodAirBean.DataBean.ModesBean.TimingsBean?
        mDelaysBean=intent.getSerializableExtra("delays") as ClodAirBean.DataBean.ModesBean.DelaysBean?
        findViewById<RelativeLayout>(R.id.rlSwitch).setOnClickListener {
            // Only the switch display changes here; the new state reaches the server only when
            // savaItem runs.
            state = if(state==0) 1 else 0
            freshView()
        }
        getSleepData()
        findViewById<RelativeLayout>(R.id.rlTime).setOnClickListener {
            var intent1=Intent(this,AirSleepTimeActivity::class.java)
            intent1.putExtra("remoteControlId",remoteControlId)
            intent1.putExtra("startTime",startTime)
            intent1.putExtra("endTime",endTime)
            intent1.putExtra("week",week)
            intent1.putExtra("delayTime",delayTime)
            intent1.putExtra("delayOperate",delayOperate)
            intent1.putExtra("timings",mTimingsBean)
            intent1.putExtra("delays",mDelaysBean)
            // onActivityResult branches on resultCode only and never checks this request code.
            startActivityForResult(intent1,10086)
        }
        findViewById<RelativeLayout>(R.id.rlMode).setOnClickListener{
            var commonCheck  = CommonCheck()
            var list = mutableListOf<CommonCheck>()
            commonCheck.name="制冷"
            commonCheck.isCheck= mode==1
            commonCheck.value=1
            var commonCheck1  = CommonCheck()
            commonCheck1.name="制热"
            commonCheck1.isCheck= mode==4
            commonCheck1.value=4
            list.add(commonCheck)
            list.add(commonCheck1)
            SelectCommonDialog.newInstance().setTitle("模式")
                .setNeedBnt(false).setMultiMode(false).setSourceData(list).setListen {
                    // it[0] is the index of the chosen row in list; its value holds the mode code,
                    // 1 or 4.
                    mode =list[it[0]].value as Int
                    findViewById<TextView>(R.id.tvMode).text=getSleepMode()
                }.show(supportFragmentManager,"")
        }
        findViewById<RelativeLayout>(R.id.rlFanSpeed).setOnClickListener{
            var commonCheck  = CommonCheck()
            var list = mutableListOf<CommonCheck>()
            commonCheck.name="低风"
            commonCheck.isCheck= windSpeed==1
            commonCheck.value=1
            var commonCheck1  = CommonCheck()
            commonCheck1.name="中风"
            commonCheck1.isCheck= windSpeed==2
            commonCheck1.value=2
            var commonCheck2  = CommonCheck()
            commonCheck2.name="大风"
            commonCheck2.isCheck= windSpeed==3
            commonCheck2.value=3
            list.add(commonCheck)
            list.add(commonCheck1)
            list.add(commonCheck2)
            SelectCommonDialog.newInstance().setTitle("风速")
                .setNeedBnt(false).setMultiMode(false).setSourceData(list).setListen {
                    windSpeed =list[it[0]].value as Int
                    findViewById<TextView>(R.id.tvSpeed).text=getFanSpeed()
                }.show(supportFragmentManager,"")
        }
        findViewById<RelativeLayout>(R.id.rlFanDir).setOnClickListener{
            var commonCheck  = CommonCheck()
            var list = mutableListOf<CommonCheck>()
            commonCheck.name="关闭"
            commonCheck.isCheck= windDirection==0
            commonCheck.value=0
            var commonCheck1  = CommonCheck()
            commonCheck1.name="上下扫风"
            commonCheck1.isCheck= windDirection==1
            commonCheck1.value=1
            var commonCheck2  = CommonCheck()
            commonCheck2.name="左右扫风"
            commonCheck2.isCheck= windDirection==2
            commonCheck2.value=2
            list.add(commonCheck)
            list.add(commonCheck1)
            list.add(commonCheck2)
            SelectCommonDialog.newInstance().setTitle("扫风")
                .setNeedBnt(false).setMultiMode(false).setSourceData(list).setListen {
                    windDirection =list[it[0]].value as Int
                    findViewById<TextView>(R.id.tvFanDir).text=getFanDir()
                }.show(supportFragmentManager,"")
        }
        // A row click passes the node object itself to choseTemp, which changes its temperature in
        // place inside items.
        adapter= AirSleepNodeAdapter(items).apply {
            setListen {
                choseTemp(items[it])
            }
        }
        findViewById<RecyclerView>(R.id.rvTimes).layoutManager=LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvTimes).adapter=adapter
        // Runs before getSleepData responds, so the first frame shows the defaults; the callback
        // calls freshView again.
        freshView()
    }

    /**
     * Refuses to save while the window overlaps the existing timing or countdown. Otherwise it
     * sends every field as JSON and closes the screen only when the request succeeds.
     */
    private fun savaItem() {
        if(!TextUtils.isEmpty(startTime)
            && !TextUtils.isEmpty(endTime)){
            if(mTimingsBean!=null){

                // MyUtils is given the timing's window and the sleep window in HH:mm format; a
                // true result shows the tip and stops the save.
                var overlapsTiming=
                    MyUtils.isEffectiveDate(mTimingsBean!!.startTime , mTimingsBean!!.endTime, startTime, endTime, "HH:mm"
                )
                if(overlapsTiming){
                    TipDialog.newInstance().setTitle("温馨提示").setContent("定时与安睡模式的时间段重叠，请重新设置").setOk("确定").setListen {}.show(supportFragmentManager,"")
                    return
                }
            }

            if(mDelaysBean!=null ){
               // Same check for the countdown, which is described by its create and execute times
               // rather than a start and end.
               var overlapsDelay= MyUtils.isDelayContain(mDelaysBean!!.createTime , mDelaysBean!!.executeTime, startTime, endTime)
                if(overlapsDelay){
                    TipDialog.newInstance().setTitle("温馨提示").setContent("倒计时与安睡模式的时间段重叠，请重新设置").setOk("确定").setListen {  }.show(supportFragmentManager,"")
                    return
                }

            }
            val item =AirSleepWrapper.AirSleepBean()
            item.setRemoteControlId(remoteControlId)
            item.setWindDirection(windDirection)
            item.setWindSpeed(windSpeed)
            item.setStartTime(startTime)
            item.setEndTime(endTime)
            item.setDelayOperate(delayOperate)
            item.setDelayTime(delayTime)
            item.setMode(mode)
            item.setWeek(week)
            item.setState(state)
            // The node list is turned into a string here, and the whole bean is serialized again
            // below, so the nodes travel as an escaped JSON string nested inside the request body.
            item.setTemperatureTimeItems(Gson().toJson(items))

            var param = Gson().toJson(item)
            OkGo.post<String>(UPDATE_URL).upJson(param).execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>) {
                    finish()
                }
            })
        }else ToastUtils.showShort("请选择睡眠时间段")
    }

    /**
     * Fetches the saved schedule for remoteControlId. A parse failure is caught silently, leaving
     * the current fields unchanged.
     */
    private fun getSleepData() {
        OkGo.get<String>(getSleepData).params("remoteControlId", remoteControlId).execute(object : StringCallback() {
            override fun onSuccess(response: Response<String>) {
                try{
                    var result = Gson().fromJson(response.body(), AirSleepWrapper::class.java)
                    var data= result.data
                    // With no saved data only state is reset; every other field keeps its default,
                    // so the switch shows off.
                    if(data==null){
                        state = 0
                    }else{
                        startTime=data.startTime
                        endTime=data.endTime
                        state=data.state
                        week=data.week
                        mode=data.mode
                        delayTime =data.delayTime
                        delayOperate =data.delayOperate
                        windSpeed=data.windSpeed
                        windDirection=data.windDirection
                        temperatureTimeItems = data.temperatureTimeItems
                    }
                    freshView()
                }

                catch(e : Exception){

                }
            }

            override fun onError(response: Response<String>) {
                super.onError(response)

            }
        })
    }

    /**
     * Renders every field from the current state. When the switch is on, it also rebuilds items
     * from temperatureTimeItems, or generates defaults when that text is empty.
     */
    private fun freshView() {
        try{
            findViewById<TextView>(R.id.tvSwitch).isSelected = state==1
            Log.d(TAG, "freshView: "+state)
            if(findViewById<TextView>(R.id.tvSwitch).isSelected){
                findViewById<LinearLayout>(R.id.llSleepTime).visibility=View.VISIBLE
                findViewById<TextView>(R.id.tvFanDir).text=getFanDir()
                findViewById<TextView>(R.id.tvSpeed).text=getFanSpeed()
                findViewById<TextView>(R.id.tvMode).text=getSleepMode()
                if(!TextUtils.isEmpty(startTime)
                    && !TextUtils.isEmpty(endTime)){
                    // For example, week "0" with the default times shows "不重复 23:00～08:00".
                    findViewById<TextView>(R.id.tvTime).text= String.format("%s %s～%s",weekTime(week),startTime,endTime)
                    findViewById<TextView>(R.id.tvTime).visibility=View.VISIBLE
                }else{
                    findViewById<TextView>(R.id.tvTime).visibility=View.GONE
                }
                if(TextUtils.isEmpty(temperatureTimeItems)){
                    getTempItems()
                }else{
                    // Unescaping undoes the string nesting that savaItem applies, before Gson
                    // parses the text as a node list.
                    var data = StringEscapeUtils.unescapeJava(
                        temperatureTimeItems
                    );
                    println("temperatureTimeItems data ${data}")
                    items.clear()
                    items.addAll(Gson().fromJson<MutableList<AirSleepNode>>(data,object:TypeToken<MutableList<AirSleepNode>>(){}.type))
                    adapter?.notifyDataSetChanged()
                }
                // An empty or missing list hides the timeline label and the list.
                if(items.size==0){
                    findViewById<TextView>(R.id.tvTimeLine).visibility=View.GONE
                    findViewById<RecyclerView>(R.id.rvTimes).visibility=View.GONE
                    findViewById<TextView>(R.id.tvTimeLine).visibility=View.GONE
                }else{
                    findViewById<TextView>(R.id.tvTimeLine).visibility=View.VISIBLE
                    findViewById<RecyclerView>(R.id.rvTimes).visibility=View.VISIBLE
                    findViewById<TextView>(R.id.tvTimeLine).visibility=View.VISIBLE
                }
            }else{
                findViewById<LinearLayout>(R.id.llSleepTime).visibility=View.GONE
            }
        }
        catch(e : Exception){

        }

    }

    /**
     * Builds default nodes: start, one hour after start, one hour before end, end, and an optional
     * delay node. All start at 26 degrees, and temperatures already saved for the same times are
     * kept. Hour parsing strips ":00", so a time such as "23:30" throws at toInt and the catch
     * leaves items as they were.
     */
    private fun getTempItems() {
        try{
            var tempItems= mutableListOf<AirSleepNode>()
            var  startHour = startTime.replace(":00","").toInt()
            var  endHour =  endTime.replace(":00","").toInt()

            var item=AirSleepNode()
            item.setTime(startTime)
            item.setTemperature(26)
            item.setColor("#ECEBFF")
            tempItems.add(item)
            // For 23:00 to 08:00 this gives 24, which the next line turns into "0" and then
            // "00:00".
            var  secondHour = (startHour+1)
            var  secondTime = if(secondHour ==24) "0" else secondHour.toString()
            secondTime = if(secondTime.length==1) "0"+secondTime+":00" else secondTime+":00"
            var item1=AirSleepNode()
            item1.setTime(secondTime)
            item1.setTemperature(26)
            item1.setColor("#DFF8DD")
            tempItems.add(item1)

            // An end of 00:00 gives -1, which becomes "23:00"; an end of 08:00 gives "07:00".
            var   thirdHour = (endHour-1)
            var  thirdTime = if(thirdHour <0) "23" else thirdHour.toString()
            thirdTime = if(thirdTime.length==1) "0"+thirdTime+":00" else thirdTime+":00"
            var item2=AirSleepNode()
            item2.setTime(thirdTime)
            item2.setTemperature(26)
            item2.setColor("#EBF6FF")
            tempItems.add(item2)
            var item3=AirSleepNode()
            item3.setTime(endTime)
            item3.setTemperature(26)
            item3.setColor("#FFF1E3")
            tempItems.add(item3)
            // With end 08:00, delayTime 5 gives "08:05" and delayTime 15 gives "08:15". Both are
            // made by replacing the ":00" suffix of endTime.
            if(delayOperate ==2 && delayTime>0){
                var item2=AirSleepNode()
                item2.setTime(if(delayTime.toString().length==1) endTime.replace(":00",":0"+delayTime) else endTime.replace(":00",":"+delayTime))
                item2.setTemperature(26)
                item2.setColor("#FFF1E3")
                tempItems.add(item2)

            }
            // 保留已有节点中同一时间点的温度
            for(node in tempItems){
                for(saved in items){
                    // When items holds the same time twice, the later node's temperature wins,
                    // because each match overwrites the one before.
                    if(saved.time.equals(node.time)){
                        node.temperature=saved.temperature
                    }
                }
            }
            items.clear()
            items.addAll(tempItems)
            // This takes the list after tempItems replaces it.
            temperatureTimeItems =Gson().toJson(items)
            adapter?.notifyDataSetChanged()
        }
        catch(e : Exception){

        }

    }
    /**
     * Maps comma-separated day codes to labels: "1,3" becomes "周一,周三". Codes without a label add
     * null, which StringUtils.join writes as an empty entry.
     */
    private fun weekTime(week: String): String {
        val array = week.split(",")
        var result= mutableListOf<String?>()
        val values=HashMap<String,String>()
        values.put("0","不重复")
        values.put("1","周一")
        values.put("2","周二")
        values.put("3","周三")
        values.put("4","周四")
        values.put("5","周五")
        values.put("6","周六")
        values.put("7","周日")
        result.clear()
        for(a in array){
            var value = values.get(a)
            result.add(value)
        }
        // Any seven entries count as every day; the codes themselves are not checked.
        if(result.size==7){
            return "每天"
        }
        return StringUtils.join(result,',')
    }

    /**
     * Opens a wheel of 16 to 30 degrees for one node and writes the choice back into that same
     * node.
     */
    private fun choseTemp(airNode: AirSleepNode) {
        var  options1Items: MutableList<Repeat> = mutableListOf<Repeat>()
        for( i in 16..30 ){
            options1Items.add(Repeat(i.toString(),i.toString()))
        }
        // The preset row is the index in the 16-to-30 list; a node at 26 degrees starts on row 10.
        var position =airNode.temperature-16
        pvOptions = OptionsPickerBuilder(this
        ) { options1, option2, options3, v ->
            var repeat = options1Items[options1]
            var temperature =repeat.param
            airNode.temperature= temperature.toInt()
            // freshView rebuilds items from this text, so without re-serializing here the chosen
            // temperature would be lost on the next refresh.
            temperatureTimeItems =Gson().toJson(items)
            adapter?.notifyDataSetChanged()
        }.setLayoutRes(R.layout.pickerview_mindor_one_options) { v ->
            println("click id ${v.id}")
            val tvTitle = v.findViewById(R.id.tv_picker_title) as TextView
            tvTitle.text="空调温度"
            val ivCancel = v.findViewById(R.id.btnCancel) as Button
            ivCancel.setOnClickListener{
                pvOptions?.dismissImmediately()
            }
            val tvSubmit = v.findViewById(R.id.btnSubmit) as Button//确定按钮
            tvSubmit.setOnClickListener{
                pvOptions?.returnData()
                pvOptions?.dismissImmediately()
            }

        }.setLabels("度","度","度")
            .setSelectOptions(position)
            .setCancelText(getString(R.string.label_cancel))
            .setSubmitText(getString(R.string.confirm))
            .setSubCalSize(24)
            .setContentTextSize(32)
            .setTitleSize(24)
            .setTitleText(getString(R.string.open_time))
            .setOutSideCancelable(false).setTitleColor(Color.parseColor("#333333"))
            .setSubmitColor(Color.parseColor("#FF3B30"))
            .setCancelColor(Color.parseColor("#777777"))
            .setTitleBgColor(Color.parseColor("#ffffff"))
            .setTextColorCenter(Color.parseColor("#0091FF"))
            .setBgColor(Color.WHITE)
            .setLineSpacingMultiplier(1.5f)
            .setDividerColor( 0)
            .isCenterLabel(false)
            .isDialog(false)
            .build<Any>()
        // The wheel data is set after build and before show, so the preset row from
        // setSelectOptions points into this list.
        pvOptions?.setPicker(options1Items as MutableList<Any>?)

        pvOptions?.show()
    }
    /**
     * Held as a field so that the button listeners inside the custom layout can dismiss the picker
     * they belong to.
     */
    private var pvOptions: OptionsPickerView<Any>? = null
    fun getSleepMode(): CharSequence {
        // Any mode other than 4 is labelled as cooling.
        return if(mode==4) "制热" else "制冷"
    }

    fun getFanSpeed(): String {
        return when(windSpeed){
            1-> "低风"
            2-> "中风"
            3-> "大风"
            else->"低风"
        }
    }
    fun getFanDir(): String {
        return when(windDirection){
            1-> "上下扫风"
            2-> "左右扫风"
            else->"关闭"
        }
    }

    /**
     * A result of 123 closes this screen as well. On RESULT_OK the new window replaces the current
     * one and the nodes are regenerated.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> {
                if (data != null) {
                    // Clearing the node text makes freshView call getTempItems for the new times,
                    // which keeps the temperature of any node whose time still matches.
                    temperatureTimeItems =""
                    startTime=data.getStringExtra("startTime")!!
                    endTime=data.getStringExtra("endTime")!!
                    week=data.getStringExtra("week")!!
                    delayTime =data.getIntExtra("delayTime",0)
                    delayOperate =data.getIntExtra("delayOperate",0)
                    freshView()
                }
            }
            123 -> {
                finish()
            }
        }
    }
}

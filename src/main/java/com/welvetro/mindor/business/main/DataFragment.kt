/*
 * Shows one air-quality reading for a device as a ring gauge with its current value, plus a line
 * chart of its history over a chosen time range. The device and live readings arrive as sticky
 * EventBus events. The matching MqttMsg is kept in dataMsg and drives the gauge, while the
 * device's product and equipment ids feed DataViewModel.getDeviceHis. Tapping a range label or the
 * refresh icon leads to freshViewData, which turns index into the x-axis span and the time string
 * before the request. On success, initChartData and setData turn the view model's datas into chart
 * entries, and the axis formatter reads index and datas again to label the points.
 */
package com.welvetro.mindor.business.main

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.ChartTouchListener
import com.github.mikephil.charting.listener.OnChartGestureListener
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.welvetro.mindor.R
import com.welvetro.mindor.business.widget.FlowLayout
import com.welvetro.mindor.common.autoDispose
import com.welvetro.mindor.common.sub
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.Flow
import com.welvetro.mindor.entity.MqttMsg
import com.welvetro.mindor.entity.PlugInfo
import com.braderio.base.components.BaseFragment
import com.braderio.utils.DateUtil

import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_data.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DataFragment :  BaseFragment(),OnChartGestureListener, OnChartValueSelectedListener {

    /**
     * newInstance stores index, name and sensor in the arguments bundle under these keys.
     * onViewCreated reads them back, falling back to 0, an empty name and pm25_data when a key is
     * absent.
     */
    companion object {
        val DATA_INDEX="data_index"
        val DATA_NAME="data_name"
        val DATA_SENDOR="sensor_name"

        fun newInstance(index:Int,name:String,sensor:String)=DataFragment().apply {
            arguments= Bundle().apply {
                putInt(DATA_INDEX,index)
                putString(DATA_NAME,name)
                putString(DATA_SENDOR,sensor)
            }
        }
    }

    /**
     * Set only by the sticky device subscriber and never cleared. While it is null, getLinearData
     * does nothing.
     */
    private var Device: Device?=null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return  inflater.inflate(R.layout.fragment_data,container,false)
    }

    private lateinit var viewModel:DataViewModel
    private  var dataName= ""
    private var dataIndex=0
    private var sensor="pm25_data"
    /**
     * Latest live reading whose equipmentId matched Device. It can only be set once Device is
     * non-null, which is what lets checkOnline use Device!! whenever dataMsg is non-null.
     */
    private var dataMsg:MqttMsg?=null
    private lateinit var set1:LineDataSet
    /**
     * History range sent to getDeviceHis. freshViewData overwrites it from index before each
     * request.
     */
    private  var time="hour"
    /**
     * A single list reused for every load; initChartData clears and refills it.
     */
    private val list=ArrayList<Entry>()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sticky events already posted are delivered to the subscribers during register, so Device
        // and dataMsg may already be set when the calls below run.
        EventBus.getDefault().register(this)
        dataIndex=requireArguments().getInt(DATA_INDEX,0)
        dataName=requireArguments().getString(DATA_NAME,"")
        sensor=requireArguments().getString(DATA_SENDOR,"pm25_data")
       initHelpView()
        // Must come before getLinearData and initFlow, which both use it. The axis formatter built
        // in initLineChart also reads viewModel.datas whenever labels are drawn.
        viewModel=ViewModelProviders.of(this).get(DataViewModel::class.java)
        initLineChart()
        getLinearData()
        initFlow()
        setListen()
        viewModel.initLineData()
    }



    /**
     * Position of the selected range label, from 0 to 3. Label clicks set it; freshViewData and
     * the x-axis formatter read it.
     */
    private  var   index=0


    /**
     * freshViewData runs first because it sets time from index, and the request then sends that
     * time.
     */
    private fun getLinearData(){
        if(Device!=null)
        {
            freshViewData()
            // The loading dialog is dismissed on success and on error; errors are also printed.
            viewModel.getDeviceHis(Device!!.productId,Device!!.equipmentId,sensor,time).autoDispose(this).sub({
                        initChartData()
                        dismissLoadingDialog()
                    },{
                        println("devices$it")
                        dismissLoadingDialog()
                    })
        }

    }

    /**
     * Each history item becomes an Entry at x equal to its position, so 24 items give x from 0 to
     * 23. The axis formatter relies on this to map x back to a datas item.
     */
    private fun initChartData(){
        list.clear()
        viewModel.datas.forEachIndexed { index, dateValue ->
            list.add(Entry(index.toFloat(),dateValue.value))
        }
        setData(list)
    }


    /**
     * Returns early until a matching reading arrives. Otherwise dataName chooses the gauge unit,
     * scale maximum, hint, value and tip text. When checkOnline is false the hint is blank and, in
     * most branches, the value is 0. A dataName outside the six cases changes only the tip title.
     */
    private fun initHelpView(){
        if(dataMsg==null )
            return
        tv_help_tip.text="${dataName}小知识～"
        when(dataName) {
            "PM2.5"->{
                circle_progress_bar.setUnit("ug/m3")
                tv_dan_wei.text="ug/m3"
                circle_progress_bar.setMaxValue(150f)
                circle_progress_bar.setHint(if (checkOnline()) "当前空气质量 ${dataMsg!!.getPm25LevelText()}" else "")
                circle_progress_bar.setValue(if (checkOnline()) dataMsg!!.getPm25_Data() else 0f)
                tv_content.text = getString(R.string.pm_txt)
            }
            "TVOC"->{
                circle_progress_bar.setPrecision(2)
                circle_progress_bar.setUnit("mg/m3")
                tv_dan_wei.text="mg/m3"
                circle_progress_bar.setMaxValue(2f)
                circle_progress_bar.setHint(if (checkOnline()) "当前指数质量 ${dataMsg!!.getTVOCLevelText()}" else "")
                circle_progress_bar.setValue(dataMsg!!.TVOC_Data)
                tv_content.text = getString(R.string.tvoc_txt)
            }
            "TEMP"->{
                circle_progress_bar.setUnit("℃")
                tv_dan_wei.text="      ℃"
                circle_progress_bar.setPrecision(1)
                circle_progress_bar.setMaxValue(42f)
                circle_progress_bar.setHint(if (checkOnline()) "当前指数质量 ${dataMsg!!.getTemperatureLevelText()}" else "")
                circle_progress_bar.setValue(if (checkOnline()) dataMsg!!.Temperature else 0f)
                tv_content.text = getString(R.string.temp_txt)
            }
            "HCHO"->{
                circle_progress_bar.setPrecision(2)
                circle_progress_bar.setUnit("mg/m3")
                tv_dan_wei.text="mg/m3"
                circle_progress_bar.setMaxValue(0.3f)
                circle_progress_bar.setHint(if (checkOnline()) "当前指数质量 ${dataMsg!!.getHCHOLevelText()}" else "")
                circle_progress_bar.setValue(if (checkOnline()) dataMsg!!.getHCHO_Data() else 0f)
                tv_content.text = getString(R.string.hcho_txt)
            }
            "CO2"->{
                circle_progress_bar.setUnit("ppm")
                tv_dan_wei.text="   ppm"
                circle_progress_bar.setMaxValue(2000f)
                circle_progress_bar.setHint(if (checkOnline()) "当前指数质量 ${dataMsg!!.getCO2LevelText()}" else "")
                circle_progress_bar.setValue(if (checkOnline()) dataMsg!!.getCO2_Data() else 0f)
                tv_content.text = getString(R.string.con2_txt)
            }
            "RH"->{
                circle_progress_bar.setUnit("%")
                tv_dan_wei.text="     %"
                circle_progress_bar.setMaxValue(80f)
                circle_progress_bar.setHint(if (checkOnline()) "当前指数质量 ${dataMsg!!.getHumidityLevelText()}" else "")
                circle_progress_bar.setValue(if (checkOnline()) dataMsg!!.humidity else 0f)
                tv_content.text = getString(R.string.rh_txt)
            }
        }
    }

    /**
     * Reloads the history for the current range. Unlike a label click, it does not show the
     * loading dialog first.
     */
    private fun setListen(){
        iv_refresh.setOnClickListener {
            getLinearData()
        }
    }



    /**
     * The view model builds the flows list; each label takes its text and colour from the Flow at
     * the same position.
     */
    private fun initFlow(){
        viewModel.initFlow()
        flow_fragment_data.setLabels(viewModel.flows,object :FlowLayout.LabelTextProvider<Flow>  {
            override fun getLabelText(label: TextView, position: Int, data: Flow): CharSequence {
                return data.name
            }

            override fun getLabelColor(label: TextView, position: Int, data: Flow):String {
                return  data.color
            }

        })
      // Stores the tapped position in index before reloading, so freshViewData and the axis
      // formatter both pick up the new range.
      flow_fragment_data.setOnLabelClickListener { tv, id, index ->
          viewModel.checkFlow(index)
          this.index=index
          flow_fragment_data.selects=intArrayOf(index)
          tv.isSelected=true
          tv.setTextColor(Color.parseColor(viewModel.flows[index].color))
          loadingWithDialog()
          getLinearData()
      }
        // Deselected labels go back to the fixed blue and selected ones turn white.
        flow_fragment_data.setOnLabelSelectChangeListener { tv, position, select, lv ->
            if(!select){
                tv.setTextColor(Color.parseColor("#00AEFF"))
            }else{
                tv.setTextColor(Color.parseColor("#ffffff"))
            }
        }
        // Starts on the first label, which matches index's default of 0 and the hour range.
        viewModel.checkFlow(0)
        flow_fragment_data.selects= intArrayOf(0)
    }



    /**
     * Maps index to the x-axis span, unit label, title and time. Index 0 is hour with an axis of 0
     * to 60, 1 is day with 0 to 24, 2 is week with 0 to 6 and 3 is month with 0 to 30. Any other
     * index leaves the previous settings in place.
     */
    private fun freshViewData(){
        when(index){
            0->{
                mLineChar.xAxis.apply {
                    labelCount=6
                    axisMinimum=0f
                    axisMaximum=60f
                }
                tv_x_dan_wei.text="分"
                tv_table_name.text =  "$dataName 时 曲线图"
                time="hour"
            }
            1->{
                mLineChar.xAxis.apply {
                    labelCount=6
                    axisMinimum=0f
                    axisMaximum=24f
                }
                tv_x_dan_wei.text="时"
                tv_table_name.text = "$dataName 天 曲线图"
                time="day"
            }
            2->{
                mLineChar.xAxis.apply {
                    labelCount=6
                    axisMinimum=0f
                    axisMaximum=6f
                }
                tv_x_dan_wei.text=""
                tv_table_name.text = "$dataName 周 曲线图"
                time="week"
            }
            3->{
                mLineChar.xAxis.apply {
                    labelCount=6
                    axisMinimum=0f
                    axisMaximum=30f
                }
                tv_x_dan_wei.text="号"
                tv_table_name.text = "$dataName 月 曲线图"
                time="month"
            }
        }
    }

    private fun initLineChart() {
        mLineChar.onChartGestureListener = this

        mLineChar.onChartValueSelectedListener = this
        mLineChar.setDrawGridBackground(false)

        mLineChar.description.isEnabled = false

        // Touch, drag and scaling are all off, so the chart is display-only.
        mLineChar.setTouchEnabled(false)

        mLineChar.isDragEnabled = false
        mLineChar.setScaleEnabled(false)
        mLineChar.setPinchZoom(false)


        mLineChar.setBackgroundColor(Color.WHITE)

        mLineChar.setDrawMarkers(true)

        mLineChar.legend.form = Legend.LegendForm.NONE

        val xAxis=mLineChar.xAxis

        xAxis.position=XAxis.XAxisPosition.BOTTOM

        xAxis.setDrawGridLines(false)
        xAxis.gridColor=Color.parseColor("#ededed")
        xAxis.gridLineWidth=1f
        xAxis.labelCount=6
        xAxis.axisMinimum=0f
        xAxis.axisMaximum=60f

        xAxis.mLabelHeight=20

        // Clamps the axis value to the last datas item; for example, value 59 with 24 items reads
        // item 23. It returns an empty label while no history is loaded.
        xAxis.valueFormatter=object :ValueFormatter(){
            override fun getFormattedValue(value: Float): String {
                if(viewModel.datas.isEmpty()) return ""
                val  index=if(value.toInt()<viewModel.datas.size) value.toInt() else viewModel.datas.size-1
                // Index 2 (week) falls to the else branch and shows a weekday from DateUtil. The
                // other ranges take a fixed slice of the date string.
                return   when(this@DataFragment.index){
                    0-> viewModel.datas[index].date.substring(14,16)
                    1-> viewModel.datas[index].date.substring(11,13)
                    3-> viewModel.datas[index].date.substring(8,10)
                    else-> DateUtil.weekByDate(viewModel.datas[index].date)
                }
            }

        }
        // Sets the y-axis range from dataName; names outside the six cases keep 0 to 250. TEMP is
        // the only range that goes below zero, running from -20 to 61.
        var top=250f
        var bottom=0f
        when(dataName){
            "PM2.5"->{
                 top=501f
                 bottom=0f
            }
            "TVOC"->{
                 top=2.01f
                bottom=0f
            }
            "TEMP"->{
                 top=61f
                bottom=-20f
            }
            "HCHO"->{

                 top=1.01f
                bottom=0f
            }
            "CO2"->{
                top=2500f
                bottom=0f
            }
            "RH"->{
                top=101f
                bottom=0f
            }
        }
        mLineChar.getAxisLeft().apply {
            removeAllLimitLines()
            axisMaximum=top
            axisMinimum=bottom
            this.labelCount=5
            gridLineWidth=1f
            setDrawGridLines(false)
            gridColor=Color.parseColor("#ededed")
            setDrawZeroLine(false)
            setDrawLimitLinesBehindData(true)
        }
        mLineChar.axisRight.isEnabled=false

    }


    /**
     * On the first call it builds and styles the single data set; on later calls it reuses what
     * the chart already holds.
     */
    private fun setData(entries: List<Entry>) {
        // 判断图表中原来是否有数据
        if (mLineChar.data != null && mLineChar.data.dataSetCount > 0)
        {
            // In this branch the existing data set is kept and the entries argument is not used;
            // the chart only recomputes and redraws. initChartData always passes the same list
            // object.
            mLineChar.data.notifyDataChanged();
            mLineChar.notifyDataSetChanged();
        }
        else{//设置数据1  参数1：数据源 参数2：图例名称
            // 设置曲线值
            set1 = LineDataSet(entries, "");
            set1.setFillColor(Color.parseColor("#f5fcff"))
            set1.lineWidth=1f
            set1.circleRadius=3f
            set1.setDrawCircleHole(false)
            set1.valueTextSize=9f
            // 设置折线图填充
            set1.setDrawFilled(true)
            set1.formLineWidth=1f
            set1.formSize=15f
            set1.setValues(entries)
            set1.color=Color.parseColor("#00AEFF")
            set1.setDrawCircles(false)
            set1.setValueTextColor(Color.parseColor("#555555"))
            set1.setHighLightColor(Color.parseColor("#00AEFF"))
            set1.isHighlightEnabled=true
            // Draws a smoothed cubic curve through the points, filled below with the pale fill
            // colour.
            set1.mode=LineDataSet.Mode.CUBIC_BEZIER

             // 创建LineData对象 属于LineChart折线图的数据集合
            val data = LineData(set1);

            // Hides the number printed above each point.
            data.setDrawValues(false);

            mLineChar.data = data;
            // 刷新数据
            mLineChar.data.notifyDataChanged();
            mLineChar.notifyDataSetChanged();
        }
        // Replays a 500 ms animation on both axes on every load, reloads included.
        mLineChar.animateXY(500, 500);
    }

    /**
     * Ignores readings without an equipmentId or for another device, which includes every reading
     * that arrives while Device is still null. A matching reading is stored before the online
     * check, so it is kept even when the gauge is not redrawn.
     */
    @Subscribe(threadMode =  ThreadMode.MAIN,sticky = true)
    fun getMode(msg:MqttMsg){
        if(TextUtils.isEmpty(msg.equipmentId))
            return
        if(msg.equipmentId!=Device?.equipmentId)
            return
         dataMsg=msg
        if(!checkOnline()){
            offlineView()
           return
        }
        initHelpView()
        dismissLoadingDialog()
    }


    /**
     * Uses PlugInfo only as a trigger. The message itself is not stored, and the gauge is redrawn
     * from the last dataMsg.
     */
    @Subscribe(threadMode =  ThreadMode.MAIN,sticky = true)
    fun getMode(msg:PlugInfo){
        if(TextUtils.isEmpty(msg.equipmentId))
            return
        if(msg.equipmentId!=Device?.equipmentId)
            return
        if(!checkOnline()){
            offlineView()
            return
        }
        initHelpView()
        dismissLoadingDialog()
    }


    /**
     * No thread mode is given, so it runs on the posting thread. Because it is sticky, a device
     * posted before register is delivered at registration.
     */
    @Subscribe(sticky = true)
    fun device(device: Device){
        this.Device=device
    }



    /**
     * True only when the device reports online and a reading has arrived. Device!! throws if
     * Device is null, but callers reach this only after dataMsg is non-null or after an
     * equipmentId match, and both need Device.
     */
    private fun checkOnline()= Device!!.isOnline&&dataMsg!=null


    /**
     * Pairs with register in onViewCreated, so a recreated view registers again and receives the
     * sticky events anew.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun offlineView(){}

    /**
     * The two chart listener interfaces require these selection and gesture callbacks; here they
     * do nothing.
     */
    override fun onNothingSelected() {

    }

    override fun onChartGestureEnd(me: MotionEvent?, lastPerformedGesture: ChartTouchListener.ChartGesture?) {

    }

    override fun onChartFling(me1: MotionEvent?, me2: MotionEvent?, velocityX: Float, velocityY: Float) {

    }

    override fun onChartSingleTapped(me: MotionEvent?) {

    }

    override fun onChartGestureStart(me: MotionEvent?, lastPerformedGesture: ChartTouchListener.ChartGesture?) {

    }

    override fun onChartScale(me: MotionEvent?, scaleX: Float, scaleY: Float) {

    }

    override fun onChartLongPressed(me: MotionEvent?) {

    }

    override fun onChartDoubleTapped(me: MotionEvent?) {

    }

    override fun onChartTranslate(me: MotionEvent?, dX: Float, dY: Float) {

    }

    override fun onValueSelected(e: Entry?, h: Highlight?) {

    }


}

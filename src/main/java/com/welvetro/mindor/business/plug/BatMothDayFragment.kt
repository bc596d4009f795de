/*
 * Shows a device's power use over a thirty-day window as a bar chart, with text fields for the
 * highest, lowest, average and total values. onViewCreated registers with EventBus, which hands
 * the sticky Device to the device subscriber, then sets up the chart and sends a GET request with
 * that device's equipmentId. A successful response body is posted to the powerToday handler under
 * code 809. The handler parses it, fills the text fields, rebuilds list and dateValues, redraws
 * the chart and refreshes the marker. list, dateValues and index are shared by the handler, the
 * x-axis formatter and the marker.
 */
package com.welvetro.mindor.business.plug

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.github.florent37.viewtooltip.ViewTooltip
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.model.GradientColor
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.widget.XYMarkerView
import com.welvetro.mindor.entity.DateValue
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.share.PowerMonthBean
import com.braderio.base.components.BaseFragment
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class BatMothDayFragment : BaseFragment(), OnChartValueSelectedListener {

    companion object {
        /**
         * Stores time and index in the arguments, where onViewCreated reads them back; index picks
         * the x-axis label format.
         */
        fun newInstance(time: String, index: Int): BatMothDayFragment {
            val fragment = BatMothDayFragment()
            val args = Bundle()
            args.putString("time", time)
            args.putInt("index", index)
            fragment.arguments = args
            return fragment

        }

    }

    /**
     * Defaults to 0 here, but onViewCreated reads the argument with a fallback of 1.
     */
    private var index: Int = 0
    /**
     * Assigned in initChart, which runs before the request is sent, so it is set before the
     * handler uses it.
     */
    private lateinit var mv: XYMarkerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bat_his, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The isRegistered guard lets onViewCreated run again on the same instance without
        // registering twice. Registering delivers the sticky Device, so this must come before
        // device!! is read below; a sticky Device must already have been posted.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        time = requireArguments().getString("time")!!
        index = requireArguments().getInt("index", 1)

        viewModel = ViewModelProviders.of(this).get(HisViewModel::class.java)

        chart = view.findViewById(R.id.chart1)
        initChart()
        // Formats today as month/day, and the result is appended to the tip text in parentheses.
        val sdf = SimpleDateFormat("MM/dd")
        val currDate = sdf.format(Date())
        requireView().findViewById<TextView>(R.id.tvTip).text = getString(R.string.power_usage)+"($currDate)"
        // The loading dialog is closed either by onError or as the first step of the 809 handler.
        loadingWithDialog()
        OkGo.get<String>("https://prod.vendor.example/api/device/pw/getPowerCountByThirtyDay")
            .params("equipmentId",device!!.equipmentId)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    Log.e("TAG", "onSuccess: ${response?.body()}")
                    // The body travels through a Message so parsing and view updates run in the
                    // handler instead of inside the callback.
                    val msg = Message()
                    msg.what = 809
                    msg.obj = response?.body()
                    powerToday.sendMessage(msg)
                }

                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    dismissLoadingDialog()
                }
            })


        // Each of the three info rows opens a tooltip with a fixed explanation of the matching
        // statistic.
        requireView().findViewById<LinearLayout>(R.id.llHighTip).setOnClickListener {
            showTip(it, "最近30天中用电最高的一天的数值")
        }
        requireView().findViewById<LinearLayout>(R.id.llLowTip).setOnClickListener {
            showTip(it, "最近30天中用电最低的一天的数值")
        }
        requireView().findViewById<LinearLayout>(R.id.llTotalTip).setOnClickListener {
            showTip(it, "最近30天用电量累计总值")
        }

        val spannableString = SpannableString("温馨提示：00：00后，显示前一天的00：00-23：00用电量累计值。")
        // The first five characters, the heading and its full-width colon, are drawn dark; the
        // rest of the text is drawn grey.
        spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#333333")), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#979797")),
            5,
            spannableString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        requireView().findViewById<TextView>(R.id.tvBatTip).text= spannableString

    }

    private var batTip: ViewTooltip? = null

    /**
     * Closing the previous tooltip first keeps at most one on screen. A new one hides itself after
     * 2000 ms or when tapped.
     */
    private fun showTip(view: View, text: String) {
        batTip?.close()
        batTip = ViewTooltip
            .on(this, view)
            .autoHide(true, 2000)
            .clickToHide(true)
            .align(ViewTooltip.ALIGN.CENTER)
            .position(ViewTooltip.Position.BOTTOM)
            .text(text)
            .textColor(Color.parseColor("#ff979797"))
            .color(Color.WHITE)
            .corner(10)
            .arrowWidth(15)
            .arrowHeight(15)
            .withShadow(false)
            .distanceWithView(0)
        batTip?.show()
    }

    private lateinit var chart: BarChart
    private var time: String = "day"
    private var device: Device? = null

    private fun initChartData() {
        // Scales the x axis by 4 and the y axis by 1, so roughly a quarter of the bars fit on
        // screen; with 30 days about 7 or 8 bars are visible.
        setData()

        chart.zoom(4f, 1f, 10000f, 0f)

        chart.invalidate()
        chart.animate()
    }

    private fun initChart() {
        chart.setOnChartValueSelectedListener(this)
        chart.setDrawBarShadow(false)
        chart.setDrawValueAboveBar(true)
        chart.description.isEnabled = false
        // value labels are never drawn on the bars
        chart.setMaxVisibleValueCount(0)
        chart.setPinchZoom(false)
        chart.setDoubleTapToZoomEnabled(false)
        chart.setDrawGridBackground(false)

        chart.setTouchEnabled(true)

        val xAxis = chart.getXAxis()
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(true)
        xAxis.gridColor = Color.parseColor("#ffededed")
        xAxis.granularity = 1f // only intervals of 1 day
        xAxis.labelCount = 31
        xAxis.valueFormatter = object : ValueFormatter() {
            // The x value is the bar's position in dateValues. A value past the end is clamped to
            // the last entry, so the last date is reused. The date string must have at least 13
            // characters for index 0 and at least 10 otherwise.
            override fun getFormattedValue(value: Float): String {
                //值的X轴index
                var index = value.toInt()
                if (index >= dateValues.size) {
                    index = dateValues.size - 1
                }
                // Index 0 takes characters 11 to 12, the hour field of a "yyyy-MM-dd HH" layout,
                // and returns at once. Index 2 and every other value produce the same "MM/dd"
                // label from characters 5 to 9.
                val strs = when (this@BatMothDayFragment.index) {
                    0 -> {
                        return dateValues[index].date.substring(11, 13)
                    }
                    2 -> {
                        dateValues[index].date.substring(
                            5,
                            10
                        ).replace("-", "/")
                    }
                    else ->{
                        dateValues[index].date.substring(5, 10).replace("-", "/")
                    }
                }

                Log.d("axisTest", "这里的时间: ${strs}")
                return strs
            }
        }
        val leftAxis = chart.axisLeft
        // Asks for about 8 labels without forcing an exact count, so the library may round the
        // spacing.
        leftAxis.setLabelCount(8, false)
        leftAxis.valueFormatter =
            object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    println("getFormattedValue $value")
                    // Shows at most three decimals and no trailing zeros, so 0.5 becomes "0.5" and
                    // 1.23456 becomes "1.235". This matches the 0.001 granularity below.
                    return DecimalFormat("##.###").format(value)
                }
            }
        // Writing these fields directly does not fix the range. Only the axisMinimum call below
        // pins the bottom at 0; the top follows the data plus 15% space.
        leftAxis.mAxisMaximum = 1.0f
        leftAxis.mAxisMinimum = 0.0f
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
        leftAxis.setSpaceTop(15f)
        leftAxis.granularity = 0.001f
        leftAxis.setDrawGridLines(true)
        leftAxis.gridColor = Color.parseColor("#ffededed")
        leftAxis.axisMinimum = 0f

        chart.axisRight.isEnabled = false
        chart.legend.isEnabled = false
        // The marker gets the same dateValues list, and the handler also calls updateData after
        // each rebuild.
        mv = XYMarkerView(context, index, dateValues)
        mv.setChartView(chart) // For bounds control
        chart.marker = mv // Set the marker to the chart
    }

    private var viewModel: HisViewModel? = null

    //30条数据
    private fun setData() {
        // values is the list field itself, which the handler fills before calling this.
        val values = list
        // On later responses the existing data set is reused. Its entries are replaced and both
        // data and chart are notified, so the colours and bar width set below are kept.
        if (chart.data != null && chart.data.dataSetCount > 0) {
            val set1 = chart.data.getDataSetByIndex(0) as BarDataSet
            set1.setValues(values)
            chart.data.notifyDataChanged()
            chart.notifyDataSetChanged()
        } else {
            val set1 = BarDataSet(values, "")

            set1.setDrawIcons(false)
            // Start and end colours are equal, so the gradient draws a solid bar.
            val startColor1 = Color.parseColor("#0091FF")
            val endColor1 = Color.parseColor("#0091FF")
            val gradientColors: MutableList<GradientColor> = ArrayList()
            gradientColors.add(GradientColor(startColor1, endColor1))
            set1.setBarShadowColor(startColor1)
            set1.setBarBorderColor(startColor1)

            set1.gradientColors = gradientColors

            val dataSets = ArrayList<IBarDataSet>()
            dataSets.add(set1)
            val data = BarData(dataSets)
            data.setValueTextSize(10f)
            // Bars sit one x unit apart, so a width of 0.5 leaves a gap half a unit wide.
            data.barWidth = 0.5f
            chart.data = data
        }
    }

    /**
     * Selection has no handler of its own; the marker shows the selected value.
     */
    override fun onNothingSelected() {
    }

    override fun onValueSelected(e: Entry?, h: Highlight?) {

    }

    /**
     * These three lists stay aligned by position: entry i in list has x = i and comes from item i
     * of meMonthList, whose date and sum are also stored at dateValues[i].
     */
    private val list = ArrayList<BarEntry>()
    private val meMonthList = ArrayList<PowerMonthBean.DataBean.ThirtyDayDataBean>()
    private val dateValues = ArrayList<DateValue>()

    /**
     * Sticky delivery lets a Device posted before this fragment registered still arrive.
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistered in onDestroy rather than onDestroyView, which is why onViewCreated checks
        // isRegistered before registering.
        EventBus.getDefault().unregister(this)
    }


    private val powerToday: Handler by lazy {
        Handler(Handler.Callback { msg ->
            when (msg.what) {
                809 -> {
                    try {
                        // Dismissing first means the dialog closes even when a later step throws
                        // and the catch block ends processing.
                        dismissLoadingDialog()

                        val bean = Gson().fromJson(msg.obj as String, PowerMonthBean::class.java)
                        // Each statistic is written only when its field is present; a field that
                        // is missing leaves the previous text on screen.
                        if (bean?.data?.thirtyDay?.max?.toDouble() != null) {
                            requireView().findViewById<TextView>(R.id.tvHigh_two).text = bean.data.thirtyDay.max.toString()
                        }

                        if (bean?.data?.thirtyDay?.min?.toDouble()  != null) {
                            requireView().findViewById<TextView>(R.id.tvLow_two).text =bean.data.thirtyDay.min.toString()
                        }
                        if (bean?.data?.thirtyDay?.avg?.toDouble() !=null) {
                            requireView().findViewById<TextView>(R.id.tvAvg_two).text = bean.data.thirtyDay.avg.toString()
                        }
                        if (bean?.data?.thirtyDay?.sum?.toDouble() != null) {
                            requireView().findViewById<TextView>(R.id.tvTotal_two).text = bean.data.thirtyDay.sum.toString()
                        }

                        // All three lists are cleared before refilling, so a repeated response
                        // replaces the data instead of appending to it.
                        meMonthList.clear()
                        dateValues.clear()
                        list.clear()

                        // A null bean or data throws here, and the catch block leaves the lists
                        // empty and the chart unchanged.
                        meMonthList.addAll(bean.data.thirtyDayData)
                        if (meMonthList.isNotEmpty()) {
                            meMonthList.forEachIndexed { index, item ->
                                dateValues.add(DateValue(item.dayTime, item.sum.toString()))
                                list.add(BarEntry(index.toFloat(), item.sum.toFloat()))
                            }
                            // The chart is redrawn only when days were returned. Otherwise all
                            // four statistics are set to "0" and the previous bars remain.
                            initChartData()
                            mv.updateData(this@BatMothDayFragment.index, dateValues)
                        } else {

                            requireView().findViewById<TextView>(R.id.tvHigh_two).text = "0"
                            requireView().findViewById<TextView>(R.id.tvLow_two).text = "0"
                            requireView().findViewById<TextView>(R.id.tvAvg_two).text = "0"
                            requireView().findViewById<TextView>(R.id.tvTotal_two).text = "0"
                            mv.updateData(this@BatMothDayFragment.index, dateValues)
                        }

                    } catch (e: Exception) {
                    }
                }
                else -> {
                }
            }
            // Returning false passes the message on to the Handler's own handleMessage after this
            // callback.
            false
        })
    }
}

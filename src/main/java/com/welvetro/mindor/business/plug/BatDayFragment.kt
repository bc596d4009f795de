/*
 * Shows one day of a device's power use as a bar chart plus high, low, average and total figures.
 * The Device comes from a sticky EventBus event that is delivered when the fragment registers in
 * onViewCreated, before that method reads its equipmentId to request the data. The HTTP reply body
 * is posted to the powerToday handler, which parses it with Gson, fills the summary TextViews,
 * rebuilds the matching dateValues and list collections and then redraws the chart and marker. The
 * x-axis formatter and the marker both read dateValues by bar position, so its order must match
 * the x values in list.
 */
package com.welvetro.mindor.business.plug

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.SpannableString
import android.text.Spanned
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
import com.welvetro.mindor.share.PowerDayBean
import com.braderio.base.components.BaseFragment

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Acts as its own chart selection listener; both callbacks are empty, so a tapped bar triggers no
 * extra code here.
 */
class BatDayFragment : BaseFragment(), OnChartValueSelectedListener {
    private var viewModel: HisViewModel? = null

    private var chart: BarChart? = null

    private var time = "day"

    /**
     * Chooses the x-axis label style: 0 gives hour labels, any other value gives month/day labels;
     * it is also passed to the marker.
     */
    private var index = 0

    /**
     * Bar entries whose x is the row's position in the reply and whose y is its power; setData
     * hands this same list to the data set.
     */
    private val list = ArrayList<BarEntry>()

    private var device: Device? = null

    private val meMonthList: MutableList<PowerDayBean.DataDTO.ListDTO> = mutableListOf()
    /**
     * One entry per reply row, in the same order as list, so bar x value n maps to dateValues[n].
     */
    private val dateValues: MutableList<DateValue> = mutableListOf()

    /**
     * Built in initChart, which runs before the request is sent, so the handler can use it once a
     * reply arrives.
     */
    private lateinit var mv: XYMarkerView

    companion object {
        /**
         * Keeps time and index in the arguments Bundle so they survive fragment recreation;
         * onViewCreated reads them back.
         */
        fun newInstance(time: String, index: Int): BatDayFragment {
            return BatDayFragment().apply {
                arguments = Bundle().apply {
                    putString("time", time)
                    putInt("index", index)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bat_his, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // EventBus delivers a stored sticky Device during register, which sets device before the
        // request below uses it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        time = requireArguments().getString("time")!!
        // Falls back to 1, the month/day label style, when no index argument is present.
        index = requireArguments().getInt("index", 1)
        viewModel = ViewModelProviders.of(this).get(HisViewModel::class.java)
        chart = view.findViewById(R.id.chart1)
        initChart()
        val current = SimpleDateFormat("MM/dd").format(Date())
        requireView().findViewById<TextView>(R.id.tvTip).text =
            "${getString(R.string.power_usage)}($current)"

        // The request runs asynchronously and only success is handled; the body is forwarded under
        // code 809 so parsing and view updates happen in powerToday.
        OkGo.get<String>("https://prod.vendor.example/api/vendor/pw/getTodayByEquipmentId")
            .params("equipmentId", device!!.equipmentId).execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    Log.e("TAG", "onSuccess: ${response?.body()}")
                    // A null body leaves obj null, and the String cast in the handler then throws
                    // inside its try, so no view changes.
                    val message = Message().apply {
                        what = 809
                        obj = response?.body()
                    }
                    powerToday.sendMessage(message)
                }
            })

        // Each summary row opens a tooltip describing its figure.
        requireView().findViewById<LinearLayout>(R.id.llHighTip).setOnClickListener {
            showTip(it, "今日用电最高的数值")
        }
        requireView().findViewById<LinearLayout>(R.id.llLowTip).setOnClickListener {
            showTip(it, "今日用电最低的数值")
        }
        requireView().findViewById<LinearLayout>(R.id.llTotalTip).setOnClickListener {
            showTip(it, "今日用电量累计总值")
        }

        val spannableString =
            SpannableString("温馨提示：每小时的数据为00~59的总值,例：10点数据为10:00~10:59。每10分钟上报一次,设备掉线无法上报用电数据。")
        // Span ends are exclusive: the first span colours characters 0 to 4, the label up to the
        // colon, in dark grey; the second colours 5 to 63 in light grey.
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#333333")),
            0,
            5,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#979797")),
            5,
            64,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        requireView().findViewById<TextView>(R.id.tvBatTip).text = spannableString
    }

    private var batTip: ViewTooltip? = null

    /**
     * Closing the previous tooltip first keeps at most one open; each hides after 2000 ms or on
     * tap.
     */
    private fun showTip(view: View, text: String) {
        batTip?.close()
        batTip = ViewTooltip.on(this, view)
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

    /**
     * Must run after list is filled; zoom scales x by 4 and y by 1 around pixel point (10000, 0),
     * so only part of the bars fit the view at once.
     */
    private fun initChartData() {
        setData()
        chart!!.zoom(4f, 1f, 10000f, 0f)
        chart!!.invalidate()
        chart!!.animate()
    }

    private fun initChart() {
        chart!!.setOnChartValueSelectedListener(this)
        chart!!.setDrawBarShadow(false)
        chart!!.setDrawValueAboveBar(true)
        chart!!.description.isEnabled = false
        // With a limit of 0 the chart draws no value text on the bars.
        chart!!.setMaxVisibleValueCount(0)
        chart!!.setPinchZoom(false)
        chart!!.setDoubleTapToZoomEnabled(false)
        chart!!.setDrawGridBackground(false)
        chart!!.setTouchEnabled(true)
        val xAxis: XAxis = chart!!.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(true)
        xAxis.gridColor = Color.parseColor("#ffededed")
        xAxis.granularity = 1f
        xAxis.labelCount = 31
        xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                // Clamps an x beyond the data to the last row, e.g. value 30 with 24 rows reads
                // row 23.
                val position = if (value.toInt() >= dateValues.size) {
                    dateValues.size - 1
                } else {
                    value.toInt()
                }

                // Index 0 returns early with characters 11 to 12 plus ":00", so a date laid out as
                // yyyy-MM-dd HH:mm gives "HH:00".
                val date = when (index) {
                    0 -> {
                        return dateValues[position].date.substring(11, 13) + ":00"
                    }
                    2 -> {
                        val date = dateValues[position].date
                        // Characters 5 to 10 give "MM-dd", shown as "MM/dd".
                        date.substring(5, 10).replace("-", "/")
                    }
                    else -> {
                        // Reached for index 1 and any value other than 0 and 2, with the same
                        // month/day output as index 2.
                        val date = dateValues[position].date
                        date.substring(5, 10).replace("-", "/")
                    }

                }
                Log.d("wenTest", "这里的时间: $date")
                return date
            }
        }

        val leftAxis: YAxis = chart!!.axisLeft
        // Asks for 8 labels without forcing that count, so the chart may choose fewer.
        leftAxis.setLabelCount(8, false)
        leftAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                println("getFormattedValue $value")
                // Shows at most three decimals, e.g. 0.1250 becomes "0.125" and 2.0 becomes "2";
                // the 0.001 granularity below matches this precision.
                val format = DecimalFormat("##.###")
                return format.format(value)
            }
        }
        leftAxis.mAxisMaximum = 1.0f
        leftAxis.mAxisMinimum = 0.0f
        leftAxis.position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
        leftAxis.spaceTop = 15f
        leftAxis.granularity = 0.001f
        leftAxis.setDrawGridLines(true)
        leftAxis.gridColor = Color.parseColor("#ffededed")
        // Pins the bottom of the axis at zero so bars start from the baseline.
        leftAxis.axisMinimum = 0f
        chart!!.axisRight.isEnabled = false
        chart!!.legend.isEnabled = false
        /**
         * 柱形图表的自定义提示框
         */
        mv = XYMarkerView(context, index, dateValues)
        mv.chartView = chart
        chart!!.marker = mv
    }


    private fun setData() {
        val set: BarDataSet
        // Reuses the existing data set when one exists, giving it list and notifying both data and
        // chart so bounds are recomputed; otherwise builds the first data set.
        if (chart!!.data != null &&
            chart!!.data.dataSetCount > 0
        ) {
            set = chart!!.data
                .getDataSetByIndex(0) as BarDataSet
            set.values = list
            chart!!.data.notifyDataChanged()
            chart!!.notifyDataSetChanged()
        } else {
            set = BarDataSet(list, "")
            set.setDrawIcons(false)
            // Start and end colours are equal, so the gradient draws as a solid blue.
            val startColor1 = Color.parseColor("#0091FF")
            val endColor1 = Color.parseColor("#0091FF")
            val gradientColors = ArrayList<GradientColor>()
            gradientColors.add(GradientColor(startColor1, endColor1))
            set.barShadowColor = startColor1
            set.setBarBorderColor(startColor1)
            set.gradientColors = gradientColors
            // This local shadows the field list and holds data sets, not bar entries.
            val list = ArrayList<IBarDataSet>()
            list.add(set)

            val data = BarData(list)
            data.setValueTextSize(10f)
            // Bars take half of each one-unit x step, leaving equal gaps between them.
            data.barWidth = 0.5f
            chart!!.setData(data)
        }
    }

    override fun onValueSelected(e: Entry, h: Highlight) {
    }

    override fun onNothingSelected() {}

    /**
     * Created with the fragment, so it handles messages on that thread's looper; returning false
     * lets the Message fall through to handleMessage.
     */
    private val powerToday = Handler {
        if (it.what == 809) {
            try {
                val bean = Gson().fromJson(it.obj as String, PowerDayBean::class.java)


                // Each figure is only overwritten when the reply carries it, so missing fields
                // keep the previous text.
                if (bean.data?.max != null) {
                    requireView().findViewById<TextView>(R.id.tvHigh_two).text =
                        bean.data?.max.toString()
                }

                if (bean.data?.min != null) {
                    requireView().findViewById<TextView>(R.id.tvLow_two).text =
                        bean.data?.min.toString()
                }

                if (bean.data?.avg != null) {
                    requireView().findViewById<TextView>(R.id.tvAvg_two).text =
                        bean.data?.avg.toString()
                }

                if (bean.data?.sum != null) {
                    requireView().findViewById<TextView>(R.id.tvTotal_two).text =
                        bean.data?.sum.toString()
                }

                // dateValues and list are both cleared here, so a second reply replaces the old
                // bars.
                meMonthList.clear()
                dateValues.clear()
                list.clear()
                // A null reply list throws here; the catch then stops handling after the three
                // collections were cleared.
                meMonthList.addAll(bean.data?.list!!)
                if (meMonthList.isNotEmpty()) {
                    // The lambda's index shadows the field and is the row position used as the bar
                    // x; the updateData call below, outside the loop, uses the field.
                    meMonthList.forEachIndexed { index, it ->
                        dateValues.add(
                            DateValue(
                                it.dayHourTime,
                                it?.power.toString()
                            )
                        )
                        // A row with null power throws and ends the loop through the catch, so
                        // later rows are not added.
                        list.add(BarEntry(index.toFloat(), it?.power!!.toFloat()))
                    }
                    initChartData()
                    mv.updateData(index, dateValues)
                } else {
                    // With no rows every figure is set to "0" and initChartData is not called.
                    requireView().findViewById<TextView>(R.id.tvHigh_two).text = "0"
                    requireView().findViewById<TextView>(R.id.tvLow_two).text = "0"
                    requireView().findViewById<TextView>(R.id.tvAvg_two).text = "0"
                    requireView().findViewById<TextView>(R.id.tvTotal_two).text = "0"
                    mv.updateData(index, dateValues)
                }
            } catch (e: Exception) {
            }
        }
        false
    }

    /**
     * Sticky subscription means a Device posted before this fragment registered is still delivered
     * at registration.
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
    }


    override fun onDestroy() {
        super.onDestroy()
        // Unregistering happens in onDestroy, while registering happens in onViewCreated, so a
        // recreated view finds the fragment still registered and skips registering again.
        EventBus.getDefault().unregister(this)
    }
}

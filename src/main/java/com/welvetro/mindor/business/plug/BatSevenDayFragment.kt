/*
 * Shows a seven-day bar chart of a device's power use, with its highest, lowest, average and total
 * values. When the view is created, the fragment reads its arguments, sets up the chart and
 * marker, and requests the seven-day figures for the Device that arrived as a sticky EventBus
 * event. The response body goes to a Handler, which parses it and fills the summary labels. It
 * then rebuilds the shared entry and date lists and pushes them into the chart and marker. The
 * x-axis formatter and the marker read the same dateValues list, so that list must be refilled
 * before the chart redraws.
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
import com.welvetro.mindor.share.PowerWeekBean
import com.braderio.base.components.BaseFragment
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Implements the chart selection listener only so it can register itself; both callbacks are
 * empty.
 */
class BatSevenDayFragment : BaseFragment(), OnChartValueSelectedListener {
    private lateinit var viewModel: HisViewModel
    private lateinit var device: Device
    private lateinit var chart: BarChart
    private lateinit var mv: XYMarkerView
    private var time: String = "day"
    /**
     * One bar entry per day: x is the record's position, 0 to n-1, in the response list, and y is
     * that day's sum.
     */
    private val list = arrayListOf<BarEntry>()
    /**
     * Raw day records from the last response, cleared and refilled on each parse.
     */
    private val meMonthList = arrayListOf<PowerWeekBean.DataBean.SevenDataListBean>()
    /**
     * Day labels and sums in the same order as list; the x-axis formatter and the marker view hold
     * this same list.
     */
    private val dateValues = arrayListOf<DateValue>()
    /**
     * Chooses the x label format: 0 shows the hour and any other value shows month/day. It
     * defaults to 1 when the argument is absent.
     */
    private var index = 0
    /**
     * The tooltip now shown, kept so that the next tap can close it first.
     */
    private var batTip: ViewTooltip? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bat_his, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registering delivers the latest sticky Device to device() at once, and this must happen
        // before device.equipmentId is read below. The isRegistered check stops EventBus from
        // rejecting a second registration when the view is recreated.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        // The "time" argument is required; a missing value throws here.
        time = requireArguments().getString("time")!!
        index = requireArguments().getInt("index", 1)
        viewModel = ViewModelProviders.of(this).get(HisViewModel::class.java)
        this.chart = view.findViewById(R.id.chart1)
        // Must run before any response arrives, because the Handler uses mv, which is created
        // here.
        initChart()
        val format = SimpleDateFormat("MM/dd").format(Date())
        requireView().findViewById<TextView>(R.id.tvTip)
            .setText(getString(R.string.power_usage) + "(" + format + ")")
        OkGo.get<String>("https://prod.example/api/app/pw/getPowerCountBySevenDay")
            .params("equipmentId", device.equipmentId)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    Log.e("TAG", "onSuccess: " + response?.body())
                    val message = Message()
                    // 0x329 is the only what value the Handler acts on.
                    message.what = 0x329
                    message.obj = response?.body()
                    powerToday.sendMessage(message)
                }

            })
        requireView().findViewById<LinearLayout>(R.id.llHighTip).setOnClickListener {
            showTip(it, "最近7天中用电最高的一天的数值")
        }
        requireView().findViewById<LinearLayout>(R.id.llLowTip).setOnClickListener {
            showTip(it, "最近7天中用电最低的一天的数值")
        }
        requireView().findViewById<LinearLayout>(R.id.llTotalTip).setOnClickListener {
            showTip(it, "最近7天用电量累计总值")
        }
        // The first span colors the first five characters, up to and including the full-width
        // colon, in dark gray. The second colors characters 5 to 35, the rest of the 36-character
        // string, in a lighter gray.
        val spannable = SpannableString("温馨提示：00：00后，显示前一天的00：00-23：00用电量累计值。")
        spannable.setSpan(
            ForegroundColorSpan(Color.parseColor("#333333")), 0, 5,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            ForegroundColorSpan(Color.parseColor("#979797")), 5, 36,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        requireView().findViewById<TextView>(R.id.tvBatTip).text = spannable
    }

    /**
     * Closes any earlier tooltip so only one is visible; the new one hides itself after 2000 ms or
     * when tapped.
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

    /**
     * Returning false lets the Handler's own handleMessage run after this callback.
     */
    private val powerToday = Handler(Handler.Callback { msg ->
        if (msg.what == 0x329) {
            // Any exception, from malformed JSON, a missing field or a view that no longer exists,
            // ends the update silently and keeps whatever was already written.
            try {
                val gson = Gson()
                val powerWeek = gson.fromJson(msg.obj as String, PowerWeekBean::class.java)
                val sevenSumAvg = powerWeek.data.sevenSumAvg

                // Each summary value is written only when present, so a missing one keeps its
                // earlier text.
                if (sevenSumAvg?.max != null) {
                    requireView().findViewById<TextView>(R.id.tvHigh_two).setText("${sevenSumAvg.max}")
                }
                if (sevenSumAvg?.min != null) {
                    requireView().findViewById<TextView>(R.id.tvLow_two).setText("${sevenSumAvg.min}")
                }
                if (sevenSumAvg?.avg != null) {
                    requireView().findViewById<TextView>(R.id.tvAvg_two).setText("${sevenSumAvg.avg}")
                }
                if (sevenSumAvg?.sum != null) {
                    requireView().findViewById<TextView>(R.id.tvTotal_two).setText("${sevenSumAvg.sum}")
                }


                // All three lists are cleared together so entries, labels and raw records stay
                // aligned by position.
                meMonthList.clear()
                dateValues.clear()
                list.clear()
                meMonthList.addAll(powerWeek.data.sevenDataList)
                if (meMonthList.isNotEmpty()) {
                    // Inside the lambda, index is the record's position and shadows the field. For
                    // example, sums 1.2, 0.8 and 2.0 give entries (0,1.2), (1,0.8) and (2,2.0),
                    // with labels in the same order.
                    meMonthList.forEachIndexed { index, dataWidthTime ->
                        dateValues.add(
                            DateValue(
                                dataWidthTime.dayTime,
                                dataWidthTime.sum.toString()
                            )
                        )
                        list.add(BarEntry(index.toFloat(), dataWidthTime.sum.toFloat()))

                    }
                    initChartData()
                    // Here index is the field again, so the marker gets the label format choice
                    // along with the refilled list.
                    mv.updateData(index,dateValues)
                } else {
                    // An empty response zeroes all four summaries; setData is not called, so the
                    // chart is not refreshed.
                    requireView().findViewById<TextView>(R.id.tvHigh_two).setText("0")
                    requireView().findViewById<TextView>(R.id.tvLow_two).setText("0")
                    requireView().findViewById<TextView>(R.id.tvAvg_two).setText("0")
                    requireView().findViewById<TextView>(R.id.tvTotal_two).setText("0")
                    mv.updateData(index,dateValues)
                }
            } catch (ignored: java.lang.Exception) {

            }

        }
        return@Callback false
    })

    private fun initChartData() {
        setData()
        chart.invalidate()
        chart.animate()
    }

    private fun initChart() {
        chart.setOnChartValueSelectedListener(this)
        chart.setDrawBarShadow(false)
        chart.setDrawValueAboveBar(true)

        chart.description.setEnabled(false)
        // The chart draws value text only while the entry count is below this limit, so 0 keeps
        // the per-bar values hidden.
        chart.setMaxVisibleValueCount(0)

        // scaling can now only be done on x- and y-axis separately
        chart.setPinchZoom(false)

        chart.setDoubleTapToZoomEnabled(false)
        chart.setDrawGridBackground(false)
        chart.setTouchEnabled(true)

        val xAxis = chart.xAxis
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        xAxis.setDrawGridLines(true)
        xAxis.gridColor = Color.parseColor(("#ffededed"))
        // Granularity 1 keeps labels on whole bar positions, so each label maps to one entry in
        // dateValues.
        xAxis.granularity = 1f
        xAxis.labelCount = 31
        xAxis.setValueFormatter(object : ValueFormatter() {

            override fun getFormattedValue(value: Float): String {
                // Values past the last entry are clamped to it; with seven entries, 7.0 maps to
                // index 6.
                var i = value.toInt()
                if (i >= dateValues.size) {
                    i = dateValues.size - 1
                }
                if (index==0){
                    // For a date string of the form yyyy-MM-dd HH:mm, characters 11 and 12 are the
                    // hour.
                    return "${dateValues[i].date.substring(11,13)}"
                } else {
                    val date = if (index==2) {
                        // In that same form, characters 5 to 9 are MM-dd, shown as MM/dd.
                        dateValues[i].date.substring(5, 10).replace("-", "/")
                    } else {
                        dateValues[i].date.substring(5, 10).replace("-", "/")
                    }
                    Log.d("devTest", "这里的时间: $date")
                    return date
                }
            }

        })

        val leftAxis = chart.axisLeft
        leftAxis.setLabelCount(8, false)
        leftAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                println("getFormattedValue $value")
                // Three decimal places match the 0.001 granularity set below.
                return DecimalFormat("##.###").format(value)
            }
        }
        // raw bounds, not marked as custom axis limits
        leftAxis.mAxisMaximum = 1f
        leftAxis.mAxisMinimum = 0f
        leftAxis.position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
        leftAxis.spaceTop = 15f
        // 设置y轴标签的间隔
        leftAxis.granularity = 0.001f
        leftAxis.setDrawGridLines(true)
        // 设置网格线颜色
        leftAxis.gridColor = Color.parseColor(("#ffededed"))
        // This setter marks 0 as a custom minimum, so the bottom stays at 0. The top is still
        // computed from the data plus the 15 percent spaceTop headroom.
        leftAxis.axisMinimum = 0f

        chart.axisRight.setEnabled(false)
        chart.legend.isEnabled = false

        // The marker gets the same dateValues list and index that the axis formatter reads.
        mv = XYMarkerView(context, index, dateValues)
        mv.setChartView(chart) // For bounds control
        chart.setMarker(mv) // Set the marker to the chart
    }

    private fun setData() {

        // Once a data set exists it is reused: its values are swapped, and both the data and the
        // chart are notified so the axis ranges are recomputed.
        if (chart.data != null && chart.data.dataSetCount > 0) {
            val set1 = chart.data.getDataSetByIndex(0) as BarDataSet
            set1.values = list
            chart.data.notifyDataChanged()
            chart.notifyDataSetChanged()

        } else {
            val set1: BarDataSet

            set1 = BarDataSet(list, "")
            set1.setDrawIcons(false)

            val startColor1 = Color.parseColor("#0091FF")
            // Equal start and end colors make the gradient a solid fill.
            val endColor1 = Color.parseColor("#0091FF")
            val gradientColors = ArrayList<GradientColor>()
            gradientColors.add(GradientColor(startColor1, endColor1))

            set1.setBarShadowColor(startColor1)
            set1.setBarBorderColor(startColor1)
            set1.setGradientColors(gradientColors)

            val dataSets = ArrayList<IBarDataSet>()
            dataSets.add(set1)

            val data = BarData(dataSets)
            data.setValueTextSize(10f)
            // Each bar takes half of the 1-unit spacing between positions.
            data.setBarWidth(0.5f)
            chart.setData(data)
        }
    }

    /**
     * Because it is sticky, a Device posted before this fragment registers is still delivered when
     * it registers.
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
    }

    override fun onDestroy() {
        super.onDestroy()
        // Registration happens in onViewCreated, but this is the only unregister call; the
        // isRegistered check covers view recreation in between.
        EventBus.getDefault().unregister(this)
    }


    companion object {
        /**
         * Both arguments are read in onViewCreated: time must be non-null, and index selects the
         * axis label format.
         */
        fun newInstance(time: String, index: Int): BatSevenDayFragment {
            val fragment = BatSevenDayFragment()
            val bundle = Bundle()
            bundle.putString("time", time)
            bundle.putInt("index", index)
            fragment.arguments = bundle
            return fragment
        }
    }


    /**
     * The chart shows the marker on selection by itself; these callbacks add nothing to that.
     */
    override fun onValueSelected(e: Entry?, h: Highlight?) {
    }

    override fun onNothingSelected() {
    }
}

/*
 * Shows a device's temperature history as a line chart. The device arrives as a sticky EventBus
 * event, which registration in onCreate delivers before getHisData asks HisViewModel for the
 * history by its equipmentId. When that call succeeds, initChart styles the chart and axes, then
 * setData builds the line data from viewModel.datas. Each reading's list index is its x value, so
 * the axis formatter reads labels back from the same list by index. One grey curve joins all
 * readings, and every reading also gets its own one-point set whose circle colour marks its
 * temperature band.
 */
package com.welvetro.mindor.business.temp

import android.graphics.Color
import android.os.Bundle

import androidx.lifecycle.ViewModelProviders

import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.welvetro.mindor.R
import com.welvetro.mindor.business.plug.HisViewModel
import com.welvetro.mindor.business.widget.TempMarker
import com.welvetro.mindor.common.autoDispose
import com.welvetro.mindor.common.sub
import com.welvetro.mindor.entity.DateValue
import com.welvetro.mindor.entity.Device
import com.braderio.base.components.TitleBarActivity

import java.text.DecimalFormat

import kotlinx.android.synthetic.main.activity_temp_chart.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class TempChartActivity : TitleBarActivity() {

    private lateinit var viewModel: HisViewModel
    /**
     * Set only by the sticky device event; getHisData dereferences it with !!, so a Device event
     * must have been posted before this screen opens.
     */
    private var device: Device? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering before getHisData matters, because a sticky Device event is delivered during
        // register and fills device, which getHisData reads.
        EventBus.getDefault().register(this)
        viewModel = ViewModelProviders.of(this).get(HisViewModel::class.java)
        setContentView(R.layout.activity_temp_chart)
        title = getString(R.string.his_data)
        getHisData()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }


    private fun getHisData() {
        // The success callback ignores the emitted value and only draws the chart, which reads
        // viewModel.datas; errors are only printed.
        viewModel.getTempHis(device!!.equipmentId).autoDispose(this).sub({ initChart() },
                { e ->
                    println("devices$e")
                })
    }


    private fun initChart() {
        // Nothing is drawn when there is no history, so the index-based formatter below never runs
        // on an empty list.
        if (viewModel.datas == null || viewModel.datas.size == 0) return
        mChart.description = null
        mChart.setTouchEnabled(true)
        mChart.dragDecelerationFrictionCoef = 0.9f
        mChart.isDragEnabled = true
        mChart.setScaleEnabled(true)
        mChart.setDrawGridBackground(true)
        mChart.isHighlightPerDragEnabled = true
        mChart.setPinchZoom(true)
        mChart.setBackgroundColor(Color.WHITE)
        mChart.animateX(1000)
        mChart.maxVisibleValueCount = 7
        mChart.setDrawBorders(false)
        mChart.setGridBackgroundColor(Color.WHITE)

        val xAxis = mChart.xAxis
        // The marker is given the same list the chart is built from.
        val marker = TempMarker(this, viewModel.datas)
        marker.chartView = mChart
        mChart.marker = marker
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.textSize = 8f
        xAxis.textColor = Color.parseColor("#777777")
        xAxis.gridColor = Color.parseColor("#EDEDED")
        xAxis.setDrawGridLines(true)
        xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                // x values are list indices set in setData, so truncating to Int finds the
                // reading; substring(5) drops the first five characters of its date, which must be
                // at least five characters long.
                val dateValue = viewModel.datas[value.toInt()]
                return dateValue.date.substring(5)
            }
        }

        val leftAxis = mChart.axisLeft
        // Forcing 5 labels over the fixed 30 to 45 range gives steps of 3.75: 30, 33.75, 37.5,
        // 41.25, 45.
        leftAxis.setLabelCount(5, true)
        leftAxis.setDrawAxisLine(true)
        leftAxis.textSize = 8f
        leftAxis.textColor = Color.parseColor("#555555")
        leftAxis.gridColor = Color.parseColor("#EDEDED")
        leftAxis.axisMaximum = 45.0f
        leftAxis.axisMinimum = 30.0f
        leftAxis.setDrawGridLines(true)

        val rightAxis = mChart.axisRight
        rightAxis.isEnabled = false
        // setData runs last, after the axes, formatter and marker are configured.
        setData()
    }

    private fun setData() {
        // pointDatas holds the curve set first, then one set per reading in list order.
        val pointDatas = mutableListOf<ILineDataSet>()
        val valuePoints = mutableListOf<Entry>()
        // set1 is the continuous curve; it is built over valuePoints, which the loop below fills
        // with the same Entry objects used by the per-reading sets.
        val set1 = LineDataSet(valuePoints, "")
        set1.axisDependency = YAxis.AxisDependency.LEFT
        set1.lineWidth = 2f
        set1.circleRadius = 3.5f
        // Transparent circles leave only the line, so the visible dots come from the per-reading
        // sets.
        set1.circleColor = Color.TRANSPARENT
        set1.circleHoleColor = Color.TRANSPARENT
        set1.setDrawCircleHole(false)
        set1.label = ""
        set1.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                // Prefixes the value formatted with one decimal place, so 37.0 shows as 37.0 after
                // the prefix.
                return "温度" + DecimalFormat(".0").format(value)
            }
        }
        set1.mode = LineDataSet.Mode.CUBIC_BEZIER
        set1.color = Color.parseColor("#CFCFCF")
        set1.setDrawFilled(false)
        set1.formSize = 0f
        set1.formLineWidth = 1f
        pointDatas.add(set1)
        // Each reading becomes the entry (index, value), added both to the shared curve and to a
        // set of its own.
        viewModel.datas.forEachIndexed { index, pointData ->
            val valuePoint = mutableListOf<Entry>()
            val point = Entry(index.toFloat(), pointData.value)
            valuePoint.add(point)
            valuePoints.add(point)
            val set = LineDataSet(valuePoint, "")
            set.axisDependency = YAxis.AxisDependency.LEFT
            // Zero line width: a one-point set draws only its circle.
            set.lineWidth = 0f
            // Bands include their lower bound: 36.2 is blue, 36.3 green, 37.7 orange, 38.9 red.
            // The else branch is reached only when y is NaN, since any other value meets one
            // condition.
            val color = when {
                point.y < 36.3 -> Color.parseColor("#2878FF")
                point.y >= 36.3 && point.y < 37.7 -> Color.parseColor("#00D00A")
                point.y >= 37.7 && point.y < 38.9 -> Color.parseColor("#FF7E28")
                point.y >= 38.9 -> Color.parseColor("#E21515")
                else -> Color.TRANSPARENT
            }
            set.circleRadius = 3.5f
            set.circleColor = color
            set.circleHoleColor = Color.WHITE
            set.setDrawCircleHole(true)
            set.label = ""
            set.valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    return "温度" + DecimalFormat(".0").format(value)
                }
            }
            set.color = Color.RED
            set.setDrawFilled(false)
            set.formSize = 0f
            set.formLineWidth = 1f
            pointDatas.add(set)
        }
        // Every set depends on the left axis, so all are plotted against the 30 to 45 range set in
        // initChart.
        val data = LineData(pointDatas)
        data.setValueTextColor(Color.DKGRAY)
        data.setValueTextSize(10f)
        mChart.data = data
    }

    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
    }


}

/*
 * Shows a curtain motor linked through a gateway and lets the user drag its position, while
 * mirroring positions and open/stop/close actions that arrive as EventBus events. The activity
 * registers with EventBus before reading the gateway, because the sticky GateWayDevice and Device
 * events fill the fields that onCreate and the product request need. Every position change ends up
 * in nowPosition and then in justPosition, which turns the percentage into layout weights for the
 * curtain images and the centre gap. Which images show, and which weighting formula applies,
 * depends on curtainType, which the product request loads from the server.
 */
package com.welvetro.mindor.business.gatewaynew

import android.animation.ValueAnimator
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout

import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.common.SoundPoolUtil
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.AddProductBean
import com.welvetro.mindor.entity.CurtainAction
import com.welvetro.mindor.entity.CurtainInfo
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.GateWayDevice
import com.wuhenzhizao.titlebar.statusbar.StatusBarUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.components.BaseActivity
import kotlinx.android.synthetic.main.activity_gate_curtain.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import kotlin.math.abs

class GateCurtainActivity : BaseActivity() {

    /**
     * Comes from a sticky event. onCreate dereferences it right after registering, so the event
     * must have been posted before this screen starts.
     */
    private var gateWayDevice: GateWayDevice? = null
    private var titleBar: CommonTitleBar? = null
    /**
     * Stays "left" until loadDeviceInfo parses a reply, so a failed request keeps the single-left
     * layout.
     */
    private var curtainType = "left"
    /**
     * Counts how many user-driven range changes happened during one drag. It is reset to 0 when
     * the touch ends.
     */
    private var seekBarFromUser = 0
    /**
     * Set to 1 when the server reports the direction as "reverse", and to 0 otherwise.
     */
    private var curtainChange = 0
    /**
     * Opening percentage from 0 to 100. The slider, incoming events and the animator all write it,
     * and justPosition reads it.
     */
    private var nowPosition = 0
    private var device: Device? = null
    /**
     * Holds at most one running position animation. Each new animation or stop request cancels it
     * first.
     */
    private var animator: ValueAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gate_curtain)
        // Must come before the next lines: registering delivers the sticky device events, and they
        // fill gateWayDevice and device.
        EventBus.getDefault().register(this)
        titleBar = findViewById(R.id.title_activity_plug)
        titleBar!!.centerTextView.text = gateWayDevice!!.name
        titleBar!!.rightImageButton.setOnClickListener { showPopWindow() }
        setListen()
        // Runs after registration so the request parameters can use the unicast and productId from
        // the sticky events.
        loadDeviceInfo()
        titleBar?.postDelayed({StatusBarUtils.setLightMode(window)},100)
    }

    private fun setListen() {
        titleBar!!.leftImageButton.setOnClickListener {
            println("leftTextView finish ")
            finish()
        }
        seekBar.setOnRangeChangedListener(object :OnRangeChangedListener{

            override fun onStartTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {
                scrollView.setEnableScrolling(false)
                if (!isDeviceOnline()){
                    ToastUtils.showShort(getString(R.string.device_offline))
                }
            }

            override fun onRangeChanged(
                view: RangeSeekBar,
                leftValue: Float,
                rightValue: Float,
                isFromUser: Boolean
            ) {
                // The label follows every change, programmatic or user-driven, but the curtain
                // layout is redrawn here only for user drags. Code that moves the slider itself
                // calls justPosition on its own.
                tvPosition.text = "窗帘位置：" + leftValue.toInt() + "%"
                println("isFromUser $isFromUser")
                nowPosition = leftValue.toInt()
                if (isFromUser) {
                    seekBarFromUser++
                    justPosition()
                }
            }

            override fun onStopTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {
                // After more than one user change in a drag, nowPosition is re-read from the left
                // thumb's progress, so it matches where the thumb finally settled.
                if (seekBarFromUser > 1){
                    nowPosition = seekBar.leftSeekBar.progress.toInt()
                }
                seekBarFromUser = 0
                scrollView.setEnableScrolling(true)
            }

        })

        llOpen.setOnClickListener {
            if (!isDeviceOnline()){
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            SoundPoolUtil.getInstance(this).play(1)

        }

        llColse.setOnClickListener {
            if (!isDeviceOnline()){
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            SoundPoolUtil.getInstance(this).play(1)

        }

        llStop.setOnClickListener {
            if (!isDeviceOnline()){
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            SoundPoolUtil.getInstance(this).play(1)
            // Stopping freezes the animated position wherever the animator last left nowPosition.
            animator?.cancel()
        }
    }

    @Subscribe(sticky = true)
    fun getCurtainInfo(info:CurtainInfo){
        try {
            animator?.cancel()
            nowPosition = info.position.toInt()
            seekBar.setProgress(nowPosition.toFloat())
            seekBar.invalidate()//不会自动刷新可拖动位置
            justPosition()
        }catch (e:Exception){

        }
    }

    @Subscribe
    fun getCurtainAction(info:CurtainAction){
        try {
            when(info.action){
                "open" -> {
                    aniToPos(100)
                }
                "stop" -> {
                    animator?.cancel()
                }
                "close" -> {
                    aniToPos(0)
                }
            }
        }catch (e:Exception){

        }
    }

    private fun aniToPos(newPosition:Int){
        // Cancelling first keeps two animators from writing nowPosition at the same time.
        animator?.cancel()
        animator = ValueAnimator.ofInt(nowPosition,newPosition)
        animator?.addUpdateListener {
            nowPosition = it.animatedValue as Int
            seekBar.setProgress(nowPosition.toFloat())
            seekBar.invalidate()//不会自动刷新可拖动位置
            justPosition()
        }
        // Worked out while nowPosition still holds the start value, at 50 ms per percent. For
        // example, going from 30 to 100 takes 70 × 50 = 3500 ms, and a move to the current
        // position gets a duration of 0.
        val duration = abs(newPosition-nowPosition) * 50
        animator?.setDuration(duration.toLong())?.start()
    }

    @Subscribe(sticky = true)
    fun device(device: GateWayDevice) {
        this.gateWayDevice = device
        titleBar?.centerTextView?.text = device.name
        println("CurtainActivity$device")
    }

    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
    }

    private fun loadDeviceInfo() {
        OkGo.get<String>("https://api.example/api/dc/loadProduct")
            .params("userId", UserZone.getUserId(this))
            .params("equipmentId", gateWayDevice?.unicast)
            .params("productId", device?.productId)
            .execute(object : StringCallback() {
                // Any parse failure or missing field is swallowed, so the type, direction and
                // title stay as they were.
                override fun onSuccess(response: Response<String>?) {
                    Log.e("TAG", "onSuccess: " + response?.body())
                    try {
                        val bean = Gson().fromJson(response?.body(), AddProductBean::class.java)
                        curtainType = bean.data.curtainType
                        curtainChange = if (TextUtils.equals(bean.data.curtainDiretion, "reverse")) 1 else 0
                        titleBar?.centerTextView?.text = bean.data.equipmentNote

                        setCurtainType()
                    } catch (e: Exception) {

                    }
                }
            })
    }


    /**
     * An unknown curtainType matches no branch, leaving the images and weights untouched.
     */
    private fun setCurtainType(){
        when (curtainType) {
            "left" -> {
                ivCurtainLeft.visibility = View.VISIBLE
                ivCurtainRight.visibility = View.GONE
                ivCurtainLeft.setImageResource(R.drawable.curtain_bg_left_right)
                ivCurtainRight.setImageResource(R.drawable.curtain_bg_left_right)
                justPosition()
            }
            "right" -> {
                ivCurtainLeft.visibility = View.GONE
                ivCurtainRight.visibility = View.VISIBLE
                ivCurtainLeft.setImageResource(R.drawable.curtain_bg_left_right)
                ivCurtainRight.setImageResource(R.drawable.curtain_bg_left_right)
                justPosition()
            }
            "side" -> {
                ivCurtainLeft.visibility = View.VISIBLE
                ivCurtainRight.visibility = View.VISIBLE
                ivCurtainLeft.setImageResource(R.drawable.cutrain_bg)
                ivCurtainRight.setImageResource(R.drawable.cutrain_bg)
                justPosition()
            }
        }
    }

    /**
     * Splits a weight total of 100 between the curtain images and the centre view. The percentage
     * is scaled to 95 for the one-sided types, so at 100% a curtain still keeps 5. For "left" at
     * 40%, c = 38, giving a left weight of 62 and a centre weight of 38.
     */
    private fun justPosition() {
        var paramLeft = ivCurtainLeft.layoutParams as LinearLayout.LayoutParams
        var paramRight = ivCurtainRight.layoutParams as LinearLayout.LayoutParams
        var paramCenter = tvCurtainContent.layoutParams as LinearLayout.LayoutParams
        when (curtainType) {
            "left" -> {
                val c = (nowPosition / 100f * 95).toInt()
                paramLeft.weight = 100f - c
                paramRight.weight = 0f
                paramCenter.weight = c.toFloat()
            }
            "right" -> {
                val c = (nowPosition / 100f * 95).toInt()
                paramLeft.weight = 0f
                paramRight.weight = 100f - c
                paramCenter.weight = c.toFloat()
            }
            "side" -> {
                // Scaled to 90 and halved between the two sides. At 40%, c = 36 and each side gets
                // (100 − 36) / 2 = 32. The division is integer division, so at 45% each side gets
                // 27 and the weights add up to 99.
                val c = (nowPosition / 100f * 90).toInt()
                paramLeft.weight = ((100 - c) / 2).toFloat()
                paramRight.weight = paramLeft.weight
                paramCenter.weight = c.toFloat()
            }
        }
        println("paramLeft ${paramLeft.weight} paramCenter ${paramCenter.weight} paramRight ${paramRight.weight} ")
        // Assigning the params back makes the LinearLayout lay its children out again with the new
        // weights.
        ivCurtainLeft.layoutParams = paramLeft
        ivCurtainRight.layoutParams = paramRight
        tvCurtainContent.layoutParams = paramCenter
    }



    override fun onDestroy() {
        super.onDestroy()
        // Balances the register in onCreate so the bus stops delivering events to this destroyed
        // activity.
        EventBus.getDefault().unregister(this)
    }

    // The device is always treated as online here
    private fun isDeviceOnline(): Boolean {
        return true
    }

    private fun showPopWindow() {

    }
}

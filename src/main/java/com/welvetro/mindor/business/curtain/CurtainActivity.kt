/*
 * Shows one curtain device, lets the user open, close, stop or drag it to a percentage, and
 * mirrors the device's own reports on screen. The device arrives as a sticky EventBus event, and
 * each command is posted as an MqttBean on the topic built from its productId and equipmentId.
 * CurtainInfo reports set the position directly, while CurtainAction reports animate toward 0 or
 * 100. nowPosition is the shared state that the seek bar, the animator and justPosition all read
 * or write. justPosition turns that state into layout weights according to curtainType, which
 * loadDeviceInfo fetches on every resume.
 */
package com.welvetro.mindor.business.curtain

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
import com.welvetro.mindor.entity.MqttBean
import com.welvetro.mindor.entity.StopService
import com.wuhenzhizao.titlebar.statusbar.StatusBarUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.components.BaseActivity
import kotlinx.android.synthetic.main.activity_curtain.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class CurtainActivity : BaseActivity() {

    private var titleBar: CommonTitleBar? = null
    /**
     * Set by the sticky device subscriber, which can run during register in onCreate.
     */
    private var device: Device? = null
    /**
     * Current position as a percentage from 0 to 100; justPosition draws from it.
     */
    private var nowPosition: Int = 0
    /**
     * Selects the layout in setCurtainType and justPosition; only "left", "right" and "side"
     * change anything.
     */
    private var curtainType: String = "left"
    private var curtainChange = 0
    /**
     * Counts user-made changes during one touch and is reset to 0 when the touch ends.
     */
    private var seekBarFromUser = 0
    /**
     * Holds the running open or close animation so it can be cancelled by stop, by a newer action
     * or by a position report.
     */
    private var animator: ValueAnimator? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_curtain)
        // A sticky Device is delivered during register, before titleBar is found, so device()
        // cannot set the title then; that is why the block below sets it again.
        EventBus.getDefault().register(this)
        titleBar = findViewById(R.id.title_activity_plug)
        if (null != device) {
            if (device?.share == 1) {
                titleBar!!.centerTextView.text =device?.equipmentNote
                titleBar!!.rightImageButton.setVisibility(View.GONE)
            } else {
                titleBar!!.centerTextView.text =device?.equipmentNote
                titleBar!!.rightImageButton.setOnClickListener { v -> showPopWindow() }
            }
        }

        setListen()
        // Delayed so the light status bar mode is applied after the window and title bar have been
        // set up.
        titleBar?.postDelayed(Runnable { StatusBarUtils.setLightMode(window) },100)


        if (device?.equipmentId != null)
            // Asks the device for its current position on the C1 topic, but only once a device
            // with an id is known.
            EventBus.getDefault().post(MqttBean("/" + device?.productId + "/" + device?.equipmentId + "/C1/", "WY+WINDOW=GET_POSITION"))

    }


    private fun setListen() {

        titleBar!!.leftImageButton.setOnClickListener(View.OnClickListener { _: View ->
            println("leftTextView finish ")
            finish()

        })
        seekBar.setOnRangeChangedListener(object : OnRangeChangedListener {
            override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
                // Stops the scroll view from taking the drag away from the seek bar; scrolling is
                // turned back on when tracking stops.
                scrollView.setEnableScrolling(false)
                if (!isDeviceOnline) {
                    ToastUtils.showShort(getString(R.string.device_offline))
                    return
                }
            }

            override fun onRangeChanged(
                view: RangeSeekBar?,
                leftValue: Float,
                rightValue: Float,
                isFromUser: Boolean
            ) {
                val i = leftValue.toInt()
                tvPosition.text = "\u7a97\u5e18\u4f4d\u7f6e\uff1a" + i + "%"
                println("isFromUser $isFromUser")
                nowPosition = i
                // Programmatic setProgress calls also land here with isFromUser false, so only the
                // user's own moves are counted.
                if (isFromUser) {
                    seekBarFromUser++
                    justPosition()
                }
            }

            override fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
                // The position is sent only if the touch produced more than one user change, so a
                // touch with one change or none sends nothing.
                if (seekBarFromUser > 1) {
                    val i = seekBar.leftSeekBar.progress.toInt()
                    nowPosition = i
                    EventBus.getDefault().post(
                        MqttBean(
                            "/" + device!!.productId + "/" + device!!.equipmentId + "/C1/",
                            String.format("WY+WINDOW=POSITION:%s", i.toString())
                        )
                    )
                }
                seekBarFromUser = 0
                scrollView.setEnableScrolling(true)
            }
        })


        llOpen.setOnClickListener {
            if (!isDeviceOnline) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            SoundPoolUtil.getInstance(this)!!.play(1)
            EventBus.getDefault().post(
                MqttBean(
                    "/" + device!!.productId + "/" + device!!.equipmentId + "/C1/",
                    "WY+WINDOW=OPEN"
                )
            )
        }
        llColse.setOnClickListener {
            if (!isDeviceOnline) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            SoundPoolUtil.getInstance(this)!!.play(1)
            EventBus.getDefault().post(
                MqttBean(
                    "/" + device!!.productId + "/" + device!!.equipmentId + "/C1/",
                    "WY+WINDOW=CLOSE"
                )
            )
        }
        llStop.setOnClickListener {
            if (!isDeviceOnline) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            SoundPoolUtil.getInstance(this)!!.play(1)
            EventBus.getDefault().post(
                MqttBean(
                    "/" + device!!.productId + "/" + device!!.equipmentId + "/C1/",
                    "WY+WINDOW=STOP"
                )
            )
            // Also freezes the local animation at the point it has reached instead of letting it
            // run on to its end.
            if (null != animator) animator!!.cancel()
        }
    }

    /**
     * Throws if no device has arrived yet, because of the non-null assertion.
     */
    private val isDeviceOnline: Boolean
        get() = device!!.isOnline

    private fun showPopWindow() {
        if (titleBar != null)
            UserZone.showCurtainPop(titleBar!!, device!!, this)
    }

    /**
     * Sticky, so the last report is also delivered right at registration. Reports for other
     * devices are ignored, and any exception leaves the view as it was.
     */
    @Subscribe(sticky = true)
    fun getCurtainInfo(info: CurtainInfo) {
        try {
            if (info.equipmentId != device?.equipmentId) return
            // A reported position overrides any running animation so the two do not fight over
            // nowPosition.
            if (null != animator) animator!!.cancel()
            val position = info.position
            nowPosition = position.toInt()
            seekBar.setProgress(nowPosition.toFloat())
            seekBar.invalidate()
            justPosition()
        } catch (e: Exception) {
        }
    }

    /**
     * Not sticky, so only actions posted while this screen is registered take effect; actions
     * other than open, close and stop are ignored.
     */
    @Subscribe(sticky = false)
    fun getCurtainAction(info: CurtainAction) {
        try {
            if (info.equipmentId != device?.equipmentId) return
            when (info.action) {
                "open" -> {
                    aniToPos(100)
                }
                "close" -> {
                    aniToPos(0)
                }
                "stop" -> {
                    if (null != animator) animator!!.cancel()
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Animates nowPosition from its current value to newPosition and redraws on every frame.
     */
    private fun aniToPos(newPosition: Int) {
        // Only one animator may write nowPosition at a time.
        if (null != animator) animator!!.cancel()
        animator = ValueAnimator.ofInt(nowPosition, newPosition)
        animator?.addUpdateListener { animation ->
            nowPosition = animation.animatedValue as Int
            seekBar.setProgress(nowPosition.toFloat())
            seekBar.invalidate()
            justPosition()
        }
        // 50 ms per percent of travel
        val msPerPercent = 50
        // Read before start, so nowPosition is still the starting point. For example, going from
        // 20 to 100 takes 80 × 50 = 4000 ms, and equal positions give a duration of 0.
        val time = Math.abs(newPosition - nowPosition) * msPerPercent
        animator?.setDuration(time.toLong())?.start()
    }


    /**
     * Keeps the device for later commands. titleBar is null if this runs during register in
     * onCreate, so the safe call skips the title then.
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
        titleBar?.centerTextView?.text = device.equipmentNote
        // Posts to the D1 topic with the flag true; onDestroy posts to the same topic when
        // leaving.
        EventBus.getDefault().post(
            MqttBean(
                "/${device.productId}/${device.equipmentId}/D1/",
                true
            )
        )
        println("CurtainActivity$device")
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a type or note changed elsewhere is picked up when the user
        // comes back.
        if (null != device) {
            loadDeviceInfo()
        }
    }


    private fun loadDeviceInfo() {
        OkGo.get<String>("https://prod.vendor.example/api/app/dc/loadProduct")
            .params("userId", UserZone.getUserId(this))
            .params("equipmentId", device?.equipmentId)
            .params("productId", device?.productId)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    Log.e("TAG", "onSuccess: " + response?.body())
                    try {
                        // Any parse or field failure is caught and keeps the previous curtainType
                        // and title.
                        val addProductBean = Gson().fromJson(
                            response?.body(),
                            AddProductBean::class.java
                        )
                        curtainType = addProductBean.data.curtainType
                        // 1 only when the direction is exactly "reverse"; anything else, including
                        // null, gives 0.
                        curtainChange =
                            if (TextUtils.equals(
                                    addProductBean.data.curtainDiretion,
                                    "reverse"
                                )
                            ) 1 else 0
                        titleBar?.centerTextView?.text =
                            addProductBean.data.equipmentNote
                        setCurtainType()
                    } catch (e: java.lang.Exception) {

                    }

                }

            })
    }

    /**
     * Left and right show a single panel, and side shows both panels with a different image. An
     * unknown type changes nothing.
     */
    private fun setCurtainType() {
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
     * Splits the row between the curtain images and the centre view by LinearLayout weights, which
     * always add up to about 100.
     */
    private fun justPosition() {
        val paramLeft = ivCurtainLeft.layoutParams as LinearLayout.LayoutParams
        val paramRight = ivCurtainRight.layoutParams as LinearLayout.LayoutParams
        val paramCenter = tvCurtainContent.layoutParams as LinearLayout.LayoutParams
        when (curtainType) {
            "left" -> {
                // Scaled to 95, so a fully open curtain keeps a weight of 5. For example,
                // nowPosition 40 gives position 38, a left weight of 62 and a centre weight of 38.
                val position = (nowPosition / 100f * 95).toInt()
                val positionLeft = 100 - position
                paramLeft.weight = positionLeft.toFloat()
                paramRight.weight = 0f
                paramCenter.weight = position.toFloat()

            }

            "right" -> {
                val position = (nowPosition / 100f * 95).toInt()
                val positionRight = 100 - position
                paramLeft.weight = 0f
                paramRight.weight = positionRight.toFloat()
                paramCenter.weight = position.toFloat()
            }

            "side" -> {
                // Scaled to 90, with the rest split evenly by integer division. For example, 40
                // gives 36 and 32 per side, while 50 gives 45 and 27 per side, so one weight unit
                // is lost.
                val position = (nowPosition / 100f * 90).toInt()
                val positionLeft = (100 - position) / 2
                val positionRight = (100 - position) / 2
                paramRight.weight = positionRight.toFloat()
                paramLeft.weight = positionLeft.toFloat()
                paramCenter.weight = position.toFloat()
            }
        }
        println("paramLeft ${paramLeft.weight} paramCenter ${paramCenter.weight} paramRight ${paramRight.weight} ")
        // Assigning the params again makes each view lay itself out with the new weights; changing
        // the weight fields alone would not redraw.
        ivCurtainLeft.layoutParams = paramLeft
        ivCurtainRight.layoutParams = paramRight
        tvCurtainContent.layoutParams = paramCenter
    }


    override fun onDestroy() {
        super.onDestroy()
        // Posted before unregistering, together with the D1 message for the current device if one
        // was received.
        EventBus.getDefault().post(StopService(true))
        if (device != null) {
            EventBus.getDefault().post(
                MqttBean(
                    "/${device?.productId}/${device?.equipmentId}/D1/", "", true
                )
            )
        }
        // Unregistering comes last so that this screen receives no more events once it is
        // destroyed.
        EventBus.getDefault().unregister(this)
    }
}

/*
 * Shows and controls one device's state. A sticky Device event picks which device this screen is
 * for. Sticky MqttMsg events for that same equipmentId are stored and drawn into a dimming bar,
 * mode toggles and a circular level gauge. Taps become MqttBean commands posted on EventBus to the
 * topic "/productId/equipmentId/C1/", each checked by checkOnline first. The dimming and
 * mode-cycle taps show a loading dialog that freshView dismisses when the next matching message
 * arrives. EventBus registration runs from onViewCreated to onDestroyView, so sticky events arrive
 * as soon as the view exists, before onResume sends its status query.
 */
package com.welvetro.mindor.business.main

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.lifecycle.ViewModelProviders

import com.blankj.utilcode.util.ToastUtils
import com.welvetro.mindor.R
import com.welvetro.mindor.common.SoundPoolUtil
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.MqttBean
import com.welvetro.mindor.entity.MqttMsg
import com.braderio.base.components.BaseFragment

import kotlinx.android.synthetic.main.fragment_all.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 全部
 */
class AllFragment : BaseFragment() {

    /**
     * Takes no arguments; the device arrives later through the sticky Device event rather than
     * fragment arguments.
     */
    companion object {
        fun newInstance(): AllFragment {
            return AllFragment()
        }
    }

    /**
     * The up and down clicks keep it in range. freshView overwrites it with dataMsg.light, which
     * is not clamped, and setLightView changes nothing for a value outside 0-9.
     */
    private var lightLevel = 0//调光的level 0-9
    /**
     * Advanced by the mode-cycle click and overwritten from dataMsg.ModeState in freshView.
     */
    private var indexLight = 0//调光的模式 0-2
    /**
     * Set only by the sticky Device subscriber. The click handlers, checkOnline and onResume
     * dereference it with !!, so a Device event must have been posted before they run.
     */
    private var device: Device? = null
    /**
     * Latest MqttMsg whose equipmentId matches device. While it is null, checkOnline is false,
     * which refuses the command clicks and skips the mode rendering.
     */
    private var dataMsg: MqttMsg? = null

    private lateinit var viewModel: DataViewModel


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registering here rather than in onCreate means sticky Device and MqttMsg events are
        // replayed once the synthetic views exist, and before onResume dereferences device.
        EventBus.getDefault().register(this)

        viewModel = ViewModelProviders.of(this).get(DataViewModel::class.java)
        // Listeners are attached via view!!, which is non-null here because onCreateView has
        // already returned the inflated layout.
        setListen()
    }

    override fun onDestroyView() {
        // Unregistering before super pairs with the registration in onViewCreated, so subscribers
        // stop receiving events once the view is torn down.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Most handlers follow the same order: play the click sound, refuse with a toast when
     * checkOnline fails, update local state, then post an MqttBean whose topic is built from
     * productId and equipmentId.
     */
    private fun setListen() {
        //调光减
        view!!.findViewById<RelativeLayout>(R.id.ll_light_down).setOnClickListener {
            SoundPoolUtil.getInstance(context).play(1)
            if (!checkOnline()) {
                ToastUtils.showShort(context?.getString(R.string.device_offline))
                return@setOnClickListener
            }
            // The down step clamps at 0, so 0 stays 0, and the clamped value is what gets sent.
            lightLevel -= 1
            if (lightLevel <= 0) {
                lightLevel = 0
            }
            // Payload is "WY+brightness:<level>", for example level 4 gives WY+brightness:4 on
            // topic /productId/equipmentId/C1/.
            EventBus.getDefault().post(
                MqttBean(
                    String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId),
                    String.format("WY+brightness:%s", lightLevel)
                )
            )
            // The dialog stays open until freshView runs for the device's next matching MqttMsg
            // while online.
            loadingWithDialog("操作中...")
            // Redraws the bar at once from the local level, before any reply arrives.
            setLightView()
        }
        //调光加
        view!!.findViewById<RelativeLayout>(R.id.ll_light_up).setOnClickListener {
            SoundPoolUtil.getInstance(context).play(1)
            if (!checkOnline()) {
                ToastUtils.showShort(context?.getString(R.string.device_offline))
                return@setOnClickListener
            }
            // The up step clamps at 9, so 9 stays 9.
            lightLevel += 1
            if (lightLevel >= 9) {
                lightLevel = 9
            }

            EventBus.getDefault().post(
                MqttBean(
                    String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId),
                    String.format("WY+brightness:%s", lightLevel)
                )
            )
            loadingWithDialog("操作中...")
            setLightView()
        }

        //调光模式切换
        view!!.findViewById<LinearLayout>(R.id.ll_tiao_guang).setOnClickListener {
            SoundPoolUtil.getInstance(context).play(1)
            if (!checkOnline()) {
                ToastUtils.showShort(context?.getString(R.string.device_offline))
                return@setOnClickListener
            }
            loadingWithDialog("操作中...")
            // Pre-increment then modulo gives 0 -> 1, 1 -> 2 and 2 -> 3 % 3 = 0, so the mode
            // cycles 0, 1, 2.
            indexLight = ++indexLight % 3

            EventBus.getDefault().post(
                MqttBean(
                    String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId),
                    String.format("WY+LightMode:%s", indexLight.toString())
                )
            )

            // Redraws the toggles from dataMsg.ModeState, the last state the device reported, not
            // from the indexLight just sent.
            initLightView()

        }
        //刷新
        view!!.findViewById<ImageView>(R.id.iv_refresh_fragment_all).setOnClickListener {
            SoundPoolUtil.getInstance(context).play(1)
        }
        //灯光开关
        view!!.findViewById<ImageView>(R.id.cb_light_screen_fragment_all).setOnClickListener {
            SoundPoolUtil.getInstance(context).play(1)
            if (!checkOnline()) {
                ToastUtils.showShort(context?.getString(R.string.device_offline))
                return@setOnClickListener
            }
            // The selection flips first so the payload below reads the new value: selected sends
            // 1, unselected sends 0.
            view!!.findViewById<ImageView>(R.id.cb_light_screen_fragment_all).isSelected =
                !view!!.findViewById<ImageView>(R.id.cb_light_screen_fragment_all).isSelected

            EventBus.getDefault().post(
                MqttBean(
                    String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId),
                    String.format("WY+ScreenStatus:%s", if (view!!.findViewById<ImageView>(R.id.cb_light_screen_fragment_all).isSelected) "1" else "0")
                )
            )
        }
        //检测模式切换
        view!!.findViewById<LinearLayout>(R.id.ll_jiance).setOnClickListener {
            SoundPoolUtil.getInstance(context).play(1)
            if (!checkOnline()) {
                ToastUtils.showShort(context?.getString(R.string.device_offline))
                return@setOnClickListener
            }
            // Detection and air toggles exclude each other. Turning detection on clears air;
            // turning it off leaves air as it was.
            view!!.findViewById<ImageView>(R.id.cb_jian_all_fragment_all).isSelected =
                !view!!.findViewById<ImageView>(R.id.cb_jian_all_fragment_all).isSelected
            view!!.findViewById<ImageView>(R.id.cb_o2_all_fragment_all).isSelected =
                if (view!!.findViewById<ImageView>(R.id.cb_jian_all_fragment_all).isSelected)
                    false
                else
                    view!!.findViewById<ImageView>(R.id.cb_o2_all_fragment_all).isSelected

            // The mode comes from the toggles: detection gives 2, air gives 1, neither gives 0.
            // initLightView maps ModeState 0, 1 and 2 back onto the same toggles using this
            // encoding.
            if (view!!.findViewById<ImageView>(R.id.cb_jian_all_fragment_all).isSelected) {
                EventBus.getDefault().post(
                    MqttBean(
                        String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId),
                        String.format("WY+LightMode:%s", 2)
                    )
                )
            } else if (view!!.findViewById<ImageView>(R.id.cb_o2_all_fragment_all).isSelected) {
                EventBus.getDefault().post(
                    MqttBean(
                        String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId),
                        String.format("WY+LightMode:%s", 1)
                    )
                )
            } else {
                EventBus.getDefault().post(
                    MqttBean(
                        String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId),
                        String.format("WY+LightMode:%s", 0)
                    )
                )
            }

            // The dimming switch is enabled and selected exactly when one of the two modes is on.
            view!!.findViewById<ImageView>(R.id.cb_tiao_all_fragment_all).isEnabled =
                view!!.findViewById<ImageView>(R.id.cb_jian_all_fragment_all).isSelected || view!!.findViewById<ImageView>(R.id.cb_o2_all_fragment_all).isSelected
            view!!.findViewById<ImageView>(R.id.cb_tiao_all_fragment_all).isSelected =
                view!!.findViewById<ImageView>(R.id.cb_jian_all_fragment_all).isSelected || view!!.findViewById<ImageView>(R.id.cb_o2_all_fragment_all).isSelected
        }
        //空气模式切换
        view!!.findViewById<LinearLayout>(R.id.ll_air).setOnClickListener {
            SoundPoolUtil.getInstance(context).play(1)
            if (!checkOnline()) {
                ToastUtils.showShort(context?.getString(R.string.device_offline))
                return@setOnClickListener
            }
            // Mirror of the detection handler: turning air on clears detection, turning it off
            // leaves detection as it was.
            view!!.findViewById<ImageView>(R.id.cb_o2_all_fragment_all).isSelected =
                !view!!.findViewById<ImageView>(R.id.cb_o2_all_fragment_all).isSelected
            view!!.findViewById<ImageView>(R.id.cb_jian_all_fragment_all).isSelected =
                if (view!!.findViewById<ImageView>(R.id.cb_o2_all_fragment_all).isSelected)
                    false
                else
                    view!!.findViewById<ImageView>(R.id.cb_jian_all_fragment_all).isSelected

            // Same mapping as the detection handler, so both controls send the same payload for
            // the same toggle state.
            if (view!!.findViewById<ImageView>(R.id.cb_jian_all_fragment_all).isSelected) {
                EventBus.getDefault().post(
                    MqttBean(
                        String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId),
                        String.format("WY+LightMode:%s", 2)
                    )
                )
            } else if (view!!.findViewById<ImageView>(R.id.cb_o2_all_fragment_all).isSelected) {
                EventBus.getDefault().post(
                    MqttBean(
                        String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId),
                        String.format("WY+LightMode:%s", 1)
                    )
                )
            } else {
                EventBus.getDefault().post(
                    MqttBean(
                        String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId),
                        String.format("WY+LightMode:%s", 0)
                    )
                )
            }

            view!!.findViewById<ImageView>(R.id.cb_tiao_all_fragment_all).isEnabled =
                view!!.findViewById<ImageView>(R.id.cb_jian_all_fragment_all).isSelected || view!!.findViewById<ImageView>(R.id.cb_o2_all_fragment_all).isSelected
            view!!.findViewById<ImageView>(R.id.cb_tiao_all_fragment_all).isSelected =
                view!!.findViewById<ImageView>(R.id.cb_jian_all_fragment_all).isSelected || view!!.findViewById<ImageView>(R.id.cb_o2_all_fragment_all).isSelected
        }
        //调光开关
        view!!.findViewById<ImageView>(R.id.cb_tiao_all_fragment_all).setOnClickListener {
            SoundPoolUtil.getInstance(context).play(1)
            // When offline the dimming panel is hidden as well as refused, so it cannot stay open
            // without device data.
            if (!checkOnline()) {
                view!!.findViewById<LinearLayout>(R.id.ll_light).visibility =
                    View.INVISIBLE
                ToastUtils.showShort(context?.getString(R.string.device_offline))
                return@setOnClickListener
            }
            // Only toggles the panel's visibility locally; this switch posts no command.
            view!!.findViewById<LinearLayout>(R.id.ll_light).visibility =
                if (view!!.findViewById<LinearLayout>(R.id.ll_light).visibility == View.VISIBLE)
                    View.INVISIBLE
                else
                    View.VISIBLE
        }
    }

    /**
     * Inflated without attaching. The synthetic iv*, ll_light and cb_* properties used elsewhere
     * resolve against this view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_all, container, false)
    }

    /**
     * Maps lightLevel onto ten segment images. iv0 always shows the first image, iv1 through ivN
     * show the second, and iv9 uses its own image at level 9. Unfilled segments are cleared with
     * resource 0, so level 3 fills iv0 to iv3 and clears iv4 to iv9.
     */
    private fun setLightView() {
        // Synthetic view properties are null when no view exists, so a redraw before creation or
        // after destruction is skipped.
        if (iv1 == null) {
            return
        }
        // A level outside 0-9 matches no branch and leaves the images as they were.
        when (lightLevel) {
            0 -> {
                iv0?.setImageResource(R.mipmap.img_progressbar1)
                iv1?.setImageResource(0)
                iv2?.setImageResource(0)
                iv3?.setImageResource(0)
                iv4?.setImageResource(0)
                iv5?.setImageResource(0)
                iv6?.setImageResource(0)
                iv7?.setImageResource(0)
                iv8?.setImageResource(0)
                iv9?.setImageResource(0)
            }
            1 -> {
                iv0?.setImageResource(R.mipmap.img_progressbar1)
                iv1?.setImageResource(R.mipmap.img_progressbar2)
                iv2?.setImageResource(0)
                iv3?.setImageResource(0)
                iv4?.setImageResource(0)
                iv5?.setImageResource(0)
                iv6?.setImageResource(0)
                iv7?.setImageResource(0)
                iv8?.setImageResource(0)
                iv9?.setImageResource(0)
            }
            2 -> {
                iv0?.setImageResource(R.mipmap.img_progressbar1)
                iv1?.setImageResource(R.mipmap.img_progressbar2)
                iv2?.setImageResource(R.mipmap.img_progressbar2)
                iv3?.setImageResource(0)
                iv4?.setImageResource(0)
                iv5?.setImageResource(0)
                iv6?.setImageResource(0)
                iv7?.setImageResource(0)
                iv8?.setImageResource(0)
                iv9?.setImageResource(0)
            }
            3 -> {
                iv0?.setImageResource(R.mipmap.img_progressbar1)
                iv1?.setImageResource(R.mipmap.img_progressbar2)
                iv2?.setImageResource(R.mipmap.img_progressbar2)
                iv3?.setImageResource(R.mipmap.img_progressbar2)
                iv4?.setImageResource(0)
                iv5?.setImageResource(0)
                iv6?.setImageResource(0)
                iv7?.setImageResource(0)
                iv8?.setImageResource(0)
                iv9?.setImageResource(0)
            }
            4 -> {
                iv0?.setImageResource(R.mipmap.img_progressbar1)
                iv1?.setImageResource(R.mipmap.img_progressbar2)
                iv2?.setImageResource(R.mipmap.img_progressbar2)
                iv3?.setImageResource(R.mipmap.img_progressbar2)
                iv4?.setImageResource(R.mipmap.img_progressbar2)
                iv5?.setImageResource(0)
                iv6?.setImageResource(0)
                iv7?.setImageResource(0)
                iv8?.setImageResource(0)
                iv9?.setImageResource(0)
            }
            5 -> {
                iv0?.setImageResource(R.mipmap.img_progressbar1)
                iv1?.setImageResource(R.mipmap.img_progressbar2)
                iv2?.setImageResource(R.mipmap.img_progressbar2)
                iv3?.setImageResource(R.mipmap.img_progressbar2)
                iv4?.setImageResource(R.mipmap.img_progressbar2)
                iv5?.setImageResource(R.mipmap.img_progressbar2)
                iv6?.setImageResource(0)
                iv7?.setImageResource(0)
                iv8?.setImageResource(0)
                iv9?.setImageResource(0)
            }
            6 -> {
                iv0?.setImageResource(R.mipmap.img_progressbar1)
                iv1?.setImageResource(R.mipmap.img_progressbar2)
                iv2?.setImageResource(R.mipmap.img_progressbar2)
                iv3?.setImageResource(R.mipmap.img_progressbar2)
                iv4?.setImageResource(R.mipmap.img_progressbar2)
                iv5?.setImageResource(R.mipmap.img_progressbar2)
                iv6?.setImageResource(R.mipmap.img_progressbar2)
                iv7?.setImageResource(0)
                iv8?.setImageResource(0)
                iv9?.setImageResource(0)
            }
            7 -> {
                iv0?.setImageResource(R.mipmap.img_progressbar1)
                iv1?.setImageResource(R.mipmap.img_progressbar2)
                iv2?.setImageResource(R.mipmap.img_progressbar2)
                iv3?.setImageResource(R.mipmap.img_progressbar2)
                iv4?.setImageResource(R.mipmap.img_progressbar2)
                iv5?.setImageResource(R.mipmap.img_progressbar2)
                iv6?.setImageResource(R.mipmap.img_progressbar2)
                iv7?.setImageResource(R.mipmap.img_progressbar2)
                iv8?.setImageResource(0)
                iv9?.setImageResource(0)
            }
            8 -> {
                iv0?.setImageResource(R.mipmap.img_progressbar1)
                iv1?.setImageResource(R.mipmap.img_progressbar2)
                iv2?.setImageResource(R.mipmap.img_progressbar2)
                iv3?.setImageResource(R.mipmap.img_progressbar2)
                iv4?.setImageResource(R.mipmap.img_progressbar2)
                iv5?.setImageResource(R.mipmap.img_progressbar2)
                iv6?.setImageResource(R.mipmap.img_progressbar2)
                iv7?.setImageResource(R.mipmap.img_progressbar2)
                iv8?.setImageResource(R.mipmap.img_progressbar2)
                iv9?.setImageResource(0)
            }
            9 -> {
                iv0?.setImageResource(R.mipmap.img_progressbar1)
                iv1?.setImageResource(R.mipmap.img_progressbar2)
                iv2?.setImageResource(R.mipmap.img_progressbar2)
                iv3?.setImageResource(R.mipmap.img_progressbar2)
                iv4?.setImageResource(R.mipmap.img_progressbar2)
                iv5?.setImageResource(R.mipmap.img_progressbar2)
                iv6?.setImageResource(R.mipmap.img_progressbar2)
                iv7?.setImageResource(R.mipmap.img_progressbar2)
                iv8?.setImageResource(R.mipmap.img_progressbar2)
                iv9?.setImageResource(R.mipmap.img_progressbar6)
            }
        }
    }

    override fun onResume() {
        // Posts a status query for the device each time the fragment resumes. device must already
        // be set by the sticky Device event, or the !! throws.
        super.onResume()
        EventBus.getDefault().post(
            MqttBean(
                String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId),
                "WY+kqy=Station"
            )
        )
    }

    private fun initLightView() {
        // Null before the view exists or after it is destroyed, so nothing is drawn then.
        if (cb_light_screen_fragment_all == null) {
            return
        }

        if (!checkOnline()) {
            return
        }

        // The screen switch is selected only when ScreenStatus is exactly 1.
        cb_light_screen_fragment_all.isSelected = dataMsg != null && dataMsg!!.ScreenStatus == 1

        // dataMsg is non-null here because checkOnline passed. Modes use the same encoding the
        // detection and air handlers send: 0 for none, 1 for air, 2 for detection. Only mode 0
        // hides the dimming panel; modes 1 and 2 leave its visibility as the user set it, and any
        // other value changes nothing.
        when (dataMsg!!.ModeState) {
            0 -> {
                cb_jian_all_fragment_all.isSelected = false
                cb_o2_all_fragment_all.isSelected = false
                cb_tiao_all_fragment_all.isSelected = false
                cb_tiao_all_fragment_all.isEnabled = false

                ll_light.visibility = View.INVISIBLE
            }
            1 -> {
                cb_jian_all_fragment_all.isSelected = false
                cb_o2_all_fragment_all.isSelected = true
                cb_tiao_all_fragment_all.isSelected = true
                cb_tiao_all_fragment_all.isEnabled = true
            }
            2 -> {
                cb_jian_all_fragment_all.isSelected = true
                cb_o2_all_fragment_all.isSelected = false
                cb_tiao_all_fragment_all.isSelected = true
                cb_tiao_all_fragment_all.isEnabled = true

            }
        }
    }

    /**
     * Called only from freshView after checkOnline, so dataMsg is non-null here.
     */
    private fun initCircleData() {
        tv_qu_fragment_all?.text = dataMsg!!.allLevelText

        circle_progress_bar_fragment_all?.maxValue = 500f
        // The gauge scale is 0-500 and allLevel is multiplied by 100, so allLevel 3 gives 300,
        // which is 60% of the dial.
        circle_progress_bar_fragment_all?.value = dataMsg!!.allLevel.toFloat() * 100
    }

    /**
     * Sticky with main-thread delivery, so the last posted message is replayed on registration and
     * view updates run on the UI thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun getMode(msg: MqttMsg) {
        // Messages with no equipmentId, or for another device, are dropped. While device is still
        // null, any non-empty id fails the comparison and is dropped too.
        if (TextUtils.isEmpty(msg.equipmentId)) return

        if (msg.equipmentId != device?.equipmentId) return

        // Stored before freshView so that checkOnline sees the new message.
        dataMsg = msg
        freshView()
    }


    /**
     * Order matters here. indexLight and lightLevel are copied from dataMsg before setLightView
     * draws, and the loading dialog from a command is dismissed only on this online path.
     */
    private fun freshView() {
        if (!checkOnline()) {

            // Offline, the toggles are cleared and the dimming panel hidden, while the bar, gauge
            // and any loading dialog keep their current state.
            offlineView()
            return
        }


        indexLight = dataMsg!!.ModeState
        lightLevel = dataMsg!!.light

        initLightView()
        initCircleData()
        setLightView()
        dismissLoadingDialog()
    }

    /**
     * True only when the device reports online and at least one matching MqttMsg has arrived. It
     * throws if no Device event has set device yet.
     */
    private fun checkOnline() = device!!.isOnline && dataMsg != null

    /**
     * Uses ?. because getMode can run when no view exists.
     */
    private fun offlineView() {
        cb_jian_all_fragment_all?.isSelected = false
        cb_tiao_all_fragment_all?.isSelected = false
        cb_o2_all_fragment_all?.isSelected = false
        cb_tiao_all_fragment_all?.isEnabled = false
        ll_light?.visibility = View.INVISIBLE
    }

    /**
     * Sticky with the default posting thread, so the most recent Device is handed over
     * synchronously during register in onViewCreated. It does not refresh the view; that waits for
     * the next matching MqttMsg.
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
    }
}

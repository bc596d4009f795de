/*
 * Shows a set of wallpaper images in a pager and applies the one the user picks. The WallClassBean
 * arrives as a sticky EventBus event while onCreate registers, and setBg then builds one page per
 * device and opens on the one matching nowClickId. Tapping apply posts the chosen id to the
 * server. On success the id and mode colour are saved to SpUtils, a blurred bitmap is stored in
 * FastBlurUtil, a ChangeWall event is posted and the task is restarted at HomeActivity.
 */
package com.welvetro.mindor.business.home

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.common.FastBlurUtil
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.common.WALL_BIG
import com.welvetro.mindor.entity.ChangeWall
import com.welvetro.mindor.entity.WallClassBean
import com.braderio.base.components.BaseActivity
import com.braderio.utils.SpUtils
import kotlinx.android.synthetic.main.activity_wall_apply.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ApplyWallActivity : BaseActivity() {
    /**
     * Index into wall.devices of the page on screen, kept in step by onPageSelected and read by
     * the apply handler; it stays 0 if no device id matches nowClickId.
     */
    var nowPos = 0
    /**
     * Set only by getWall; while it is null, setBg builds an empty pager.
     */
    var wall: WallClassBean? = null
    private val TAG = "ApplyWallActivity"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wall_apply)
        // Registering must come before setBg, because EventBus hands any stored sticky
        // WallClassBean to getWall during register, and that is what fills wall before the pages
        // are built.
        EventBus.getDefault().register(this)
        ivBack?.setOnClickListener { finish() }
        setBg()
    }

    private fun setBg() {
        val list = ArrayList<View>()
        wall?.let {wall ->
            wall.devices?.forEachIndexed { index, wallBean ->
                val view = LayoutInflater.from(this).inflate(R.layout.view_wall, null)
                val ivWall = view.findViewById<ImageView>(R.id.ivWall)
                // WALL_BIG is indexed by device id to find the image; the same lookup is decoded
                // again for the blur after a successful apply.
                Glide.with(this)
                    .load(WALL_BIG[wallBean.id])
                    .into(ivWall)
                list.add(view)
                // Example: with device ids [3, 7, 9] and nowClickId 7, nowPos becomes 1, so the
                // pager opens on the second image.
                if (this.wall!!.nowClickId == wallBean.id){
                    nowPos = index
                }
            }
        }

        banner.setData(list)
        banner.setOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int,
                                        positionOffset: Float,
                                        positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                nowPos = position
            }
        })
        // Called after the listener is attached, so the pager starts on the page chosen in the
        // loop above.
        banner.setCurrentItem(nowPos)
        ivApply.setOnClickListener {
            loadingWithDialog()
            // The request uses nowPos at tap time, while the success callback reads nowPos again
            // when the response arrives.
            wall?.devices?.get(nowPos)?.let { device ->
            OkGo.post<String>("https://api.example/api/app/img/updateTopicBgMainId")
                    .params("mainId", device.id)
                    .params("userId", UserZone.getUserId(this))
                    .execute(object : StringCallback(){
                        override fun onSuccess(response: Response<String>?) {
                            Log.d(TAG, "onSuccess: ${response?.body()}")
                            // Keys wall_bg and wall_bg_color hold the applied wallpaper's id and
                            // mode colour in shared preferences.
                            SpUtils.putInt(
                                this@ApplyWallActivity,
                                "wall_bg",
                                this@ApplyWallActivity.wall?.devices!![nowPos].id
                            )
                            SpUtils.putString(this@ApplyWallActivity,
                                    "wall_bg_color",
                                    this@ApplyWallActivity.wall?.devices!![nowPos].modeColor!!
                            )

                            dismissLoadingDialog()
                            FastBlurUtil.sourceImg = WALL_BIG[this@ApplyWallActivity.wall?.devices?.get(nowPos)?.id]?.let {
                                BitmapFactory.decodeResource(resources, it)
                            }
                            // A radius-10 blur of the decoded image is kept in FastBlurUtil's
                            // shared fields, next to the unblurred source.
                            FastBlurUtil.BlurImg = FastBlurUtil.toBlur(FastBlurUtil.sourceImg, 10)
                            // ChangeWall carries the same colour and id just saved, for any
                            // registered subscriber.
                            EventBus.getDefault().post(ChangeWall
                                (this@ApplyWallActivity.wall?.devices!![nowPos].modeColor!!,
                                this@ApplyWallActivity.wall?.devices!![nowPos].id))
                            ToastUtils.showShort("设置成功")
                           Log.d(TAG, "设置的壁纸: ${this@ApplyWallActivity.wall?.
                                        devices!![nowPos].id}")
                            // NEW_TASK together with CLEAR_TASK removes every activity in the
                            // task, this one included, and starts HomeActivity as the new root.
                            this@ApplyWallActivity.startActivity(Intent(this@ApplyWallActivity,
                                HomeActivity::class.java)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK))
                            finish()

                        }

                        // On failure only the dialog is closed and a toast is shown; nothing is
                        // saved.
                        override fun onError(response: Response<String>?) {
                            super.onError(response)
                            dismissLoadingDialog()
                            ToastUtils.showShort("设置失败")
                        }

                    })
            }

        }
    }

    /**
     * The sticky subscription lets a WallClassBean posted before this activity existed still be
     * delivered when it registers.
     */
    @Subscribe(sticky = true)
    fun getWall(wall: WallClassBean){
        this.wall = wall
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy so no further events reach this instance.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

}

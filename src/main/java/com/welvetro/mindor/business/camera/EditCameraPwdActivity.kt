/*
 * Lets the user change a camera's password: the current password and two copies of the new one are
 * read, and if the copies match, a ModifyPassword config is sent to the device through FunSupport.
 * The target FunDevice arrives as a sticky EventBus event. Results come back through the
 * OnFunDeviceOptListener callbacks, which are registered in setListen and removed in onDestroy. On
 * success the new password is saved through FunDevicePassword, optionally through FunSDK, and in
 * SpUtils, then the screen closes. On failure the loading dialog is dismissed and a toast is
 * shown.
 */
package com.welvetro.mindor.business.camera

import android.os.Bundle
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.lib.FunSDK
import com.lib.funsdk.support.FunDevicePassword
import com.lib.funsdk.support.FunSupport
import com.lib.funsdk.support.OnFunDeviceOptListener
import com.lib.funsdk.support.config.ModifyPassword
import com.lib.funsdk.support.models.FunDevice
import com.lib.sdk.struct.H264_DVR_FILE_DATA
import com.welvetro.mindor.R
import com.braderio.base.Toaster
import com.braderio.base.components.TitleBarActivity
import com.braderio.utils.SpUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class EditCameraPwdActivity : TitleBarActivity(),OnFunDeviceOptListener {

    /**
     * Set only by getFunDevice; it stays null if no FunDevice was posted, and then the title text
     * is null and the config request receives null.
     */
    private var mFunDevice: FunDevice? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering before the views are read lets EventBus deliver the sticky FunDevice into
        // getFunDevice at once, so mFunDevice is set when tv_devName reads devName below.
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_edit_camera_pwd)
        val tv_devName: TextView = findViewById(R.id.tv_devName)
        tv_devName.text = mFunDevice?.devName
        setListen()
    }

    private fun setListen() {
        FunSupport.getInstance().registerOnFunDeviceOptListener(this)
        val tv_next:TextView = findViewById(R.id.tv_next)
        tv_next.setOnClickListener { _ -> changPwd() }
        val cb_visit1:CheckBox= findViewById(R.id.cb_visit1)
        // Checking the box shows the first new-password entry as plain text; unchecking masks it
        // again. cb_visit2 does the same for the second entry.
        cb_visit1.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<EditText>(R.id.tv_dev_new_pwd1).transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                (findViewById<EditText>(R.id.tv_dev_new_pwd1)).transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }
        val cb_visit2:CheckBox= findViewById(R.id.cb_visit2)
        cb_visit2.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<EditText>(R.id.tv_dev_new_pwd2).transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                (findViewById<EditText>(R.id.tv_dev_new_pwd2)).transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }
    }

    private fun changPwd(){
        val mDevPwd: String = (findViewById<EditText>(R.id.tv_dev_pwd)).text.toString()
        val mDevNewPwd1: String = (findViewById<EditText>(R.id.tv_dev_new_pwd1)).text.toString()
        val mDevNewPwd2: String = (findViewById<EditText>(R.id.tv_dev_new_pwd2)).text.toString()
        // Only the two new entries are compared here, and two empty entries count as equal.
        if (!TextUtils.equals(mDevNewPwd1, mDevNewPwd2)) {
            Toaster.show(getString(R.string.pwd_un_correct))
            return
        }

        // The dialog stays up until a set-config callback or onDeviceGetConfigSuccess dismisses
        // it.
        loadingWithDialog()
        val mModifyPassword = ModifyPassword()
        mModifyPassword.PassWord = mDevPwd
        mModifyPassword.NewPassWord = mDevNewPwd1
        // The outcome arrives later through onDeviceSetConfigSuccess or onDeviceSetConfigFailed
        // rather than as a return value.
        FunSupport.getInstance().requestDeviceSetConfig(mFunDevice, mModifyPassword)
    }

    /**
     * Because sticky is true, a FunDevice posted before this activity existed is still delivered
     * when it registers.
     */
    @Subscribe(sticky = true)
    fun getFunDevice(funDevice: FunDevice?) {
        mFunDevice = funDevice
    }

    override fun onResume() {
        super.onResume()
        initView()
    }

    /**
     * Runs on every resume, so the title is set again each time the screen returns to the
     * foreground.
     */
    private fun initView(){
        setTitle(getString(R.string.device_setup_change_password))
    }

    /**
     * Dismisses the dialog on any get-config success; most other device callbacks below are left
     * empty.
     */
    override fun onDeviceGetConfigSuccess(funDevice: FunDevice?, configName: String?, errCode: Int) {
        dismissLoadingDialog()
    }

    /**
     * Removing the listener and the EventBus registration first stops device results and events
     * from reaching a finished activity.
     */
    override fun onDestroy() {
        FunSupport.getInstance().removeOnFunDeviceOptListener(this)
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onDeviceChangeInfoSuccess(funDevice: FunDevice?) {
    }

    override fun onDeviceChangeInfoFailed(funDevice: FunDevice?, errCode: Int?) {
    }

    override fun onDeviceLoginSuccess(funDevice: FunDevice?) {
    }

    override fun onDeviceLoginFailed(funDevice: FunDevice?, errCode: Int?) {
    }

    override fun onDeviceGetConfigFailed(funDevice: FunDevice?, errCode: Int?) {
    }

    override fun onDeviceSetConfigSuccess(funDevice: FunDevice?, configName: String?) {
        // Success for any other config name does nothing, so the loading dialog stays up.
        if ("ModifyPassword" == configName) {
            if (mFunDevice != null && findViewById<EditText>(R.id.tv_dev_new_pwd1) != null) {
                val mDevicePassword = FunDevicePassword.getInstance()
                mDevicePassword.saveDevicePassword(mFunDevice?.devSn, findViewById<EditText>(R.id.tv_dev_new_pwd1).getText().toString())
            }

            //保存native密码
            if (FunSupport.getInstance().saveNativePassword) {
                // Runs only when FunSupport's saveNativePassword flag is set; it passes the
                // serial, "admin" and the first new entry.
                FunSDK.DevSetLocalPwd(mFunDevice!!.devSn, "admin", findViewById<EditText>(R.id.tv_dev_new_pwd1).getText().toString())
            }

            // The key is "pwd" plus the serial, so serial "ABC" gives "pwdABC". The value comes
            // from the second entry, which changPwd required to match the first.
            SpUtils.putString(this, "pwd" + mFunDevice!!.devSn,
                    findViewById<EditText>(R.id.tv_dev_new_pwd2).getText().toString())

            dismissLoadingDialog()
            ToastUtils.showLong(R.string.user_forget_pwd_reset_passw_success)
            // Closing leads to onDestroy, which detaches the listeners.
            finish()


        }
    }

    /**
     * Fires for a failure of any config name, not only ModifyPassword, and always shows the same
     * fixed failure message.
     */
    override fun onDeviceSetConfigFailed(funDevice: FunDevice?, configName: String?, errCode: Int?) {
        dismissLoadingDialog()
        ToastUtils.showLong("密码修改失败")
    }

    override fun onDeviceFileListChanged(funDevice: FunDevice?) {
    }

    override fun onDeviceFileListChanged(funDevice: FunDevice?, datas: Array<out H264_DVR_FILE_DATA>?) {
    }

    override fun onDeviceFileListGetFailed(funDevice: FunDevice?) {
    }

    override fun onDeviceOptionSuccess(funDevice: FunDevice?, option: String?) {
    }

    override fun onDeviceOptionFailed(funDevice: FunDevice?, option: String?, errCode: Int?) {
    }
}

/*
 * Shows the user's bound phone number in masked form and opens InputPhoneActivity when the bind
 * icon is tapped. The text is rebuilt in onResume rather than in onCreate, so every return to this
 * screen re-reads the number from UserZone.
 */
package com.welvetro.mindor.business.mine

import android.os.Bundle

import com.welvetro.mindor.R
import com.welvetro.mindor.common.UserZone
import com.utils.StringTool
import com.braderio.base.components.TitleBarActivity
import kotlinx.android.synthetic.main.activity_bind_phone.*

/**
 * 绑定手机
 * 绑定并修改手机号的入口
 * 获取当前用户的绑定手机号
 */
class BindPhoneActivity : TitleBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_phone)
        title = getString(R.string.mobile)
        setListen()
    }

    private fun setListen() {
        iv_bind_activity_bind_phone.setOnClickListener {
            openActivity(InputPhoneActivity::class.java)
        }
    }

    override fun onResume() {
        super.onResume()
        setView()
    }

    private fun setView() {
        val phone = UserZone.getPhone(this)
        // The masked number fills the placeholder in the now_bind_phone string.
        tv_tip_activity_bind_phone.text = String.format(getString(R.string.now_bind_phone), StringTool.maskPhoneNumber(phone))
    }
}

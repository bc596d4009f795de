/*
 * Edits the user's nickname. The field is prefilled from a required "nickname" extra, and the
 * title bar's right text becomes the completion button. On tap, the name is trimmed and checked,
 * set on the stored user and sent through UserViewModel. On success, the returned user is saved to
 * UserZone and the screen closes. On failure, only the loading dialog is dismissed, so the screen
 * stays open for another try.
 */
package com.welvetro.mindor.business.mine

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue

import androidx.lifecycle.ViewModelProviders

import com.blankj.utilcode.util.ToastUtils
import com.welvetro.mindor.R
import com.welvetro.mindor.business.main.UserViewModel
import com.welvetro.mindor.common.autoDispose
import com.welvetro.mindor.common.sub
import com.welvetro.mindor.common.UserZone
import com.braderio.base.components.TitleBarActivity
import kotlinx.android.synthetic.main.activity_change_name.*

class ChangeNameActivity : TitleBarActivity() {

    private lateinit var viewModel: UserViewModel
    private var nickname = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_name)
        // The !! throws NullPointerException when the "nickname" extra is absent.
        nickname = intent.getStringExtra("nickname")!!
        et_name_activity_change_name.setText(nickname)
        viewModel = ViewModelProviders.of(this).get(UserViewModel::class.java)
        title = getString(R.string.change_name)
        setListen()
    }

    private fun setListen() {
        titleBar.rightTextView.setTextColor(Color.BLACK)
        titleBar.rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        titleBar.rightTextView.text = getString(R.string.complete)
        titleBar.rightTextView.setOnClickListener {
            changeName()
        }
    }

    private fun changeName() {
        // Trimming makes a whitespace-only name count as empty and be rejected by the toast below.
        val nickName = et_name_activity_change_name.text.toString().trim()
        if (TextUtils.isEmpty(nickName)) {
            ToastUtils.showShort(R.string.nick_name_is_null)
            return
        }
        val user = UserZone.getUser(this)
        // When no user is stored, the safe call skips the assignment and null is passed on to
        // updateUser.
        user?.nickName = nickName
        loadingAniDialog()
        viewModel
                .updateUser(user)
                .autoDispose(this)
                .sub({
                    dismissAniDialog()
                    // The value returned by the update is what gets saved, not the locally edited
                    // user object.
                    UserZone.save(this, it)
                    finish()
                }, {
                    dismissAniDialog()
                })
    }
}

/*
 * Fetches the current user's customer-service contacts once when the screen opens and fills four
 * text views with labelled phone, QQ, WeChat and public-account values. The reply is parsed into
 * MyKeWrapper by JsonCallback. The views are only written when the reply code is 200; otherwise
 * they keep their layout text.
 */
package com.welvetro.mindor.business.mine

import android.os.Bundle
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.MyKeWrapper
import com.utils.JsonCallback
import com.braderio.base.components.TitleBarActivity
import kotlinx.android.synthetic.main.activity_ke.*

class MyServiceActivity : TitleBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ke)
        setTitle(getString(R.string.my_service))
        OkGo.get<MyKeWrapper>("https://prod.vendor.example/api/user/customer")
            .params("userId", UserZone.getUserId(this))
            .execute(object : JsonCallback<MyKeWrapper>() {
                override fun onSuccess(response: Response<MyKeWrapper>?) {
                    // Any exception while reading the reply or setting the text is swallowed,
                    // which leaves the views unchanged.
                    try {
                        val data = response?.body()
                        if (data != null) {
                            // A null code skips the let block, so only an explicit 200 updates the
                            // screen.
                            data.code?.let {
                                if (it == 200) {
                                    tvPhone.text ="客服电话："+ data.data.phone
                                    tvQQ.text ="客服QQ："+ data.data.qq
                                    tvWechat.text ="客服微信："+ data.data.weix
                                    tvGong.text ="公众号："+ data.data.pubaccount
                                }
                            }
                        }
                    } catch (e: Exception) {

                    }

                }
            })

    }
}

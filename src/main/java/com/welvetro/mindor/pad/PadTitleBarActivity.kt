/*
 * Abstract pad screen that inflates the subclass layout and makes the title bar's left button
 * finish the activity. It then calls initView and repeats its parent's 1024dp width-based density
 * setup.
 */
package com.welvetro.mindor.pad

import android.content.res.Resources
import android.os.Bundle
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import com.welvetro.mindor.R
import me.jessyan.autosize.AutoSizeCompat

abstract class PadTitleBarActivity : PadBaseActivity() {

    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout from getLayoutId must contain padTitleBar, because the lookup below assumes
        // it exists.
        setContentView(getLayoutId())
        findViewById<TitleBar>(R.id.padTitleBar).setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(titleBar: TitleBar?) {
                super.onLeftClick(titleBar)
                finish()
            }
        })
        // Runs after the content and the title bar listener are in place, so subclasses can look
        // up their views.
        initView()
    }

    override fun getResources(): Resources {
        AutoSizeCompat.autoConvertDensity(super.getResources(), 1024f, true)
        return super.getResources()
    }

    override fun getSizeInDp(): Float {
        return 1024f
    }

    abstract fun initView()

    override fun isBaseOnWidth(): Boolean {
        return true
    }
}

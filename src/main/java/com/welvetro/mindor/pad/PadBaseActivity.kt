/*
 * Base activity that makes AndroidAutoSize scale layouts against a 1024dp design width, taking the
 * width as the basis and reapplying that density whenever resources are fetched.
 */
package com.welvetro.mindor.pad

import android.content.res.Resources
import com.braderio.base.components.BaseActivity
import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.internal.CustomAdapt

open class PadBaseActivity : BaseActivity(), CustomAdapt {
    private val TAG = "PadBaseActivity"
    override fun getResources(): Resources {
        // The 1024f here must match getSizeInDp.
        AutoSizeCompat.autoConvertDensity(super.getResources(), 1024f, true)
        return super.getResources()
    }

    override fun isBaseOnWidth(): Boolean {
        return true
    }

    override fun getSizeInDp(): Float {
        return 1024f
    }

}

/*
 * An OkHttp interceptor for when the device reports no network: it shows a short toast and
 * rewrites the request's cache control so that a stored response may be served. Requests made
 * while online pass through unchanged.
 */
package com.welvetro.mindor.network

import com.blankj.utilcode.util.ToastUtils
import com.welvetro.mindor.App
import com.welvetro.mindor.R
import com.braderio.utils.NetUtils
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

class CacheInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        if (!NetUtils.isNetworkAvailable(App.appContext)) {
            ToastUtils.showShort(R.string.label_no_net_now)
        }
        var request: Request = chain.request()
        if (!NetUtils.isNetworkAvailable(App.appContext)) {
            // Max-age 0 with a max-stale of 365 days accepts a cached response that is up to a
            // year past expiry.
            request = request.newBuilder()
                    .cacheControl(CacheControl.Builder()
                            .maxAge(0, TimeUnit.SECONDS)
                            .maxStale(365, TimeUnit.DAYS)
                            .build()
                    )
                    .build()
        }
        return chain.proceed(request)
    }
}

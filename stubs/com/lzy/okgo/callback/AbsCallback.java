/* Stand-in for OkGo (com.lzy.okgo), not served by Maven Central: minimal copy for JsonCallback to compile; replaced by the OkGo stub at merge. */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public abstract class AbsCallback<T> implements Callback<T> {
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public void onStart(Request<T, ? extends Request> request) {
    }

    public void onSuccess(Response<T> response) {
    }

    public void onError(Response<T> response) {
    }

    public void onFinish() {
    }
}

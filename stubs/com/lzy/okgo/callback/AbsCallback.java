/* Stand-in for OkGo (com.lzy.okgo), not served by Maven Central: a small working replacement on OkHttp 3.12, only the members this app calls. */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/** Request callbacks: convertResponse runs on the worker thread, the others on the main thread. */
public abstract class AbsCallback<T> {
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public void onStart(Request<T, ?> request) {
    }

    public void onSuccess(Response<T> response) {
    }

    public void onError(Response<T> response) {
    }

    public void onFinish() {
    }
}

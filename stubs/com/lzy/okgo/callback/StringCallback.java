/* Stand-in for OkGo (com.lzy.okgo), not served by Maven Central: a small working replacement on OkHttp 3.12, only the members this app calls. */
package com.lzy.okgo.callback;

public abstract class StringCallback extends AbsCallback<String> {
    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        return response.body().string();
    }
}

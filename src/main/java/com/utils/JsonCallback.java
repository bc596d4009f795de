package com.utils;

import com.google.gson.Gson;
import com.lzy.okgo.callback.AbsCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

/**
 * OkGo callback that parses the response body with Gson into the type the subclass names, as in
 * {@code object : JsonCallback<BaseWrapper>()}.
 */
public abstract class JsonCallback<T> extends AbsCallback<T> {

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) {
            // A response without a body gives null rather than an error.
            return null;
        }
        // This needs a subclass that names T directly, as in the example; a raw or still-generic
        // subclass fails this cast.
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return new Gson().fromJson(body.charStream(), type);
    }
}

/* Stand-in for OkGo (com.lzy.okgo), not served by Maven Central: a small working replacement on OkHttp 3.12, only the members this app calls. */
package com.lzy.okgo.request.base;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/** A request with a body: a JSON text if upJson was given, else multipart (files) or a form of the params. */
public abstract class BodyRequest<T, R extends BodyRequest<T, R>> extends Request<T, R> {
    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");
    private static final MediaType STREAM = MediaType.parse("application/octet-stream");
    private final String method;
    private final List<Object[]> files = new ArrayList<>();
    private String json;
    private boolean multipart;

    protected BodyRequest(String url, String method) {
        super(url);
        this.method = method;
    }

    public R upJson(String json) {
        this.json = json;
        return self();
    }

    public R upJson(org.json.JSONObject json) {
        return upJson(json.toString());
    }

    public R params(String key, File file) {
        files.add(new Object[]{key, file});
        return self();
    }

    public R addFileParams(String key, List<File> files) {
        for (File f : files) params(key, f);
        return self();
    }

    public R isMultipart(boolean isMultipart) {
        multipart = isMultipart;
        return self();
    }

    @Override
    protected okhttp3.Request.Builder newBuilder() {
        RequestBody body;
        if (json != null) {
            body = RequestBody.create(JSON, json);
        } else if (multipart || !files.isEmpty()) {
            MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> p : params.entrySet()) b.addFormDataPart(p.getKey(), p.getValue());
            for (Object[] f : files) {
                File file = (File) f[1];
                // Every file part is sent as application/octet-stream in this stub, unlike OkGo,
                // which guesses each part's type from the file name.
                b.addFormDataPart((String) f[0], file.getName(), RequestBody.create(STREAM, file));
            }
            body = b.build();
        } else {
            FormBody.Builder b = new FormBody.Builder();
            for (Map.Entry<String, String> p : params.entrySet()) b.add(p.getKey(), p.getValue());
            body = b.build();
        }
        return new okhttp3.Request.Builder().url(url).method(method, body);
    }
}

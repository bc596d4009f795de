/* Stand-in for OkGo (com.lzy.okgo), not served by Maven Central: minimal copy for JsonCallback to compile; replaced by the OkGo stub at merge. */
package com.lzy.okgo.model;

public class Response<T> {
    private T body;

    public T body() {
        return body;
    }
}

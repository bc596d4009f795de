/* Stand-in for OkGo (com.lzy.okgo), not served by Maven Central: a small working replacement on OkHttp 3.12, only the members this app calls. */
package com.lzy.okgo.model;

public class Response<T> {
    private final T body;
    private final String message;
    private final Throwable exception;

    public Response(T body, String message, Throwable exception) {
        this.body = body;
        this.message = message;
        this.exception = exception;
    }

    public T body() {
        return body;
    }

    public String message() {
        return message;
    }

    public Throwable getException() {
        return exception;
    }
}

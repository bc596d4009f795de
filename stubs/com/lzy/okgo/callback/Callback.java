/* Stand-in for OkGo (com.lzy.okgo), not served by Maven Central: minimal copy for JsonCallback to compile; replaced by the OkGo stub at merge. */
package com.lzy.okgo.callback;

public interface Callback<T> {
}

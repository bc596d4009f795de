/* Stand-in for FastBle (com.clj.fastble), a BLE device SDK not served by Maven Central: not rebuilt, only the members this app calls. */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleWriteCallback {
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}

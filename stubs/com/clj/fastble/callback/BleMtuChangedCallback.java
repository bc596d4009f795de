/* Stand-in for FastBle (com.clj.fastble), a BLE device SDK not served by Maven Central: not rebuilt, only the members this app calls. */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleMtuChangedCallback {
    public abstract void onSetMTUFailure(BleException exception);

    public abstract void onMtuChanged(int mtu);
}

package com.telink.ble.mesh.ui;

import android.os.Bundle;

import com.telink.ble.mesh.foundation.Event;
import com.telink.ble.mesh.foundation.EventListener;
import com.welvetro.mindor.App;

/**
 * Base of the mesh screens: receives the mesh events a screen registers for with App, and
 * unregisters them when the screen is destroyed.
 */
public class BaseActivity extends com.braderio.base.components.BaseActivity implements EventListener<String> {
    protected final String TAG = getClass().getSimpleName();

    /** A screen restored after the process died has no mesh to work on, so it closes instead. */
    protected boolean validateNormalStart(Bundle savedInstanceState) {
        if (savedInstanceState == null) return true;
        finish();
        return false;
    }

    public void dismissWaitingDialog() {
        dismissLoadingDialog();
    }

    /**
     * Does nothing by default; a screen that registers for events overrides it.
     */
    @Override
    public void performed(Event<String> event) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this screen from every event type it registered for with App, so subclasses need
        // not unregister their own listeners.
        App.getInstance().removeEventListener(this);
    }
}

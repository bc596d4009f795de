/*
 * Screen that only inflates activity_gate_mesh_device on top of BaseActivity's setup and adds no
 * behavior of its own.
 */
package com.welvetro.mindor.business.gateway;

import android.os.Bundle;

import com.welvetro.mindor.R;
import com.braderio.base.components.BaseActivity;

public class GateMeshDeviceActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gate_mesh_device);
    }
}

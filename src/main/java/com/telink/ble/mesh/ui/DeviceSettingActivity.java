package com.telink.ble.mesh.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.telink.ble.mesh.activity.bean.MeshGroupData;
import com.telink.ble.mesh.ui.fragment.SuiDeviceControlFragment;
import com.welvetro.mindor.R;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

/**
 * The paster (sui) buttons that one element of a mesh device can be bound to; the switch, relay and plug
 * screens open it from their paster button once a paster is known (rooms are RoomSettingActivity's).
 */
public class DeviceSettingActivity extends BaseActivity {
    private CommonTitleBar titleBar;

    /**
     * onCreate reads both extras back under these keys; without bledevice the screen shows a
     * message and closes.
     */
    public static void start(Context context, int deviceAddress, MeshGroupData bledevice) {
        context.startActivity(new Intent(context, DeviceSettingActivity.class)
                .putExtra("deviceAddress", deviceAddress)
                .putExtra("bledevice", bledevice));
    }

    public void setMyTitle(String title) {
        titleBar.getCenterTextView().setText(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!validateNormalStart(savedInstanceState)) return;
        setContentView(R.layout.activity_device_setting);
        MeshGroupData device = (MeshGroupData) getIntent().getSerializableExtra("bledevice");
        if (device == null) {
            toastMsg(getString(R.string.mesh_no_device));
            finish();
            return;
        }
        titleBar = findViewById(R.id.ctb_main);
        titleBar.getLeftImageButton().setOnClickListener(v -> finish());
        setMyTitle(device.getName());
        Bundle args = new Bundle();
        // The fragment gets -1 when the caller passed no deviceAddress.
        args.putInt("address", getIntent().getIntExtra("deviceAddress", -1));
        args.putSerializable("bledevice", device);
        Fragment fragment = new SuiDeviceControlFragment();
        fragment.setArguments(args);
        // commitAllowingStateLoss adds the fragment even if the state has already been saved,
        // where commit would throw.
        getSupportFragmentManager().beginTransaction().add(R.id.fgContent, fragment).commitAllowingStateLoss();
    }
}

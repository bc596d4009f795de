/*
 * Opens a room's control screen for one mesh group. start() passes the device address and a
 * serialized MeshGroupData. onCreate checks both extras and then places a DeviceControlFragment,
 * given the same two values, into fgContent. The activity listens for node status change events
 * from App for as long as it exists. On each event it shows an offline toast if the group object
 * it received is offline.
 */
package com.telink.ble.mesh.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.ToastUtils;
import com.welvetro.mindor.App;
import com.welvetro.mindor.R;
import com.telink.ble.mesh.activity.bean.MeshGroupData;
import com.telink.ble.mesh.foundation.Event;
import com.telink.ble.mesh.foundation.EventListener;
import com.telink.ble.mesh.ui.BaseActivity;
import com.telink.ble.mesh.ui.fragment.DeviceControlFragment;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

/**
 * 房间设置界面，显示设备控制页面
 */
public class RoomSettingActivity extends BaseActivity implements EventListener<String> {
    private CommonTitleBar commonTitleBar;
    private MeshGroupData nodeInfo;

    private final String[] titles = new String[]{"Control"};
    private final Fragment[] tabFragments = new Fragment[1];
    private View ll_offline;

    public void setMyTitle(String title) {
        this.commonTitleBar.getCenterTextView().setText(title);
    }

    /**
     * Both extras are required; onCreate finishes the activity if either is absent.
     */
    public static void start(Context context, int deviceAddress, MeshGroupData bledevice) {
        Log.d("wenTest", "start: " + deviceAddress + "bledevice" + bledevice);
        Intent intent = new Intent(context, RoomSettingActivity.class);
        intent.putExtra("deviceAddress", deviceAddress);
        intent.putExtra("bledevice", bledevice);
        context.startActivity(intent);
    }

    private int address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the base class check fails, onCreate stops before any layout or listener is set up.
        if (!validateNormalStart(savedInstanceState)) {
            return;
        }
        setContentView(R.layout.activity_device_setting);
        Intent intent = getIntent();
        if (!intent.hasExtra("deviceAddress") || !intent.hasExtra("bledevice")) {
            toastMsg("设备地址为空");
            finish();
            return;
        }
        this.address = intent.getIntExtra("deviceAddress", -1);
        // Cast to MeshGroupData, the type start() stores; a null here finishes the activity with a
        // toast.
        this.nodeInfo = (MeshGroupData) intent.getSerializableExtra("bledevice");
        Log.d("wenTest", "onCreate: " + this.nodeInfo);
        if (this.nodeInfo == null) {
            toastMsg("请检查蓝牙是否正常，或重新配网");
            finish();
            return;
        }
        this.ll_offline = findViewById(R.id.ll_offline);
        this.commonTitleBar = findViewById(R.id.ctb_main);

        // Registered after the null check so that refreshUI always has nodeInfo; onDestroy removes
        // it.
        App.instance.addEventListener("com.telink.ble.mesh.EVENT_TYPE_NODE_STATUS_CHANGED", this);

        initTab();

        refreshUI();

        this.commonTitleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                if (CommonTitleBar.ACTION_LEFT_BUTTON == action) {
                    finish();
                }
            }
        });
        this.commonTitleBar.getCenterTextView().setText("房间设置");
    }

    private final Handler delayHandler = new Handler();


    /**
     * Hands the address and group object to the fragment as arguments rather than sharing fields.
     */
    private void initTab() {
        final Bundle bundle = new Bundle();
        bundle.putInt("address", this.address);
        bundle.putSerializable("bledevice", this.nodeInfo);

        final Fragment fragment = new DeviceControlFragment();
        fragment.setArguments(bundle);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fgContent, fragment, "con")
                .commitAllowingStateLoss();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.delayHandler != null) {
            // A null token removes every pending callback and message, so nothing posted runs
            // after destruction.
            this.delayHandler.removeCallbacksAndMessages(null);
        }
        App.instance.removeEventListener(this);
    }

    @Override
    public void performed(Event<String> event) {
        String type = event.getType();
        // Events of other types are ignored.
        if (type.equals("com.telink.ble.mesh.EVENT_TYPE_NODE_STATUS_CHANGED")) {
            refreshUI();
        }
    }

    private void refreshUI() {
        // Posted to the UI thread because the event callback may arrive on another thread and the
        // toast must be shown from the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (nodeInfo.isOffline()) {
                    ToastUtils.showShort("设备已离线");
                    return;
                }

            }
        });

    }
}

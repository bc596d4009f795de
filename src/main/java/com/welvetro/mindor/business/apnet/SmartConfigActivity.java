/*
 * Collects the Wi-Fi network and password for smart-config provisioning and hands them to
 * SmartConfigLoadingActivity. onCreate wires the views and calls checkPer, which registers
 * mReceiver once location access is settled (directly below Android 9, after a granted request on
 * 9 and above). Network-state and location-provider broadcasts go through onWifiChanged, which
 * fills the shared fields wifiSSID, bssId and ssidOriginalData, sets the tvWifi tag and pre-fills
 * any cached password. The Next button reads that state, saves the password under the SSID and
 * sends a WifiConfig on. onResume re-registers the receiver when coarse location is granted, and
 * onDestroy unregisters it.
 */
package com.welvetro.mindor.business.apnet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.espressif.iot.esptouch.IEsptouchListener;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.util.ByteUtil;
import com.espressif.iot.esptouch.util.TouchNetUtil;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.welvetro.mindor.R;
import com.welvetro.mindor.business.widget.AsteriskPasswordTransformationMethod;
import com.welvetro.mindor.business.widget.PermissionDialog;
import com.welvetro.mindor.entity.WifiConfig;
import com.braderio.base.components.TitleBarActivity;
import com.braderio.utils.SpUtils;

import java.lang.reflect.Field;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * 配网
 */
public class SmartConfigActivity extends TitleBarActivity {

    private static final String TAG = "SmartConfigActivity";
    private static final int REQUEST_PERMISSION = 0x01;
    private TextView tvWifi;
    private EditText etPwd;
    private CheckBox cbVisit;
    /**
     * Filled only by onWifiChanged. It stays null until a connected network is seen, and the Next
     * button refuses to continue while it is null or empty.
     */
    private String bssId;
    private String wifiSSID, wifiPwd;
    /**
     * Raw SSID bytes from TouchNetUtil, used by the Next button when the tvWifi tag is null.
     */
    private byte[] ssidOriginalData;
    /**
     * Set to true by the permission dialog's listener and cleared in onResume once coarse location
     * is granted.
     */
    private boolean noPer = false;

    /**
     * Forwards each provisioning result to onEsptoucResultAddedPerform, which shows it as a toast.
     */
    private final IEsptouchListener myListener = new IEsptouchListener() {
        @Override
        public void onEsptouchResultAdded(final IEsptouchResult result) {
            onEsptoucResultAddedPerform(result);
        }
    };

    /**
     * Tracks whether mReceiver is registered, so onResume and onDestroy call unregisterReceiver
     * only after a matching registerReceiver.
     */
    private boolean mReceiverRegistered = false;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // A broadcast without an action is ignored before any Wi-Fi lookup.
            if (action == null) {
                return;
            }
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(WIFI_SERVICE);
            switch (action) {
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    WifiInfo wifiInfo;
                    // Prefers the WifiInfo attached to the broadcast and falls back to the
                    // WifiManager's current connection when the extra is absent.
                    if (intent.hasExtra(WifiManager.EXTRA_WIFI_INFO)) {
                        wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                    } else {
                        wifiInfo = wm.getConnectionInfo();
                    }
                    onWifiChanged(wifiInfo);
                    break;
                // A location on/off switch carries no WifiInfo, so the current connection is read
                // again; the readable SSID can change with location state.
                case LocationManager.PROVIDERS_CHANGED_ACTION:
                    onWifiChanged(wm.getConnectionInfo());
                    break;
            }
        }
    };

    /**
     * 更新wifi信息
     *
     * @param wifiInfo
     */
    private void onWifiChanged(WifiInfo wifiInfo) {
        // Three cases count as not connected: no info, a network id of -1, or the "<unknown ssid>"
        // placeholder that Android reports when the SSID cannot be read.
        boolean disconnected = wifiInfo == null || wifiInfo.getNetworkId() == -1 || "<unknown ssid>".equals(wifiInfo.getSSID());
        if (disconnected) {
            tvWifi.setText("wifi未连接或缺少定位权限");
            // On Android 9 and above, this also warns when location services are off.
            if (isSDKAtLeastP()) {
                checkLocation();
            }
        } else {
            String ssid = wifiInfo.getSSID();
            // Android wraps a UTF-8 SSID in double quotes, so "\"Home\"" becomes Home; an unquoted
            // SSID is kept as is.
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                // 去掉引号
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            wifiSSID = ssid;
            // The password cached for this SSID in the "rebate_wifi" store, written by the Next
            // button. It is null when none was saved, which clears the field.
            String pwd = SPUtils.getInstance("rebate_wifi").getString(wifiSSID, null);
            etPwd.setText(pwd);
            // A restored password is shown masked by unchecking the visibility box.
            if (!TextUtils.isEmpty(pwd)) {
                cbVisit.setChecked(false);
            }
            tvWifi.setText(ssid + "");
            //SSID
            tvWifi.setTag(ByteUtil.getBytesByString(ssid));
            // The raw SSID bytes are stored in the field and also replace the string-encoded bytes
            // as the tag, which the Next button reads first.
            byte[] originalSsid = TouchNetUtil.getOriginalSsidBytes(wifiInfo);
            ssidOriginalData = originalSsid;
            tvWifi.setTag(originalSsid);
            //BSSID
            bssId = wifiInfo.getBSSID();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //频段
                wifiInfo.getFrequency();
            }
        }
    }

    /**
     * Shows a toast when neither the GPS nor the network provider is enabled. It also shows one
     * when no LocationManager is available, because isWorking then stays false.
     */
    private void checkLocation() {
        LocationManager locationManager
                = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // 判断定位服务是否开启
        boolean isWorking = false;

        if (locationManager != null) {
            boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (!gps && !network) {
                isWorking = false;
            } else {
                isWorking = true;
            }
        }
        if (!isWorking) {
            ToastUtils.showShort(R.string.location_disable_message);
        }
    }

    /**
     * runOnUiThread posts the toast to the main thread whichever thread delivers the result.
     */
    private void onEsptoucResultAddedPerform(final IEsptouchResult result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String text = result.getBssid() + " is connected to the wifi";
                Toast.makeText(SmartConfigActivity.this, text,
                        Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_config);
        setTitle(getString(R.string.smart_config));
        tvWifi = findViewById(R.id.tv_wifi);
        etPwd = findViewById(R.id.et_wifi_pwd);
        cbVisit = findViewById(R.id.cb_visible);
        TextView tvAp = findViewById(R.id.tv_ap);
        tvAp.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The underlined AP link switches to AP2Activity and closes this screen.
        tvAp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(AP2Activity.class);
                finish();
            }
        });
        findViewById(R.id.rlWifi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wi-Fi settings open only once coarse location is granted; otherwise the
                // permission flow runs again.
                if (XXPermissions.isGranted(SmartConfigActivity.this, Permission.ACCESS_COARSE_LOCATION)) {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                } else {
                    checkPer();
                }
            }
        });

        findViewById(R.id.btnNext).setOnClickListener(view -> {
            // No BSSID means no connected network has been read yet, so the user is asked to pick
            // one.
            if (bssId == null || TextUtils.isEmpty(bssId)) {
                ToastUtils.showShort(getString(R.string.input_wifi_ssid));
                return;
            }

            // Prefers the raw SSID bytes kept in the tag and falls back to ssidOriginalData.
            byte[] ssid = tvWifi.getTag() == null ? ssidOriginalData : (byte[]) tvWifi.getTag();
            byte[] pwd = ByteUtil.getBytesByString(etPwd.getText().toString());
            byte[] bssid = TouchNetUtil.parseBssid2bytes(bssId);
            // Both reserved arrays are a single 0x01 byte passed unchanged into WifiConfig.
            byte[] reservedData = {0x01};
            byte[] reservedData2 = {0x01};
            // A missing SSID or BSSID byte array stops here with a generic error toast.
            if (ssid == null || bssid == null) {
                ToastUtils.showShort(getString(R.string.unknow_error));
                return;
            }
            Log.d("wifiInfo", wifiSSID);
            // The password is saved under the SSID before leaving, so a later onWifiChanged for
            // the same network pre-fills it.
            SPUtils.getInstance("rebate_wifi").put(wifiSSID, etPwd.getText().toString());
            Intent intent = new Intent(SmartConfigActivity.this, SmartConfigLoadingActivity.class);
            intent.putExtra("wifiConfig", new WifiConfig(ssid, pwd, bssid, reservedData, reservedData2));
            startActivity(intent);
        });
        // Checked shows the password as plain text; unchecked masks it with
        // AsteriskPasswordTransformationMethod.
        cbVisit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    etPwd.setTransformationMethod(new AsteriskPasswordTransformationMethod());
                }
            }
        });

        // Runs after the listener is attached, so a change of state here also applies the
        // plain-text transformation.
        cbVisit.setChecked(true);
        // Waits 300 ms, then shows the guide overlay while the "first_guid_net" flag is still true
        // (it defaults to true).
        cbVisit.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SpUtils.getBoolean(SmartConfigActivity.this, "first_guid_net", true)) {
                    showPop();
                }
            }
        }, 300);

        // The permission check comes last because its callbacks write to tvWifi, which must
        // already be bound.
        checkPer();
    }

    private void checkPer() {
        // Below Android 9 no runtime request is made and the receiver is registered at once;
        // otherwise both fine and coarse location are requested.
        if (isSDKAtLeastP()) {
            XXPermissions.with(SmartConfigActivity.this)
                    .permission(Permission.ACCESS_FINE_LOCATION, Permission.ACCESS_COARSE_LOCATION)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            // All requested permissions granted registers the receiver; a partial
                            // grant only shows the not-connected message.
                            if (all) {
                                registerBroadcastReceiver();
                            } else {
                                tvWifi.setText("wifi未连接或缺少定位权限");
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            // On denial a PermissionDialog is shown, and its listener sets noPer.
                            PermissionDialog.Companion.newInstance()
                                    .setListen(new Function0<Unit>() {
                                        @Override
                                        public Unit invoke() {
                                            noPer = true;
                                            return null;
                                        }
                                    })
                                    .show(getSupportFragmentManager(), "");
                        }
                    });
        } else {
            registerBroadcastReceiver();
        }
    }

    /**
     * Kept in a field so the tip's click handler can dismiss the same popup it belongs to.
     */
    private PopupWindow popupWindow;

    private void showPop() {
        View rootView = LayoutInflater.from(this).inflate(R.layout.view_net_guid, null);
        rootView.findViewById(R.id.rlTip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the tip clears the first-run flag, so the guide is not shown again.
                SpUtils.putBoolean(SmartConfigActivity.this, "first_guid_net", false);
                popupWindow.dismiss();
            }
        });

        popupWindow = new PopupWindow(this);
        // Clipping is disabled and both dimensions are MATCH_PARENT so the overlay can cover the
        // screen.
        popupWindow.setClippingEnabled(false);
        popupWindow.setContentView(rootView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.showAtLocation(tvWifi, Gravity.NO_GRAVITY, 0, 0);
        // 通过反射让弹窗铺满整个屏幕
        try {
            // Sets PopupWindow's private mLayoutInScreen field by reflection; any failure is only
            // printed, and the popup stays shown as it is.
            Field windowLayoutInScreen = PopupWindow.class.getDeclaredField("mLayoutInScreen");
            windowLayoutInScreen.setAccessible(true);
            windowLayoutInScreen.set(popupWindow, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        if (isSDKAtLeastP()) {
            // The location-provider action is added on Android 9 and above only, matching where
            // checkLocation is used.
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        }
        registerReceiver(mReceiver, filter);
        // The flag is set right after registering so later lifecycle calls know to unregister.
        mReceiverRegistered = true;
    }

    private boolean isSDKAtLeastP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // With coarse location granted, the receiver is unregistered and registered again, so
        // returning from settings or a permission prompt listens afresh. Exceptions from
        // unregistering are ignored.
        if (XXPermissions.isGranted(this, Permission.ACCESS_COARSE_LOCATION)) {
            noPer = false;
            try {
                if (mReceiverRegistered) {
                    // The flag is cleared before unregistering, so a thrown exception still leaves
                    // it false until registerBroadcastReceiver sets it again.
                    mReceiverRegistered = false;
                    unregisterReceiver(mReceiver);
                }
            } catch (Exception e) {
            }
            registerBroadcastReceiver();
        }
    }

    private boolean mDestroyed = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Marks the activity destroyed, then unregisters the receiver if registered, ignoring
            // any exception.
            mDestroyed = true;
            if(mReceiverRegistered) {
                unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}

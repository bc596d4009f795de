/*
 * Shows the phone's current Wi-Fi network and a password field, then hands the chosen network and
 * the BLE device to EspBlufiComActivity. onCreate reads the device from the intent and registers a
 * broadcast receiver, and on Android P and later it first asks for coarse location permission.
 * Each network or location-provider broadcast passes a WifiInfo to onWifiChanged. That method
 * fills the SSID text, the raw SSID bytes (kept in the view tag), the BSSID and any password saved
 * earlier for that SSID. The confirm button checks those values, saves the password under the SSID
 * and starts the next screen.
 */
package com.welvetro.mindor.business.wificonfig;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.espressif.iot.esptouch.IEsptouchListener;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.util.ByteUtil;
import com.espressif.iot.esptouch.util.TouchNetUtil;
import com.welvetro.mindor.R;
import com.welvetro.mindor.business.widget.AsteriskPasswordTransformationMethod;
import com.braderio.base.components.TitleBarActivity;

public class BleWifiConfigActivity extends TitleBarActivity {

    private static final String TAG = "SmartConfigActivity";

    /**
     * Request code for the location permission, matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION = 0x01;

    private TextView tvWifi;

    private EditText etPwd;

    private String wifiSSID;

    private String wifiPwd;

    /**
     * Raw SSID bytes from TouchNetUtil; the confirm handler uses them when the tvWifi tag is null.
     */
    private byte[] ssidOriginalData;

    /**
     * BSSID of the connected network; it stays null until onWifiChanged sees a connection, and the
     * confirm button refuses to continue while it is empty.
     */
    private String bssId;

    private CheckBox cbVisit;

    /**
     * Taken from the "key_ble_device" extra and passed on unchanged under the same key.
     */
    private BluetoothDevice device;

    /**
     * Forwards each Esptouch result to onEsptoucResultAddedPerform, which moves the toast onto the
     * UI thread.
     */
    private final IEsptouchListener myListener = new IEsptouchListener() {

        @Override
        public void onEsptouchResultAdded(final IEsptouchResult result) {
            onEsptoucResultAddedPerform(result);
        }
    };

    /**
     * Set only after registerReceiver succeeds, so onDestroy unregisters only a receiver that was
     * actually registered.
     */
    private boolean mReceiverRegistered = false;


    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action == null) {
                return;
            }
            // Used when the broadcast carries no WifiInfo, and for location-provider changes,
            // which carry none.
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            switch (action) {
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                // Turning location on or off re-reads the current connection so the screen updates
                // without a network change.
                case LocationManager.PROVIDERS_CHANGED_ACTION:
                    WifiInfo wifiInfo = null;
                    if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                        // The WifiInfo carried by the broadcast is preferred over a fresh query.
                        if (intent.hasExtra(WifiManager.EXTRA_WIFI_INFO)) {
                            wifiInfo = intent
                                    .getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                        } else {
                            wifiInfo = manager.getConnectionInfo();
                        }
                    } else {
                        wifiInfo = manager.getConnectionInfo();
                    }
                    onWifiChanged(wifiInfo);
                    break;
            }
        }
    };

    private boolean mDestroyed = false;

    /**
     * Treats the phone as connected only if info is non-null, networkId is not -1 and the SSID is
     * readable. Otherwise it shows the "not connected or no location permission" text, and on P
     * and later it also checks the location providers.
     */
    private void onWifiChanged(WifiInfo info) {
        boolean isWifiConnected;
        if (info == null) {
            isWifiConnected = false;
        } else {
            int networkId = info.getNetworkId();
            if (networkId == -1) {
                isWifiConnected = false;
            } else {
                String ssid = info.getSSID();

                // Android reports this placeholder when the app may not see the SSID, so it counts
                // as not connected.
                if ("<unknown ssid>".equals(ssid)) {
                    isWifiConnected = false;
                } else {
                    isWifiConnected = true;
                }
            }
        }
        if (!isWifiConnected) {
            tvWifi.setText("wifi未连接或缺少定位权限");
            if (isSDKAtLeastP()) {
                checkLocation();
            }
            return;
        }
        String ssid = info.getSSID();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            info.getFrequency();
        }
        // getSSID wraps UTF-8 names in double quotes: "\"Home\"" becomes Home, which is the form
        // used as the preference key and shown to the user.
        if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        wifiSSID = ssid;
        SPUtils preferences = SPUtils.getInstance("rebate_wifi");
        // Passwords are stored per SSID in the "rebate_wifi" preferences; a missing entry gives
        // null, which clears the field.
        String pwd = preferences.getString(wifiSSID, null);
        etPwd.setText(pwd);

        // A stored password is masked: unchecking runs the listener set in onCreate, which
        // switches to asterisks.
        if (!TextUtils.isEmpty(pwd)) {
            cbVisit.setChecked(false);
        }
        tvWifi.setText(ssid + "");
        tvWifi.setTag(ByteUtil.getBytesByString(ssid));
        byte[] ssidOriginalData = TouchNetUtil.getOriginalSsidBytes(info);
        this.ssidOriginalData = ssidOriginalData;

        // This replaces the tag set two lines above, so the confirm handler reads the original
        // bytes from TouchNetUtil.
        tvWifi.setTag(ssidOriginalData);
        bssId = info.getBSSID();
    }

    /**
     * Shows a toast only when neither the GPS provider nor the network provider is enabled.
     */
    private void checkLocation() {
        boolean enable = false;
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (gps || network) {
                enable = true;
            }
        }
        if (!enable) {
            ToastUtils.showShort(R.string.location_disable_message);
        }
    }

    /**
     * Shows the reported BSSID in a short toast; runOnUiThread lets this run from a non-UI
     * callback thread.
     */
    private void onEsptoucResultAddedPerform(final IEsptouchResult result) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String text = result.getBssid() + " is connected to the wifi";
                Toast.makeText(BleWifiConfigActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_wifi_config);
        setTitle("连接设备");

        tvWifi = findViewById(R.id.tv_wifi);
        etPwd = findViewById(R.id.et_wifi_pwd);
        cbVisit = findViewById(R.id.cb_visit);
        // May be null if the caller sent no device; it is forwarded as it is.
        device = getIntent().getParcelableExtra("key_ble_device");

        findViewById(R.id.rlWifi).setOnClickListener(v -> {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        });

        findViewById(R.id.btn_sure).setOnClickListener(v -> {
            // bssId is set only by onWifiChanged, so the user must be on a readable Wi-Fi network
            // first.
            if (bssId == null || TextUtils.isEmpty(bssId)) {
                ToastUtils.showShort(getString(R.string.input_wifi_ssid));
            } else {
                // The tag normally holds the original SSID bytes written by onWifiChanged.
                byte[] ssid = tvWifi.getTag() == null ? ssidOriginalData : (byte[]) tvWifi.getTag();
                byte[] pwd = ByteUtil
                        .getBytesByString(etPwd.getText().toString());
                byte[] bssid = TouchNetUtil.parseBssid2bytes(bssId);
                // These byte arrays are only checked here; the next screen receives the SSID text,
                // BSSID text and password text instead.
                if (ssid == null || bssid == null) {
                    ToastUtils.showShort(getString(R.string.unknow_error));
                } else {
                    Log.d("wifiInfo", wifiSSID);
                    wifiPwd = etPwd.getText().toString();
                    // Saving before starting the next screen lets onWifiChanged prefill this
                    // password the next time the same SSID appears.
                    SPUtils.getInstance("rebate_wifi").put(wifiSSID, etPwd.getText().toString());
                    Intent intent = new Intent(this, EspBlufiComActivity.class);
                    intent.putExtra("ssid", wifiSSID);
                    intent.putExtra("bssid", bssId);
                    intent.putExtra("pwd", wifiPwd);
                    intent.putExtra("key_ble_device", device);
                    startActivity(intent);
                }
            }
        });

        // On P and later the receiver is registered only after the permission is granted; if it is
        // refused, onWifiChanged never runs and bssId stays null.
        if (isSDKAtLeastP()) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSION);
            } else {
                registerBroadcastReceiver();
            }
        } else {
            registerBroadcastReceiver();
        }

        // The listener is set before setChecked(true), so the password starts visible in plain
        // text.
        cbVisit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    etPwd.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    etPwd.setTransformationMethod(new AsteriskPasswordTransformationMethod());
                }
            }
        });
        cbVisit.setChecked(true);

    }

    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Provider changes are watched only on P and later, the same versions on which
        // onWifiChanged calls checkLocation.
        if (isSDKAtLeastP()) {
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        }
        registerReceiver(mReceiver, filter);
        mReceiverRegistered = true;
    }

    private boolean isSDKAtLeastP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Stops a late permission result from registering the receiver after onDestroy has
            // already run its unregister step.
            if (!mDestroyed) {
                registerBroadcastReceiver();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            mDestroyed = true;
            if (mReceiverRegistered) {
                unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {

        }
    }
}

/*
 * Pushes the phone's current Wi-Fi credentials to a camera, then gives the camera a new login
 * password and records it as a bound device. A broadcast receiver keeps the SSID field filled as
 * the connection changes, and from Android P on also when location providers change. The start
 * button builds the credential and DHCP strings and hands them to FunSupport quick config while a
 * Handler counts down from 120 seconds. The SDK then calls back in a fixed order:
 * onDeviceWiFiConfigSetted logs into the device, onDeviceLoginSuccess opens the password dialog,
 * and onDeviceSetConfigSuccess for "ModifyPassword" stores the password, adds the device and
 * closes the screen. Both SDK listeners are registered in onCreate and removed in onDestroy.
 */
package com.welvetro.mindor.business.camera;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.blankj.utilcode.util.ToastUtils;
import com.lib.FunSDK;
import com.lib.funsdk.support.FunDevicePassword;
import com.lib.funsdk.support.FunError;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.FunWifiPassword;
import com.lib.funsdk.support.OnFunDeviceOptListener;
import com.lib.funsdk.support.OnFunDeviceWiFiConfigListener;
import com.lib.funsdk.support.config.ModifyPassword;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.utils.DeviceWifiManager;
import com.lib.funsdk.support.utils.MyUtils;
import com.lib.funsdk.support.utils.StringUtils;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.welvetro.mindor.R;
import com.welvetro.mindor.business.main.HomeViewModel;
import com.welvetro.mindor.business.widget.TipEditDialog;
import com.welvetro.mindor.common.SoundPoolUtil;
import com.welvetro.mindor.entity.UserInfo;
import com.braderio.base.Toaster;
import com.braderio.base.components.TitleBarActivity;
import com.braderio.base.network.Response;
import com.braderio.utils.SpUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Wifi联网
 */

public class CameraNetActivity extends TitleBarActivity implements OnFunDeviceWiFiConfigListener,
    OnFunDeviceOptListener {

  private static final String TAG = "WenChangePwd";
  private CameraViewModel cameraViewModel;
  private HomeViewModel homeViewModel;
  private EditText etSSid;
  private EditText etPwd;
  private ImageView ivAni;
  private boolean mDestroyed = false;
  private boolean mReceiverRegistered = false;
  /**
   * Seconds left in the countdown. startQuickSetting resets it to 120, the handler lowers it once
   * per tick, and tvCount shows it.
   */
  private int count = 120;
  private TextView tvCount;
  private TextView tvStop;
  private LinearLayout llInput;
  private RelativeLayout rlScan;
  private FunDevice mFunDevice;
  /**
   * Password typed into the dialog in changePwd. It is kept so that onDeviceSetConfigSuccess saves
   * the same value once the device has accepted it.
   */
  private String pwd;

  /**
   * Countdown driver: each message with what 102 lowers count and reposts itself one second later.
   * A run that starts at 120 therefore lasts about two minutes before the timeout path fires.
   */
  private final Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 102:
          count--;
          // Reaching zero shows the timeout toast and does not repost, so the chain of delayed
          // messages ends here. stopQuickSetting also clears any message still pending.
          if (count <= 0) {
            count = 0;
            ToastUtils.showLong("配置超时");
            stopQuickSetting();
          } else {
            tvCount.setText(count + "");
            handler.sendEmptyMessageDelayed(102, 1000);
          }
          break;
      }
    }
  };
  private static final int REQUEST_PERMISSION = 1;

  /**
   * A network-state broadcast may carry the WifiInfo as an extra; when it does not, the current
   * connection is read from WifiManager instead. A location-provider change also re-reads the
   * connection, because on Android P and later the SSID reads as unknown while location is off.
   */
  private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (null == action) {
        return;
      }
      WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(WIFI_SERVICE);
      switch (action) {
        case WifiManager.NETWORK_STATE_CHANGED_ACTION:
          WifiInfo wifiInfo;
          if (intent.hasExtra(WifiManager.EXTRA_WIFI_INFO)) {
            wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
          } else {
            wifiInfo = wifiMgr.getConnectionInfo();
          }
          onWifiChanged(wifiInfo);
          break;
        case LocationManager.PROVIDERS_CHANGED_ACTION:
          onWifiChanged(wifiMgr.getConnectionInfo());
          break;
        default:
          break;
      }
    }
  };

  /**
   * A null info, a network id of -1 or the "<unknown ssid>" placeholder all count as no usable
   * Wi-Fi, and on P and later this triggers the location check.
   */
  private void onWifiChanged(WifiInfo wifiInfo) {
    boolean isWiFiDisable = (null == wifiInfo) || wifiInfo.getNetworkId() == -1 || "<unknown ssid>".equals(wifiInfo.getSSID());
    if (isWiFiDisable) {
      if (isSDKAtLeastP()) {
        checkLocation();
      }
    } else {
      String ssid = wifiInfo.getSSID();
      // getSSID returns a UTF-8 name wrapped in double quotes, so "\"Home\"" is shown as Home.
      if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
        ssid = ssid.substring(1, ssid.length() - 1);
      }

      etSSid.setText(ssid);
    }
  }

  /**
   * Only warns the user and changes no state. Location counts as disabled when neither the GPS nor
   * the network provider is enabled, or when no LocationManager is returned.
   */
  private void checkLocation() {
    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    boolean isLocationEnable = false;
    if (null != locationManager) {
      boolean isGpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
      boolean isNetWorkProviderEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
      isLocationEnable = isGpsEnable || isNetWorkProviderEnable;
    }
    if (!isLocationEnable) {
      Toaster.show(R.string.location_disable_message);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // The receiver is registered only when coarse location is granted and the activity is still
    // alive. If the user denies it on P and later, the SSID field is never filled in
    // automatically.
    if (requestCode == REQUEST_PERMISSION) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        if (!mDestroyed) {
          registerBroadcastReceiver();
        }
      }
    }
  }

  private boolean isSDKAtLeastP() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
  }

  private void registerBroadcastReceiver() {
    IntentFilter intentFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    if (isSDKAtLeastP()) {
      intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
    }
    registerReceiver(mReceiver, intentFilter);
    // Lets onDestroy unregister only a receiver that was actually registered, because
    // unregistering an unregistered receiver throws IllegalArgumentException.
    mReceiverRegistered = true;
  }

  @Override
  protected void onDestroy() {
    SoundPoolUtil.getInstance(this).pause(8);
    FunSupport.getInstance().removeOnFunDeviceWiFiConfigListener(this);
    FunSupport.getInstance().removeOnFunDeviceOptListener(this);
    // Cancels the countdown messages and the SDK quick config while the views are still in place.
    // Without this call, a pending tick could run after the screen is gone.
    stopQuickSetting();
    super.onDestroy();
    // Set after teardown so that a permission result arriving later does not register the receiver
    // again.
    mDestroyed = true;
    if (mReceiverRegistered) {
      unregisterReceiver(mReceiver);
    }
  }

  /**
   * 停止配网
   */
  private void stopQuickSetting() {
    // Reached on timeout, from the stop button and in onDestroy, whether or not a run is active.
    // Removing all pending handler messages is what stops the countdown.
    llInput.setVisibility(View.VISIBLE);
    rlScan.setVisibility(View.GONE);
    handler.removeCallbacksAndMessages(null);
    FunSupport.getInstance().stopWiFiQuickConfig();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_camera_smart_net);
    SoundPoolUtil.getInstance(this).play(8);
    cameraViewModel = ViewModelProviders.of(this).get(CameraViewModel.class);
    homeViewModel = ViewModelProviders.of(this).get(HomeViewModel.class);
    etSSid = findViewById(R.id.et_ssid);
    etPwd = findViewById(R.id.et_wifi_pwd);
    ivAni = findViewById(R.id.iv_ani);
    tvCount = findViewById(R.id.tv_count);
    tvStop = findViewById(R.id.tv_stop_scan);
    llInput = findViewById(R.id.ll_input);
    rlScan = findViewById(R.id.rl_scan);
    setTitle(getString(R.string.camera_quick_config));
    // Pauses the sound started in onCreate before a configuration run begins.
    findViewById(R.id.tv_start_scan).setOnClickListener(v -> {
      SoundPoolUtil.getInstance(CameraNetActivity.this).pause(8);
      startQuickSetting();
    });
    // Before Android P the receiver is registered at once. From P on it waits for coarse location,
    // which is needed to read the SSID, and after a permission request registration happens in
    // onRequestPermissionsResult.
    if (isSDKAtLeastP()) {
      int location = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
      if (location != PackageManager.PERMISSION_GRANTED) {
        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSION);
      } else {
        registerBroadcastReceiver();
      }
    } else {
      registerBroadcastReceiver();
    }
    FunSupport.getInstance().registerOnFunDeviceWiFiConfigListener(this);
    tvStop.setOnClickListener(v -> stopQuickSetting());
    FunSupport.getInstance().registerOnFunDeviceOptListener(this);
  }

  /**
   * 开始配网
   */
  private void startQuickSetting() {
    // Every validation failure shows the same error toast and returns before the scan view is
    // shown and before any SDK call. The order of checks is: a connection exists, the SSID is
    // non-empty, a scan result matches it, and a password is present when one is needed.
    try {
      hideInput();
      WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(WIFI_SERVICE);
      WifiInfo wi = wifiManager.getConnectionInfo();
      DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
      if (null == wi) {
        ToastUtils.showLong(R.string.device_opt_set_wifi_info_error);
        return;
      }

      // Strips every double quote, not only the surrounding pair.
      String str_ssid = wi.getSSID().replace("\"", "");

      if (StringUtils.isStringNULL(str_ssid)) {
        ToastUtils.showLong(R.string.device_opt_set_wifi_info_error);
        return;
      }
      ScanResult scanResult = DeviceWifiManager.getInstance(this).getCurScanResult(str_ssid);
      if (scanResult == null) {
        ToastUtils.showLong(R.string.device_opt_set_wifi_info_error);
        return;
      }
      // The password type comes from the scan result's capability string. Only type 0 allows an
      // empty password.
      int nWifiPasswordType = MyUtils.getEncrypPasswordType(scanResult.capabilities);
      String pwd = etPwd.getText().toString().trim();
      if (nWifiPasswordType != 0 && StringUtils.isStringNULL(pwd)) {
        ToastUtils.showLong(R.string.device_opt_set_wifi_info_error);
        return;
      }

      // With SSID Home, password abc123 and type 1, this gives "S:HomeP:abc123T:1". There are no
      // separators between the fields.
      StringBuffer buffer = new StringBuffer();
      buffer.append("S:").append(str_ssid).append("P:").append(pwd).append("T:")
          .append(nWifiPasswordType);

      int netmask = dhcpInfo.netmask;
      String str_net_mask = netmask == 0 ? "255.255.255.0" : MyUtils.formatIpAddress(netmask);
      String macWiFi = wi.getMacAddress();

      // Builds space-separated key:value pairs for gateway, ip, submask, dns1, dns2 and mac, each
      // pair followed by a space.
      StringBuffer bufInfo = new StringBuffer();
      bufInfo.append("gateway:").append(MyUtils.formatIpAddress(dhcpInfo.gateway)).append(" ")
          .append("ip:").append(MyUtils.formatIpAddress(dhcpInfo.ipAddress)).append(" ")
          .append("submask:").append(str_net_mask).append(" ")
          .append("dns1:").append(MyUtils.formatIpAddress(dhcpInfo.dns1)).append(" ")
          .append("dns2:").append(MyUtils.formatIpAddress(dhcpInfo.dns2)).append(" ")
          .append("mac:").append(macWiFi).append(" ");

      //开始一键配置
      llInput.setVisibility(View.GONE);
      rlScan.setVisibility(View.VISIBLE);

      // Old tick messages are cleared before the count is reset to 120. Otherwise a restart would
      // run two chains at once and the count would drop twice per second.
      handler.removeCallbacksAndMessages(null);
      count = 120;
      tvCount.setText(count + "");
      handler.sendEmptyMessage(102);

      // One full turn about the view's centre every 3000 ms, repeated without end, with a linear
      // interpolator so each turn runs at even speed.
      RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
      rotateAnimation.setInterpolator(new LinearInterpolator());
      rotateAnimation.setDuration(3000);
      rotateAnimation.setRepeatCount(Animation.INFINITE);
      rotateAnimation.setFillAfter(true);
      ivAni.setAnimation(rotateAnimation);
      FunSupport.getInstance().startWiFiQuickConfig(str_ssid,
          buffer.toString(),
          bufInfo.toString(),
          MyUtils.formatIpAddress(dhcpInfo.gateway),
          nWifiPasswordType,
          0,
          macWiFi,
          -1);
      // The Wi-Fi password is stored only after quick config has been started. An exception thrown
      // earlier skips this step.
      FunWifiPassword.getInstance().saveWifiPassword(str_ssid, pwd);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onDeviceWiFiConfigSetted(FunDevice funDevice) {
    Log.d("TAG", "onDeviceWiFiConfigSetted: ");
    ToastUtils.showShort("配网成功");
    mFunDevice = funDevice;
    SpUtils.putString(this, "pwd" + mFunDevice.getDevSn(), "");
    loginDevice();
  }

  /**
   * 登录设备
   */
  private void loginDevice() {
    // The loading dialog stays open until one of the login callbacks dismisses it.
    loadingWithDialog("连接设备中...");
    FunSupport.getInstance().requestDeviceLogin(mFunDevice);
  }

  /**
   * 修改密码
   */
  private void changePwd() {
    // On confirm, the dialog sends a ModifyPassword config with an empty old password and the
    // typed text as the new one. The outcome arrives in onDeviceSetConfigSuccess or
    // onDeviceSetConfigFailed, and the returned boolean is only logged. If mFunDevice is null,
    // nothing is sent and no loading dialog appears.
    TipEditDialog.Companion
        .newInstance()
        .setTitle(getResources().getString(R.string.set_device_login_input_password))
        .setHint(getResources().getString(R.string.set_device_login_input_password))
        .setListen(new Function1<String, Unit>() {

          @Override
          public Unit invoke(String text) {
            if (mFunDevice != null) {
              pwd = text;
              loadingWithDialog("密码设置中...");
              ModifyPassword modifyPassword = new ModifyPassword();
              modifyPassword.PassWord = "";
              modifyPassword.NewPassWord = text;
              boolean r = FunSupport.getInstance().requestDeviceSetConfig(mFunDevice, modifyPassword);
              Log.d("WenChangePwd", "设置密码: " + r);
            }
            return null;
          }
        })
        .show(getSupportFragmentManager(), "");

  }


  @Override
  public void onDeviceLoginSuccess(FunDevice funDevice) {
    dismissLoadingDialog();
    changePwd();
  }

  @Override
  public void onDeviceLoginFailed(FunDevice funDevice, Integer errCode) {
    dismissLoadingDialog();
    Log.d("WenChangePwd", funDevice + "onDeviceLoginFailed: " + FunError.getErrorStr(errCode));
    if (errCode == -11301) {
      //已设置密码无法修改
      ToastUtils.showShort("设备已设置密码，请重置");
    }
  }

  @Override
  public void onDeviceSetConfigSuccess(FunDevice funDevice, String configName) {
    Log.d(TAG, "onDeviceSetConfigSuccess: " + configName);
    if ("ModifyPassword".equals(configName)) {
      // 设备初始绑定成功
      if (mFunDevice != null && tvCount != null) {
        FunDevicePassword.getInstance().saveDevicePassword(mFunDevice.getDevSn(), pwd);
      }
      // 保存在本地
      if (FunSupport.getInstance().getSaveNativePassword()) {
        FunSDK.DevSetLocalPwd(mFunDevice.getDevSn(), "admin", pwd);
      }
      SpUtils.putString(this, "pwd" + mFunDevice.getDevSn(), pwd);
      dismissLoadingDialog();
      ToastUtils.showLong(R.string.user_forget_pwd_reset_passw_success);
      cameraViewModel.insert(mFunDevice);
      homeViewModel.addDevice("camera", mFunDevice.devSn, mFunDevice.devSn, "",
          mFunDevice.devSn, null, "30", "15", "0", "")
          .subscribeOn(AndroidSchedulers.mainThread())
          .subscribe(new Consumer<Response<UserInfo>>() {
            @Override
            public void accept(Response<UserInfo> userInfoResponse) throws Exception {
              Log.d(TAG, "accept: " + userInfoResponse);
            }
          }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable pThrowable) throws Exception {

            }
          });
      // The screen closes right after subscribing, so the addDevice response is only logged and
      // any error is dropped.
      finish();
    }
  }

  @Override
  public void onDeviceSetConfigFailed(FunDevice funDevice, String configName, Integer errCode) {
    dismissLoadingDialog();
    ToastUtils.showLong("密码设置失败");
  }

  /**
   * The remaining listener callbacks are empty; this screen reacts only to Wi-Fi config, login and
   * set-config results.
   */
  @Override
  public void onDeviceChangeInfoSuccess(FunDevice funDevice) {
  }

  @Override
  public void onDeviceChangeInfoFailed(FunDevice funDevice, Integer errCode) {
  }

  @Override
  public void onDeviceOptionSuccess(FunDevice funDevice, String option) {
  }

  @Override
  public void onDeviceOptionFailed(FunDevice funDevice, String option, Integer errCode) {
  }

  @Override
  public void onDeviceFileListGetFailed(FunDevice funDevice) {
  }

  @Override
  public void onDeviceFileListChanged(FunDevice funDevice) {
  }

  @Override
  public void onDeviceFileListChanged(FunDevice funDevice, final H264_DVR_FILE_DATA[] data) {
  }

  @Override
  public void onDeviceGetConfigSuccess(FunDevice funDevice, String configName, int nSeq) {
  }

  @Override
  public void onDeviceGetConfigFailed(FunDevice funDevice, Integer errCode) {
  }
}

/*
 * Runs an EspTouch smart-config attempt that passes the Wi-Fi details from a WifiConfig intent
 * extra to a device, while showing a seconds counter and looping a sound. onCreate reads the extra
 * and calls tryConnect, which starts EsptouchAsyncTask4 and a one-second Timer. Success arrives as
 * a NetConfigSuccess EventBus event handled by sendCommonCmd. A failed EspTouch result, or the
 * counter reaching 60 without success, posts message 100 to the handler, which offers AP2Activity
 * or leaving. The flags isSuccess, nowProgress and mPause are shared by the timer, the event
 * handler and the lifecycle callbacks, and a Wi-Fi receiver cancels the task on disconnect.
 */
package com.welvetro.mindor.business.apnet;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.ServiceUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.welvetro.mindor.R;
import com.welvetro.mindor.business.services.UdpControlService;
import com.welvetro.mindor.business.widget.TipBtnDialog;
import com.welvetro.mindor.business.widget.TipTowBtnDialog;
import com.welvetro.mindor.common.SoundPoolUtil;
import com.welvetro.mindor.common.UserZone;
import com.welvetro.mindor.entity.WifiConfig;
import com.braderio.base.components.TitleBarActivity;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SmartConfigLoadingActivity extends TitleBarActivity {

    private static final String TAG = "SmartActivity";
    private static final int REQUEST_PERMISSION = 0x01;

    private WifiConfig wifiConfig;

    /**
     * Raw byte arrays copied from the WifiConfig extra in onCreate and passed unchanged to the
     * EspTouch task on every tryConnect, so a retry reuses the same values.
     */
    private byte[] ssid;
    private byte[] bssid;
    private byte[] password;
    private byte[] deviceCount;
    private byte[] broadcast;
    private TextView tvTimeLeft;
    private ImageView ivTime;
    private EsptouchAsyncTask4 mTask;
    private Timer timer;
    private LinearLayout rlFailed;
    private RelativeLayout rlLoading;
    private TimerTask timerTask;
    private TextView tvCancel, tvRetry;
    private boolean isFromHome;

    /**
     * Seconds counted by the timer, capped at 60; sendCommonCmd sets it to 100 to mark success,
     * and the next tick clamps it back to 60.
     */
    private int nowProgress;
    private boolean isSuccess;
    /**
     * True between onPause and onResume and after onDestroy; the handler, receiver registration
     * and success dialog all check it so no UI is shown while the screen is not active.
     */
    private boolean mPause = false;
    /**
     * A success event that arrived while paused, held until onResume replays it.
     */
    private NetConfigSuccess pendingSuccess;

    /**
     * Main-thread handler whose only handled message, 100, shows the failure dialog; it is posted
     * with a one-second delay by both failure paths.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Skips the dialog when onCreate never bound the views or the activity is paused or
            // destroyed, since showing a fragment dialog then could fail.
            if (null == tvTimeLeft || mPause) {
                return;
            }
            try {
                switch (msg.what) {
                    case 100: {
                        setTitle(getString(R.string.config_failed));
                        TipTowBtnDialog.Companion.newInstance()
                                .setBtn2Listen(new Function0<Unit>() {
                                    @Override
                                    public Unit invoke() {
                                        try {
                                            openActivity(AP2Activity.class);
                                            finish();
                                        } catch (Exception e) {

                                        }
                                        return null;
                                    }
                                })
                                .setBtn1Listen(new Function0<Unit>() {
                                    @Override
                                    public Unit invoke() {
                                        try {
                                            finish();
                                        } catch (Exception e) {

                                        }
                                        return null;
                                    }
                                })
                                .show(getSupportFragmentManager(), "");
                        // The sound and the task are also stopped here, because the EspTouch
                        // failure path in onPostExecute does not pause the sound itself.
                        if (mTask != null) {
                            SoundPoolUtil.getInstance(SmartConfigLoadingActivity.this).pause(9);
                            mTask.cancelEsptouch();
                        }
                        break;
                    }
                }
            } catch (Exception e) {

            }
        }
    };
    private boolean mReceiverRegistered = false;

    /**
     * Reacts to Wi-Fi state changes and, from Android P on, location provider changes; both lead
     * to onWifiChanged with the current connection info.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @SuppressWarnings("deprecation")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            WifiManager wifiManager = (WifiManager) context.
                    getApplicationContext().
                    getSystemService(WIFI_SERVICE);
            switch (action) {
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    final WifiInfo wifiInfo;
                    // Prefers the WifiInfo carried in the broadcast and falls back to asking
                    // WifiManager when the extra is absent.
                    if (intent.hasExtra(WifiManager.EXTRA_WIFI_INFO)) {
                        wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                    } else {
                        wifiInfo = wifiManager.getConnectionInfo();
                    }

                    onWifiChanged(wifiInfo);
                    break;
                case LocationManager.PROVIDERS_CHANGED_ACTION:
                    onWifiChanged(wifiManager.getConnectionInfo());
                    break;
            }
        }
    };

    /**
     * Treats a null info, network id -1 or the placeholder "<unknown ssid>" as disconnected; in
     * that case the running EspTouch task is cancelled and cleared so it cannot report a result
     * for a lost network.
     */
    private void onWifiChanged(WifiInfo info) {
        boolean disconnected = info == null
                || info.getNetworkId() == -1
                || "<unknown ssid>".equals(info.getSSID());
        if (disconnected) {
            // From Android P, reading the SSID needs location enabled, so the user is warned when
            // location is off.
            if (isSDKAtLeastP()) {
                checkLocation();
            }
            if (mTask != null) {
                mTask.cancelEsptouch();
                mTask = null;
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                info.getFrequency();
            }
        }
    }

    /**
     * Location counts as on when either the GPS or the network provider is enabled; with no
     * LocationManager both stay false and the warning is shown.
     */
    private void checkLocation() {
        boolean locationGPS = false;
        boolean locationNetwork = false;

        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            locationGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            locationNetwork = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        if (!(locationGPS || locationNetwork)) {
            ToastUtils.showShort(R.string.location_disable_message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_loading);

        // Registered before the null-extra check, so the early return below still leaves the
        // subscription for onDestroy to remove.
        EventBus.getDefault().register(this);


        tvTimeLeft = findViewById(R.id.tv_time_left);
        ivTime = findViewById(R.id.iv_time);
        rlLoading = findViewById(R.id.rl_loading);
        rlFailed = findViewById(R.id.rl_failed);

        tvCancel = findViewById(R.id.tv_cancel);
        tvRetry = findViewById(R.id.tv_next);

        setTitle(getString(R.string.connecting));

        wifiConfig = (WifiConfig) getIntent().getSerializableExtra("wifiConfig");
        Log.d(TAG, "wen wifiConfig: " + wifiConfig);
        // With no extra the activity stays open without starting a task, setting button listeners
        // or registering the receiver.
        if (null == wifiConfig) {
            ToastUtils.showLong("wifi参数错误");
            return;
        }
        ssid = wifiConfig.ssid;
        password = wifiConfig.password;
        bssid = wifiConfig.bssid;
        deviceCount = wifiConfig.deviceCount;
        broadcast = wifiConfig.broadcast;

        isFromHome = getIntent().getBooleanExtra("isFromHome", false);

        // Called before the permission request below, so configuration starts without waiting for
        // the location permission; only the Wi-Fi receiver depends on it.
        tryConnect();


        tvRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry button restarts configuration only when opened from home; otherwise it
                // just closes this screen.
                if (isFromHome) {
                    tryConnect();
                } else {
                    finish();
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(AP2Activity.class);
            }
        });


        // On Android P and later the receiver is registered only once coarse location is granted,
        // either now or in onRequestPermissionsResult.
        if (isSDKAtLeastP()) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_PERMISSION);
            } else {
                registerBroadcastReceiver();
            }
        } else {
            registerBroadcastReceiver();
        }

        // Starts sound 9 looping; it is paused on success, failure, onPause and onDestroy.
        SoundPoolUtil.getInstance(SmartConfigLoadingActivity.this).play(9, -1);
    }

    /**
     * Starts or restarts one configuration attempt: any earlier task and timer are stopped first,
     * the UI is reset to the loading state, then a new task and counter are started. Any exception
     * is swallowed, leaving the screen as far as it got.
     */
    private void tryConnect() {
        try {
            Log.d(TAG, "tryConnect: " + this.ssid);
            Log.d(TAG, "tryConnect: " + this.password);
            Log.d(TAG, "tryConnect: " + this.deviceCount);
            Log.d(TAG, "tryConnect: " + this.ssid);
            Log.d(TAG, "tryConnect: " + this.broadcast);
            // The password is not part of this check; every other value is needed by the task and
            // missing ones end the screen.
            if (null == this.ssid
                    || null == this.bssid
                    || null == this.deviceCount
                    || null == this.broadcast) {
                ToastUtils.showShort(getString(R.string.unknow_error));
                finish();
                return;
            }
            Log.d(TAG, "tryConnect: " + new String(this.ssid, StandardCharsets.UTF_8));
            Log.d(TAG, "tryConnect: password length " + this.password.length);
            if (mTask != null) {
                mTask.cancelEsptouch();
            }
            releaseTimer();
            tvTimeLeft.setText("0");
            Glide.with(this).load(R.drawable.smart_gif).into(ivTime);
            rlLoading.setVisibility(View.VISIBLE);
            rlFailed.setVisibility(View.GONE);

            setTitle(getString(R.string.connecting));

            isSuccess = false;

            this.mTask = new EsptouchAsyncTask4(this);
            // The argument order fixes the indices doInBackground reads: 0 ssid, 1 bssid, 2
            // password, 4 broadcast flag.
            mTask.execute(this.ssid, this.bssid, this.password, this.deviceCount, this.broadcast);


            nowProgress = 0;
            // A new Timer is needed on each attempt because a cancelled java.util.Timer cannot
            // schedule more tasks.
            timer = new Timer();
            // Counts seconds up to 60; reaching 60 without success reports a failure
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer thread; the view updates are posted to the UI thread. The
                    // first run happens at once, so the count reaches 60 about 59 seconds after
                    // the start.
                    nowProgress++;
                    if (nowProgress >= 60) {
                        nowProgress = 60;
                    }

                    if (tvTimeLeft != null) {
                        tvTimeLeft.post(() -> {
                            tvTimeLeft.setText(nowProgress + "");
                            if (nowProgress >= 60) {
                                setTitle(getString(R.string.config_success));
                            }
                            // Failure is declared only at exactly 60 while no success has arrived;
                            // after success, 100 becomes 101 on the next tick and is clamped to
                            // 60, but isSuccess blocks this branch.
                            if (nowProgress == 60 && !isSuccess) {
                                releaseTimer();
                                setTitle(getString(R.string.config_failed));
                                SoundPoolUtil.getInstance(SmartConfigLoadingActivity.this).pause(9);
                                Log.d(TAG, "onPostExecute: 配置失败");
                                // Removing any queued 100 first keeps a second failure report from
                                // showing a second dialog.
                                handler.removeMessages(100);
                                handler.sendEmptyMessageDelayed(100, 1000);
                                isSuccess = false;
                                if (null != mTask) {
                                    mTask.cancelEsptouch();
                                }
                            }
                        });

                    }
                }
            };

            // Delay 0 and period 1000 ms give one tick per second starting immediately.
            timer.schedule(timerTask, 0, 1000);

            // Stopping before starting makes a running UdpControlService start again for this
            // attempt.
            ServiceUtils.stopService(UdpControlService.class);
            ServiceUtils.startService(UdpControlService.class);
        } catch (Exception e) {

        }
    }

    /**
     * Cancels both the Timer and its task; either may be null before the first tryConnect.
     */
    private void releaseTimer() {
        if (timer != null) {
            timer.cancel();
        }
        if (null != timerTask) {
            timerTask.cancel();
        }
    }

    /**
     * The flag records that the receiver was registered, so onDestroy unregisters only in that
     * case; unregistering a receiver that was never registered throws.
     */
    private void registerBroadcastReceiver() {
        if (!mPause) {
            IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            if (isSDKAtLeastP()) {
                filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
            }
            registerReceiver(mReceiver, filter);
            mReceiverRegistered = true;
        }
    }

    private boolean isSDKAtLeastP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION: {
                // If the permission is denied, the receiver is never registered and disconnects go
                // unnoticed.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!mPause) {
                        registerBroadcastReceiver();
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPause = false;
        // The field is cleared before the replay, so the stored success is shown only once.
        if (pendingSuccess != null) {
            NetConfigSuccess success = pendingSuccess;
            pendingSuccess = null;
            sendCommonCmd(success);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            EventBus.getDefault().unregister(this);

            // Clears all queued messages, so a pending failure dialog cannot appear after
            // destruction; mPause is also set so any message still running returns early.
            handler.removeMessages(100);
            handler.removeCallbacksAndMessages(null);
            SoundPoolUtil.getInstance(SmartConfigLoadingActivity.this).pause(9);
            releaseTimer();
            mPause = true;
            if (mReceiverRegistered) {
                unregisterReceiver(mReceiver);
            }
            if (null != mTask) {
                mTask.cancelEsptouch();
            }
        } catch (Exception e) {

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendCommonCmd(NetConfigSuccess netConfigSuccess) {
        // Ignores success events when never set up, and keeps one that arrives while paused for
        // onResume. Setting isSuccess keeps the timer's failure test permanently false.
        if (null == tvTimeLeft) {
            return;
        }
        isSuccess = true;
        nowProgress = 100;
        if (mPause) {
            pendingSuccess = netConfigSuccess;
            return;
        }
        setTitle(getString(R.string.config_success));

        TipBtnDialog.Companion.newInstance()
                .setListen(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        UserZone.startConfigNet(SmartConfigLoadingActivity.this, netConfigSuccess.productId);
                        return null;
                    }
                }).setIcon(R.drawable.gate_add_success).setTitle("添加成功！").setBtn("知道了！")
                .show(getSupportFragmentManager(), "");
        SoundPoolUtil.getInstance(SmartConfigLoadingActivity.this).pause(9);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPause = true;
        SoundPoolUtil.getInstance(SmartConfigLoadingActivity.this).pause(9);
    }

    /**
     * Inner AsyncTask that runs the EspTouch exchange off the main thread and reports success,
     * failure or a null result back to the activity.
     */
    private class EsptouchAsyncTask4 extends AsyncTask<byte[], Void, List<IEsptouchResult>> {

        /**
         * The activity is read through a weak reference.
         */
        private final WeakReference<SmartConfigLoadingActivity> mActivity;

        /**
         * Guards the creation of mEsptouchTask against cancelEsptouch, which reads that field from
         * the main thread.
         */
        private final Object mLock = new Object();
        private AlertDialog mResultDialog;
        private IEsptouchTask mEsptouchTask;

        EsptouchAsyncTask4(SmartConfigLoadingActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        /**
         * cancel(true) interrupts the background thread, and interrupting the EspTouch task stops
         * its network exchange; per AsyncTask rules, onPostExecute is not called after a cancel.
         */
        void cancelEsptouch() {
            cancel(true);
            if (mResultDialog != null) {
                mResultDialog.dismiss();
            }
            if (mEsptouchTask != null) {
                mEsptouchTask.interrupt();
            }
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected List<IEsptouchResult> doInBackground(byte[]... params) {
            SmartConfigLoadingActivity activity = mActivity.get();

            synchronized (mLock) {

                byte[] apSsid = params[0];
                byte[] apBssid = params[1];
                byte[] apPassword = params[2];
                byte[] broadcastData = params[4];
                // A null activity here would throw inside doInBackground, since the weak reference
                // is not checked.
                Context context = activity.getApplicationContext();
                mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, context);
                // A first broadcast byte equal to 1 turns package broadcast on; any other value
                // turns it off.
                mEsptouchTask.setPackageBroadcast(broadcastData[0] == 1);
            }
            // Asks EspTouch for results from one device; this call blocks until a result, a
            // timeout or an interrupt.
            return mEsptouchTask.executeForResults(1);
        }

        @Override
        protected void onPostExecute(List<IEsptouchResult> result) {
            try {
                SmartConfigLoadingActivity activity = mActivity.get();
                // A null list gets a plain message dialog; the counter keeps running and can still
                // report failure at 60.
                if (result == null) {
                    mResultDialog = new AlertDialog.Builder(activity)
                            .setMessage(R.string.configure_result_failed_port)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                    mResultDialog.setCanceledOnTouchOutside(false);
                    return;
                }
                // the first result tells whether the task was cancelled or succeeded
                IEsptouchResult firstResult = result.get(0);
                // A cancelled first result is left alone, since the code that cancelled the task
                // already handled the UI.
                if (!firstResult.isCancelled()) {
                    if (firstResult.isSuc()) {
                        // On success the timer keeps running; the NetConfigSuccess event is what
                        // finally sets isSuccess and shows the success dialog.
                        setTitle("正在请求设备信息");
                    } else {
                        // Mirrors the timer's failure path, except that the sound is paused later
                        // by the handler.
                        releaseTimer();
                        handler.removeMessages(100);
                        handler.sendEmptyMessageDelayed(100, 1000);
                        isSuccess = false;
                    }
                }
                // Clears the activity's reference so later cancels do not touch a finished task;
                // this line is skipped when result is null.
                activity.mTask = null;
            } catch (Exception e) {

            }
        }
    }
}

/*
 * Runs the phone-side step of access-point provisioning. One second after the screen opens, it
 * checks that the phone is on the device's hotspot and opens a TCP connection to the device. It
 * sends the Wi-Fi SSID and password taken from the intent, then polls every two seconds until a
 * reply with status 0 carries product and device IDs. Those IDs are posted as a sticky EventBus
 * event, the device is told to close the link, and a timer waits until a public URL answers before
 * the device is registered over HTTP and control passes to UserZone.startConfigNet. One Handler
 * carries three message kinds on the main thread: a one-second counter, a ten-second TCP retry
 * check, and received socket text.
 */
package com.welvetro.mindor.business.apnet;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.lpoint.tcpsocketlib.TcpClient;
import com.lpoint.tcpsocketlib.TcpSocketListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.welvetro.mindor.R;
import com.welvetro.mindor.common.UserZone;
import com.welvetro.mindor.entity.Device;
import com.welvetro.mindor.entity.NetEntity;
import com.welvetro.mindor.share.ap.ApErrorDialogFragment;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;
import com.braderio.utils.HttpUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class ApTcpActivity extends AppCompatActivity {

    private static final String WIFI_NAME = "mindor-AP-";
    /**
     * Both addresses read the same system property, so the defaults apply only when it is unset;
     * tryConnect picks between them by the phone's own address.
     */
    private static final String IP_ADDRESS_NEW = System.getProperty("ap.server", "192.168.5.1");
    private static final String IP_ADDRESS_OLD = System.getProperty("ap.server", "192.168.10.10");
    private static final int PORT = 5051;
    /**
     * Handler message codes: TIME_COUNT drives the seconds counter, TCP_CHECK the reconnect check,
     * and REC_MSG carries socket text.
     */
    private static final int TIME_COUNT = 8;
    private static final int TCP_CHECK = 9;
    private static final int REC_MSG = 4;
    private static final String TAG = "MyNet";
    private Button btn_start_connect_wifi;
    private TextView tv_ap_wifi_status;
    private TextView tv_left;
    private TextView tvTip;
    private String inputsid;
    private String password;
    private TcpClient tcpClient;
    private Timer timer;
    private Timer queryTimer;
    /**
     * Set only in onConnected and never reset here, so once a connection succeeds the TCP_CHECK
     * chain stops re-arming.
     */
    private boolean isConnectTcp;
    private int tryCount;
    private CommonTitleBar commonTitleBar;
    private TextView tv_time_wifi_product;

    /**
     * These are the status values sent by send2Device: 0 polls the device, 1 delivers the
     * credentials, and 2 asks the device to close the link.
     */
    private final int TYPE_QUERY = 0;
    private final int TYPE_CONNECT = 1;
    private final int TYPE_CLOSE_TCP = 2;
    /**
     * Seconds elapsed since goToNext started the counter; only the error dialog's listener resets
     * it to 0.
     */
    private int timeCount = 0;
    /**
     * Gates the timeout dialog: true while the activity is visible, and cleared once the network
     * check succeeds so a late timeout shows nothing.
     */
    private boolean isThreadDialog = true;
    private final boolean isFirst = true;
    /**
     * Makes sure only the first status-0 reply is acted on; replies to later polls are only
     * logged.
     */
    private boolean success = false;

    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                // While not connected, each check retries the connection and re-arms itself ten
                // seconds later; goToNext arms the first check.
                if (msg.what == TCP_CHECK) {
                    if (!isConnectTcp) {
                        tryConnect();
                        handler.sendEmptyMessageDelayed(TCP_CHECK, 10 * 1000L);
                    } else {
                        handler.removeMessages(TCP_CHECK);
                    }
                } else if (msg.what == TIME_COUNT) {//倒计时

                    // Ticks once per second. The tick after the display reaches 100 clamps the
                    // count and opens the error dialog, which clears every handler message, so the
                    // chain ends there.
                    timeCount++;
                    if (timeCount > 100) {
                        timeCount = 100;
                        showErrorDialog();
                        return false;
                    }
                    // Returning without re-posting also ends the countdown.
                    if (tv_left == null) return false;
                    tv_left.setText(timeCount + "");
                    handler.sendEmptyMessageDelayed(TIME_COUNT, 1000);

                } else if (msg.what == REC_MSG) {
                    try {
                        // The text comes from onMessage. Malformed JSON, or a null result from
                        // empty text, throws and is only logged below.
                        String obj = (String) msg.obj;
                        Gson gson = new Gson();
                        NetEntity bean = gson.fromJson(obj, NetEntity.class);
                        if (bean.getStatus() == 0 && !success) {
                            success = true;
                            //拿到参数后 取消查询
                            final String productid = bean.getPRODUCTID();
                            final String deviceid = bean.getDEVICEID();
                            Device device = new Device(productid, deviceid);
                            // Posted sticky so a subscriber that registers later still receives
                            // this Device.
                            EventBus.getDefault().postSticky(device);
                            tv_time_wifi_product.setText(productid);
                            tvTip.setText("收到设备ID" + deviceid);
                            Log.e(TAG, "从tcp服务端返回的数据：" + productid + "==" + deviceid);
                            /**
                             * 开始查询wifi是否变为之前的那个wifi
                             */
                            if (queryTimer != null) {
                                queryTimer.cancel();
                            }
                            startBeforeWifi(productid, deviceid);
                        }
                        Log.e(TAG, "REC_MSG: " + bean);
                    } catch (Exception e) {
                        Log.e(TAG, "handleMessage: " + e);
                    }

                }
            } catch (Exception e) {
            }
            // Returning false lets the Handler's own handleMessage run as well; the plain Handler
            // used here does nothing more.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tcp);
        btn_start_connect_wifi = findViewById(R.id.btn_start_connect_wifi);
        tv_ap_wifi_status = findViewById(R.id.tv_ap_wifi_status);
        tv_left = findViewById(R.id.tv_left);
        tvTip = findViewById(R.id.tvTip);
        tv_time_wifi_product = findViewById(R.id.tv_time_wifi_product);
        ImageView tvDot1 = findViewById(R.id.tvDot1);
        ImageView tvDot2 = findViewById(R.id.tvDot2);
        ImageView tvDot3 = findViewById(R.id.tvDot3);
        commonTitleBar = findViewById(R.id.title_activity_ap_connect);
        AnimationDrawable start1 = (AnimationDrawable) tvDot1.getBackground();
        AnimationDrawable start2 = (AnimationDrawable) tvDot2.getBackground();
        AnimationDrawable start3 = (AnimationDrawable) tvDot3.getBackground();
        start1.start();
        start2.start();
        start3.start();
        inputsid = getIntent().getStringExtra("inputsid");
        password = getIntent().getStringExtra("pwd");
        commonTitleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                    finish();
                }
            }
        });
        // goToNext runs through the handler one second after the layout is set, on the main
        // thread. It finishes the activity if the phone is not on the hotspot.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                goToNext();
            }
        }, 1000);
    }

    /**
     * After one second it sends the close request. A Timer then probes a public URL every 500 ms,
     * starting 1 s later, and treats any non-null HttpUtils.doGet result as being back online.
     */
    private void startBeforeWifi(final String productid, final String deviceid) {
        if (queryTimer != null) queryTimer.cancel();
        ToastUtils.showShort("配网成功切换网络中...");
        Context context = getApplicationContext();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        tvTip.setText("配网成功切换网络中" + wifiInfo.getSSID());
        tryCount = 0;
        tvTip.postDelayed(new Runnable() {
            @Override
            public void run() {
                //开始请求
                send2Device(TYPE_CLOSE_TCP);
                if (timer != null)
                    timer.cancel();
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // This runs on the Timer's background thread, so the blocking doGet stays
                        // off the main thread; handler.postDelayed brings the final step back to
                        // it.
                        tryCount++;
                        String doGet = HttpUtils.doGet("https://www.baidu.com");
                        Log.d(TAG, tryCount + "检测网络是否可用: " + doGet);
                        if (doGet != null) {
                            OkGo.<String>get("https://api.vendor.example/dc/loadProduct").params("userId", UserZone.INSTANCE.getUserId(ApTcpActivity.this)).params("equipmentId", deviceid)
                                    .params("productId", productid)
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onSuccess(Response<String> response) {

                                        }
                                    });
                            if (timer != null) {
                                timer.cancel();
                            }
                            // Clearing the flag keeps a timeout that fires during the hand-off
                            // from showing the error dialog.
                            isThreadDialog = false;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Stopping the counter here keeps it from reaching
                                    // showErrorDialog after success.
                                    handler.removeMessages(TIME_COUNT);
                                    UserZone.startConfigNet(ApTcpActivity.this, productid);
                                    finish();
                                }
                            }, 2 * 1000);
                        } else {
                            // With a 1 s start and a 500 ms period, the 41st failed probe comes at
                            // about 21 s and stops the timer. No further action is taken.
                            if (tryCount > 40) {
                                ToastUtils.showShort("请检测您的网络是否正常");
                                Log.d(TAG, tryCount + "凉凉: ");
                                if (timer != null) {
                                    timer.cancel();
                                }
                            }
                        }
                    }
                }, 1000, 500);
            }
        }, 1000);
    }


    /**
     * 前往下一步
     */
    private void goToNext() {
        try {
            Context context = getApplicationContext();
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            // getConnectionInfo usually returns the SSID in quotes, which a contains check
            // ignores.
            boolean onDeviceHotspot = wifiInfo.getSSID().contains(WIFI_NAME);
            Log.e(TAG, "进添加设备 页面\t" + onDeviceHotspot);
            tv_ap_wifi_status.setText(wifiInfo.getSSID());
            if (onDeviceHotspot) {
                // Removing before sending keeps a retry from the error dialog from starting a
                // second counter alongside the first.
                handler.removeMessages(TIME_COUNT);
                handler.sendEmptyMessage(TIME_COUNT);
                handler.removeMessages(TCP_CHECK);
                // The first reconnect check is due ten seconds after this direct attempt.
                handler.sendEmptyMessageDelayed(TCP_CHECK, 10 * 1000L);
                tryConnect();
            } else {
                ToastUtils.showShort("将手机Wi-Fi连接到“mindor…”后再返回名豆之约”");
                finish();
            }
        } catch (Exception e) {
            Log.d(TAG, "goToNext: " + e);
        }

    }

    public static String int2ip(int ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }

    private String getConnectedIpAddress() {
        WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return int2ip(wifiInfo.getIpAddress());
    }


    private void tryConnect() {
        String localIp = getConnectedIpAddress();
        if (TextUtils.isEmpty(localIp)){
            ToastUtils.showShort("将手机Wi-Fi连接到“mindor…”后再返回名豆之约”");
            finish();
            return;
        }
        Log.d(TAG, "tryConnect: " + localIp.replace(".", "点"));
        tvTip.setText("开始通信…");
        try {
            // Closes the old client before it is replaced, so each retry does not leave a socket
            // open; close errors are ignored.
            if (tcpClient != null && tcpClient.isConnected()) {
                tcpClient.closeTcpSocket();
            }
        } catch (Exception e) {

        }
        // A phone address on 192.168.5.x selects IP_ADDRESS_NEW, and any other address selects
        // IP_ADDRESS_OLD.
        if (localIp.contains("192.168.5")) {
            tcpClient = new TcpClient(IP_ADDRESS_NEW, PORT);
        } else {
            tcpClient = new TcpClient(IP_ADDRESS_OLD, PORT);
        }
        tcpClient.setTcpSocketListener(tcpSocketListener);
        // The library's own reconnect is turned off; the TCP_CHECK chain does the retrying
        // instead.
        tcpClient.setNeedReConn(false);
        tcpClient.startConn();
    }

    private final TcpSocketListener tcpSocketListener = new TcpSocketListener() {

        @Override
        public void onCloseException(Exception e) {
            Log.d(TAG, "onCloseException: " + e);
        }

        @Override
        public void onMessage(String message) {
            Log.d(TAG, "onMessage: " + message);
            Message msg = new Message();
            msg.what = REC_MSG;
            msg.obj = message;
            // Passes the text through the handler so parsing and view updates run on the main
            // looper.
            handler.sendMessage(msg);
        }

        @Override
        public void onListenerException(Exception e) {
            Log.d(TAG, "onListenerException: " + e);
        }

        @Override
        public void onSendMsgSuccess(String s) {
            Log.d(TAG, "onSendMsgSuccess: " + s);
        }

        @Override
        public void onSendMsgException(Exception e) {
            Log.d(TAG, "onSendMsgException: " + e);
        }

        @Override
        public void onConnected() {
            Log.e(TAG, "onConnected:端口连接成功 ");
            isConnectTcp = true;
            // Cancels the retry chain. Two seconds later, on the UI thread, it sends the
            // credentials and starts polling.
            handler.removeMessages(TCP_CHECK);
            tvTip.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvTip.setText("端口连接成功,正在通信...");
                    send2Device(TYPE_CONNECT);
                    startQueryStatus();
                }
            }, 2 * 1000);
        }

        @Override
        public void onConnException(Exception e) {
            Log.d(TAG, "onConnException: " + e);
        }
    };

    /**
     * Stops polling and clears every handler message, including the counter and TCP checks. The
     * dialog appears only while visible and before success, and any click resets the counter and
     * runs goToNext again.
     */
    private void showErrorDialog() {
        if (queryTimer != null) queryTimer.cancel();
        handler.removeCallbacksAndMessages(null);
        if (isThreadDialog) {
            tvTip.setText("请求超时，请重试");
            ApErrorDialogFragment dialog = new ApErrorDialogFragment();
            dialog.setData(0);
            dialog.show(getSupportFragmentManager(), "");
            dialog.onSetClickDialogListener(new ApErrorDialogFragment.SetOnClickDialogListener() {
                @Override
                public void onClickDialogListener(int status, boolean confirm) {
                    timeCount = 0;
                    goToNext();
                }
            });
        }
    }

    /**
     * Every message carries the SSID and password, whatever its status. tcpClient must be
     * non-null, which holds because this is called only after onConnected. The query timer also
     * calls it from a background thread.
     */
    private void send2Device(int status) {
        NetEntity bean = new NetEntity();
        bean.setStatus(status);
        bean.setName("mindor");
        bean.setSsid(inputsid);
        bean.setPassword(password);
        Gson gson = new Gson();
        String msg = gson.toJson(bean);
        tcpClient.sendMsg(msg);

        /**
         * {
         * 	"status": 0,
         * 	"name": "mindor",
         * 	"ssid": "",
         * 	"password": ""
         *        }
         */
    }


    /**
     * Cancels any earlier poller so only one runs; it polls every 2 s after a 2 s delay.
     */
    private void startQueryStatus() {
        if (queryTimer != null) {
            queryTimer.cancel();
        }
        queryTimer = new Timer();
        queryTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                send2Device(TYPE_QUERY);
            }
        }, 2000, 2000);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Visible again, so a timeout may show its dialog.
        isThreadDialog = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Not visible, so no dialog is shown while stopped.
        isThreadDialog = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the socket, cancels both timers and clears the handler, so no callback touches
        // the destroyed activity.
        try {
            if (tcpClient != null && tcpClient.isConnected()) {
                tcpClient.closeTcpSocket();
            }
            if (timer != null) {
                timer.cancel();
            }
            if (queryTimer != null) {
                queryTimer.cancel();
            }
            handler.removeCallbacksAndMessages(null);
            isThreadDialog = false;
        } catch (Exception e) {
        }

    }
}

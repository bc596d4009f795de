/*
 * Walks the phone through handing router Wi-Fi credentials to a device over the device's open
 * access point. The activity joins the access point from the ScanResult extra and waits for an IP
 * address. It then opens a TCP socket to the device, sends the router SSID and password as JSON,
 * and polls every second until the device replies with status 0 and its product and device IDs.
 * Those IDs are posted as a sticky Device event, and the device is told to close the socket. The
 * phone then polls an external HTTPS address until internet access returns, passes the product ID
 * to UserZone.startConfigNet and finishes.
 */
package com.welvetro.mindor.share.ap;

import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.ScanResult;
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

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.lpoint.tcpsocketlib.TcpClient;
import com.lpoint.tcpsocketlib.TcpSocketListener;
import com.welvetro.mindor.R;
import com.welvetro.mindor.common.UserZone;
import com.welvetro.mindor.entity.Device;
import com.welvetro.mindor.entity.NetEntity;
import com.thanosfisherman.wifiutils.WifiUtils;
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionErrorCode;
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionSuccessListener;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;
import com.braderio.utils.HttpUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * Registered as the WifiUtils connection callback in startConnectAP, so success and failed report
 * each access point join attempt.
 */
public class TcpActivity extends AppCompatActivity implements ConnectionSuccessListener {

    private static final String WIFI_NAME = "mindor-AP-";
    /**
     * Values written to the NetEntity status in send2Device: query, connect with credentials, and
     * close the socket.
     */
    private final int TYPE_QUERY = 0,
            TYPE_CONNECT = 1,
            TYPE_CLOSE_TCP = 2;

    /**
     * Polls internet reachability after provisioning; replaced in startBeforeWifi and cancelled on
     * success, after 41 failures or in onDestroy.
     */
    private Timer timer;
    /**
     * Sends a status query every second once the socket is connected; cancelled by a status-0
     * reply, by the timeout and in onDestroy.
     */
    private Timer queryTimer;
    private ScanResult apScanResult;
    private Button btn_start_connect_wifi;
    private TextView tv_ap_wifi_status;
    /**
     * Counts internet checks made by timer and is reset to 0 in startBeforeWifi.
     */
    private int tryCount;
    private CommonTitleBar commonTitleBar;
    private TcpClient tcpClient;

    private TextView tv_left, tvTip;
    /**
     * Counts TCP_CHECK ticks since the last tryConnect, which resets it so each socket attempt
     * gets its own budget.
     */
    private int tcpTryCount = 0;

    private static final String TAG = "MyNet";

    /**
     * Handler message codes; TIME_COUNT below is also a message code rather than a count, and all
     * four must stay distinct.
     */
    private static final int TCP_CHECK = 9;
    private static final int CHECK_IP_GET = 3;
    private static final int REC_MSG = 4;
    private int timeCount = 0;
    private static final int TIME_COUNT = 8;
    /**
     * Number of status queries sent since the socket connected; it is only logged.
     */
    private int retryCount = 0;
    private String inputsid, password;

    /**
     * isThreadDialog is cleared on stop, on destroy and once internet access is confirmed, so
     * showErrorDialog skips the dialog then; isFirst lets only the first WifiUtils success
     * schedule goToNext.
     */
    private boolean isThreadDialog = true, isFirst = true;
    private TextView tv_time_wifi_product;
    /**
     * Guards REC_MSG so that repeated status-0 replies, which can arrive while queries are still
     * being sent, start the hand-off only once.
     */
    private boolean success = false;
    /**
     * Both addresses read the same ap.server system property, so setting it points both at one
     * host; tryConnect picks between them from the phone's own IP.
     */
    private static final String IP_ADDRESS_NEW = System.getProperty("ap.server", "192.168.5.1");//设备连接新路由器时的地址
    private static final String IP_ADDRESS_OLD = System.getProperty("ap.server", "192.168.10.10");//设备连接旧路由器时的地址
    private static final int PORT = 5051;//设备热点模式时的端口和地址

    /**
     * Created on the activity's main thread, so every branch may touch views; the socket listener
     * reaches it only by sending messages.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            try {
                if (message.what == TCP_CHECK) {
                    //端口连接重试
                    tcpTryCount++;
                    //大概重试3s
                    if (tcpTryCount > 6) {
                        Log.d(TAG, "尝试重新打开端口");
                        tryConnect();
                    } else {
                        handler.sendEmptyMessageDelayed(TCP_CHECK, 500);
                    }
                } else if (message.what == CHECK_IP_GET) {
                    // true asks for an IPv4 address; an empty result means the phone has no
                    // address yet, so this polls again in 500 ms.
                    String ip = NetworkUtils.getIPAddress(true);
                    Log.e(TAG, "ip:" + ip);
                    if (!TextUtils.isEmpty(ip)) {
                        handler.removeMessages(CHECK_IP_GET);
                        tryConnect();
                    } else {
                        handler.sendEmptyMessageDelayed(CHECK_IP_GET, 500);
                    }
                } else if (message.what == TIME_COUNT) {
                    timeCount++;
                    // startConnectAP sends one tick per second, so the timeout fires on tick 101,
                    // about 101 s after the chain began; returning before re-posting ends the
                    // countdown.
                    if (timeCount > 100) {
                        timeCount = 0;
                        //请求超时
                        showErrorDialog();
                        return false;
                    }
                    if (tv_left == null) {
                        return false;
                    }
                    tv_left.setText("" + timeCount);
                    handler.sendEmptyMessageDelayed(TIME_COUNT, 1000);
                } else if (message.what == REC_MSG) {
                    //此处接收到数据后更新UI
                    try {
                        String s = (String) message.obj;
                        // A reply that fails to parse is logged by the inner catch and dropped,
                        // and the query timer keeps asking.
                        NetEntity netEntity = new Gson().fromJson(s, NetEntity.class);
                        if (netEntity.getStatus() == 0) {
                            if (!success) {
                                handler.removeMessages(TIME_COUNT);
                                success = true;
                                String pid = netEntity.getPRODUCTID();
                                String did = netEntity.getDEVICEID();

                                Device device = new Device(pid, did);
                                // Sticky, so a subscriber that registers later still receives this
                                // Device.
                                EventBus.getDefault().postSticky(device);
                                tv_time_wifi_product.setText(pid);
                                tvTip.setText("收到设备ID" + did);
                                Log.e(TAG, "从tcp服务端返回的数据：" + pid + "==" + did);
                                if (queryTimer != null) {
                                    queryTimer.cancel();
                                }
                                startBeforeWifi(pid, did);
                            }
                        }
                        Log.e(TAG, "REC_MSG: " + netEntity);
                    } catch (Exception e) {
                        Log.e(TAG, "handleMessage: " + e);

                    }
                }
            } catch (Exception e) {

            }
            return false;
        }
    });

    private final TcpSocketListener tcpSocketListener = new TcpSocketListener() {
        @Override
        public void onConnException(Exception e) {
            Log.d(TAG, "onConnException: " + e);
        }

        @Override
        public void onMessage(String message) {
            Log.d(TAG, "onMessage: " + message);
            // Parsing and view updates happen on handler, so the raw reply is only wrapped in a
            // REC_MSG message here.
            Message msg = new Message();
            msg.what = REC_MSG;
            msg.obj = message;
            handler.sendMessage(msg);
        }

        @Override
        public void onListenerException(Exception e) {
            Log.d(TAG, "onListenerException: " + e);
        }

        @Override
        public void onSendMsgSuccess(String msg) {
            Log.d(TAG, "onSendMsgSuccess: " + msg);
        }

        @Override
        public void onSendMsgException(Exception e) {
            Log.d(TAG, "onSendMsgException: " + e);
        }

        @Override
        public void onCloseException(Exception e) {
            Log.d(TAG, "onCloseException: " + e);
        }

        @Override
        public void onConnected() {
            Log.e(TAG, "onConnected:端口连接成功 ");
            handler.removeMessages(TCP_CHECK);
            // Goes through tvTip.post so the text change runs on the main thread, whichever thread
            // delivers this callback.
            tvTip.post(new Runnable() {
                @Override
                public void run() {
                    tvTip.setText("端口连接成功,正在通信...");
                }
            });
            // Credentials go out once here; startQueryStatus then polls with status 0 until the
            // device replies.
            send2Device(TYPE_CONNECT);
            startQueryStatus();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tcp);
        btn_start_connect_wifi = findViewById(R.id.btn_start_connect_wifi);
        tv_ap_wifi_status = findViewById(R.id.tv_ap_wifi_status);
        tv_left = findViewById(R.id.tv_left);
        tvTip = findViewById(R.id.tvTip);
        tv_time_wifi_product = findViewById(R.id.tv_time_wifi_product);

        final ImageView iv1 = findViewById(R.id.tvDot1);
        final ImageView iv2 = findViewById(R.id.tvDot2);
        ImageView iv3 = findViewById(R.id.tvDot3);

        commonTitleBar = findViewById(R.id.title_activity_ap_connect);
        // The caller must pass the access point ScanResult under this key; without it, the next
        // line throws.
        apScanResult = getIntent().getParcelableExtra("test");
        Log.d(TAG, "onCreate: " + apScanResult.SSID);
        AnimationDrawable a1 = (AnimationDrawable) iv1.getBackground();
        AnimationDrawable a2 = (AnimationDrawable) iv2.getBackground();
        AnimationDrawable a3 = (AnimationDrawable) iv3.getBackground();
        a1.start();
        a2.start();
        a3.start();

        // The router SSID and password are forwarded in every send2Device call.
        inputsid = getIntent().getStringExtra("inputsid");
        password = getIntent().getStringExtra("pwd");

        commonTitleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                    //返回按钮
                    finish();
                }
            }
        });

        btn_start_connect_wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        startConnectAP();
    }


    private void startConnectAP() {
        tvTip.setText("正在连接AP...");
        // Removing first keeps a single TIME_COUNT chain when this method is re-entered. timeCount
        // is not reset, so the countdown carries across retries.
        handler.removeMessages(TIME_COUNT);
        handler.sendEmptyMessageDelayed(TIME_COUNT, 1000);
        // The empty password joins the open access point, and the result arrives in success or
        // failed.
        WifiUtils.withContext(this).connectWith(apScanResult.SSID, apScanResult.BSSID, "").setTimeout(15000).onConnectionResult(this).start();
        // Every 5 s, if the phone is still not on the access point SSID, the pending attempt is
        // cancelled and the join restarts; the loop ends once connected or when onDestroy clears
        // the handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!WifiUtils.withContext(TcpActivity.this).isWifiConnected(apScanResult.SSID)) {
                    Log.d(TAG, "run: 连接失败");
                    WifiUtils.withContext(TcpActivity.this).cancelAutoConnect();
                    startConnectAP();
                }
            }
        }, 5000);

    }

    /**
     * Called once, after the device sends its IDs; socket checks and queries stop before the phone
     * leaves the access point.
     */
    private void startBeforeWifi(final String pid, final String did) {
        handler.removeMessages(TCP_CHECK);
        if (queryTimer != null) {
            queryTimer.cancel();
        }
        ToastUtils.showShort("配网成功切换网络中...");
        WifiManager wifimanager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiInfo wifiinfo = wifimanager.getConnectionInfo();
        tvTip.setText("配网成功切换网络中" + wifiinfo.getSSID());
        tryCount = 0;
        // After 1 s the device is told to close the socket; internet checks then start 1 s later
        // and repeat every 500 ms, so 41 failures span about 21 s.
        tvTip.postDelayed(new Runnable() {
            @Override
            public void run() {
                send2Device(TYPE_CLOSE_TCP);
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        tryCount++;
                        // Runs on the Timer thread, so the blocking GET does not stall the UI; a
                        // null result counts as no internet.
                        String connected = HttpUtils.doGet("https://www.baidu.com");
                        Log.d(TAG, tryCount + "检测网络是否可用: " + connected);
                        if (connected != null) {
                            //网络已连接
                            handler.removeMessages(TIME_COUNT);
                            if (timer != null) {
                                timer.cancel();
                            }
                            // Cleared before finishing so that a pending timeout cannot show the
                            // error dialog.
                            isThreadDialog = false;
                            UserZone.startConfigNet(TcpActivity.this, pid);
                            finish();
                        } else if (tryCount > 40) {
                            ToastUtils.showShort("请检测您的网络是否正常");
                            Log.d(TAG, tryCount + "凉凉: ");
                            if (timer != null) {
                                timer.cancel();
                            }
                        }
                    }
                }, 1000, 500);
            }
        }, 1000);

    }

    /**
     * 检查是否已连上设备热点，然后建立TCP连接
     */
    private void goToNext() {

        try {
            WifiManager wifimanager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            WifiInfo wifiinfo = wifimanager.getConnectionInfo();
            // WifiInfo.getSSID wraps the name in quotes, so contains is used rather than equals.
            boolean contains = wifiinfo.getSSID().contains(apScanResult.SSID);
            Log.e(TAG, "进添加设备 页面\t" + contains);
            tv_ap_wifi_status.setText(wifiinfo.getSSID());
            if (contains) {
                // Already on the access point, so this waits for an IP through CHECK_IP_GET before
                // opening the socket.
                handler.sendEmptyMessage(CHECK_IP_GET);
            } else {
                Log.d(TAG, "goToNext: 正在重新连接到AP wifi");
                // tryConnect restarts the access point join only when the phone has no IP;
                // otherwise it opens the socket on the current network.
                tryConnect();
            }
        } catch (Exception e) {
            Log.d(TAG, "goToNext: " + e);
        }
    }

    /**
     * Opens a new socket to the device and arms TCP_CHECK, which retries if onConnected does not
     * arrive.
     */
    private void tryConnect() {
        String ip = NetworkUtils.getIPAddress(true);
        if (TextUtils.isEmpty(ip)) {
            Log.d(TAG, "tryConnect: ip获取失败正在重连");
            startConnectAP();
            return;
        }
        tvTip.setText("开始通信…");
        // The old client is closed only if it reports itself connected; the field is replaced
        // either way.
        if (tcpClient != null && tcpClient.isConnected()) {
            tcpClient.closeTcpSocket();
        }
        // A phone address in the IP_ADDRESS_NEW subnet selects that address; any other address
        // selects IP_ADDRESS_OLD.
        if (ip.contains("192.168.5")) {
            tcpClient = new TcpClient(IP_ADDRESS_NEW, PORT);
        } else {
            tcpClient = new TcpClient(IP_ADDRESS_OLD, PORT);
        }
        tcpTryCount = 0;
        tcpClient.setTcpSocketListener(tcpSocketListener);
        // Automatic reconnection is off, so retries come only from TCP_CHECK.
        tcpClient.setNeedReConn(false);
        tcpClient.startConn();
        handler.removeMessages(TCP_CHECK);
        handler.sendEmptyMessageDelayed(TCP_CHECK, 1000);
    }

    /**
     * 超时弹框
     */
    private void showErrorDialog() {
        // Stops queries, IP polling and the countdown, but leaves TCP_CHECK and the 5 s join retry
        // pending; the dialog appears only while isThreadDialog is set.
        if (queryTimer != null) {
            queryTimer.cancel();
        }
        handler.removeMessages(CHECK_IP_GET);
        handler.removeMessages(TIME_COUNT);
        if (isThreadDialog) {
            tvTip.setText("请求超时，请重试");
            final ApErrorDialogFragment manageDeviceDialogFragment = new ApErrorDialogFragment();
            manageDeviceDialogFragment.setData(0);
            manageDeviceDialogFragment.show(getSupportFragmentManager(), "");
            manageDeviceDialogFragment.onSetClickDialogListener(new ApErrorDialogFragment.SetOnClickDialogListener() {
                @Override
                public void onClickDialogListener(int device, boolean clickState) {
                    // Any dialog choice resumes from goToNext, and TIME_COUNT restarts only if
                    // that path reaches startConnectAP.
                    goToNext();
                }
            });
        }

    }


    /**
     * Every message carries the router credentials and only the status differs; tcpClient must
     * already exist, as it does once tryConnect has run.
     */
    private void send2Device(int type) {
        NetEntity netEntity = new NetEntity();
        netEntity.setStatus(type);
        netEntity.setName("mindor");
        netEntity.setSsid(inputsid);
        netEntity.setPassword(password);
        tcpClient.sendMsg(new Gson().toJson(netEntity));
    }

    private void startQueryStatus() {
        retryCount = 0;
        if (queryTimer != null) {
            queryTimer.cancel();
        }
        queryTimer = new Timer();
        // The first query goes out after 1 s, then every 1 s on the Timer thread, until a status-0
        // reply cancels the timer.
        queryTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                retryCount++;
                Log.d(TAG, "开始查询链接状态" + retryCount);
                send2Device(TYPE_QUERY);
            }
        }, 1000, 1000);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set again on each start so that a timeout while the screen is visible can show the
        // dialog.
        isThreadDialog = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isThreadDialog = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (tcpClient != null) {
                if (tcpClient.isConnected()) {
                    tcpClient.closeTcpSocket();
                }
            }
            if (timer != null) {
                timer.cancel();
            }
            if (queryTimer != null) {
                queryTimer.cancel();
            }
            // A null token removes every pending message and runnable, which ends the 5 s join
            // retry and all handler polling loops.
            handler.removeCallbacksAndMessages(null);
            isThreadDialog = false;
        } catch (Exception e) {

        }
    }

    @Override
    public void success() {
        // Posted to handler so the tip updates on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                tvTip.setText("连接成功" + apScanResult.SSID);
            }
        });
        // Only the first success starts goToNext, 2 s later; later successes only update the tip.
        if (isFirst) {
            isFirst = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToNext();
                }
            }, 2000);
        }

    }

    @Override
    public void failed(ConnectionErrorCode errorCode) {

    }
}

/*
 * Shows live video from one networked camera, received as a sticky EventBus FunDevice. It also
 * drives login, stream choice, sound, push-to-talk, pan/tilt/zoom gestures, snapshots, recording
 * and the full-screen layout. Control moves through FunSupport callbacks: onCreate logs in,
 * onDeviceLoginSuccess asks for SystemInfo and channel functions, and the first SystemInfo reply
 * that carries channel data starts playback and sets mCanToPlay so onResume can restart it. The
 * selected states of tvStream and tvSoundMute hold the stream choice and the sound setting, read
 * each time playRealMedia runs. onPause stops talk and media, and onDestroy removes the listener
 * and EventBus registrations made in onCreate.
 */
package com.welvetro.mindor.business.camera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProviders;

import com.blankj.utilcode.util.ToastUtils;
import com.lib.FunSDK;
import com.lib.funsdk.support.FunDevicePassword;
import com.lib.funsdk.support.FunError;
import com.lib.funsdk.support.FunPath;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.OnFunDeviceAlarmListener;
import com.lib.funsdk.support.OnFunDeviceListener;
import com.lib.funsdk.support.OnFunDeviceOptListener;
import com.lib.funsdk.support.config.AlarmInfo;
import com.lib.funsdk.support.config.ChannelSystemFunction;
import com.lib.funsdk.support.models.FunDevStatus;
import com.lib.funsdk.support.models.FunDevType;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.models.FunLoginType;
import com.lib.funsdk.support.models.FunStreamType;
import com.lib.funsdk.support.utils.FileUtils;
import com.lib.funsdk.support.utils.TalkManager;
import com.lib.funsdk.support.widget.FunVideoView;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.welvetro.mindor.R;
import com.welvetro.mindor.business.main.HomeViewModel;
import com.welvetro.mindor.business.widget.CameraTip2Dialog;
import com.welvetro.mindor.business.widget.CameraTipDialog;
import com.welvetro.mindor.business.widget.TipEditDialog;
import com.welvetro.mindor.entity.UserInfo;
import com.uuzuche.lib_zxing.DisplayUtil;
import com.braderio.base.components.TitleBarActivity;
import com.braderio.base.network.Response;
import com.braderio.utils.SpUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The activity is itself the listener for FunSupport device and option callbacks, for
 * FunVideoView's MediaPlayer-style error and info events and for its own views' clicks, so all of
 * these arrive in the methods below on this one instance.
 */
public class CameraDetailActivity extends TitleBarActivity implements OnFunDeviceListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, OnFunDeviceOptListener, View.OnClickListener , OnFunDeviceAlarmListener {
    private static final String TAG = "WenCamera";
    /**
     * Indexed by the mode number that FunVideoView.Listener.getMode reports; getMode drops numbers
     * at or beyond its length of 9 and maps some entries to PTZ commands.
     */
    public static final String[] TOUCH_MODE = new String[]{"取消", "按下", "左移", "右移", "上移", "下移", "长按", "放大", "缩小"};
    /**
     * Holds the password typed into the dialog from showInputPasswordDialog; onDeviceSaveNativePws
     * reads it, and it is also stored in SharedPreferences under "pwd" plus the device serial.
     */
    public String NativeLoginPsw;
    private Button btnNotFull;
    private HomeViewModel homeViewModel;
    /**
     * True while the landscape full-screen layout is shown; showAsLandscape and showAsPortrait set
     * it and onBackPressed reads it.
     */
    private boolean isFull;

    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    /**
     * Last touch mode handled by getMode, kept to drop repeats; it starts at 0, so a first report
     * of mode 0 is dropped as a repeat.
     */
    private int lastMode;
    private LinearLayout layoutDirectionControl;
    private LinearLayout llAction;
    /**
     * Set from the sticky event in getFunDevice while EventBus registers in onCreate, and replaced
     * by the object passed to onDeviceStatusChanged when the serials match.
     */
    private FunDevice mFunDevice = null;
    private FunVideoView mFunVideoView;
    private LinearLayout llFull;
    private LinearLayout llRecord, llThumb;
    /**
     * Assigned only when SystemInfo reports more than one channel, so it stays 0 for
     * single-channel devices.
     */
    private int mChannelCount;
    private TextView tvRecord, tvCamera, tvStream = null, tvSnap;

    private RelativeLayout rlVideo = null;
    private final int MESSAGE_PLAY_MEDIA = 0x100;
    private final int MESSAGE_AUTO_HIDE_CONTROL_BAR = 0x102;
    private final int MESSAGE_TOAST_SCREENSHOT_PREVIEW = 0x103;
    /**
     * Posted by closeVoiceChannel; when it runs, the handler reapplies the sound setting held in
     * tvSoundMute's selected state.
     */
    private final int MESSAGE_OPEN_VOICE = 0x104;
    private final int MESSAGE_DELAY_FINISH = 0x100;
    private final String preset = null;
    /**
     * Lets onDeviceGetConfigSuccess act on SystemInfo only until playback has started once; later
     * SystemInfo replies are ignored.
     */
    private boolean isGetSysFirst = true;
    private TalkManager mTalkManager = null;
    private TextView tvBlueBg = null;
    private TextView tvSoundMute, tvStatus;
    private LinearLayout llStream;
    private TextView tvHdTip;
    private RelativeLayout rlOut;
    /**
     * Last direction or zoom command sent, kept in a field so the cancel mode can resend the same
     * command with the stop flag.
     */
    private int nPTZCommand;

    /**
     * Becomes true once the first usable SystemInfo reply starts playback; until then onResume
     * does not try to play.
     */
    private boolean mCanToPlay;
    /**
     * Intercom flag and channel passed to TalkManager; the touch listener on tvSpeak sets both on
     * each press and release.
     */
    private boolean mIsIPCIntercom;
    private int mIntercomChannel;
    private TextView tvSpeak;

    /**
     * Created while the activity is built, so its messages, such as the delayed screenshot
     * preview, run on the main thread where views may be changed.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MESSAGE_PLAY_MEDIA:
                    playRealMedia();
                    break;
                case MESSAGE_TOAST_SCREENSHOT_PREVIEW:
                    // The capture path that tryToCapture put into msg.obj.
                    final String path = (String) msg.obj;
                    toastScreenShotPreview(path);
                    break;
                case MESSAGE_OPEN_VOICE:
                    mFunVideoView.setMediaSound(tvSoundMute.isSelected());
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Loads the captured file at path and shows it in a dialog; the positive button copies it into
     * the photo folder and the negative button deletes the temporary file.
     */
    private void toastScreenShotPreview(final String path) {
        View view = getLayoutInflater().inflate(R.layout.screenshot_preview,null,false);
        ImageView   screenshotImage= (ImageView) view.findViewById(R.id.iv_screenshot_preview);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;
        // The image is read from disk only here; tryToCapture asks for the capture and posts this
        // preview 200 ms later.
        Bitmap pic = BitmapFactory.decodeFile(path);
        screenshotImage.setImageBitmap(pic);
        new AlertDialog.Builder(CameraDetailActivity.this)
                .setTitle(R.string.device_socket_capture_preview)
                .setView(view)
                .setPositiveButton(R.string.device_socket_capture_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // write to pic folder
                        File file = new File(path);
                        // If the capture was never written, nothing is copied and only a log line
                        // is left.
                        if (!file.exists()) {
                            Log.d(TAG, "截图失败" + file.getName());
                            return;
                        }
                        // The saved copy keeps the temporary file's name, such as
                        // typecapture_<serial>_<time>_<millis>.jpg, so saving the same capture
                        // twice is refused with the already-exists toast and nothing is
                        // overwritten.
                        File picFile = new File(FunPath.PATH_PHOTO + File.separator + file.getName());
                        if (picFile.exists()) {
                            ToastUtils.showShort(R.string.device_socket_capture_exist);
                            return;
                        }
                        FileUtils.copyFile(path, FunPath.PATH_PHOTO + File.separator + file.getName());
                        ToastUtils.showShort(R.string.device_socket_capture_save_success);
                    }
                })
                .setNegativeButton(R.string.device_socket_capture_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the temporary capture is removed; nothing was copied to the photo
                        // folder.
                        FunPath.deleteFile(path);
                        ToastUtils.showShort(R.string.device_socket_capture_delete_success);
                    }
                })
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_detail);
        homeViewModel = ViewModelProviders.of(this).get(HomeViewModel.class);
        // Registration must come before loginDevice and the TalkManager construction below: the
        // sticky FunDevice is delivered to getFunDevice during register, and both of those read
        // mFunDevice.
        EventBus.getDefault().register(this);
        mFunVideoView = findViewById(R.id.funVideoView);
        tvSoundMute = findViewById(R.id.tv_sound_pause);
        tvSpeak = findViewById(R.id.tv_speak);
        tvSnap = findViewById(R.id.tv_screen_shot);
        tvRecord = findViewById(R.id.tv_record);
        llRecord = findViewById(R.id.ll_record);
        llThumb = findViewById(R.id.ll_thumb);
        tvCamera = findViewById(R.id.tv_thumb);
        tvStream = findViewById(R.id.tv_stream);
        rlVideo = findViewById(R.id.rl_video);
        tvBlueBg = findViewById(R.id.tv_blue_bg);
        tvStatus = findViewById(R.id.tv_status);
        tvHdTip = findViewById(R.id.tv_hd_tip);
        llFull = findViewById(R.id.ll_full);
        llStream = findViewById(R.id.ll_stream);
        layoutDirectionControl = findViewById(R.id.layoutDirectionControl);
        llAction = findViewById(R.id.ll_action);
        btnNotFull = findViewById(R.id.btn_not_full);
        rlOut = findViewById(R.id.rl_out);

        btnNotFull.setOnClickListener(this);
        mFunVideoView.setOnPreparedListener(this);
        mFunVideoView.setOnErrorListener(this);
        mFunVideoView.setOnInfoListener(this);
        rlOut.setFitsSystemWindows(false);
        findViewById(R.id.ll_pic).setOnClickListener(this);
        setTitle("实时视频");
        // 开启或关闭声音
        findViewById(R.id.ll_sound_pause).setOnClickListener(this);
        // 屏幕截图
        tvSnap.setOnClickListener(this);
        llFull.setOnClickListener(this);
        llStream.setOnClickListener(this);
        // 截图展示
        tvCamera.setOnClickListener(this);
        // 录制
        llRecord.setOnClickListener(this);

        llThumb.setOnClickListener(this);
        // 默认禁音
        tvStream.setSelected(true);
        // tvStream selected means the main stream in playRealMedia; tvSoundMute's selected state
        // is the flag passed to setMediaSound by playRealMedia, the sound toggle and the delayed
        // MESSAGE_OPEN_VOICE handler.
        tvSoundMute.setSelected(false);
        tvSpeak.setOnClickListener(this);

        // The title bar's right button opens CameraSettingActivity.
        titleBar.getRightImageButton().setImageResource(R.drawable.camera_shezhi);
        titleBar.getRightImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(CameraSettingActivity.class);
            }
        });
        // Push-to-talk: holding the view turns playback sound off and starts half-duplex talk on
        // the device's current channel. Releasing it stops talk, clears the sound toggle and
        // queues the sound reset for 2000 ms later.
        tvSpeak.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        mFunVideoView.setMediaSound(false);
                        mIsIPCIntercom = false;
                        //默认传入TalkManager的通道号
                        mIntercomChannel = mFunDevice.CurrChannel;
                        tvSpeak.setBackgroundResource(R.drawable.duihua_dakai);
                        startTalkByHalfDuplex();
                        // Returning true on press claims the gesture, so the matching release also
                        // reaches this listener.
                        return true;
                    }
                    case MotionEvent.ACTION_UP: {
                        mIsIPCIntercom = false;
                        mIntercomChannel = 0;
                        tvSpeak.setBackgroundResource(R.drawable.duihua_guanbi);
                        stopTalkByHalfDuplex();
                        tvSoundMute.setSelected(false);
                        // closeVoiceChannel stops the talk threads again and, 2000 ms later,
                        // reapplies tvSoundMute, which was just set unselected.
                        closeVoiceChannel(2000);
                    }
                    break;
                }
                return false;
            }
        });

        // 添加设备事件回调
        FunSupport.getInstance().setLoginType(FunLoginType.LOGIN_BY_LOCAL);
        // Both registrations are removed in onDestroy; the callbacks they enable drive the login,
        // status and config handling below.
        FunSupport.getInstance().registerOnFunDeviceOptListener(this);
        FunSupport.getInstance().registerOnFunDeviceListener(this);

        // Stays false until onDeviceGetConfigSuccess starts playback, so an onResume during login
        // does not play.
        mCanToPlay = false;

        // Starts the chain of login, then SystemInfo and channel functions, then playback.
        loginDevice();

        // TalkManager is bound to the device serial; its callbacks do nothing here, and isPressed
        // always reports false.
        mTalkManager = new TalkManager(mFunDevice.getDevSn(), new TalkManager.OnTalkButtonListener() {
            @Override
            public void OnCloseTalkResult(int Result) {
            }

            @Override
            public void OnCreateLinkResult(int Result) {
            }

            @Override
            public void OnVoiceOperateResult(int Type, int result) {
            }

            @Override
            public boolean isPressed() {
                return false;
            }

            @Override
            public void onUpdateUI() {
            }
        });

        findViewById(R.id.ll_record_his).setOnClickListener(this);

        // Turns gesture modes reported by the video view into PTZ commands sent through
        // onContrlPTZ1.
        mFunVideoView.setListener(new FunVideoView.Listener() {
            @Override
            public void getMode(int mode) {
                // Out-of-range mode numbers are dropped before the array is indexed.
                if (mode >= TOUCH_MODE.length) return;
                Log.e("当前模式", TOUCH_MODE[mode]);

                // A repeated report of the same mode sends nothing, so a held gesture issues one
                // start command.
                if (lastMode == mode) {
                    Log.d(TAG, "getMode: 模式重复");
                    return;
                }
                // Entry 8 sends command 8 and entry 7 sends 9; entries 4 and 5 send 0 and 1, and
                // entries 2 and 3 send 2 and 3. Entry 0 resends the last command with the stop
                // flag: after mode 2, a cancel sends command 2 with bStop true. Entries 1 and 6
                // send nothing but still update lastMode.
                if (TOUCH_MODE[mode].equals("缩小")) {
                    nPTZCommand = 8;
                    onContrlPTZ1(nPTZCommand,false);
                } else if (TOUCH_MODE[mode].equals("放大")) {
                    nPTZCommand = 9;
                    onContrlPTZ1(nPTZCommand,false);
                } else if (TOUCH_MODE[mode].equals("上移")) {
                    nPTZCommand = 0;
                    onContrlPTZ1(nPTZCommand,false);
                } else if (TOUCH_MODE[mode].equals("下移")) {
                    nPTZCommand = 1;
                    onContrlPTZ1(nPTZCommand,false);
                } else if (TOUCH_MODE[mode].equals("左移")) {
                    nPTZCommand = 2;
                    onContrlPTZ1(nPTZCommand,false);
                } else if (TOUCH_MODE[mode].equals("右移")) {
                    nPTZCommand = 3;
                    onContrlPTZ1(nPTZCommand,false);
                } else if (TOUCH_MODE[mode].equals("取消")) {
                    onContrlPTZ1(nPTZCommand,true);
                }
                lastMode = mode;
            }
        });

        // Registers the camera with the back end through HomeViewModel, passing the device serial
        // in several fields; the result or error is only logged and does not affect playback.
        homeViewModel.addDevice("camera",mFunDevice.devSn,mFunDevice.devSn,"",mFunDevice.devSn,null,"30","15","0","")
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<UserInfo>>() {
                    @Override
                    public void accept(Response<UserInfo> userInfoResponse) throws Exception {
                        Log.d(TAG, "AddCamera: " + userInfoResponse.Message);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d(TAG, "AddCamera: " + throwable);
                    }
                });
    }

    /**
     * Sends one PTZ command for the current channel; bStop true ends the movement started by that
     * command. The request's return value is only logged.
     */
    private void onContrlPTZ1(int nPTZCommand,boolean bStop) {
        Log.d(TAG, FunSupport.getInstance().requestDevicePTZControl(mFunDevice, nPTZCommand, bStop, mFunDevice.CurrChannel)
                + "onContrlPTZ1: " + mFunDevice);
    }

    private void startTalkByDoubleDirection() {
        if (mTalkManager == null || mFunVideoView == null) {
            return;
        }

        Log.d(TAG, mIsIPCIntercom + "startTalkByDoubleDirection: " + mIntercomChannel);
        mTalkManager.startTalkByDoubleDirection(mIsIPCIntercom, mIntercomChannel);
    }

    private void stopTalkByDoubleDirection() {
        if (mTalkManager == null || mFunVideoView == null) {
            return;
        }
        Log.d(TAG, mIsIPCIntercom + "stopTalkByDoubleDirection: " + mIntercomChannel);
        mTalkManager.stopTalkByDoubleDirection();
    }

    /**
     * In full-screen, Back rotates to portrait through switchOrientation instead of leaving the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (isFull) {
            switchOrientation();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Each time the activity leaves the foreground, talk is torn down and playback is stopped,
     * including any recording; onResume restarts playback only once mCanToPlay is set.
     */
    @Override
    protected void onPause() {
        destroyTalk();
        closeVoiceChannel(0);
        stopMedia();
        super.onPause();
    }

    /**
     * Stops the local talk thread, then sends the stop-talk command; it does nothing while
     * mTalkManager is null.
     */
    private void destroyTalk() {
        if (mTalkManager != null) {
            mTalkManager.stopTalkThread();
            mTalkManager.sendStopTalkCommand();
        }
    }

    /**
     * onPause passes 0, so the sound setting is reapplied almost at once; the push-to-talk release
     * passes 2000 ms.
     */
    private void closeVoiceChannel(int delayTime) {
        destroyTalk();
        mHandler.sendEmptyMessageDelayed(MESSAGE_OPEN_VOICE, delayTime);
    }

    /**
     * Uses the flag and channel the touch listener set just before the call.
     */
    private void startTalkByHalfDuplex() {
        if (mTalkManager == null || mFunVideoView == null) {
            return;
        }
        Log.d(TAG, mIsIPCIntercom + "startTalkByHalfDuplex: " + mIntercomChannel);
        mTalkManager.startTalkByHalfDuplex(mIsIPCIntercom, mIntercomChannel);
    }

    private void stopTalkByHalfDuplex() {
        if (mTalkManager == null || mFunVideoView == null)
            return;
        mTalkManager.stopTalkByHalfDuplex();
    }

    /**
     * Before the first successful SystemInfo, playback is left to the login chain.
     */
    @Override
    protected void onResume() {
        if (mCanToPlay) {
            playRealMedia();
        }
        super.onResume();
    }

    /**
     * Asks the device for its channel system functions; the reply comes back through the
     * FunSupport option callbacks.
     */
    private void requestChannelSystemFunction() {
        ChannelSystemFunction channelSystemFunction = new ChannelSystemFunction();
        FunSupport.getInstance().requestDeviceCmdGeneral(mFunDevice, channelSystemFunction);
    }

    /**
     * Shows a loading dialog, which is closed by onDeviceStatusChanged, onDeviceLoginFailed or the
     * SystemInfo handling; the request result is only logged. It runs again after a password is
     * entered.
     */
    private void loginDevice() {
        loadingWithDialog();

        Log.d(TAG, "loginDevice: " + mFunDevice);
        Log.d(TAG, "loginDevice: " + FunSupport.getInstance().requestDeviceLogin(mFunDevice));
    }

    /**
     * Requests the SystemInfo config; onDeviceGetConfigSuccess handles the reply under that name.
     */
    private void requestSystemInfo() {
        loadingWithDialog();
        FunSupport.getInstance().requestDeviceConfig(mFunDevice, "SystemInfo");
    }

    /**
     * Sticky subscription: registering in onCreate delivers the most recently posted FunDevice
     * here, and it becomes the device this screen controls.
     */
    @Subscribe(sticky = true)
    public void getFunDevice(FunDevice device) {
        mFunDevice = device;
    }

    /**
     * Stops playback and any recording in progress; called from onPause and onDestroy.
     */
    private void stopMedia() {
        if (mFunVideoView != null) {
            mFunVideoView.stopPlayback();
            // 如果正在录象的话，那么停止录像
            mFunVideoView.stopRecordVideo();
        }
    }

    private void pauseMedia() {
        if (mFunVideoView != null) {
            mFunVideoView.pause();
        }
    }

    private void resumeMedia() {
        if (mFunVideoView != null) {
            mFunVideoView.resume();
        }
    }

    /**
     * Called after the stream toggle flips tvStream, so isChecked equals tvStream's new state.
     * True chooses the main stream with the super-HD label; false chooses the secondary stream
     * with the standard label. Playback then restarts.
     */
    private void switchMediaStream(boolean isChecked) {
        if (mFunVideoView != null) {
            if (!isChecked) {
                mFunVideoView.setStreamType(FunStreamType.STREAM_SECONDARY);
            } else {
                mFunVideoView.setStreamType(FunStreamType.STREAM_MAIN);
            }
            tvHdTip.setText(getString(tvStream.isSelected() ? R.string.super_hd : R.string.camera_biao_qing));
            // Playback is stopped before playRealMedia so it starts again with the new stream
            // type.
            mFunVideoView.stopPlayback();
            playRealMedia();
        }
    }

    /**
     * Stops media, then removes the FunSupport listeners and the EventBus registration added in
     * onCreate.
     */
    @Override
    protected void onDestroy() {
        stopMedia();
        FunSupport.getInstance().removeOnFunDeviceOptListener(this);
        FunSupport.getInstance().removeOnFunDeviceListener(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Override
    public void onDeviceAddedSuccess() {
    }

    @Override
    public void onDeviceAddedFailed(Integer errCode) {
    }

    @Override
    public void onDeviceRemovedSuccess() {
    }

    @Override
    public void onDeviceRemovedFailed(Integer errCode) {
    }


    /**
     * Updates for other devices are ignored by comparing serials. A matching update replaces
     * mFunDevice, closes the loading dialog and refreshes the online badge and text.
     */
    @Override
    public void onDeviceStatusChanged(FunDevice funDevice) {
        Log.d(TAG, "onDeviceStatusChanged: " + funDevice);
        if (funDevice == null || TextUtils.isEmpty(funDevice.devSn) || mFunDevice == null || !funDevice.devSn.equals(mFunDevice.getDevSn())) {
            return;
        }
        dismissLoadingDialog();
        mFunDevice = funDevice;
        if (mFunDevice.devStatus == FunDevStatus.STATUS_ONLINE) {
            // An online device with no known type is treated as a normal monitor.
            if (funDevice.devType == null || funDevice.devType == FunDevType.EE_DEV_UNKNOWN) {
                funDevice.devType = FunDevType.EE_DEV_NORMAL_MONITOR;
            }
        } else {
            ToastUtils.showLong(R.string.device_stauts_offline);
        }
        tvStatus.setBackgroundResource(mFunDevice.devStatus == FunDevStatus.STATUS_ONLINE ? R.drawable.camera_online : R.drawable.camera_detail_lixian);


        tvStatus.setText(mFunDevice.devStatus == FunDevStatus.STATUS_ONLINE ? getString(R.string.device_stauts_online) : getString(R.string.device_stauts_offline));
    }

    @Override
    public void onLanDeviceListChanged() {
    }

    /************************* FunVideoViewCallBack ****************************/

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Shows the SDK's text for the error code carried in extra.
        ToastUtils.showShort(getResources().getString(R.string.media_play_error) + " : "
                + FunError.getErrorStr(Integer.valueOf(extra)));
        // For these two codes the view drops to the secondary stream, clears the stream toggle,
        // sets the standard label and restarts playback; other errors only show the toast.
        if (-210009 == extra || -210008 == extra) {
            if (mFunVideoView != null) {
                mFunVideoView.setStreamType(FunStreamType.STREAM_SECONDARY);
                tvStream.setSelected(false);
                tvHdTip.setText(getString(R.string.camera_biao_qing));
                playRealMedia();
            }
        }
        // Returning true tells the caller the error has been handled.
        return true;
    }

    /**
     * Reads the UI state on every call: tvStream selected picks the main stream, otherwise the
     * secondary one. The device serial, current channel and tvSoundMute's sound flag are then
     * handed to the view. The login chain, onResume, the stream switch, the error fallback and
     * MESSAGE_PLAY_MEDIA all use it.
     */
    private void playRealMedia() {
        if (tvStream.isSelected()) {
            mFunVideoView.setStreamType(FunStreamType.STREAM_MAIN);
        } else {
            mFunVideoView.setStreamType(FunStreamType.STREAM_SECONDARY);
        }
        mFunVideoView.setRealDevice(mFunDevice.getDevSn(), mFunDevice.CurrChannel);
        mFunVideoView.setMediaSound(tvSoundMute.isSelected());
        if (FunStreamType.STREAM_SECONDARY == mFunVideoView.getStreamType()) {
            Log.d(TAG, "playRealMedia: " + FunStreamType.STREAM_SECONDARY);
        } else {
            Log.d(TAG, "playRealMedia: " + FunStreamType.STREAM_MAIN);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.d(TAG, "onInfo: " + what);
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                // The shown-flag is written only from the second tip dialog's listener, so if the
                // chain stops at the first dialog, both tips are offered again at the next
                // buffering end.
                if (!SpUtils.getBoolean(CameraDetailActivity.this, "has_show_camera_tip", false)) {
                    CameraTipDialog.Companion.newInstance().setListen(b -> {
                        return showTip2();
                    }).show(getSupportFragmentManager(), "");
                }
                // Each buffering end, while playing, refreshes the stored cover snapshot.
                tryCover();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Shows the second tip dialog; its listener sets has_show_camera_tip, so onInfo stops showing
     * the tips.
     */
    private Boolean showTip2() {
        CameraTip2Dialog.Companion.newInstance().setListen(b -> {
            SpUtils.putBoolean(CameraDetailActivity.this, "has_show_camera_tip", true);
            return true;
        }).show(getSupportFragmentManager(), "");
        return true;
    }

    /************************* FunDeviceOptListener ****************************/

    @Override
    public void onDeviceSetConfigSuccess(FunDevice funDevice, String configName) {
        if ("OPPTZControl".equals(configName)) {
            Toast.makeText(getApplicationContext(), R.string.user_set_preset_fail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDeviceSetConfigFailed(FunDevice funDevice, String configName, Integer errCode) {
    }

    @Override
    public void onDeviceListChanged() {
    }

    @Override
    public void onAPDeviceListChanged() {
    }

    @Override
    public void onDeviceChangeInfoSuccess(FunDevice funDevice) {
    }

    @Override
    public void onDeviceChangeInfoFailed(FunDevice funDevice, Integer errCode) {
    }

    @Override
    public void onDeviceFileListChanged(FunDevice funDevice) {
    }

    @Override
    public void onDeviceFileListChanged(FunDevice funDevice, H264_DVR_FILE_DATA[] objects) {
    }

    @Override
    public void onDeviceFileListGetFailed(FunDevice funDevice) {
    }

    /**
     * Logins of other devices are ignored by comparing ids; for this device, SystemInfo and
     * channel functions are requested, and these lead to playback.
     */
    @Override
    public void onDeviceLoginSuccess(FunDevice funDevice) {
        System.out.println("TTT---->>>> loginsuccess");
        if (mFunDevice == null || funDevice == null || mFunDevice.getId() != funDevice.getId()) {
            return;
        }

        requestSystemInfo();
        requestChannelSystemFunction();

    }

    @Override
    public void onDeviceLoginFailed(FunDevice funDevice, Integer errCode) {
        dismissLoadingDialog();
        Log.d(TAG, funDevice + "onDeviceLoginFailed: " + FunError.getErrorStr(errCode));
        // Only this error code opens the password dialog; other failures are just logged after the
        // loading dialog closes.
        if (errCode == -11301) {
            showInputPasswordDialog();
            Log.d(TAG, "onDeviceLoginFailed: " + "需要密码");
        }
    }

    /**
     * Once a password is entered it is saved and the login is retried, so the chain restarts from
     * loginDevice; with no device set, the input is dropped.
     */
    private void showInputPasswordDialog() {
        TipEditDialog.Companion.newInstance().setTitle(getResources().getString(R.string.device_login_input_password)).setHint(getResources().getString(R.string.device_login_input_password)).setListen(new Function1<String, Unit>() {
            @Override
            public Unit invoke(String s) {
                if (mFunDevice != null) {
                    NativeLoginPsw = s;
                    onDeviceSaveNativePws();
                    SpUtils.putString(CameraDetailActivity.this, "pwd" + mFunDevice.getDevSn(), NativeLoginPsw);
                    loginDevice();
                }
                return null;
            }
        }).show(getSupportFragmentManager(), "");
    }

    /**
     * Saves the password under the device serial in FunDevicePassword and, when FunSupport's
     * save-native setting is on, also sets it in the SDK for user admin.
     */
    public void onDeviceSaveNativePws() {
        FunDevicePassword.getInstance().saveDevicePassword(mFunDevice.getDevSn(), NativeLoginPsw);
        if (FunSupport.getInstance().getSaveNativePassword()) {
            FunSDK.DevSetLocalPwd(mFunDevice.getDevSn(), "admin", NativeLoginPsw);
        }
    }

    @Override
    public void onDeviceGetConfigSuccess(FunDevice funDevice, String configName, int nSeq) {
        if ("SystemInfo".equals(configName)) {
            // After playback has started, later SystemInfo replies change nothing.
            if (!isGetSysFirst) return;
            // Without channel data, the channel names are requested and SystemInfo is asked for
            // again, so this handler repeats until a reply carries channel data.
            if (funDevice.channel == null) {
                FunSupport.getInstance().requestGetDevChnName(funDevice);
                requestSystemInfo();
                requestChannelSystemFunction();
            } else {
                if ((funDevice.channel.nChnCount) > 1) {
                    mChannelCount = funDevice.channel.nChnCount;
                }
                // The first complete reply closes the loading dialog, lets onResume replay, toasts
                // the connection type from getType and starts playback, then asks for PTZ presets.
                dismissLoadingDialog();
                mCanToPlay = true;
                isGetSysFirst = false;
                ToastUtils.showShort(getType(funDevice.getNetConnectType()));
                playRealMedia();

                requestPTZPreset();
            }
        }
    }

    /**
     * Requests the Uart.PTZPreset config with the extra argument 0; a failure with the code
     * checked in onDeviceGetConfigFailed marks it invalid on the device.
     */
    private void requestPTZPreset() {
        FunSupport.getInstance().requestDeviceConfig(mFunDevice, "Uart.PTZPreset", 0);
    }

    @Override
    public void onDeviceGetConfigFailed(FunDevice funDevice, Integer errCode) {
        // mark the preset config as unsupported by this device
        if (errCode == -11406) {
            funDevice.invalidConfig("Uart.PTZPreset");
        }
    }

    @Override
    public void onDeviceOptionSuccess(FunDevice funDevice, String operaType) {
    }

    @Override
    public void onDeviceOptionFailed(FunDevice funDevice, String operaType, Integer errCode) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_sound_pause:
                // Flips the sound toggle and applies it to the current playback at once.
                tvSoundMute.setSelected(!tvSoundMute.isSelected());
                mFunVideoView.setMediaSound(tvSoundMute.isSelected());
                break;
            case R.id.tv_screen_shot:
                tryToCapture();
                break;
            case R.id.btn_not_full:
            // The full-screen row and the exit button both rotate the screen; the layout changes
            // later, in onConfigurationChanged.
            case R.id.ll_full:
                switchOrientation();
                break;
            case R.id.tv_thumb:
                openActivity(ThumbActivity.class);
                break;
            case R.id.ll_record:
                tryToRecord();
                break;
            case R.id.ll_pic:
                // The wrapper rows forward to their inner views with performClick, so each action
                // has a single handler.
                tvSnap.performClick();
                break;
            case R.id.ll_record_his:
                openActivity(CameraHisActivity.class);
                break;
            case R.id.ll_thumb:
                tvCamera.performClick();
                break;
            case R.id.ll_stream:
                // tvStream is flipped before switchMediaStream reads it.
                tvStream.setSelected(!tvStream.isSelected());
                switchMediaStream(tvStream.isSelected());
                break;
        }
    }

    /**
     * The layout follows the orientation in the current resources configuration: landscape shows
     * the full-screen layout and portrait the normal one.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        rlOut.setFitsSystemWindows(false);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showAsLandscape();
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            showAsPortrait();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Hides every control except the exit button and stretches both the video container and the
     * video view to fill the screen, with zero margins.
     */
    private void showAsLandscape() {
        isFull = true;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        titleBar.setVisibility(View.GONE);
        layoutDirectionControl.setVisibility(View.GONE);
        tvBlueBg.setVisibility(View.GONE);
        llAction.setVisibility(View.GONE);
        tvStatus.setVisibility(View.GONE);
        btnNotFull.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams fl = (LinearLayout.LayoutParams) rlVideo.getLayoutParams();
        fl.width = LinearLayout.LayoutParams.MATCH_PARENT;
        fl.height = LinearLayout.LayoutParams.MATCH_PARENT;
        fl.leftMargin = DisplayUtil.dip2px(this, 0);
        fl.rightMargin = DisplayUtil.dip2px(this, 0);
        rlVideo.setLayoutParams(fl);
        RelativeLayout.LayoutParams fl2 = (RelativeLayout.LayoutParams) mFunVideoView.getLayoutParams();
        fl2.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        fl2.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        fl2.leftMargin = DisplayUtil.dip2px(this, 0);
        fl2.rightMargin = DisplayUtil.dip2px(this, 0);
        fl2.topMargin = DisplayUtil.dip2px(this, 0);
        mFunVideoView.setLayoutParams(fl2);
    }

    /**
     * Restores the controls and the fixed portrait sizes: the container is 333 dp tall with 7 dp
     * side margins, and the video view is 195 dp tall, inset 14 dp at the sides and 12 dp from the
     * top.
     */
    private void showAsPortrait() {
        isFull = false;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        titleBar.setVisibility(View.VISIBLE);
        layoutDirectionControl.setVisibility(View.VISIBLE);
        tvBlueBg.setVisibility(View.VISIBLE);
        llAction.setVisibility(View.VISIBLE);
        tvStatus.setVisibility(View.VISIBLE);
        btnNotFull.setVisibility(View.GONE);
        LinearLayout.LayoutParams fl = (LinearLayout.LayoutParams) rlVideo.getLayoutParams();
        fl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        fl.height = DisplayUtil.dip2px(this, 333);
        fl.leftMargin = DisplayUtil.dip2px(this, 7);
        fl.rightMargin = DisplayUtil.dip2px(this, 7);
        rlVideo.setLayoutParams(fl);
        RelativeLayout.LayoutParams fl2 = (RelativeLayout.LayoutParams) mFunVideoView.getLayoutParams();
        fl2.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        fl2.height = DisplayUtil.dip2px(this, 195);
        fl2.leftMargin = DisplayUtil.dip2px(this, 14);
        fl2.rightMargin = DisplayUtil.dip2px(this, 14);
        fl2.topMargin = DisplayUtil.dip2px(this, 12);
        mFunVideoView.setLayoutParams(fl2);
    }

    /**
     * Only requests a new orientation; the UI changes when the new configuration reaches
     * onConfigurationChanged. Landscape or sensor-landscape goes to portrait, and anything else
     * goes to sensor-landscape.
     */
    private void switchOrientation() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    /**
     * Toggles recording only while the view is playing and not paused. Stopping clears the button
     * and toasts the file path. Starting records into PATH_VIDEO as typevideo_<serial>_<yyyy-MM-dd
     * HH:mm:ss>_<millis>.mp4.
     */
    private void tryToRecord() {
        if (mFunVideoView.isPlaying() && !mFunVideoView.isPaused()) {
            if (mFunVideoView.bRecord) {
                tvRecord.setSelected(false);
                mFunVideoView.stopRecordVideo();
                toastRecordSucess(mFunVideoView.getFilePath());
            } else {
                tvRecord.setSelected(true);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date currentTime = new Date();
                String fileTime = formatter.format(currentTime);
                String u64TimeStamp = System.currentTimeMillis() + "";
                String videoName = "typevideo" + "_"
                        + mFunDevice.getDevSn() + "_" + fileTime + "_" + u64TimeStamp;
                String absPath = FunPath.PATH_VIDEO + File.separator
                        + videoName + ".mp4";

                Log.d(TAG, "tryToRecord: " + absPath);

                mFunVideoView.startRecordVideo(absPath);
                // The snapshot path is the video path with ".mp4" replaced, so
                // .../typevideo_<serial>_<time>_<millis>.mp4 gets a matching
                // .../typevideo_<serial>_<time>_<millis>.jpg.
                mFunVideoView.captureImage(absPath.replace(".mp4", ".jpg"));
                ToastUtils.showShort(R.string.media_record_start);
            }
        } else {
            // When the view is paused or not playing, only the need-playing toast is shown.
            ToastUtils.showShort(R.string.media_record_failure_need_playing);
        }
    }

    private void toastRecordSucess(final String path) {
        ToastUtils.showShort("录制成功" + path);
    }

    /**
     * Captures into the temporary capture folder as typecapture_<serial>_<time>_<millis>.jpg, then
     * posts the path to the handler 200 ms later; the handler shows the preview dialog, where the
     * capture can be saved or deleted.
     */
    private void tryToCapture() {
        if (mFunVideoView.isPlaying()) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date currentTime = new Date();
            String fileTime = formatter.format(currentTime);
            String u64TimeStamp = System.currentTimeMillis() + "";
            String pictureName = "typecapture" + "_"
                    + mFunDevice.getDevSn() + "_" + fileTime + "_" + u64TimeStamp;
            String absPath = FunPath.PATH_CAPTURE_TEMP + File.separator
                    + pictureName + ".jpg";
            Log.d(TAG, "tryToCapture: " + absPath);
            mFunVideoView.captureImage(absPath);
            if (!TextUtils.isEmpty(absPath)) {
                // Start screenshot preview
                Message msg = new Message();
                msg.what = MESSAGE_TOAST_SCREENSHOT_PREVIEW;
                msg.obj = absPath;
                mHandler.sendMessageDelayed(msg, 200);
            }
        } else {
            ToastUtils.showShort(R.string.media_capture_failure_need_playing);
        }
    }

    /**
     * Does nothing unless playing; otherwise captures to <external cache>/<serial>.jpg,
     * overwriting the previous cover each time.
     */
    private void tryCover() {
        if (!mFunVideoView.isPlaying()) {
            return;
        }

        String path = getExternalCacheDir() + "/" + mFunDevice.devSn + ".jpg";
        mFunVideoView.captureImage(path);
    }

    @Override
    public void onDeviceAlarmReceived(FunDevice funDevice, AlarmInfo alarmInfo) {
        // Alarms are only logged here.
        Log.d(TAG, "onDeviceAlarmReceived: " + alarmInfo);
    }

    @Override
    public void onDeviceAlarmSearchFailed(FunDevice funDevice, int offset) {

    }

    @Override
    public void onDeviceLanAlarmReceived(FunDevice funDevice, AlarmInfo alarmInfo) {
        Log.d(TAG, "onDeviceLanAlarmReceived: " + alarmInfo);
    }

    @Override
    public void onDeviceAlarmSearchSuccess(FunDevice funDevice, List<AlarmInfo> list) {

    }

    /**
     * Turns the connection type number into the label toasted after SystemInfo: 0, 1, 2 and 5 have
     * labels, and any other value gives an empty string.
     */
    private String getType(int type) {
        String typeStr = "";
        switch (type) {
            case 1:
                typeStr = "Forward";
                break;
            case 2:
                typeStr = "IP";
                break;
            case 0:
                typeStr = "P2P";
                break;
            case 5:
                typeStr = "RPS";
                break;
        }
        return typeStr;
    }
}
